/*
 * Empty interface that adds nothing beyond what FunctionBase declares.
 */
package app.functional;

import core.FunctionBase;

public interface FunctionEpsilon extends FunctionBase {
}
