package com.amap.api.location;

/* Stand-in for the AMap location SDK's error (see LocationManagerProxy for the codes; 0 = no error). */
public class AMapException extends Exception {

    private final int errorCode;

    public AMapException(int errorCode) {
        super("AMap location error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
