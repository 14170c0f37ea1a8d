/*
 * One parameter of a silent command as Gson reads it from JSON: a class name, a value of any JSON
 * type, and a position. validate checks the fields in declaration order and throws on the first
 * one that is missing or negative.
 */
package com.ixlera.sdk.injector;

import com.google.gson.annotations.SerializedName;
import com.ixlera.sdk.injector.net.exception.Validable;
import com.ixlera.sdk.injector.net.exception.ValidationException;

class SilentCommandParameter implements Validable {

    @SerializedName("class_name")
    private String className;

    @SerializedName("value")
    private Object value;

    @SerializedName("position")
    private int position;

    public int getPosition() {
        return position;
    }

    @Override
    public void validate() throws ValidationException {
        if (className == null || className.isEmpty())
            throw ValidationException.createEmptyFieldException("class name");
        if (value == null)
            throw ValidationException.createEmptyFieldException("value");
        // Zero is accepted; only values below it fail.
        if (position < 0)
            throw ValidationException.createFieldNegativeException("position");
    }
}
