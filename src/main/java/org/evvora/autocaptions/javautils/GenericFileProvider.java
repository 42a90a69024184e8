package org.evvora.autocaptions.javautils;

import androidx.core.content.FileProvider;

/**
 * Declares nothing of its own; all behaviour comes from FileProvider.
 */
public class GenericFileProvider extends FileProvider {
}
