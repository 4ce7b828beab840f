// Stand-in for the SIMalliance Open Mobile API (org.simalliance.openmobileapi, a device library that
// isn't served here), used below Android 9. It is a plain stand-in of the device: a service with no
// secure element readers, which reports itself connected once the caller's start-up is done.
package org.simalliance.openmobileapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SEService {
    public interface CallBack {
        void serviceConnected(SEService service);
    }

    private boolean connected;

    public SEService(Context context, CallBack callBack) {
        connected = true;
        new Handler(Looper.getMainLooper()).post(() -> callBack.serviceConnected(this));
    }

    public Reader[] getReaders() {
        return new Reader[0];
    }

    public boolean isConnected() {
        return connected;
    }

    public void shutdown() {
        connected = false;
    }
}
