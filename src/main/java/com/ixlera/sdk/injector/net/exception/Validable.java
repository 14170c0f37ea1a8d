package com.ixlera.sdk.injector.net.exception;

/**
 * A received model that can check its required fields.
 */
public interface Validable {

    /**
     * @throws ValidationException naming the first field that is missing or out of range
     */
    void validate() throws ValidationException;
}
