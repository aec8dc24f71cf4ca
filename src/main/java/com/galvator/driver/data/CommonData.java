package com.galvator.driver.data;

/**
 * Settings and shared values used across screens.
 */
public class CommonData {

	/**
	 * The company server's address up to the query; requests append "lang=..&type=..". It points
	 * at the server stand-in on this machine; starts and tests set it to the port they use.
	 */
	public static String BasePath = "http://127.0.0.1:8800/driverapi?";

	/**
	 * The app store page whose [itemprop=softwareVersion] holds the published version
	 * (FlaggerAct.CheckVersion). It points at the server stand-in on this machine.
	 */
	public static String StorePath = "http://127.0.0.1:8800/store/details?id=com.galvator.driver";

	/** Label and tag of the waiting-time button, kept while the trip screen is left. */
	public static String BtnStr = "", BtnTag = "";

	/** Booking types of the sales lists: flagger ride and street ride. */
	public static String flaggertRide = "0", streetRide = "2";

	/** Expense types. */
	public static String petrol = "1", food = "2", rent = "3", misc = "4";

	/**
	 * "" until set, so code that reads it earlier gets an empty string, not null.
	 */
	public static String mDevice_id = "";
}
