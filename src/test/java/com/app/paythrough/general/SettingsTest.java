/*
 * Covers the settings switch that decides whether sign-in skips the fingerprint screen, the
 * change-password form's rules and its backend round trip, the terms screen's back navigation, and
 * how ResponseHelper turns a response code into a toast, a cancel-only dialog or nothing. Tests
 * sign in through the shared backend first. The one test that really changes a password uses its
 * own agent, so the shared agent's password stays valid for the others.
 */
package com.app.paythrough.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.app.paythrough.AppTest;
import com.app.paythrough.R;
import com.app.paythrough.activity.aeps.balance_enquiry.AEPSBalanceEnquiry;
import com.app.paythrough.activity.general_section.ChangePassword;
import com.app.paythrough.activity.general_section.Dashboard;
import com.app.paythrough.activity.general_section.FingerPrintChecker;
import com.app.paythrough.activity.general_section.Login;
import com.app.paythrough.activity.general_section.SettingsPage;
import com.app.paythrough.activity.general_section.TermsAndConditions;
import com.app.paythrough.helper.ResponseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** SettingsPage, ChangePassword, TermsAndConditions and ResponseHelper's answers. */
public class SettingsTest extends AppTest {

    /** Only this test class signs in as (and changes the password of) this agent. */
    private static final String AGENT3 = "PT1003";

    @Test
    public void settingsSwitchIsSavedAndReadBackAndChangePasswordOpens() {
        // Permissions are granted first, so sign-in routes by the fingerprint setting rather than
        // to the permission screen.
        grantPermissions();
        signIn(AGENT, PASSWORD);
        SettingsPage settings = open(SettingsPage.class);
        Switch visibility = settings.findViewById(R.id.swg_changes);
        // With the preference unset, the switch starts off.
        assertFalse(visibility.isChecked());
        // Opening the screen with nothing saved shows no status toast, so the last toast is still
        // the one from signIn.
        assertEquals("no status toast while unset", "Login Success", lastToast());

        // Checking the switch saves ON right away and toasts the new state.
        visibility.setChecked(true);
        assertEquals("ON", pref("SWGFingerPrintPage"));
        assertEquals("Testing Fingerprint Page Visibility ON", lastToast());
        // A new screen reads the saved value back, checks the switch and toasts the current
        // status.
        SettingsPage reopened = open(SettingsPage.class);
        assertTrue(((Switch) reopened.findViewById(R.id.swg_changes)).isChecked());
        assertEquals("Current Status ON", lastToast());
        // "ON" is what Login reads to go straight to Dashboard
        assertEquals(Dashboard.class.getName(), signIn(AGENT, PASSWORD).getComponent().getClassName());

        ((Switch) reopened.findViewById(R.id.swg_changes)).setChecked(false);
        // Unchecking saves OFF, and with OFF sign-in goes to the fingerprint screen again.
        assertEquals("OFF", pref("SWGFingerPrintPage"));
        assertEquals("Testing Fingerprint Page Visibility OFF", lastToast());
        SettingsPage third = open(SettingsPage.class);
        assertFalse(((Switch) third.findViewById(R.id.swg_changes)).isChecked());
        assertEquals("Current Status OFF", lastToast());
        assertEquals(FingerPrintChecker.class.getName(), signIn(AGENT, PASSWORD).getComponent().getClassName());

        click(third, R.id.tv_change_password);
        assertEquals(ChangePassword.class.getName(), nextStarted(third).getComponent().getClassName());
        // Change password replaces the settings screen.
        assertTrue(third.isFinishing());
    }

    /**
     * Fills all three fields every time, so no case inherits text from the one before, then
     * submits.
     */
    private static void submit(ChangePassword screen, String current, String fresh, String again) {
        type(screen, R.id.et_old_password, current);
        type(screen, R.id.et_new_password, fresh);
        type(screen, R.id.et_re_enter_new_password, again);
        click(screen, R.id.tv_submit);
    }

    @Test
    public void changePasswordRulesEachGiveTheirToast() {
        grantPermissions();
        signIn(AGENT, PASSWORD);
        ChangePassword screen = open(ChangePassword.class);
        // Each row holds the current, new and re-entered password plus the expected toast. Each
        // row breaks one rule after passing all the rules listed above it, so the order mirrors
        // the screen's checks. Ab1@xyz has 7 characters, below 8, and Abcdefghij1@Abcdefghi has
        // 21, above 20. A blank new password counts as empty, and a dot does not count as a
        // special character.
        String[][] cases = {
                {"", "", "", "Enter Current Password"},
                {PASSWORD, "  ", "", "Enter New Password"},
                {PASSWORD, "Abcdef1@", "", "Enter Re-Enter Password"},
                {PASSWORD, "Abcdef1@", "Abcdef1#", "Password Mismatch"},
                {PASSWORD, "Ab1@xyz", "Ab1@xyz", "Please use minimum 8 character password"},
                {PASSWORD, "Abcdefghij1@Abcdefghi", "Abcdefghij1@Abcdefghi", "Please use maximum 20 character password"},
                {PASSWORD, "ABCDEFG1@", "ABCDEFG1@", "Please use atleast one  small character"},
                {PASSWORD, "abcdefg1@", "abcdefg1@", "Please use atleast one caps character"},
                {PASSWORD, "Abcdefgh@", "Abcdefgh@", "Please use atleast one digit"},
                {PASSWORD, "Abcdefg1.", "Abcdefg1.", "Please use atleast one special character"},
        };
        for (String[] c : cases) {
            submit(screen, c[0], c[1], c[2]);
            assertEquals(c[3], lastToast());
        }

        // a valid form with a wrong current password: the backend refuses, shown as a warning toast
        submit(screen, "Wrong@1001", "Abcdef1@", "Abcdef1@");
        await("the backend's refusal", () -> "Current password is wrong".equals(lastToast()));
        // The stored password is unchanged after the refusal.
        assertEquals(PASSWORD, backend.agent(AGENT).data.optString("password"));

        // Without an active network the submit is stopped with its own wording, which differs from
        // the sign-in screen's connection message.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        submit(screen, PASSWORD, "Abcdef1@", "Abcdef1@");
        assertEquals("Please check internet connection", lastToast());
    }

    @Test
    public void aValidChangeReachesTheBackendWhichThenAcceptsOnlyTheNewPassword() {
        // Reads the agent's current password from the backend, so the test works whatever an
        // earlier run left behind.
        String current = backend.agent(AGENT3).data.optString("password");
        // A new value taken from the clock, so it differs from run to run against the same
        // backend.
        String fresh = "Pt@" + (System.nanoTime() % 100000) + "new";
        grantPermissions();
        signIn(AGENT3, current);
        ChangePassword screen = open(ChangePassword.class);
        submit(screen, current, fresh, fresh);
        // Waits for a showing dialog that has a tv_message view, which is the success dialog read
        // below.
        await("the success dialog", () -> lastDialog() != null && lastDialog().isShowing()
                && lastDialog().findViewById(R.id.tv_message) != null);
        Dialog done = lastDialog();
        assertEquals("Password changed successfully", ((TextView) done.findViewById(R.id.tv_message)).getText().toString());
        // OK leads to Dashboard and finishes the form.
        assertTrue(done.findViewById(R.id.btn_ok).performClick());
        assertEquals(Dashboard.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // Signing in with the old password is now refused and opens no screen, while the new
        // password succeeds.
        Login login = open(Login.class);
        type(login, R.id.et_pay_id, AGENT3);
        type(login, R.id.et_password, current);
        click(login, R.id.btn_login);
        await("the refusal of the old password", () -> "Invalid user id or password".equals(lastToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        signIn(AGENT3, fresh);
        assertEquals("Login Success", lastToast());
    }

    @Test
    public void termsAndConditionsOpensFromItsCallerAndGoesBack() {
        grantPermissions();
        signIn(AGENT, PASSWORD);
        AEPSBalanceEnquiry caller = open(AEPSBalanceEnquiry.class);
        click(caller, R.id.tv_t_and_c);
        // The tap on the caller opens the terms screen.
        TermsAndConditions terms = follow(caller, TermsAndConditions.class);
        click(terms, R.id.ll_back_key);
        // Back finishes only the terms screen; the caller stays alive underneath.
        assertTrue(terms.isFinishing());
        assertFalse(caller.isFinishing());
    }

    @Test
    public void responseHelperCodesThatDoNotEndTheProcessShowAToastADialogOrNothing() {
        TermsAndConditions screen = open(TermsAndConditions.class);
        // Code 200 shows its message as a toast.
        ResponseHelper.callResponseHelper(screen, "200", "msg 200");
        assertEquals("msg 200", lastToast());

        // Every code in this list shows its message as a toast.
        String[] toasts = {"201", "202", "204", "205", "206", "208", "224", "226", "300", "301", "302", "303", "305",
                "306", "308", "402", "410", "411", "418", "420", "424", "425", "428", "429", "431", "444", "449", "451",
                "499", "500", "501", "502", "503", "504", "505", "506", "507", "508", "509", "510", "511", "598", "599"};
        for (String code : toasts) {
            ResponseHelper.callResponseHelper(screen, code, "msg " + code);
            assertEquals("msg " + code, lastToast());
        }

        // Each of these, including 24, 4040 and 422 with a trailing space, opens a dialog showing
        // the message with OK hidden, and Cancel dismisses it.
        String[] cancelOnly = {"24", "304", "307", "404", "405", "406", "408", "409", "412", "413", "414", "415", "416",
                "417", "422", "422 ", "423", "426", "4040"};
        for (String code : cancelOnly) {
            ResponseHelper.callResponseHelper(screen, code, "msg " + code);
            Dialog dialog = lastDialog();
            assertTrue(code, dialog.isShowing());
            assertEquals("msg " + code, ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
            assertEquals(View.GONE, dialog.findViewById(R.id.btn_ok).getVisibility());
            assertTrue(dialog.findViewById(R.id.btn_cancel).performClick());
            assertFalse(dialog.isShowing());
        }

        // The last group must leave both the toast count and the last dialog unchanged: 100, 207,
        // 419, 600, 200 with a leading space and the empty string all do nothing.
        int toastCount = ShadowToast.shownToastCount();
        Dialog before = lastDialog();
        for (String code : new String[] {"100", "207", "419", "600", " 200", ""}) {
            ResponseHelper.callResponseHelper(screen, code, "msg " + code);
        }
        assertEquals(toastCount, ShadowToast.shownToastCount());
        assertSame(before, lastDialog());
        // None of these codes finishes the screen.
        assertFalse(screen.isFinishing());
    }
}
