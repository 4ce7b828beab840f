/*
 * Acts as an uncaught exception handler that turns a crash into a text report, opens
 * AnotherActivity with that report and then ends the process. The report has three parts: the
 * stack trace, labelled device fields from Build and labelled firmware fields from Build.VERSION.
 */
package crash

import android.app.Activity
import android.content.Intent
import android.os.Build
import app.brilenor.embitwallet.exception.AnotherActivity
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.system.exitProcess

class CrashHandler(val activity: Activity) : Thread.UncaughtExceptionHandler {
    val newline = "\n"
    override fun uncaughtException(thread: Thread, exception: Throwable) {
        // printStackTrace into a StringWriter captures the whole trace, causes included, as one
        // string.
        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        exception.printStackTrace(printWriter)

        val stackTrace = writer.toString()
        val brand = android.os.Build.BRAND
        val device = android.os.Build.DEVICE
        val model = android.os.Build.MODEL
        val id = android.os.Build.ID
        val product = android.os.Build.PRODUCT
        val sdkVersion = android.os.Build.VERSION.SDK
        val release = Build.VERSION.RELEASE
        val incremental  = Build.VERSION.INCREMENTAL
        val sb = StringBuilder();
        sb.append("************ CAUSE OF ERROR ************\n\n");
        sb.append(stackTrace);
        sb.append("\n************ DEVICE INFORMATION ************\n");
        sb.append("Brand: ");
        sb.append(brand);
        sb.append(newline);
        sb.append("Device: ");
        sb.append(device);
        sb.append(newline);
        sb.append("Model: ");
        sb.append(model);
        sb.append(newline);
        sb.append("Id: ");
        sb.append(id);
        sb.append(newline);
        sb.append("Product: ");
        sb.append(product);
        sb.append(newline);
        sb.append("\n************ FIRMWARE ************\n");
        sb.append("SDK: ");
        sb.append(sdkVersion);
        sb.append(newline);
        sb.append("Release: ");
        sb.append(release);
        sb.append(newline);
        sb.append("Incremental: ");
        sb.append(incremental);
        sb.append(newline);
        val toastText = sb.toString();
        // The report travels as the "error" string extra, so the receiving activity has to read
        // that key.
        val intent = Intent(activity, AnotherActivity::class.java)
        intent.putExtra("error", toastText)
        activity.startActivity(intent)

        // The process is killed right after startActivity has handed the intent to the system.
        // exitProcess(10) then ends the JVM with status 10 if execution ever gets that far.
        android.os.Process.killProcess(android.os.Process.myPid())
        exitProcess(10)
    }
}
