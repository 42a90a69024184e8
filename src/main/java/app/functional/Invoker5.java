/*
 * Extends FunctionBase with an invoke method that takes five Objects and returns Object.
 */
package app.functional;

import core.FunctionBase;

public interface Invoker5 extends FunctionBase {
    Object invoke(Object p0, Object p1, Object p2, Object p3, Object p4);
}
