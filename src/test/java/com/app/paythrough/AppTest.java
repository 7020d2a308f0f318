/*
 * Wraps Robolectric so a test can open a screen, type into and click its views, wait on the main
 * looper, and turn the intent a screen started into the next open activity. The started-screen
 * queue is consumed as it is read, so each call to nextStarted or follow takes one intent off it.
 * signIn and tapDashboardTile chain these helpers along the app's own start path, Login then
 * Dashboard, and return the intent the last tap started for the caller to check or open.
 */
package com.app.paythrough;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.app.paythrough.activity.general_section.Dashboard;
import com.app.paythrough.activity.general_section.Login;
import com.app.paythrough.adapter.DashboardAdapter;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.backend.Backend;
import com.app.paythrough.host.Host;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;

/**
 * Base of the job tests: the app runs under Robolectric against the in-process backend stand-in
 * (one per run, so its state carries over between tests: assert on changes, not on totals).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Default credentials: tapDashboardTile signs in with them, and subclasses look this agent up
     * in the backend by the same id.
     */
    protected static final String AGENT = "PT1001";
    protected static final String PASSWORD = "Agent@1001";
    /**
     * Granted by grantPermissions before the Dashboard is opened in tapDashboardTile.
     */
    protected static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Reassigned before every test from Host.backend(), so subclasses can read and edit it in
     * their helpers.
     */
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Host.backend();
    }

    /** Waits (idling the main looper) until the condition holds; fails after ten seconds. */
    protected static void await(String what, BooleanSupplier condition) {
        // The timeout is 10000 ms; on expiry the assertion fails with the description, so a stuck
        // flow fails the test instead of hanging it.
        assertTrue("timed out waiting for " + what, Host.idleUntil(condition, 10000));
    }

    /** Lets pending requests answer: idles the main looper for a while. */
    protected static void settle() {
        // The condition never holds, so idleUntil always runs the full 800 ms; its result is
        // ignored because running out of time is the point here.
        Host.idleUntil(() -> false, 800);
    }

    protected static <T extends Activity> T open(Class<T> type) {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and its start-up requests are already sent when this returns.
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen the activity started, once it has started one. */
    protected static Intent nextStarted(Activity activity) {
        // Peeking waits without consuming, so the intent is still there for the get below, which
        // removes it.
        await("a screen started by " + activity.getClass().getSimpleName(),
                () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the screen the activity started next, with the intent it was given. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity activity, Class<T> expected) {
        Intent next = nextStarted(activity);
        // Compares class names, so a wrong screen fails with both names instead of a
        // ClassCastException later.
        assertTrue("expected " + expected.getSimpleName() + " but got " + next.getComponent().getClassName(),
                next.getComponent().getClassName().equals(expected.getName()));
        // Opens with the very intent the activity built, so its extras reach the new screen.
        return open(expected, next);
    }

    protected static String lastToast() {
        // Null when no toast has been shown since the last ShadowToast.reset().
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The id must name an EditText; any other view fails the cast.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // performClick returns true only when a click listener ran, so a view with no handler
        // fails here.
        assertTrue(activity.findViewById(id).performClick());
    }

    protected static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    protected static String pref(String key) {
        return SharedHelper.fetchPreference(RuntimeEnvironment.getApplication(), AppData.sharedPrefName, key);
    }

    /** Signs the agent in through Login, as the app does at start, and returns the screen it routed to. */
    protected static Intent signIn(String agent, String password) {
        // Login is opened directly with a plain intent, as the launcher would start it.
        Login login = open(Login.class);
        type(login, R.id.et_pay_id, agent);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        // The routed screen is returned as an intent and not opened, so callers decide whether to
        // open it.
        return nextStarted(login);
    }

    /** Signs the default agent in, opens Dashboard and taps the service tile with that identifier. */
    protected static Intent tapDashboardTile(String urlIdentifier) {
        grantPermissions();
        signIn(AGENT, PASSWORD);
        // Opened directly and not from the sign-in intent, which nextStarted has already consumed.
        Dashboard dashboard = open(Dashboard.class);
        RecyclerView grid = dashboard.findViewById(R.id.rv_all_Items);
        // Waits for both an adapter and at least one item, because the list arrives only after the
        // backend answers.
        await("the service list", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        DashboardAdapter adapter = (DashboardAdapter) grid.getAdapter();
        // Stays -1 when no tile matches, which the assertion after the loop turns into a failure
        // naming the identifier.
        int position = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            // Holders exist only for bound rows; an off-screen row is scrolled into view and the
            // looper idled so the RecyclerView binds it.
            if (holder == null) {
                grid.scrollToPosition(i);
                settle();
                holder = grid.findViewHolderForAdapterPosition(i);
            }
            assertNotNull(holder);
            if (urlIdentifier.equals(serviceId(adapter, i))) {
                position = i;
                // The click goes to the ll_item view inside the card, which is where the adapter's
                // click handling is tested to sit.
                holder.itemView.findViewById(R.id.ll_item).performClick();
                break;
            }
        }
        assertTrue("no tile " + urlIdentifier, position >= 0);
        return nextStarted(dashboard);
    }

    private static String serviceId(DashboardAdapter adapter, int position) {
        try {
            // Reads the adapter's private list by field name, so renaming that field fails every
            // tile tap with an AssertionError.
            java.lang.reflect.Field list = DashboardAdapter.class.getDeclaredField("array_Dashboardservice_list");
            list.setAccessible(true);
            return ((java.util.List<com.app.paythrough.model.DashboardServiceModel>) list.get(adapter))
                    .get(position).getServiceUrlIdentifier();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
