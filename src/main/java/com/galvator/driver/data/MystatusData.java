/*
 * Holds the driver's current trip and passenger as plain strings plus one long, most with a getter
 * and setter, some with a setter alone. Setters store the value as given, with no checks, so
 * passing null replaces the "" default and the matching getter then returns null. Nothing ties the
 * fields together: starting a new trip leaves every earlier value in place until its own setter
 * overwrites it.
 */
package com.galvator.driver.data;

/**
 * The driver's state held while the app runs (MainActivity.mMyStatus): driver status F/B/A, the
 * current trip and its passenger, pickup and drop, and the saved waiting time. Every text reads
 * "" and the time 0 until set.
 */
public class MystatusData {

	/**
	 * status and onstatus are separate fields; setting one leaves the other unchanged.
	 */
	String status = "", tripId = "", onstatus = "", distance = "";
	String onpassengerName = "", passengerId = "", passengerphone = "", phoneNo = "", passengerNotes = "", onPassengerImage = "";
	/**
	 * Coordinates are stored as text; a reader that parses them must handle the "" default, which
	 * Double.parseDouble rejects.
	 */
	String onpickupLocation = "", pickupLoc = "", onpickupLatitude = "", onpickupLongitude = "";
	/**
	 * ondropLocation, dropLoc and passengerOndropLocation are distinct fields; writing one does
	 * not update the others.
	 */
	String ondropLocation = "", dropLoc = "", passengerOndropLocation = "", ondropLatitude = "", ondropLongitude = "";
	String ondriverLatitude = "", ondriverLongitude = "";
	/**
	 * No arithmetic is done on it here; its unit is whatever the caller stores.
	 */
	long saveTime = 0;

	public String getdistance() {
		return distance;
	}

	public void setdistance(String distance) {
		this.distance = distance;
	}

	public void setdropLoc(String dropLoc) {
		this.dropLoc = dropLoc;
	}

	public void setOndriverLatitude(String ondriverLatitude) {
		this.ondriverLatitude = ondriverLatitude;
	}

	public void setOndriverLongitude(String ondriverLongitude) {
		this.ondriverLongitude = ondriverLongitude;
	}

	public String getOndropLatitude() {
		return ondropLatitude;
	}

	public void setOndropLatitude(String ondropLatitude) {
		this.ondropLatitude = ondropLatitude;
	}

	public String getOndropLocation() {
		return ondropLocation;
	}

	public void setOndropLocation(String ondropLocation) {
		this.ondropLocation = ondropLocation;
	}

	public String getOndropLongitude() {
		return ondropLongitude;
	}

	public void setOndropLongitude(String ondropLongitude) {
		this.ondropLongitude = ondropLongitude;
	}

	public void setOnPassengerImage(String onPassengerImage) {
		this.onPassengerImage = onPassengerImage;
	}

	public String getOnpassengerName() {
		return onpassengerName;
	}

	public void setOnpassengerName(String onpassengerName) {
		this.onpassengerName = onpassengerName;
	}

	public String getOnpickupLatitude() {
		return onpickupLatitude;
	}

	public void setOnpickupLatitude(String onpickupLatitude) {
		this.onpickupLatitude = onpickupLatitude;
	}

	public String getOnpickupLocation() {
		return onpickupLocation;
	}

	public void setOnpickupLocation(String onpickupLocation) {
		this.onpickupLocation = onpickupLocation;
	}

	public String getOnpickupLongitude() {
		return onpickupLongitude;
	}

	public void setOnpickupLongitude(String onpickupLongitude) {
		this.onpickupLongitude = onpickupLongitude;
	}

	public String getOnstatus() {
		return onstatus;
	}

	public void setOnstatus(String onstatus) {
		this.onstatus = onstatus;
	}

	public void setpassengerId(String passengerId) {
		this.passengerId = passengerId;
	}

	public void setpassengerNotes(String passengerNotes) {
		this.passengerNotes = passengerNotes;
	}

	public String getPassengerOndropLocation() {
		return passengerOndropLocation;
	}

	public void setPassengerOndropLocation(String passengerOndropLocation) {
		this.passengerOndropLocation = passengerOndropLocation;
	}

	public String getpassengerphone() {
		return passengerphone;
	}

	public void setpassengerphone(String passengerphone) {
		this.passengerphone = passengerphone;
	}

	public void setphoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public void setpickupLoc(String pickupLoc) {
		this.pickupLoc = pickupLoc;
	}

	public long getsaveTime() {
		return saveTime;
	}

	public void setsaveTime(long saveTime) {
		this.saveTime = saveTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String gettripId() {
		return tripId;
	}

	public void settripId(String tripId) {
		this.tripId = tripId;
	}
}
