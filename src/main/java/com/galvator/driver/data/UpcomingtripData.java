package com.galvator.driver.data;

/**
 * One upcoming trip as the server lists it: an Ongoing without fare, distance or waiting time.
 */
public class UpcomingtripData extends Ongoing {

	public UpcomingtripData(String name, String passengers_log_id, String pickup_location, String drop_location, String pickup_latitude, String pickup_longitude, String drop_latitude, String drop_longitude, String travel_status, String pickuptime) {
		// The last four Ongoing arguments are null, so reading them from an upcoming trip gives
		// null.
		super(name, passengers_log_id, pickup_location, drop_location, pickup_latitude, pickup_longitude, drop_latitude, drop_longitude, travel_status, pickuptime, null, null, null, null);
	}
}
