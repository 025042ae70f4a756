/*
 * Three event kinds: appointment and callback requests, and added appointments.
 */
package com.syrivel.infrastructure.android.service.data;

public enum EventStatType {
    REQUEST_APPOINTMENT,
    REQUEST_CALLBACK,
    ADD_APPOINTMENT
}
