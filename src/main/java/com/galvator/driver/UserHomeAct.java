/*
 * Declares an empty class with no fields or methods.
 */
package com.galvator.driver;

public class UserHomeAct {
}
