/*
 * Collects string form fields for a request; int values are stored as their decimal text.
 */
package com.caltario.baselibrary.component.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数：表单字段 key → value
 */
public class RequestParams {
    /**
     * LinkedHashMap keeps insertion order, and putting an existing key replaces its value without
     * moving it.
     */
    final Map<String, String> params = new LinkedHashMap<>();

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    public void putParam(String key, int value) {
        params.put(key, String.valueOf(value));
    }
}
