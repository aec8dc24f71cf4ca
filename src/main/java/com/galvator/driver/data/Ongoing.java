/*
 * Holds one trip's details as plain strings: passenger name, log id, pickup and drop places with
 * their coordinates, travel status, pickup time, waiting hours, distance, fare and fixed price. An
 * instance is filled either by the fourteen-argument constructor or by the no-argument constructor
 * followed by setters. Each getter returns its field unchanged, with no parsing or checks. The msg
 * and status fields are static, so all instances read and write one shared pair.
 */
package com.galvator.driver.data;

public class Ongoing {

    /**
     * Static, so a value set through setMsg or setStatus is seen through every Ongoing object; the
     * constructors never assign them.
     */
    static String msg, status;
    /**
     * Public, so callers can read or change these directly as well as through the accessors, which
     * add no logic of their own.
     */
    public String name, pickup_location, drop_location;
    String passengers_log_id;
    String pickup_latitude;
    String pickup_longitude;
    String drop_latitude;
    String drop_longitude;
    String travel_status;
    /**
     * Distance is capitalised and is reached through getDistance and setDistance. waitingHr is
     * reached through getWaiting_hr and setWaiting_hr, and pickuptime through getPickup_time and
     * setPickup_time.
     */
    public String pickuptime, waitingHr, Distance, p_App_fare,fixedprice;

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
     * Lower-case p in this accessor name. setP_App_fare below, with a capital P, is a separate method.
     */
    public String getp_App_fare() {
        return p_App_fare;
    }

    public void setWaiting_hr(String waitingHr) {
        this.waitingHr = waitingHr;
    }

    public void setp_App_fare(String p_App_fare) {
        this.p_App_fare = p_App_fare;
    }

    public void setDistance(String distance) {
        this.Distance = distance;
    }

    public String getPickup_time() {
        return pickuptime;
    }

    public void setPickup_time(String pickuptime) {
        this.pickuptime = pickuptime;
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
        Ongoing.msg = msg;
    }

    public static String getStatus() {
        return status;
    }

    public static void setStatus(String status) {
        Ongoing.status = status;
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
     * Arguments are taken in a different order from the field declarations: pickuptime comes after
     * travel_status and before waitingHr, and the last argument, Fixedprice, fills fixedprice. All
     * fourteen parameters are String, so two swapped arguments still compile and are stored in the
     * wrong fields.
     */
    public Ongoing(String name, String passengers_log_id, String pickup_location, String drop_location, String pickup_latitude, String pickup_longitude, String drop_latitude, String drop_longitude, String travel_status, String pickuptime, String waitingHr, String Distance, String p_App_fare,String Fixedprice) {
        this.name = name;
        this.passengers_log_id = passengers_log_id;
        this.pickup_location = pickup_location;
        this.drop_location = drop_location;
        this.pickup_latitude = pickup_latitude;
        this.pickup_longitude = pickup_longitude;
        this.drop_latitude = drop_latitude;
        this.drop_longitude = drop_longitude;
        this.travel_status = travel_status;
        this.pickuptime = pickuptime;
        this.waitingHr=waitingHr;
        this.Distance=Distance;
        this.p_App_fare=p_App_fare;
        this.fixedprice=Fixedprice;
    }
    /**
     * Leaves every instance field null until a setter assigns it.
     */
    public Ongoing() {
    }
    public void setP_App_fare(String p_App_fare) {
    }

}
