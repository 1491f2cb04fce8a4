package com.lidroid.xutils.exception;

/*
 * Stand-in for xUtils 2's HttpException (part of the small HttpUtils replacement): a transport error (code 0) or
 * an HTTP status of 300 or more (the code).
 */
public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String msg) {
        super(msg);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
