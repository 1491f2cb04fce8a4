package com.lidroid.xutils.http;

/*
 * Stand-in for xUtils 2's RequestParams (part of the small HttpUtils replacement, see HttpUtils): string
 * parameters for the query string and for a UTF-8 application/x-www-form-urlencoded body.
 */

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only String name-value pairs; xUtils 2 also takes files and headers.
 */
public class RequestParams {

    private final List<String[]> query = new ArrayList<>();
    private final List<String[]> body = new ArrayList<>();

    public void addQueryStringParameter(String name, String value) {
        query.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        body.add(new String[]{name, value});
    }

    /** Used by HttpUtils: the URL with the query parameters appended (a null value gives the bare name). */
    public String appendQuery(String url) {
        StringBuilder sb = new StringBuilder(url);
        for (String[] p : query) {
            sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(encode(p[0]));
            if (p[1] != null) {
                sb.append('=').append(encode(p[1]));
            }
        }
        return sb.toString();
    }

    /** Used by HttpUtils: the body parameters as a form (a null value is sent empty). */
    public byte[] formBody() {
        StringBuilder sb = new StringBuilder();
        for (String[] p : body) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(p[0])).append('=').append(p[1] == null ? "" : encode(p[1]));
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
