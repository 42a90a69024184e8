/*
 * TRACE request built from a URI string; the string is parsed with URI.create and stored through
 * q.
 */
package org.apache.http.client.a;

import java.net.URI;

public class j extends i_2 {

    public j(String uriString) {
        q(URI.create(uriString));
    }

    @Override
    public String n() {
        String trace = "TRACE";
        return trace;
    }

}
