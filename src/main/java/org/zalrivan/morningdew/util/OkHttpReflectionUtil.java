package org.zalrivan.morningdew.util;

import java.lang.reflect.Method;

public class OkHttpReflectionUtil {
    // Calls the non-public method "i" of the given object
    public static void invokeDeclaredMethod(okhttp3.c_2 target, okhttp3.z_2 argument) {
        try {
            Method declaredMethod = okhttp3.c_2.class.getDeclaredMethod("i", new Class[]{okhttp3.z_2.class});
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(target, new Object[]{argument});
        } catch (Exception e) {
            // Reflection failures are only printed; the call then silently has no effect.
            e.printStackTrace();
        }
    }
}
