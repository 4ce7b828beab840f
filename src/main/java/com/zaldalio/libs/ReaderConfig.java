package com.zaldalio.libs;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

/**
 * The reader link's settings: the CCID bulk endpoints of the open USB connection, the slot, the
 * message sequence and the read timeout; blockSize is the largest CCID message the reader takes.
 */
final class ReaderConfig {
    static int blockSize = 271;

    static final class Command {
        final Chaining chaining = new Chaining();

        static final class Chaining {
            int status;
        }
    }

    static final class Settings {
        UsbDeviceConnection connection;
        UsbEndpoint bulkOut;
        UsbEndpoint bulkIn;
        byte slot;
        byte sequence;
        int timeoutMillis = 5000;
    }
}
