package app.uicc

/**
 * A key as the SIM applet lists or returns it: its title (a type byte, then the address hash),
 * the creation time block (4 bytes, big-endian seconds) and the private key; a listed key has
 * the title only.
 */
class DecodedKey(val title: ByteArray, val creationTime: ByteArray?, val privateKey: ByteArray?) {
    val bytes: ByteArray
        get() = title
}
