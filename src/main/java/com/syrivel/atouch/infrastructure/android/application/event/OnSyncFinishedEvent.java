/*
 * Event ForceUpdateService posts after a successful download, whether or not packages changed.
 */
package com.syrivel.atouch.infrastructure.android.application.event;

public class OnSyncFinishedEvent {
}
