package com.lidroid.xutils.exception;

/*
 * Stand-in for xUtils 2's HttpException (part of the small HttpUtils replacement): a transport error or
 * an HTTP status of 300 or more.
 */
public class HttpException extends Exception {

    /**
     * exceptionCode is dropped here, whereas xUtils 2 keeps it for getExceptionCode().
     */
    public HttpException(int exceptionCode, String msg) {
        super(msg);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
