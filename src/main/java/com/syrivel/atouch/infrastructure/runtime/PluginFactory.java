/*
 * Loads every implementation registered for a type through ServiceLoader into a list.
 * Implementations.each then wraps that list in a dynamic proxy that sends each call to every
 * implementation in list order.
 */
package com.syrivel.atouch.infrastructure.runtime;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Finds the implementations of a plug-in type that the program registers, in
 * META-INF/services/(the type's name).
 */
public final class PluginFactory {

    private PluginFactory() {
    }

    public static <T> Implementations<T> implementationsOf(Class<T> type) {
        List<T> implementations = new ArrayList<>();
        // Each registered class is instantiated as the loop reaches it, using the type's own class
        // loader.
        for (T implementation : ServiceLoader.load(type, type.getClassLoader())) {
            implementations.add(implementation);
        }
        return new Implementations<>(type, implementations);
    }

    public static final class Implementations<T> {

        private final Class<T> type;
        private final List<T> implementations;

        private Implementations(Class<T> type, List<T> implementations) {
            this.type = type;
            this.implementations = implementations;
        }

        /**
         * One object whose every call goes to each implementation in turn.
         */
        public T each() {
            // Every call returns null, so each() suits void methods; a primitive return type can't
            // take null. An exception from one implementation comes wrapped in
            // InvocationTargetException and stops the calls to those after it.
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                for (T implementation : implementations) {
                    method.invoke(implementation, args);
                }
                return null;
            }));
        }
    }
}
