/*
 * Signs in as an agent, opens the dashboard and checks its header fields against the agent's JSON
 * and its service grid against the backend's service list. Tiles are located by scrolling each
 * into view and reading its name; a blocked tile toasts, an unwired one shows a Coming Soon
 * dialog, and a module tile starts its screen and finishes the dashboard. The back dialog, the
 * footer tabs, logout's clearing of the session preferences, and the header fragment on another
 * screen are checked too.
 */
package com.app.paythrough.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.paythrough.AppTest;
import com.app.paythrough.R;
import com.app.paythrough.activity.dmt.DMTSearchSender;
import com.app.paythrough.activity.general_section.Dashboard;
import com.app.paythrough.activity.general_section.SettingsPage;
import com.app.paythrough.activity.reports.ReportDashboard;
import com.app.paythrough.activity.support.SupportDashboard;
import com.app.paythrough.backend.Agent;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;

/** Dashboard, its service grid, the footer and the common header fragment. */
public class DashboardTest extends AppTest {

    private static final String AGENT2 = "PT1002";   // has "aeps" blocked
    private static final String PASSWORD2 = "Agent@1002";

    private Dashboard dashboard(String agent, String password) {
        // Permissions are granted and the agent signed in before the dashboard opens, then the
        // grid is polled until it has tiles.
        grantPermissions();
        signIn(agent, password);
        Dashboard dashboard = open(Dashboard.class);
        RecyclerView grid = dashboard.findViewById(R.id.rv_all_Items);
        await("the service list", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        return dashboard;
    }

    /** The tile views of the grid, by position (scrolling each into view). */
    private static View tile(Dashboard dashboard, int position) {
        RecyclerView grid = dashboard.findViewById(R.id.rv_all_Items);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        // Positions not yet laid out have no holder; one scroll and settle brings the tile into
        // view before retrying.
        if (holder == null) {
            grid.scrollToPosition(position);
            settle();
            holder = grid.findViewHolderForAdapterPosition(position);
        }
        assertNotNull(holder);
        return holder.itemView;
    }

    private static View tileNamed(Dashboard dashboard, String name) {
        RecyclerView grid = dashboard.findViewById(R.id.rv_all_Items);
        // A linear scan that scrolls each tile into view; no tile of that name fails the test.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View tile = tile(dashboard, i);
            if (name.equals(((TextView) tile.findViewById(R.id.service_name)).getText().toString())) {
                return tile;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    @Test
    public void dashboardShowsTheSessionWalletNotificationAndServiceGrid() throws Exception {
        Dashboard dashboard = dashboard(AGENT2, PASSWORD2);
        Agent agent = backend.agent(AGENT2);
        assertEquals(agent.data.optString("companyName"), text(dashboard, R.id.tv_company_name));
        assertEquals(agent.data.optString("supportNumber"), text(dashboard, R.id.tv_support_number));
        assertEquals(agent.data.optString("supportEmail"), text(dashboard, R.id.tv_support_email));
        assertEquals(agent.csrId(), text(dashboard, R.id.tv_csr_id));
        // Two decimals with Locale.ROOT, so the separator is a dot, e.g. 1515.5 shows as
        // "1515.50".
        await("the wallet", () -> String.format(Locale.ROOT, "%.2f", agent.wallet()).equals(text(dashboard, R.id.tv_wallet_balance)));
        String message = backend.data("notification").getString("message");
        await("the notification", () -> message.equals(text(dashboard, R.id.tv_notification)));

        JSONArray services = backend.data("services").getJSONArray("serviceList");
        RecyclerView grid = dashboard.findViewById(R.id.rv_all_Items);
        // The grid shows every backend service plus two fixed tiles appended after them, MPOS then
        // QPOS.
        assertEquals(services.length() + 2, grid.getAdapter().getItemCount());
        for (int i = 0; i < services.length(); i++) {
            assertEquals(services.getJSONObject(i).getString("serviceName"),
                    ((TextView) tile(dashboard, i).findViewById(R.id.service_name)).getText().toString());
        }
        assertEquals("MPOS", ((TextView) tile(dashboard, services.length()).findViewById(R.id.service_name)).getText().toString());
        assertEquals("QPOS", ((TextView) tile(dashboard, services.length() + 1).findViewById(R.id.service_name)).getText().toString());
    }

    @Test
    public void aTileOpensItsModuleABlockedTileToastsAndAnUnknownOneIsComingSoon() {
        Dashboard dashboard = dashboard(AGENT2, PASSWORD2);

        View blocked = tileNamed(dashboard, "AEPS");
        // The block overlay marks the service blocked for AGENT2.
        assertEquals(View.VISIBLE, blocked.findViewById(R.id.block_layout).getVisibility());
        blocked.findViewById(R.id.ll_item).performClick();
        // The toast is shown by the tap itself, so it is read without waiting.
        assertEquals("This service is blocked by Admin", lastToast());

        tileNamed(dashboard, "INSURANCE").findViewById(R.id.ll_item).performClick();
        // INSURANCE is not wired to a module, so the tap only shows a dialog.
        Dialog soon = lastDialog();
        assertTrue(soon.isShowing());
        assertTrue(texts(soon).contains("Coming Soon"));
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertFalse(dashboard.isFinishing());
        soon.dismiss();

        tileNamed(dashboard, "MONEY TRANSFER").findViewById(R.id.ll_item).performClick();
        // A module tile starts its screen and finishes the dashboard behind it.
        assertEquals(DMTSearchSender.class.getName(), nextStarted(dashboard).getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void backAsksBeforeLeaving() {
        Dashboard dashboard = dashboard(AGENT, PASSWORD);
        dashboard.onBackPressed();
        Dialog ask = lastDialog();
        assertEquals("Do You Want To Exit ?", ((TextView) ask.findViewById(R.id.tv_message)).getText().toString());
        // performClick returns true only when the button has a listener.
        assertTrue(ask.findViewById(R.id.btn_cancel).performClick());
        assertFalse(ask.isShowing());
        assertFalse(dashboard.isFinishing());
        // Cancel leaves the session token in place.
        assertFalse(pref("JWTTOKEN").isEmpty());
    }

    @Test
    public void footerTabsOpenTheirScreensAndLogoutClearsTheSession() {
        // Parallel arrays: tab i must start targets[i]; home also restarts Dashboard.
        Class<?>[] targets = {SupportDashboard.class, ReportDashboard.class, Dashboard.class, SettingsPage.class};
        int[] tabs = {R.id.ll_support, R.id.ll_report, R.id.ll_home, R.id.ll_settings};
        grantPermissions();
        signIn(AGENT, PASSWORD);
        for (int i = 0; i < tabs.length; i++) {
            // A new dashboard each pass, since every tab finishes the one it was tapped on.
            Dashboard dashboard = open(Dashboard.class);
            click(dashboard, tabs[i]);
            assertEquals(targets[i].getName(), nextStarted(dashboard).getComponent().getClassName());
            assertTrue(dashboard.isFinishing());
        }

        SettingsPage settings = open(SettingsPage.class);
        click(settings, R.id.ll_logout);
        Dialog ask = lastDialog();
        assertEquals("Do You Want To Exit ?", ((TextView) ask.findViewById(R.id.tv_message)).getText().toString());
        assertTrue(ask.findViewById(R.id.btn_ok).performClick());
        assertTrue(settings.isFinishing());
        // Logout sets each session preference back to the empty string.
        for (String key : new String[] {"JWTTOKEN", "CSRID", "SN", "SE", "COMPANY", "COMPANYLOGO"}) {
            assertEquals(key, "", pref(key));
        }
    }

    @Test
    public void commonFragmentShowsWalletContactsAndNotification() {
        Dashboard dashboard = dashboard(AGENT, PASSWORD);
        // The support screen carries the common header fragment checked below.
        click(dashboard, R.id.ll_support);
        SupportDashboard support = follow(dashboard, SupportDashboard.class);
        Agent agent = backend.agent(AGENT);
        String message = backend.data("notification").optString("message");
        // Wallet and notification both arrive from backend replies, so both are polled together.
        await("the wallet and notification", () -> message.equals(text(support, R.id.tv_notification))
                && String.format(Locale.ROOT, "%.2f", agent.wallet()).equals(text(support, R.id.tv_wallet_balance)));
        assertEquals(agent.data.optString("supportNumber"), text(support, R.id.tv_support_number));
        assertEquals(agent.data.optString("supportEmail"), text(support, R.id.tv_support_email));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> texts(Dialog dialog) {
        List<String> out = new java.util.ArrayList<>();
        // Starts at the window's decor view, so every text in the dialog's layout is collected.
        collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // TextView subclasses such as Button and EditText count too.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        // Depth first: children are visited in order, so texts come out in layout order.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
