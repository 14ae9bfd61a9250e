package com.belvora.chemoo.util;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class CommonUtil {

    /**
     * 手机号: 11 digits, a 1 then 3-8 (the rule FindPasswordActivity writes out), e.g. "13812345678".
     */
    private static final String PHONE_REGEX = "^1[3-8]\\d{9}$";

    /**
     * 密码: 6 to 16 letters or digits.
     */
    private static final String PASSWORD_REGEX = "^[A-Za-z0-9]{6,16}$";

    public static boolean isPhoneNumberValid(String phoneNumber) {
        // A null or empty number gives false instead of reaching matches().
        return !TextUtils.isEmpty(phoneNumber) && phoneNumber.matches(PHONE_REGEX);
    }

    public static boolean isPasswordValid(String password) {
        return !TextUtils.isEmpty(password) && password.matches(PASSWORD_REGEX);
    }

    public static boolean networkAvailable(Context context) {
        return NetUtil.isNetworkAvailable(context);
    }

    /**
     * 复制同名属性: every non-static field of src whose name and type are also a field of dest
     * (or its superclasses) is copied; null values are skipped, so dest keeps what src lacks.
     */
    public static void copyEntity(Object src, Object dest) {
        if (src == null || dest == null) {
            return;
        }
        // Walks up src's class chain so inherited fields are copied too, stopping before Object.
        for (Class<?> c = src.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field from : c.getDeclaredFields()) {
                // Static fields and synthetic fields, such as an inner class's reference to its
                // outer instance, are never copied.
                if (Modifier.isStatic(from.getModifiers()) || from.isSynthetic()) {
                    continue;
                }
                // Matched by name only. If dest declares the name at several levels, the nearest
                // one up from dest's class is used.
                Field to = findField(dest.getClass(), from.getName());
                // A primitive matches only the same primitive, so an int is not copied into a
                // long, while an Integer does go into a Number.
                if (to == null || Modifier.isStatic(to.getModifiers()) || Modifier.isFinal(to.getModifiers())
                        || !to.getType().isAssignableFrom(from.getType())) {
                    continue;
                }
                try {
                    from.setAccessible(true);
                    to.setAccessible(true);
                    Object value = from.get(src);
                    // A null source value leaves dest's value as it was.
                    if (value != null) {
                        to.set(dest, value);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                // A NoSuchFieldException moves on to the superclass.
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
