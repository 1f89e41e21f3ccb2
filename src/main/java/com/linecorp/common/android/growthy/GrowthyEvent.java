/*
 * Base of the START, STOP and PURCHASE events; ServerCommunicater reads each event's Type to
 * choose which fields its log carries.
 */
package com.linecorp.common.android.growthy;

/**
 * An event posted on the context's bus. A class, not an interface: the bus delivers an event to
 * the subscribers of its class and superclasses.
 */
abstract class GrowthyEvent {
    enum Type {
        START,
        STOP,
        PURCHASE
    }

    private final Type mType;

    GrowthyEvent(Type type) {
        mType = type;
    }

    Type getType() {
        return mType;
    }
}
