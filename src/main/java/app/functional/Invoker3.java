/*
 * Extends FunctionBase with an invoke method that takes three Objects and returns Object.
 */
package app.functional;

import core.FunctionBase;

public interface Invoker3 extends FunctionBase {
    Object invoke(Object p0, Object p1, Object p2);
}
