/*
 * Wraps one shared Gson instance that parses JSON into a given type and writes objects back to
 * JSON.
 */
package com.brivetor.media.net.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonFormatUtil {
    private static final Gson gson = new Gson();

    // null for null or unparsable JSON
    public static Object formatJson(String json, Type type) {
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Serialises using the given declared type rather than the object's runtime class.
     */
    public static String toJson(Object obj, Type type) {
        return gson.toJson(obj, type);
    }
}
