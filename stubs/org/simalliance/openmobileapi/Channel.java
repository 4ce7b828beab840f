// Stand-in for the SIMalliance Open Mobile API (not served here): a logical channel to an applet.
package org.simalliance.openmobileapi;

import java.io.IOException;

public interface Channel {
    byte[] transmit(byte[] command) throws IOException;

    boolean isClosed();

    void close();
}
