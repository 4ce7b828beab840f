package uicc

/**
 * Told once the SIM applet channel is open.
 */
interface ResultCallback {
    fun onResult()
}
