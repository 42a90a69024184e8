package org.evvora.autocaptions.javautils;

import b3.b_2;

/**
 * Declares nothing of its own; all behaviour comes from b_2.
 */
public class GenericFileProvider extends b_2 {
}
