package com.androidnetworking.error;

/**
 * Stand-in for the com.androidnetworking request error. An HTTP answer outside 2xx, or one whose
 * body does not parse, carries its body and code; a network failure has code 0 and no body.
 */
public class ANError extends Exception {

    private final String errorBody;
    private final int errorCode;

    public ANError(String errorBody, int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorBody = errorBody;
        this.errorCode = errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
