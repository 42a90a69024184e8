// Stand-in for Firebase Storage (not served here): objects live on the replacement backend (stubs/backend) under <domain>/storage/.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.app.Application;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    final Application app;
    /** The app's own backend base (R.string.domain), which points at this machine. */
    final String baseUrl;
    final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "storage");
        t.setDaemon(true);
        return t;
    });

    private FirebaseStorage(Application app) {
        this.app = app;
        // Objects are addressed through the app's string resource named domain here, where
        // Firebase uses the storage bucket of the default FirebaseApp.
        this.baseUrl = app.getString(app.getResources().getIdentifier("domain", "string", app.getPackageName()));
    }

    public static synchronized FirebaseStorage getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.app != app) {
            instance = new FirebaseStorage(app);
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
