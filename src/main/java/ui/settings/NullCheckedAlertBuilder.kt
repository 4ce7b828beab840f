/*
 * An AlertDialog.Builder that throws NullPointerException when it is built with a null Context.
 */
package ui.settings

import android.content.Context

import androidx.appcompat.app.AlertDialog

class NullCheckedAlertBuilder(context: Context?) : AlertDialog.Builder(
    context!!
)
