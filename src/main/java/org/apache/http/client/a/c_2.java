/*
 * Abstract request that can carry an entity, set through r. clone hands a non-null entity to a
 * helper and stores the result on the copy.
 */
package org.apache.http.client.a;

public abstract class c_2 extends i_2 implements i.a.a.d_2 {
    private i.a.a.c_2 h;

    public void r(i.a.a.c_2 entity) {
        this.h = entity;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        c_2 copy = (c_2) super.clone();
        // A null entity is left as the null that super.clone already copied.
        if (this.h != null) {
            copy.h = org.apache.http.client.b.a.a(this.h);
        }
        return copy;
    }
}
