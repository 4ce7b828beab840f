// Stand-in for Keyple's Android NFC plugin (org.eclipse.keyple:keyple-plugin-android-nfc-java-lib, not
// served here). The NFC reader is a device, so this is a plain stand-in: one contactless reader
// that talks ISO 14443-4 to the IsoDep tag an NFC intent or reader mode hands it.
package org.eclipse.keyple.plugin.android.nfc;

public enum AndroidNfcSupportedProtocols {
    ISO_14443_4
}
