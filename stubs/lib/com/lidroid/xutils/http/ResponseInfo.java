package com.lidroid.xutils.http;

/* Stand-in for xUtils 2's ResponseInfo (part of the small HttpUtils replacement): the answer handed to onSuccess. */
public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
