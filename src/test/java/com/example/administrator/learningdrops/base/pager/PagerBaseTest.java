/*
 * Robolectric tests of how the launcher's index page gets coarse-location permission and runs its
 * AMap location client. Each test starts a local ApiServer and launches MainActivity through
 * TestSupport. It then either grants the permission up front or answers the runtime request
 * through answer(), which replays the system's result intent. The field prompts holds the dialog
 * that was showing right after launch, so later assertSame checks prove that no new dialog
 * appeared. The client starts without the test's direct control, so its state is polled with
 * waitUntil instead of being read once.
 */
package com.example.administrator.learningdrops.base.pager;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.amap.api.location.AMapLocation;
import com.example.administrator.learningdrops.TestSupport;
import com.example.administrator.learningdrops.act.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PagerBaseTest {
    /**
     * The only permission these tests expect the index page to request; answer() checks that it
     * comes first in the request.
     */
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;

    /**
     * A new server is started before each test and stopped after it.
     */
    private ApiServer server;
    /**
     * Kept so a test can drive the launcher's lifecycle down to destroy.
     */
    private ActivityController<MainActivity> launcher;
    private MainActivity activity;
    /** The last dialog the launcher's update prompts showed. */
    private Dialog prompts;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the app by its launch intent; returns the launcher's index page once both update checks have answered. */
    private IndexBasePagerFragment launch() throws Exception {
        launcher = TestSupport.launch();
        activity = launcher.get();
        // Captured before any permission answer, so a later identical dialog means nothing new was
        // shown.
        prompts = ShadowDialog.getLatestDialog();
        // The index page is the fragment in android.R.id.content; the cast fails if the launcher
        // puts any other fragment there.
        return (IndexBasePagerFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private void answer(int result) {
        // Uses the last request the activity made; the result array below has one entry, so the
        // request must be for this single permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(COARSE, request.requestedPermissions[0]);
        // Delivered as the system does, which also ends the pending request.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // dispatchRequestPermissionsResult is a hidden Activity method, so it is called by
        // reflection with the original request code and an intent that carries the permission
        // names and results.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data));
        // Drains the looper so any dialog or client start that the callback posts has happened
        // before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void withLocationGrantedTheClientStartsAndAFixSetsThePlace() throws Exception {
        // Granted before launch, so the page starts locating without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(COARSE);
        final IndexBasePagerFragment page = launch();
        TestSupport.waitUntil(() -> page.locationClient.isStarted());

        AMapLocation failed = new AMapLocation("lbs");
        // A location with a nonzero error code is ignored, as the city that stays null shows.
        failed.setErrorCode(12);
        page.onLocationChanged(failed);
        assertNull(page.city);

        AMapLocation fix = new AMapLocation("lbs");
        fix.setLatitude(39.98);
        fix.setLongitude(116.31);
        fix.setCity("北京市");
        page.onLocationChanged(fix);
        // A delta of 0 checks that the coordinates are stored exactly as received.
        assertEquals(39.98, page.latitude, 0);
        assertEquals(116.31, page.longitude, 0);
        assertEquals("北京市", page.city);
        // The page reports to the hosting activity as its listener.
        assertSame(activity, page.getIndexActListener());

        // Closing the launcher releases the client and its location service.
        launcher.pause().stop().destroy();
        // Waits until some service connection has been unbound before it checks that the client
        // has stopped.
        TestSupport.waitUntil(() -> !shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
        assertFalse(page.locationClient.isStarted());
    }

    @Test
    public void withoutPermissionItAsksAndGrantingStartsLocating() throws Exception {
        final IndexBasePagerFragment page = launch();
        // Without the permission, no client exists until the request is granted.
        assertNull(page.locationClient);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(COARSE);
        // The permission is granted in the app before the result is delivered, matching what the
        // system's state would be.
        answer(PackageManager.PERMISSION_GRANTED);
        TestSupport.waitUntil(() -> page.locationClient.isStarted());
        // Granting starts the client without showing any dialog.
        assertSame(prompts, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aDenialAsksAgainLaterAndAPermanentOneOffersTheSettings() throws Exception {
        final IndexBasePagerFragment page = launch();
        // Denied once: the system would ask again, so no settings dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(COARSE, true);
        answer(PackageManager.PERMISSION_DENIED);
        // A denial that may still be asked again adds no dialog.
        assertSame(prompts, ShadowDialog.getLatestDialog());

        // Asked again after the rationale, and denied for good.
        page.requestLocationPermission();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // With no rationale to show, the next denial counts as permanent.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(COARSE, false);
        answer(PackageManager.PERMISSION_DENIED);
        // A permanent denial shows a dialog whose positive button starts the app's details
        // settings screen for a result.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        // Back from the settings screen with the permission now granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(COARSE);
        // The settings result comes back with RESULT_OK and an empty intent; the poll below shows
        // that the page checks the permission again on this result and starts locating.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, new Intent());
        TestSupport.waitUntil(() -> page.locationClient.isStarted());
    }
}
