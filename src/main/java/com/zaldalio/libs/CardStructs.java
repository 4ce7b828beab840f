/*
 * Holds CardBuffer, a plain record of handle, token, byte data and three short fields.
 */
package com.zaldalio.libs;

final class CardStructs {

    public CardStructs() {
    }

    /**
     * Not static, so each instance needs an enclosing CardStructs object.
     */
    public final class CardBuffer {
        long handle;
        long token;
        byte[] data;
        short major;
        short minor;
        short flags;
        }
} // End class
