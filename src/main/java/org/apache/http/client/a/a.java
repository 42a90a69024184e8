/*
 * Abstract base of the request classes in this package. clone first takes the field-by-field copy
 * from super.clone, then replaces the inherited fields d and e on the copy with values produced by
 * a helper from the original's fields.
 */
package org.apache.http.client.a;

import java.util.concurrent.atomic.AtomicMarkableReference;

public abstract class a extends i.a.a.m.a implements Cloneable, i.a.a.d_2 {

    protected a() {
        new AtomicMarkableReference<>(null, false);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy's d and e start out as the very same references the original holds, because
        // super.clone copies fields as they are.
        a copy = (a) super.clone();
        copy.d = org.apache.http.client.b.a.a(d);
        copy.e = org.apache.http.client.b.a.a(e);
        return copy;
    }
}
