// Stand-in for Firebase Storage: progress callback of a storage task.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
