/*
 * Empty interface extending FunctionBase; it declares no members of its own.
 */
package app.functional;

import core.FunctionBase;

public interface FunctionBeta extends FunctionBase {
}
