package com.galvator.driver.interfaces;

/**
 * Interface to communicate with API and its Activity
 */
public interface APIResult {

    /**
     * Called once per request. result holds either the response body or a readable error text,
     * depending on isSuccess.
     */
    public void getResult(boolean isSuccess, String result);

}
