/*
 * Starts the app as the launcher would, under Robolectric, and follows the storage permission
 * answer to the next screen, printing each step to standard output. launch makes sure the backend
 * server is running for the app's domain, resolves the launcher activity through the package
 * manager and builds it. answer then plays the user's reply. answer must run after launch, because
 * it reads the permission request that the launched activity made.
 */
package org.evvora.autocaptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import backend.BackendServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start command (README "Start the program"): Android's start of the app under Robolectric. The
 * application from the manifest is created, the launcher activity is resolved and started, the user
 * answers the storage permission request, and each screen reached is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void print(String line) {
        System.out.println(line);
    }

    /** Starts what the launcher starts; returns the activity after it asked for storage access. */
    private Activity launch() throws Exception {
        // The backend is made to run before the launcher activity is created.
        BackendServer.ensureRunning(app.getString(R.string.domain));
        print("application: " + app.getClass().getName());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The class name comes from resolveActivity, so the test follows whichever activity
        // answers the launcher intent instead of naming one.
        String name = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        Activity main = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
        print("screen: " + main.getClass().getSimpleName());
        return main;
    }

    /** The user's answer to the permission request the activity made. */
    private static void answer(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Taking the dialog's intent off the queue keeps it from being read later as the next
        // screen.
        shadowOf(activity).getNextStartedActivity(); // the system's permission dialog
        print("permission asked: " + String.join(", ", request.requestedPermissions) + (grant ? " -> granted" : " -> denied"));
        if (grant) {
            // Granting on the shadow application first makes later permission checks agree with
            // the result handed to the activity.
            shadowOf((Application) activity.getApplicationContext()).grantPermissions(request.requestedPermissions);
        }
        // There is one result per requested permission, all granted or all denied, so both arrays
        // given to the callback have the same length.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void storageGrantOpensTheHistory() throws Exception {
        Activity main = launch();
        assertTrue(app instanceof VoicellaApplication);
        answer(main, true);
        // After a grant the first activity finishes, and its next started intent is
        // HistoryActivity, which is then built from that same intent.
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class, next).setup();
        print("screen: " + history.get().getClass().getSimpleName() + " (" + history.get().getTitle() + ")");
        assertEquals(View.VISIBLE, history.get().findViewById(R.id.layoutTapPlus).getVisibility());
    }

    @Test
    public void storageDenialClosesTheApp() throws Exception {
        Activity main = launch();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        answer(main, false);
        assertTrue(main.isFinishing());
        // After a denial the activity finishes without starting any other activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        print("app closed");
    }
}
