/*
 * Reads an Android system property through reflection on the android.os.SystemProperties class.
 */
package com.draverel.xraccount.service.utils;

import java.lang.reflect.Method;

public class SystemProperty {
    public static String getProp(String key) throws IllegalArgumentException {
        return getProp(key, "");
    }

    public static String getProp(String key, String defValue) throws IllegalArgumentException {
        String retval = defValue;
        try {
            Class cls =
                    Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get", new Class[]{String.class, String.class});
            // The receiver argument is ignored because get is static. defValue is returned when
            // the property is not set or the reflective call fails, and any such failure other
            // than IllegalArgumentException is printed and swallowed.
            retval = (String) method.invoke(cls, new Object[]{key, defValue});
        } catch (IllegalArgumentException iae) {
            throw iae;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retval;
    }
}
