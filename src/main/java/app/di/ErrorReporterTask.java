/*
 * Carries an error report as a Runnable to run later. run passes the stored exception and
 * application to MyApplication.showSeSecurityError when _type is 0, and to showSeIoError for any
 * other type. The exception is cast to match, and a mismatched type throws ClassCastException.
 */
package app.di;

import app.brilenor.embitwallet.MyApplication;

import java.io.IOException;

public final class ErrorReporterTask implements Runnable {
    public final Exception _exception;
    public final MyApplication _application;
    public final int _type;

    public ErrorReporterTask(Exception exception, MyApplication application, int type) {
        _type = type;
        _exception = exception;
        _application = application;
    }

    @Override
    public final void run() {
        switch (_type) {
            case 0:
                MyApplication.showSeSecurityError((SecurityException) _exception, _application);
                break;
            default:
                MyApplication.showSeIoError((IOException) _exception, _application);
                break;
        }
    }
}
