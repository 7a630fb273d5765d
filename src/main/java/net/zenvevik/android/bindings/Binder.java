/*
 * Static entry point over one shared AttachBinder and one shared DetachBinder. bind runs attach
 * bindings, unbind runs detach ones, and the cache methods pre-process a class; the one-argument
 * forms pass a null tag.
 */
package net.zenvevik.android.bindings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.zenvevik.android.utils.Logger;

public abstract class Binder {
    /**
     * Static, so every call goes through the same two binder instances.
     */
    private static DetachBinder detachBinder = new DetachBinder();
    private static AttachBinder attachBinder = new AttachBinder();

    public static void bind(BindingTarget target) {
        attachBinder.executeBindings(target, null);
    }

    public static void bind(BindingTarget target, String tag) {
        attachBinder.executeBindings(target, tag);
    }

    public static void unbind(BindingTarget target) {
        detachBinder.executeBindings(target, null);
    }

    public static void unbind(BindingTarget target, String tag) {
        detachBinder.executeBindings(target, tag);
    }

    public static void cacheAttachBindings(Class bindableClass) {
        attachBinder.processClassBindings(bindableClass);
    }

    public static void cacheDetachBindings(Class bindableClass) {
        detachBinder.processClassBindings(bindableClass);
    }

    public static Object invoke(BindingTarget source, Method method, Object... args) {
        try {
            // Bound methods are public, but often on private nested wrappers: a desktop JVM refuses
            // those without this (ART allows them).
            method.setAccessible(true);
            // Primitive results come back boxed, and args are forwarded as given.
            return method.invoke(source, args);
        } catch (IllegalAccessException iae) {
            Logger.e(iae);
        } catch (IllegalArgumentException iae) {
            Logger.e(iae);
        } catch (InvocationTargetException ite) {
            Logger.e(ite);
        }

        // Every failure is logged and yields null, so callers cannot tell a failure from a method
        // that returned null.
        return null;
    }
}
