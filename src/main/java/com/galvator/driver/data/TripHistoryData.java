package com.galvator.driver.data;

/**
 * One completed trip of the trip history. dateFlag is 1 for the first trip of a day, whose row
 * shows the date above it, and 0 for later trips of the same day.
 */
public class TripHistoryData {

	/**
	 * Set only by the constructor, with no setters, so a trip does not change once built.
	 */
	String createdate, place, fare, time, tripid;
	int dateFlag;

	/**
	 * dateFlag sits between time and tripid. Swapping the String arguments still compiles.
	 */
	public TripHistoryData(String createdate, String place, String fare, String time, int dateFlag, String tripid) {
		this.createdate = createdate;
		this.place = place;
		this.fare = fare;
		this.time = time;
		this.dateFlag = dateFlag;
		this.tripid = tripid;
	}

	public String getCreatedate() {
		return createdate;
	}

	public String getPlace() {
		return place;
	}

	public String getFare() {
		return fare;
	}

	public String getTime() {
		return time;
	}

	public int getDateFlag() {
		return dateFlag;
	}

	public String getTripid() {
		return tripid;
	}
}
