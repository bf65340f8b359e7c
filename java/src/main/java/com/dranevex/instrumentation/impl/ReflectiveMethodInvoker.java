/*
 * Looks up one public method once, at construction, and keeps it. Callers check isAvailable, then
 * invoke with no arguments, one int or an array, and every variant goes through invokeWithArgs.
 */
package com.dranevex.instrumentation.impl;

import java.lang.reflect.Method;

/**
 * Utility class for calling a public method via reflection. A missing class or method,
 * or a failing call, yields null.
 */
final class ReflectiveMethodInvoker {

    private static Class loadClassOrNull(String name) {
        Class clazz = null;
        try {
            clazz = Class.forName(name);
        } catch (ClassNotFoundException e) {
            // will return null
        }
        return clazz;
    }

    private final Method method;

    ReflectiveMethodInvoker(String className, String methodName, Class[] paramTypes) {
        this(loadClassOrNull(className), methodName, paramTypes);
    }

    ReflectiveMethodInvoker(Class clazz, String methodName, Class[] paramTypes) {
        Method method = null;
        if (clazz != null) {
            try {
                // getMethod also finds inherited public methods. Any lookup exception leaves the
                // method null.
                method = clazz.getMethod(methodName, paramTypes);
            } catch (Exception e) {
                // will return null
            }
        }
        this.method = method;
    }

    boolean isAvailable() {
        return method != null;
    }

    Object invoke(Object obj) {
        // Method.invoke treats a null argument array as no arguments.
        return invokeWithArgs(obj, (Object[]) null);
    }

    Object invokeWithInt(Object obj, int param) {
        // The int is boxed so reflection can unbox it for an int parameter.
        return invokeWithArgs(obj, new Object[] { new Integer(param) });
    }

    Object invokeWithArgs(Object obj, Object[] args) {
        if (method != null) {
            try {
                // obj may be null for a static method. An exception thrown by the target also
                // yields null, the same as a null result.
                return method.invoke(obj, args);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }
}
