/*
 * Fills objects from JSON by reflection. parseJson walks the target's class chain and takes each
 * non-static field whose name is a non-null key. It asks readValue for a value of that field's
 * type and sets it. readValue handles strings, numbers, booleans, IJsonParse objects (recursing on
 * a new instance) and lists of strings or IJsonParse objects. Any other type gives null, and the
 * field keeps its value. An error on one field is printed and the remaining fields still load.
 */
package com.dorbebex.common.parser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 按字段名把JSON填入对象（含父类字段、IJsonParse嵌套对象及其列表）
 */
public class JsonParser {

    public static void parseJson(Object target, JSONObject json) {
        if (target == null || json == null) {
            return;
        }
        for (Class<?> clazz = target.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                String name = field.getName();
                // Missing keys and JSON null leave the field's current value, so defaults set in
                // the class survive.
                if (Modifier.isStatic(field.getModifiers()) || !json.has(name) || json.isNull(name)) {
                    continue;
                }
                try {
                    Object value = readValue(field, json, name);
                    if (value != null) {
                        field.setAccessible(true);
                        field.set(target, value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static Object readValue(Field field, JSONObject json, String name) throws Exception {
        Class<?> type = field.getType();
        if (type == String.class) {
            // Any JSON value becomes its string form; 12 becomes '12', and a nested object becomes
            // its JSON text.
            return json.get(name).toString();
        }
        if (type == int.class || type == Integer.class) {
            // getInt also accepts numeric strings and truncates fractions; '7' gives 7, and 7.9
            // gives 7.
            return json.getInt(name);
        }
        if (type == long.class || type == Long.class) {
            return json.getLong(name);
        }
        if (type == double.class || type == Double.class) {
            return json.getDouble(name);
        }
        if (type == float.class || type == Float.class) {
            // Read as a double and narrowed, so precision beyond float is lost.
            return (float) json.getDouble(name);
        }
        if (type == boolean.class || type == Boolean.class) {
            return json.getBoolean(name);
        }
        if (IJsonParse.class.isAssignableFrom(type)) {
            // The nested class needs a no-arg constructor, which may be private since newInstance
            // makes it accessible.
            Object child = newInstance(type);
            parseJson(child, json.getJSONObject(name));
            return child;
        }
        // Only fields declared as List or ArrayList are handled; other collection types fall
        // through to null.
        if (type == List.class || type == ArrayList.class) {
            Type generic = field.getGenericType();
            if (!(generic instanceof ParameterizedType)) {
                return null;
            }
            Class<?> element = GenericParser.toClass(((ParameterizedType) generic).getActualTypeArguments()[0]);
            JSONArray array = json.getJSONArray(name);
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                if (element == String.class) {
                    // Other element types add nothing, so a List<Integer> comes back empty.
                    list.add(array.isNull(i) ? null : array.get(i).toString());
                } else if (element != null && IJsonParse.class.isAssignableFrom(element)) {
                    Object child = newInstance(element);
                    // A non-object item gives null, so parseJson returns at once and an unfilled
                    // child is still added.
                    parseJson(child, array.optJSONObject(i));
                    list.add(child);
                }
            }
            return list;
        }
        return null;
    }

    private static Object newInstance(Class<?> type) throws Exception {
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
