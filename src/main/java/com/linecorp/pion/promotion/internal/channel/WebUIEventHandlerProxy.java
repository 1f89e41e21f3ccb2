/*
 * Adapts a class looked up by name at runtime into a WebUIEventHandler. The factory resolves the
 * class, finds its public onEvent(String, String) and creates one instance of it. Each failing
 * step throws a WebUIEventProxyCreationFailException whose message names that step. After
 * creation, every event is passed on by reflection to the single instance.
 */
package com.linecorp.pion.promotion.internal.channel;

import android.util.Log;

import com.linecorp.pion.promotion.internal.exception.WebUIEventProxyCreationFailException;

import java.lang.reflect.Method;

/**
 * Forwards the page's events to an object of a class known only by name (as a Unity game names
 * it), through that class's public onEvent(String, String).
 */
public class WebUIEventHandlerProxy implements WebUIEventHandler {

    private static final String TAG = "PION_WebUIEventProxy";

    private final Object target;
    private final Method onEvent;

    private WebUIEventHandlerProxy(Object target, Method onEvent) {
        this.target = target;
        this.onEvent = onEvent;
    }

    public static WebUIEventHandlerProxy createWebUIEventHandlerProxy(String className)
            throws WebUIEventProxyCreationFailException {
        Class<?> handlerClass;
        try {
            // Resolves through the class loader of this class, so the named class must be visible
            // to that loader.
            handlerClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new WebUIEventProxyCreationFailException("class not found: " + className);
        }
        Method onEvent;
        try {
            // getMethod finds only public methods, and inherited ones count.
            onEvent = handlerClass.getMethod("onEvent", String.class, String.class);
        } catch (NoSuchMethodException e) {
            throw new WebUIEventProxyCreationFailException(className + " has no public onEvent(String, String)");
        }
        try {
            // Needs a public no-argument constructor; an exception thrown by that constructor
            // arrives wrapped and is reported through the same exception.
            return new WebUIEventHandlerProxy(handlerClass.getConstructor().newInstance(), onEvent);
        } catch (ReflectiveOperationException e) {
            throw new WebUIEventProxyCreationFailException("cannot create " + className + ": " + e);
        }
    }

    @Override
    public void onEvent(String name, String data) {
        try {
            // Anything the target's onEvent throws arrives as an InvocationTargetException and is
            // only logged, so the page's event call never fails.
            onEvent.invoke(target, name, data);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "onEvent failed: " + e);
        }
    }
}
