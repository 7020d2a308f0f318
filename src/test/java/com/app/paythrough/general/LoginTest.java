/*
 * Drives the sign-in screen and the two screens it can route to under Robolectric, using the
 * shared AppTest helpers to open activities, tap views, type text and read back the last toast,
 * dialog and stored preferences. Sign-in checks run in order: empty id, empty password, backend
 * refusal, then missing network. After a successful sign-in, the next screen depends on which
 * permissions are held and on the saved fingerprint-page switch. The permission screen is
 * exercised one grant at a time, and the fingerprint screen through a stubbed capture app and a
 * simulated USB scanner broadcast.
 */
package com.app.paythrough.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.app.paythrough.AppTest;
import com.app.paythrough.R;
import com.app.paythrough.activity.general_section.Dashboard;
import com.app.paythrough.activity.general_section.FingerPrintChecker;
import com.app.paythrough.activity.general_section.Login;
import com.app.paythrough.activity.general_section.PermissionChecker;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.backend.Agent;
import com.app.paythrough.host.RdServiceApp;
import com.app.paythrough.others.CrashReporter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;

/** Sign-in and the screens it routes to: PermissionChecker and FingerPrintChecker. */
public class LoginTest extends AppTest {

    /**
     * Package that the fingerprint screen targets for its capture intent and for its store link;
     * the cancelled-capture test asserts both against this value.
     */
    private static final String RD_PACKAGE = "com.acpl.registersdk";

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Class name of the activity an intent was built for; getComponent() is null on an implicit
     * intent, so use this only on explicit ones.
     */
    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void loginChecksEachFieldAndShowsTheServersMessageForAWrongPassword() {
        Login login = open(Login.class);
        click(login, R.id.btn_login);
        // With both fields empty only the id message appears, so the id is checked before the
        // password.
        assertEquals("Enter RBL Id", lastToast());
        // The id is padded with spaces and in lower case, yet the next toast asks for the
        // password, so this value counts as an entered id.
        type(login, R.id.et_pay_id, " pt1001 ");
        click(login, R.id.btn_login);
        assertEquals("Enter Password", lastToast());

        type(login, R.id.et_password, "Wrong@1001");
        click(login, R.id.btn_login);
        // The wrong password goes to the backend, and the reply arrives later, so the test waits
        // for its toast instead of reading it at once.
        await("the server's answer", () -> "Invalid user id or password".equals(lastToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused sign-in neither opens a screen nor stores a token; the token preference reads
        // back as empty.
        assertEquals("", pref("JWTTOKEN"));

        // Removing the active network makes the next tap fail with the connection message even
        // though both fields still hold text, so the network is checked on every tap.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(login, R.id.btn_login);
        assertEquals("Check Your Internet Connection", lastToast());
    }

    @Test
    public void successStoresTheSessionAndRoutesByPermissionsAndTheFingerprintSetting() {
        // signIn returns the intent that sign-in started; with no permissions granted yet, that
        // intent leads to the permission screen.
        Intent next = signIn(AGENT, PASSWORD);
        assertEquals(PermissionChecker.class.getName(), started(next));
        assertEquals("Login Success", lastToast());
        // Each stored preference must equal the matching field of the backend's agent record, e.g.
        // SN from supportNumber and SE from supportEmail.
        Agent agent = backend.agent(AGENT);
        assertEquals(agent.csrId(), pref("CSRID"));
        assertEquals(agent.data.optString("supportNumber"), pref("SN"));
        assertEquals(agent.data.optString("supportEmail"), pref("SE"));
        assertEquals(agent.data.optString("companyName"), pref("COMPANY"));
        assertEquals(agent.data.optString("companyLogo"), pref("COMPANYLOGO"));
        // Only non-emptiness is checked, since the token's content comes from the backend.
        assertFalse(pref("JWTTOKEN").isEmpty());

        // Once permissions are held, the route depends on the SWGFingerPrintPage preference: unset
        // and OFF both lead to the fingerprint screen, while ON skips straight to Dashboard.
        grantPermissions();
        assertEquals(FingerPrintChecker.class.getName(), started(signIn(AGENT, PASSWORD)));
        SharedHelper.savePreference(app(), AppData.sharedPrefName, "SWGFingerPrintPage", "ON");
        assertEquals(Dashboard.class.getName(), started(signIn(AGENT, PASSWORD)));
        SharedHelper.savePreference(app(), AppData.sharedPrefName, "SWGFingerPrintPage", "OFF");
        assertEquals(FingerPrintChecker.class.getName(), started(signIn(AGENT, PASSWORD)));
    }

    @Test
    public void crashReportsNameTheDevicesAndroidRelease() {
        // Both assertions pin the release name and SDK level 35, so the test passes only when
        // Robolectric emulates that level.
        assertEquals("VANILLA_ICE_CREAM", CrashReporter.deviceInfo().get("DEVICE_OS_NAME"));
        // Only the tail of the formatted string is checked: the SDK line followed by the
        // release-name line, each ending in a newline.
        assertTrue(CrashReporter.deviceInfoStringFormat().endsWith("SDK_VERSION: 35\nVERSION_NAME: VANILLA_ICE_CREAM\n"));
    }

    @Test
    public void permissionCheckerAsksForEachPermissionAndGoesOnOnlyWhenAllAreHeld() {
        PermissionChecker screen = open(PermissionChecker.class);
        // Opening the screen alone shows the grant-all prompt, and Next is refused while nothing
        // is granted.
        assertEquals("Grant all permissions.", lastToast());
        click(screen, R.id.ll_next);
        assertEquals("Sorry all permission not granted yet", lastToast());

        // a plain denial ("don't ask again" under Robolectric) opens the app's settings page
        click(screen, R.id.tv_camera);
        // Robolectric records the permission request instead of showing a system dialog, so the
        // test feeds the result back itself.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app().getPackageName(), settings.getDataString());

        // Each row pairs a tapped view with the request code the screen must use for it; asked
        // holds the permission expected at the same position.
        int[][] taps = {{R.id.tv_access_fine_location, 124}, {R.id.tv_read_external_storage, 123},
                {R.id.tv_write_external_storage, 125}, {R.id.tv_camera, 126}};
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        for (int i = 0; i < taps.length; i++) {
            click(screen, taps[i][0]);
            request = shadowOf(screen).getLastRequestedPermission();
            assertEquals(taps[i][1], request.requestCode);
            assertEquals(asked[i], request.requestedPermissions[0]);
            // The grant is recorded on the application before the result callback runs, so any
            // later held-permission check by the screen sees it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked[i]);
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});
            // A granted permission hides its row.
            assertEquals(View.GONE, screen.findViewById(taps[i][0]).getVisibility());
            // Next is tried after every grant except the last, so it is still refused with one,
            // two or three of the four granted.
            if (i < taps.length - 1) {
                click(screen, R.id.ll_next);
                assertEquals("Sorry all permission not granted yet", lastToast());
            }
        }
        // so far only the permission requests went out, no next screen
        for (Intent sent; (sent = shadowOf(screen).getNextStartedActivity()) != null; ) {
            // Only intents without a component may be queued here; draining the queue also makes
            // the next started activity after the final tap the screen change itself.
            assertNull(sent.getComponent());
        }
        click(screen, R.id.ll_next);
        // With all four granted, Next opens the fingerprint screen and finishes the permission
        // screen.
        assertEquals(FingerPrintChecker.class.getName(), started(nextStarted(screen)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fingerPrintCheckerCapturesThroughTheRdServiceAndGoesOnToDashboard() {
        // Makes the capture app look installed, so a failed capture is reported as an error rather
        // than as a missing app.
        RdServiceApp.install(RD_PACKAGE);
        FingerPrintChecker screen = open(FingerPrintChecker.class);

        click(screen, R.id.ll_check_now);
        // An error reply with code 720 and a message yields a toast built from both, and Next
        // stays hidden.
        RdServiceApp.answerCapture(screen, 720, "Capture timed out");
        assertEquals("Re-Scan Again\nError Code:720\nError Message: Capture timed out", lastToast());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_next).getVisibility());

        click(screen, R.id.ll_check_now);
        // A successful reply swaps the views: the checkmark and Next are shown, while the check
        // button and the iv_gif view are hidden.
        RdServiceApp.answerCapture(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_checked).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_next).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_check_now).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_gif).getVisibility());
        click(screen, R.id.ll_next);
        assertEquals(Dashboard.class.getName(), started(nextStarted(screen)));

        // Skip also leads to Dashboard, with no capture at all, and finishes the screen.
        FingerPrintChecker skipped = open(FingerPrintChecker.class);
        click(skipped, R.id.ll_skip);
        assertEquals(Dashboard.class.getName(), started(nextStarted(skipped)));
        assertTrue(skipped.isFinishing());
    }

    @Test
    public void fingerPrintCheckerPromptsToInstallTheCaptureAppWhenTheCaptureIsCancelledAndNoneIsInstalled() {
        // No RdServiceApp.install call here, so the capture package is absent.
        FingerPrintChecker screen = open(FingerPrintChecker.class);
        click(screen, R.id.ll_check_now);
        // The capture goes out as an action intent for result, addressed to the package; returning
        // RESULT_CANCELED with no data stands for the capture app not answering.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(RdServiceApp.CAPTURE_ACTION, request.intent.getAction());
        assertEquals(RD_PACKAGE, request.intent.getPackage());
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        assertEquals("Please Installed ACPL FM220 Registered Device First", lastToast());
        // The install prompt's online button opens the store page for the same package and closes
        // the prompt.
        Dialog prompt = lastDialog();
        assertTrue(prompt.isShowing());
        assertTrue(prompt.findViewById(R.id.btnOnlineInstall).performClick());
        Intent market = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + RD_PACKAGE, market.getDataString());
        assertFalse(prompt.isShowing());
    }

    @Test
    public void fingerPrintCheckerStartsTheFm220ScannerOnceUsbAccessIsGranted() throws Exception {
        FingerPrintChecker screen = open(FingerPrintChecker.class);
        TextView status = screen.findViewById(R.id.tv_response_connection);
        // Before any device event, the status asks for the scanner to be connected.
        assertEquals("Pl connect FM220", status.getText().toString());

        // Builds a USB device with one configuration holding one interface; its vendor id, product
        // id and names are the values the screen must accept as its scanner.
        UsbInterface usbInterface = new UsbInterface(0, 0, "FM220", 255, 0, 0);
        UsbConfiguration configuration = new UsbConfiguration(1, "FM220", 0x80, 50);
        configuration.setInterfaces(new UsbInterface[] {usbInterface});
        UsbDevice scanner = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0bca, 0x8220, 0, 0, 0, "ACPL", "FM220",
                "1.0", new UsbConfiguration[] {configuration}, "FM220S0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "FM220S0001";
                    }
                });
        UsbManager usb = (UsbManager) app().getSystemService(Context.USB_SERVICE);
        // The device is listed without permission first, so the attach broadcast must lead to a
        // permission request rather than a start.
        shadowOf(usb).addOrUpdateUsbDevice(scanner, false);

        app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, scanner));
        // settle lets the broadcast reach the screen's receiver before the status is read.
        settle();
        assertEquals("FM220 requesting permission", status.getText().toString());

        // Permission is now granted in the manager, and a broadcast on the screen's own permission
        // action carries EXTRA_PERMISSION_GRANTED as true; together they bring the status to
        // ready.
        shadowOf(usb).addOrUpdateUsbDevice(scanner, true);
        app().sendBroadcast(new Intent("com.access.testappfm220.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, scanner).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        settle();
        assertEquals("FM220 ready", status.getText().toString());
    }
}
