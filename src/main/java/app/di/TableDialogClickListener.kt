/*
 * On a dialog click, passes the stored position, tables and views to
 * activity.runNavigationCoroutine, ignoring which button was pressed.
 */
package app.di

import android.content.DialogInterface
import android.widget.ImageView
import android.widget.LinearLayout
import app.brilenor.embitwallet.MainActivity

class TableDialogClickListener(
    val activity: MainActivity,
    val position: Int,
    val tables: Array<LinearLayout>,
    val views: Array<ImageView>,
    val mode: Int
) :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        // Mode 0 passes no dialog and true; any other mode passes the clicked dialog and false.
        when (mode) {
            0 -> activity.runNavigationCoroutine(null, position, tables, views, true)
            else -> activity.runNavigationCoroutine(di, position, tables, views, false)
        }
    }
}
