package com.lidroid.xutils.http.client;

/* Stand-in for xUtils 2's HttpRequest (part of the small HttpUtils replacement): only the request methods the app uses. */
public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
