// Stand-in for the SIMalliance Open Mobile API (not served here): a session on a secure element.
package org.simalliance.openmobileapi;

import java.io.IOException;

public interface Session {
    Channel openLogicalChannel(byte[] aid) throws IOException;

    void close();
}
