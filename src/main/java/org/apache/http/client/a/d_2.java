/*
 * GET request built from a URI string; the string is parsed with URI.create and stored through q.
 */
package org.apache.http.client.a;

import java.net.URI;

public class d_2 extends i_2 {

    public d_2(String uriString) {
        q(URI.create(uriString));
    }

    @Override
    public String n() {
        String get = "GET";
        return get;
    }

}
