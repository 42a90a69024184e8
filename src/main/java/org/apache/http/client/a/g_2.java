/*
 * POST request that can carry an entity through c_2; its URI string is parsed and stored through
 * q.
 */
package org.apache.http.client.a;

import java.net.URI;

public class g_2 extends c_2 {

    public g_2(String uriString) {
        q(URI.create(uriString));
    }

    @Override
    public String n() {
        String post = "POST";
        return post;
    }

}
