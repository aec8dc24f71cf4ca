package com.galvator.driver.data;

/**
 * One row of the upcoming trips list: an Ongoing without fare, distance or waiting time.
 */
public class Upcoming extends Ongoing {
}
