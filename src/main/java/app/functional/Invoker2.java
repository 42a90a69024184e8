/*
 * Extends FunctionBase with an invoke method that takes two Objects and returns Object.
 */
package app.functional;

import core.FunctionBase;

public interface Invoker2 extends FunctionBase {
    Object invoke(Object p0, Object p1);
}
