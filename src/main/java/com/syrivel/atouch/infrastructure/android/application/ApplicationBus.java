/*
 * Holds one Otto bus shared by the whole process.
 */
package com.syrivel.atouch.infrastructure.android.application;

import com.squareup.otto.Bus;

/**
 * The program's one event bus.
 */
public final class ApplicationBus {

    /**
     * Otto's default Bus accepts posts and registrations only on the main thread.
     */
    private static final Bus BUS = new Bus();

    private ApplicationBus() {
    }

    public static Bus get() {
        return BUS;
    }
}
