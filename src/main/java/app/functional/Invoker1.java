/*
 * Extends FunctionBase with an invoke method that takes one Object and returns Object.
 */
package app.functional;

import core.FunctionBase;

public interface Invoker1 extends FunctionBase {
    Object invoke(Object p0);
}
