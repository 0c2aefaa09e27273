/*
 * Drops the cache entry for a request by calling okhttp3.Cache's declared remove(Request) through
 * reflection on the given cache, printing and swallowing any failure.
 */
package org.zalrivan.morningdew.util;

import java.lang.reflect.Method;

public class OkHttpReflectionUtil {
    // Calls the non-public method "i" of the given object
    public static void invokeDeclaredMethod(okhttp3.Cache target, okhttp3.Request argument) {
        try {
            Method declaredMethod = okhttp3.Cache.class.getDeclaredMethod("remove", new Class[]{okhttp3.Request.class});
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(target, new Object[]{argument});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
