/*
 * Immutable: message is final and is set only through getInstance, which returns a new object on
 * every call.
 */
package com.jy.cailing.ldx.bean;

/**
 * An EventBus message carrying one word, e.g. "setCallPhone", "pickUp", "hangUp".
 */
public class MessageWrap {

    public final String message;

    private MessageWrap(String message) {
        this.message = message;
    }

    public static MessageWrap getInstance(String message) {
        return new MessageWrap(message);
    }
}
