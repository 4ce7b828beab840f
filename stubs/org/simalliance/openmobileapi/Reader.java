// Stand-in for the SIMalliance Open Mobile API (not served here): a secure element reader.
package org.simalliance.openmobileapi;

import java.io.IOException;

public interface Reader {
    String getName();

    Session openSession() throws IOException;
}
