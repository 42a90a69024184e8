// Stand-in for Firebase Storage: metadata of a stored object (the tree only tests that it is there).
package com.google.firebase.storage;

/**
 * Carries no fields here; Firebase's StorageMetadata offers the name, size, content type and more.
 */
public class StorageMetadata {
    StorageMetadata() {
    }
}
