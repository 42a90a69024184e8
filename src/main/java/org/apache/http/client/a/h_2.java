/*
 * PUT request that can carry an entity through c_2; its URI string is parsed and stored through q.
 */
package org.apache.http.client.a;

import java.net.URI;

public class h_2 extends c_2 {

    public h_2(String uriString) {
        q(URI.create(uriString));
    }

    @Override
    public String n() {
        String put = "PUT";
        return put;
    }

}
