/*
 * Stand-in for com.android.volley.manager.RequestMap, whose library no registry serves:
 * the form fields of a POST, in the order they were put.
 */
package com.android.volley.manager;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestMap {

    final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }
}
