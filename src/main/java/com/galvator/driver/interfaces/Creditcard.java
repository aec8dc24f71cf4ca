/*
 * Declares one callback, updateExpireDetatils, with no arguments or result.
 */
package com.galvator.driver.interfaces;

public interface Creditcard {
    public void updateExpireDetatils();
}
