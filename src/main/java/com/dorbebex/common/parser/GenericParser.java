/*
 * Resolves type arguments declared on generic superclasses to raw classes.
 */
package com.dorbebex.common.parser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 泛型参数解析
 */
public class GenericParser {

    /**
     * 返回clazz（或其父类）的泛型父类的第一个实际类型参数，找不到时为null
     */
    public static Class<?> getClassGeneric(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                // Only the first parameterized superclass found walking upward is used. For class
                // A extends ResponseHandler<DefaultResponse>, this gives DefaultResponse.
                return toClass(((ParameterizedType) type).getActualTypeArguments()[0]);
            }
        }
        return null;
    }

    static Class<?> toClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        // Type variables, wildcards and generic arrays give null.
        return null;
    }
}
