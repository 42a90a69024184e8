/*
 * Declares an empty abstract class with no members.
 */
package org.evvora.autocaptions.utils;

public abstract class UtilityStub {}
