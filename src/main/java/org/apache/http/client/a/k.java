/*
 * Interface that adds no members to i.a.a.d_2; i_2 implements it.
 */
package org.apache.http.client.a;

public interface k extends i.a.a.d_2 {
}
