// Stand-in for Firebase Storage: the error of a failed storage call.
package com.google.firebase.storage;

public class StorageException extends Exception {
    public static final int ERROR_UNKNOWN = -13000;
    public static final int ERROR_OBJECT_NOT_FOUND = -13010;

    private final int errorCode;
    private final int httpResultCode;

    StorageException(int errorCode, int httpResultCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.httpResultCode = httpResultCode;
    }

    static StorageException fromHttp(int httpResultCode, String path) {
        // Only 404 gets its own code here; Firebase maps further statuses, such as authorization
        // failures, to their own codes.
        int code = httpResultCode == 404 ? ERROR_OBJECT_NOT_FOUND : ERROR_UNKNOWN;
        return new StorageException(code, httpResultCode, "HTTP " + httpResultCode + " for " + path, null);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getHttpResultCode() {
        return httpResultCode;
    }
}
