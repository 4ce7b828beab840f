/*
 * Pairs an address string with a Bitmap that may be null.
 */
package app.transaction

import android.graphics.Bitmap

data class CodeAddress(val address: String, val bitmap: Bitmap?)
