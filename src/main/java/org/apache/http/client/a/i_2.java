/*
 * Abstract request that keeps a target URI in g, set by q and read by p, and an optional version
 * in f. Each subclass names its method through n. toString joins method, URI and version with
 * single spaces, giving for example the method name, a space, the URI, a space and the version.
 */
package org.apache.http.client.a;

import java.net.URI;

public abstract class i_2 extends a implements k {

    private URI g;
    private i.a.a.h_2 f;

    public abstract String n();

    public i.a.a.h_2 o() {
        i.a.a.h_2 version = this.f;
        // When f is null, the version is computed from d() instead of being read from the field.
        return version == null ? i.a.a.n.e_2.a(d()) : version;
    }

    public URI p() {
        return g;
    }

    public void q(URI uri) {
        g = uri;
    }

    @Override
    public String toString() {
        // Each part comes through its accessor, so a subclass's n and the version fallback in o
        // are what get printed.
        String method = n();
        URI uri = p();
        i.a.a.h_2 version = o();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(method).append(" ").append(uri).append(" ").append(version);
        return stringBuffer.toString();
    }
}
