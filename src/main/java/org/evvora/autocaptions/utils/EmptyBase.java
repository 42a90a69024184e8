/*
 * Declares an abstract class with no fields or methods.
 */
package org.evvora.autocaptions.utils;

public abstract class EmptyBase {
}
