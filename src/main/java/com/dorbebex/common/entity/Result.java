/*
 * Base result carrying success, code and message. success starts as true until set otherwise.
 * Subclasses add fields and inherit toString, which serializes every instance field by reflection.
 * toJson walks from the runtime class up to Object, and toJsonValue converts nested maps, lists
 * and IJsonParse objects.
 */
package com.dorbebex.common.entity;

import com.dorbebex.common.parser.IJsonParse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

public class Result {
    private boolean success = true;
    private String code;
    private String message;

    public boolean success() {
        return success;
    }

    public void success(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 以JSON形式给出全部字段
     */
    @Override
    public String toString() {
        return toJson(this).toString();
    }

    private static JSONObject toJson(Object target) {
        JSONObject json = new JSONObject();
        for (Class<?> clazz = target.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                // Subclass fields are visited first. A same-named field in a superclass is skipped
                // once the subclass has put that key.
                if (Modifier.isStatic(field.getModifiers()) || json.has(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // JSONObject.put with a null value removes the key, so unset fields such as a
                    // null code do not appear.
                    json.put(field.getName(), toJsonValue(field.get(target)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    /**
     * 表给出JSON对象，列表给出JSON数组，IJsonParse对象给出其字段
     */
    private static Object toJsonValue(Object value) {
        if (value instanceof Map) {
            // Map values are handed to JSONObject as they are, without passing back through
            // toJsonValue.
            return new JSONObject((Map<?, ?>) value);
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        if (value instanceof IJsonParse) {
            return toJson(value);
        }
        // Numbers and booleans stay typed. Anything else, such as a Character or an enum, becomes
        // its toString text.
        return value == null || value instanceof Number || value instanceof Boolean ? value : value.toString();
    }
}
