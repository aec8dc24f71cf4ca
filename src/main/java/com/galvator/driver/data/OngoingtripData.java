/*
 * Holds an ongoing trip's details as strings: the same set as Ongoing, but with no pickup time. It
 * is filled either by the thirteen-argument constructor, which also logs the log id, or by the
 * no-argument constructor and setters. Getters return fields unchanged. The static msg and status
 * are shared by all instances and are separate from Ongoing's pair.
 */
package com.galvator.driver.data;

import android.util.Log;

public class OngoingtripData {

    /**
     * Static, so setMsg and setStatus change one value that every OngoingtripData object sees; the
     * constructors leave them untouched.
     */
    static String msg, status;
    String name, pickup_location, drop_location;
    String passengers_log_id;
    String pickup_latitude;
    /**
     * Only these two fields are public. The rest are package-private, so code outside this package
     * must use the accessors.
     */
    public String waitingHr, Distance;
    String pickup_longitude;
    String drop_latitude;
    String drop_longitude;
    String travel_status;
    String p_App_fare,fixedprice;

    public String getFixedprice() {
        return fixedprice;
    }

    public void setFixedprice(String fixedprice) {
        this.fixedprice = fixedprice;
    }

    public String getWaiting_hr() {
        return waitingHr;
    }

    public String getDistance() {
        return Distance;
    }

    /**
     * The accessor name uses a lower-case p, matching setp_App_fare below; this class declares no
     * capital-P variant.
     */
    public String getp_App_fare() {
        return p_App_fare;
    }

    public void setWaiting_hr(String waitingHr) {
        this.waitingHr = waitingHr;
    }

    public void setDistance(String distance) {
        this.Distance = distance;
    }

    public void setp_App_fare(String p_App_fare) {
        this.p_App_fare = p_App_fare;
    }

    public String getTravel_status() {
        return travel_status;
    }

    public void setTravel_status(String travel_status) {
        this.travel_status = travel_status;
    }

    public String getPickup_longitude() {
        return pickup_longitude;
    }

    public void setPickup_longitude(String pickup_longitude) {
        this.pickup_longitude = pickup_longitude;
    }

    public String getPickup_latitude() {
        return pickup_latitude;
    }

    public void setPickup_latitude(String pickup_latitude) {
        this.pickup_latitude = pickup_latitude;
    }

    public String getDrop_latitude() {
        return drop_latitude;
    }

    public void setDrop_latitude(String drop_latitude) {
        this.drop_latitude = drop_latitude;
    }

    public String getDrop_longitude() {
        return drop_longitude;
    }

    public void setDrop_longitude(String drop_longitude) {
        this.drop_longitude = drop_longitude;
    }

    public static String getMsg() {
        return msg;
    }

    public static void setMsg(String msg) {
        OngoingtripData.msg = msg;
    }

    public static String getStatus() {
        return status;
    }

    public static void setStatus(String status) {
        OngoingtripData.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassengers_log_id() {
        return passengers_log_id;
    }

    public void setPassengers_log_id(String passengers_log_id) {
        this.passengers_log_id = passengers_log_id;
    }

    public String getPickup_location() {
        return pickup_location;

    }
    public void setPickup_location(String pickup_location) {
        this.pickup_location = pickup_location;
    }


    public String getDrop_location() {
        return drop_location;
    }

    public void setDrop_location(String drop_location) {
        this.drop_location = drop_location;
    }

    /**
     * The order differs from Ongoing's constructor because there is no pickuptime argument:
     * waitingHr follows travel_status directly. All thirteen parameters are String, so a misplaced
     * argument compiles and lands in the wrong field.
     */
    public OngoingtripData(String name, String passengers_log_id, String pickup_location, String drop_location, String pickup_latitude, String pickup_longitude, String drop_latitude, String drop_longitude, String travel_status, String waitingHr, String Distance, String p_App_fare,String Fixedprice) {
        // Logs before any field is set. The empty-string prefix makes the message a String, so a
        // null id is logged as the text null.
        Log.i("log_id", "" + passengers_log_id);
        this.name = name;
        this.passengers_log_id = passengers_log_id;
        this.pickup_location = pickup_location;
        this.drop_location = drop_location;
        this.pickup_latitude = pickup_latitude;
        this.pickup_longitude = pickup_longitude;
        this.drop_latitude = drop_latitude;
        this.drop_longitude = drop_longitude;
        this.travel_status = travel_status;
        this.waitingHr=waitingHr;
        this.Distance=Distance;
        this.p_App_fare=p_App_fare;
        this.fixedprice=Fixedprice;

    }

    /**
     * Leaves all instance fields null until setters run.
     */
    public OngoingtripData() {
    }


}
