package com.dorbebex.common.entity;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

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
        JSONObject json = new JSONObject();
        for (Class<?> clazz = getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || json.has(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(this);
                    json.put(field.getName(), value == null || value instanceof Number || value instanceof Boolean
                            ? value : value.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return json.toString();
    }
}
