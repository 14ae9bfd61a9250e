package com.belvora.chemoo.util;

import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ReflectUtil {

    /**
     * 对象转请求参数: each non-static field (superclasses included) becomes a parameter named as the
     * field, with the value's text; null fields are left out.
     */
    public static RequestParams objToParams(Object obj) {
        RequestParams params = new RequestParams();
        // Walks up the class chain and stops before Object, so inherited fields are sent too and
        // Object's own fields never are.
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static fields such as the VOs' serialVersionUID, and synthetic fields such as an
                // inner class's outer reference, are never sent.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(obj);
                    if (value != null) {
                        // Every value goes as text: numbers and booleans as their digits or
                        // true/false, a Date as its toString().
                        params.put(field.getName(), String.valueOf(value));
                    }
                } catch (IllegalAccessException e) {
                    // A field that cannot be read is skipped and the others are still sent.
                    e.printStackTrace();
                }
            }
        }
        return params;
    }
}
