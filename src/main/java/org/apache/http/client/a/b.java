/*
 * DELETE request whose constructor parses the given string with URI.create and stores it through
 * q; a malformed string throws IllegalArgumentException.
 */
package org.apache.http.client.a;

import java.net.URI;

public class b extends i_2 {

    public b(String uriString) {
        q(URI.create(uriString));
    }

    @Override
    public String n() {
        String delete = "DELETE";
        return delete;
    }

}
