/*
 * Drives the support screens end to end under Robolectric against the backend the base class
 * provides. Each test opens a screen, often by tapping a dashboard tile and opening the intent it
 * started, then acts on views through the helpers below. It waits with await for asynchronous
 * answers, then checks both the UI and the ticket record the backend stored. Reflection reads
 * private lists and ids of the chat and the manual form, so the tests know when the screen's
 * listeners have run. Exports are checked by reading the written .xls from the public Download
 * folder with Apache POI.
 */
package com.app.paythrough.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.paythrough.AppTest;
import com.app.paythrough.R;
import com.app.paythrough.activity.support.SupportDashboard;
import com.app.paythrough.activity.support.SupportFetchTicket;
import com.app.paythrough.activity.support.SupportHelper;
import com.app.paythrough.activity.support.SupportTicketCreate;
import com.app.paythrough.activity.support_manual.SupportCreateTicketManual;
import com.app.paythrough.activity.support_manual.SupportDashboardManual;
import com.app.paythrough.activity.support_manual.SupportFetchTicketManual;
import com.app.paythrough.activity.support_manual.SupportTicketReplyManual;
import com.app.paythrough.host.Host;
import com.app.paythrough.model.ChatModel;
import com.app.paythrough.model.SupportServiceModel;
import com.app.paythrough.model.SupportServiceNatureModel;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Support: the help tabs, the chat ticket, the ticket export and the manual ticket module (S1-S15). */
public class SupportTest extends AppTest {

    /**
     * Computed once when the class loads, in the yyyy-MM-dd form the backend stores and the export
     * name uses. The date labels on screen show dd-MM-yyyy instead, as pickToday checks.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /** The chat plays its raw sounds with MediaPlayer.create, which needs to know the media on the JVM. */
    @Before
    public void knowTheChatSounds() {
        // The provider answers every data source with an empty MediaInfo, so each
        // MediaPlayer.create the chat makes succeeds on the JVM.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** A spinner pick is reported once, after layout, as on a device (Robolectric's default reports it twice). */
    @Before
    public void realSpinnerSelection() {
        // Set before each test because selectService, selectNature and picked count on one
        // selection callback per pick.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * The property is global to the JVM, so it is cleared after every test to keep it from
     * reaching other test classes.
     */
    @After
    public void defaultSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    // ---- S1, S2 ----

    @Test
    public void supportTileOpensTheTwoHelpTabs() {
        // tapDashboardTile yields the intent the main dashboard started for the tile keyed
        // "support". Checking its component before opening it proves the tile's routing.
        Intent started = tapDashboardTile("support");
        assertEquals(SupportDashboard.class.getName(), started.getComponent().getClassName());
        SupportDashboard dashboard = open(SupportDashboard.class, started);
        // Three tiles, used below as 0 for help, 1 for the chat and 2 for the ticket export.
        assertEquals(3, grid(dashboard).getAdapter().getItemCount());
        tapTile(dashboard, 0);
        SupportHelper helper = follow(dashboard, SupportHelper.class);
        // Following into the helper finishes the dashboard, which is why pressing back below has
        // to start the dashboard again.
        assertTrue(dashboard.isFinishing());

        ViewPager pager = helper.findViewById(R.id.viewPager);
        assertEquals("How To Create Ticket?", pager.getAdapter().getPageTitle(0));
        assertTrue(Host.texts(helper).toString(), Host.texts(helper).toString().contains("tap Create Ticket"));
        pager.setCurrentItem(1);
        // Settled after the page change so the second page's texts are laid out before they are
        // read.
        settle();
        assertEquals("How To Fetch Ticket?", pager.getAdapter().getPageTitle(1));
        // The pattern shown here is the one the export test builds as
        // SupportTicket_<TODAY>_<TODAY>.
        assertTrue(Host.texts(helper).toString().contains("SupportTicket_<from date>_<to date>.xls"));

        helper.onBackPressed();
        assertEquals(SupportDashboard.class.getName(), nextStarted(helper).getComponent().getClassName());
    }

    // ---- S3-S5 ----

    @Test
    public void chatRaisesTicketFromTheConversationAndReloadStartsOver() throws Exception {
        SupportDashboard dashboard = open(SupportDashboard.class, tapDashboardTile("support"));
        tapTile(dashboard, 1);
        SupportTicketCreate chat = follow(dashboard, SupportTicketCreate.class);
        // await polls the condition until it holds. A new chat holds just the server's greeting.
        await("the greeting", () -> messages(chat).size() == 1);
        assertTrue(messages(chat).get(0), messages(chat).get(0).startsWith("server:Hello"));

        // Each turn only makes sense with the context the app sends back from the previous answer.
        say(chat, "I need help with aeps", "Please type the transaction id");
        say(chat, "none", "1. Biometric device not working");
        say(chat, "1", "Please describe the problem");
        // Counted before the description so the three messages it brings can be found: the client
        // line at before, the summary at before + 1 and a new greeting at before + 2.
        int before = messages(chat).size();
        send(chat, "fingerprint device shows error 720");
        await("the ticket and a new greeting", () -> messages(chat).size() == before + 3);
        String summary = messages(chat).get(before + 1);
        assertTrue(summary, summary.startsWith("server:Your Ticket id     : TKT"));
        assertTrue(messages(chat).get(before + 2).startsWith("server:Hello"));

        // Takes the text from the first "TKT" and keeps the first whitespace-separated token; "…id
        // : TKT42 more" gives "TKT42".
        String number = summary.substring(summary.indexOf("TKT")).split("\\s")[0];
        // ticket fails with an AssertionError when the backend holds no ticket with this number.
        JSONObject ticket = ticket(number);
        assertEquals("CHAT", ticket.optString("channel"));
        assertEquals("402", ticket.optString("problemNatureId"));
        assertEquals("fingerprint device shows error 720", ticket.optString("userRemarks"));
        assertEquals("Pending", ticket.optString("status"));
        assertTrue(summary.contains("Ticket status        : Pending"));

        // After the ticket the conversation starts over: the next turn carries no context.
        say(chat, "1", "I can raise a ticket for you");

        // Reload starts a new chat screen and finishes this one, so the fresh screen below begins
        // again with only the greeting.
        click(chat, R.id.iv_reload);
        Intent reload = nextStarted(chat);
        assertTrue(chat.isFinishing());
        SupportTicketCreate fresh = open(SupportTicketCreate.class, reload);
        await("the greeting", () -> messages(fresh).size() == 1);
        assertTrue(messages(fresh).get(0).startsWith("server:Hello"));
    }

    @Test
    public void chatRestartCommandClearsTheConversation() {
        // Signs in and opens the chat directly, skipping both dashboards.
        signIn(AGENT, PASSWORD);
        SupportTicketCreate chat = open(SupportTicketCreate.class);
        await("the greeting", () -> messages(chat).size() == 1);
        say(chat, "recharge", "Please type the transaction id of the RECHARGE");
        send(chat, "start again");
        // After "start again" the list is rebuilt, not appended to: it holds exactly the restart
        // line and a new greeting.
        await("the restart and a new greeting", () -> messages(chat).size() == 2
                && messages(chat).get(1).startsWith("server:Hello"));
        assertEquals("server:Let's start again from here....", messages(chat).get(0));
        // The nature step is gone: "none" is no answer to a fresh conversation.
        say(chat, "none", "I can raise a ticket for you. Please tell me the transaction id, or the service");
    }

    @Test
    public void chatSoundsAreReleasedOncePlayed() {
        // Every player the app creates from here on is recorded through its shadow.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        signIn(AGENT, PASSWORD);
        SupportTicketCreate chat = open(SupportTicketCreate.class);
        await("the greeting", () -> messages(chat).size() == 1);
        say(chat, "recharge", "Please type the transaction id of the RECHARGE");
        // Advances the main looper's clock two seconds so queued playback can complete; a shadow
        // in state END has been released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The greeting's, the message's and the answer's sound: each player goes once it has played.
        assertEquals(3, players.size());
        // Each player is checked, not only the count, so no single sound can stay unreleased.
        for (ShadowMediaPlayer player : players) assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    // ---- S6 ----

    @Test
    public void fetchTicketExportsTheAgentsTickets() throws Exception {
        SupportDashboard dashboard = open(SupportDashboard.class, tapDashboardTile("support"));
        // Created through the backend before the fetch screen opens, so an export of today's range
        // should list it.
        String number = post("support_manual_create_ticket", new JSONObject().put("serviceId", "8")
                .put("problemNatureId", "801").put("userRemarks", "cannot sign in on the second phone")).getString("ticketNumber");
        tapTile(dashboard, 2);
        SupportFetchTicket fetch = follow(dashboard, SupportFetchTicket.class);

        // With no dates picked, submit is refused by a toast and no export is written.
        click(fetch, R.id.tv_submit);
        assertEquals("select from date", lastToast());
        pickToday(fetch, R.id.tv_from_date);
        pickToday(fetch, R.id.tv_to_date);
        click(fetch, R.id.tv_submit);
        String name = "SupportTicket_" + TODAY + "_" + TODAY;
        // The toast carries the file name; sheet then reads that file from Download, and the new
        // number must appear among its cells.
        await("the export", () -> ("Check Your Download Folder. File Name: " + name).equals(lastToast()));
        assertTrue(sheet(name).contains(number));
        // Once written, the export is offered to a viewer through ACTION_VIEW with the Excel MIME
        // type.
        Intent viewer = nextStarted(fetch);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/vnd.ms-excel", viewer.getType());
    }

    // ---- S7-S11 ----

    @Test
    public void manualTicketWithAttachmentIsCreated() throws Exception {
        Intent started = tapDashboardTile("support_manual");
        assertEquals(SupportDashboardManual.class.getName(), started.getComponent().getClassName());
        SupportDashboardManual dashboard = open(SupportDashboardManual.class, started);
        tapTile(dashboard, 0);
        SupportCreateTicketManual form = follow(dashboard, SupportCreateTicketManual.class);

        // Picks AEPS, which should have two natures. The returned names are the shown services:
        // eight, with the blocked QPOS filtered out.
        List<String> services = selectService(form, "AEPS", 2);
        assertFalse("blocked service listed", services.contains("QPOS"));
        assertEquals(8, services.size());
        assertEquals("Cash withdrawn from account but wallet not credited", spinnerTexts(form, R.id.spnr_service_nature).get(0));
        // With AEPS's first nature selected, the id, date and remarks rows and the attachment
        // label are all shown.
        for (int id : new int[]{R.id.ll_transaction_id, R.id.ll_transaction_date, R.id.ll_transaction_remarks, R.id.tv_attachment}) {
            assertEquals(View.VISIBLE, form.findViewById(id).getVisibility());
        }

        // The id, date, remarks and file below fill every row the first nature shows.
        type(form, R.id.et_transaction_id, "PT9999991");
        pickToday(form, R.id.tv_transaction_date);
        type(form, R.id.et_remarks, "customer says the cash was debited twice");
        // file writes a small file under the app's files dir. attach picks dialog item 1, the
        // gallery, and returns the file's Uri as the result data.
        File photo = file("receipt.jpg", "JPEG receipt");
        attach(form, 1, Uri.fromFile(photo));
        assertEquals("1 File is Attached......", text(form, R.id.tv_attachment));

        click(form, R.id.tv_submit);
        await("the ticket number", () -> form.findViewById(R.id.tv_ticket_no).getVisibility() == View.VISIBLE);
        assertEquals("Fresh Ticket Generated Successfully", lastToast());
        // Drops the label's prefix, leaving the bare ticket number.
        String number = text(form, R.id.tv_ticket_no).replace("Your Ticket Number is: ", "");
        JSONObject ticket = ticket(number);
        assertEquals("MANUAL", ticket.optString("channel"));
        // The first AEPS nature was kept, and a manual ticket starts as Processing where the
        // chat's started as Pending.
        assertEquals("401", ticket.optString("problemNatureId"));
        assertEquals("PT9999991", ticket.optString("transactionId"));
        assertEquals(TODAY, ticket.optString("transactionDate"));
        assertEquals("receipt.jpg", ticket.optString("documentName"));
        // The stored size equals the file's byte length, showing that the whole file was uploaded.
        assertEquals(photo.length(), ticket.optLong("documentSize"));
        assertEquals("Processing", ticket.optString("status"));
        // The joined text is empty only if all three fields were cleared after the success; the
        // attachment label returns to its prompt.
        assertEquals("", text(form, R.id.et_transaction_id) + text(form, R.id.tv_transaction_date) + text(form, R.id.et_remarks));
        assertEquals("Attach Your File Here......", text(form, R.id.tv_attachment));

        // The next ticket of the same form goes without the earlier file and date.
        type(form, R.id.et_transaction_id, "PT9999993");
        type(form, R.id.et_remarks, "second withdrawal also not credited");
        click(form, R.id.tv_submit);
        // The date was cleared with the fields, so the second submit is refused until a date is
        // picked again.
        await("the refusal", () -> "Please select the transaction date".equals(lastToast()));
        pickToday(form, R.id.tv_transaction_date);
        click(form, R.id.tv_submit);
        // Waits until the label no longer ends with the first ticket's number, i.e. the second
        // answer has arrived.
        await("the second ticket", () -> !text(form, R.id.tv_ticket_no).endsWith(number));
        JSONObject second = ticket(text(form, R.id.tv_ticket_no).replace("Your Ticket Number is: ", ""));
        assertEquals("PT9999993", second.optString("transactionId"));
        // No documentName on the second ticket shows that the first file was dropped after it was
        // sent.
        assertFalse("file sent again", second.has("documentName"));
    }

    @Test
    public void manualTicketInputChecksFollowTheNature() throws Exception {
        // Permissions are granted and the agent signed in before the form is opened directly,
        // skipping both dashboards.
        grantPermissions();
        signIn(AGENT, PASSWORD);
        SupportCreateTicketManual form = open(SupportCreateTicketManual.class);
        selectService(form, "ACCOUNT AND LOGIN", 2);
        // A blocked nature is filtered out of the nature spinner just as a blocked service is.
        assertFalse("blocked nature listed", spinnerTexts(form, R.id.spnr_service_nature).contains("KYC update (discontinued)"));

        // 801 shows the remarks row and needs remarks.
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_transaction_remarks).getVisibility());
        click(form, R.id.tv_submit);
        assertEquals("Please Enter Remarks", lastToast());

        // 802 hides the remarks row: the ticket goes without them.
        selectNature(form, "Change of registered mobile number");
        assertEquals(View.GONE, form.findViewById(R.id.ll_transaction_remarks).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.ll_transaction_id).getVisibility());
        click(form, R.id.tv_submit);
        await("the ticket number", () -> form.findViewById(R.id.tv_ticket_no).getVisibility() == View.VISIBLE);
        JSONObject ticket = ticket(text(form, R.id.tv_ticket_no).replace("Your Ticket Number is: ", ""));
        assertEquals("802", ticket.optString("problemNatureId"));
        assertEquals("Pending", ticket.optString("status"));

        // The backend refuses a nature's missing transaction id (the app does not check it).
        selectService(form, "RECHARGE", 3);
        type(form, R.id.et_remarks, "wrong number");
        click(form, R.id.tv_submit);
        await("the refusal", () -> "Please enter the transaction id".equals(lastToast()));

        // Attachments: no camera, no chooser.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        click(form, R.id.tv_attachment);
        // The check runs at the tap, before any chooser or permission request.
        assertEquals("Your device is not supported camera", lastToast());
    }

    @Test
    public void manualTicketNatureGoesOnlyWithItsService() throws Exception {
        grantPermissions();
        signIn(AGENT, PASSWORD);
        // Finds nature 701 among the backend's natures by id. If none matches, it stays null and
        // the put below throws a NullPointerException.
        JSONObject settlementNature = null;
        JSONArray natures = backend.data("support").getJSONArray("natures");
        for (int i = 0; i < natures.length(); i++) {
            if ("701".equals(natures.getJSONObject(i).optString("id"))) settlementNature = natures.getJSONObject(i);
        }
        SupportCreateTicketManual form = open(SupportCreateTicketManual.class);
        selectService(form, "AEPS", 2);
        Spinner services = form.findViewById(R.id.spnr_select_service);
        // The test edits the backend's data in place; the finally block unblocks the nature again
        // even when the await fails, so later tests see it.
        try {
            // Settlement's only nature is withdrawn: the service has none to offer, and AEPS's is not one.
            settlementNature.put("isBlock", "1");
            services.setSelection(spinnerTexts(form, R.id.spnr_select_service).indexOf("SETTLEMENT"));
            // With no unblocked nature left, the screen leaves the nature spinner without an
            // adapter, and spinnerTexts would then return an empty list.
            await("the natures of SETTLEMENT", () -> ((Spinner) form.findViewById(R.id.spnr_service_nature)).getAdapter() == null);
        } finally {
            settlementNature.put("isBlock", "0");
        }
        // Remarks are given so the refusal can only come from the nature: AEPS's earlier pick is
        // not carried over to SETTLEMENT.
        type(form, R.id.et_remarks, "settlement not received");
        click(form, R.id.tv_submit);
        assertEquals("Please Select Service Nature", lastToast());
    }

    @Test
    public void manualTicketTakesThePhotoTheCameraWrote() throws Exception {
        grantPermissions();
        signIn(AGENT, PASSWORD);
        SupportCreateTicketManual form = open(SupportCreateTicketManual.class);
        selectService(form, "AEPS", 2);
        selectNature(form, "Biometric device not working");
        type(form, R.id.et_remarks, "scanner glass cracked");

        // With the camera present, the tap opens the camera and gallery dialog; item 0 is the
        // camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        click(form, R.id.tv_attachment);
        shadowOf((AlertDialog) lastDialog()).clickOnItem(0);
        // The capture request has to carry EXTRA_OUTPUT, the Uri where the camera app writes the
        // photo.
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull("no EXTRA_OUTPUT", output);
        // The camera app writes the photo to EXTRA_OUTPUT and returns no data Uri.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(output,
                new java.io.ByteArrayInputStream("JPEG photo".getBytes(StandardCharsets.UTF_8)));
        // Null result data mimics the camera. The screen must read the photo from the stream
        // registered at EXTRA_OUTPUT.
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals("1 File is Attached......", text(form, R.id.tv_attachment));

        click(form, R.id.tv_submit);
        await("the ticket number", () -> form.findViewById(R.id.tv_ticket_no).getVisibility() == View.VISIBLE);
        JSONObject ticket = ticket(text(form, R.id.tv_ticket_no).replace("Your Ticket Number is: ", ""));
        // "JPEG photo" is ten bytes in UTF-8, so a stored size of 10 shows the registered stream
        // was what got uploaded.
        assertEquals("JPEG photo".length(), ticket.optInt("documentSize"));
    }

    @Test
    public void manualTicketPhotoAsksForTheCameraPermissionFirst() {
        grantPermissions();
        signIn(AGENT, PASSWORD);
        // Only CAMERA is denied at the application level; grantPermissions above has granted the
        // others.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        SupportCreateTicketManual form = open(SupportCreateTicketManual.class);
        // The request on opening: the agent allows the storage but not the camera.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED,
                        PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));
        // The form answers the partly denied request with this toast and stays open.
        assertEquals("Permission Denied, You cannot access location data and camera.", lastToast());
        selectService(form, "AEPS", 2);

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        click(form, R.id.tv_attachment);
        shadowOf((AlertDialog) lastDialog()).clickOnItem(0);
        List<String> started = new ArrayList<>();
        // Drains every queued for-result start, collecting each action until the shadow returns
        // null.
        for (org.robolectric.shadows.ShadowActivity.IntentForResult r; (r = shadowOf(form).getNextStartedActivityForResult()) != null; ) {
            started.add(r.intent.getAction());
        }
        // No capture was started; instead, the latest permission request, with code 0, asks for
        // CAMERA.
        assertFalse("camera opened without its permission: " + started, started.contains(MediaStore.ACTION_IMAGE_CAPTURE));
        assertEquals(0, shadowOf(form).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(form).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
    }

    // ---- S12-S15 ----

    @Test
    public void manualFetchTicketExportsSearchesAndReplies() throws Exception {
        SupportDashboardManual dashboard = open(SupportDashboardManual.class, tapDashboardTile("support_manual"));
        // Created through the backend with a transaction id, so the search below can show it in
        // the id field.
        String number = post("support_manual_create_ticket", new JSONObject().put("serviceId", "4").put("problemNatureId", "401")
                .put("transactionId", "PT9999992").put("transactionDate", TODAY).put("userRemarks", "wallet not credited"))
                .getString("ticketNumber");
        tapTile(dashboard, 1);
        SupportFetchTicketManual fetch = follow(dashboard, SupportFetchTicketManual.class);

        // As in the other export, submitting without a from date is refused first.
        click(fetch, R.id.tv_submit);
        assertEquals("select from date", lastToast());
        pickToday(fetch, R.id.tv_from_date);
        pickToday(fetch, R.id.tv_to_date);
        click(fetch, R.id.tv_submit);
        // The manual export uses its own file name prefix.
        String name = "SupportTicketManual_" + TODAY + "_" + TODAY;
        await("the export", () -> ("Check Your Download Folder. File Name: " + name).equals(lastToast()));
        assertTrue(sheet(name).contains(number));
        nextStarted(fetch);

        // Searching with an empty number is refused by a toast before any request.
        click(fetch, R.id.tv_search);
        assertEquals("Enter The Ticket Number", lastToast());
        type(fetch, R.id.et_ticket_no, number);
        click(fetch, R.id.tv_search);
        await("the ticket", () -> fetch.findViewById(R.id.ll_ticket_serach_result).getVisibility() == View.VISIBLE);
        // A ticket still in process shows this status, and Reopen stays hidden.
        assertEquals("Under Processing", text(fetch, R.id.tv_ticket_status));
        assertEquals(number, text(fetch, R.id.tv_ticket_no_fetch));
        assertEquals("PT9999992", text(fetch, R.id.tv_transaction_id));
        assertEquals(View.GONE, fetch.findViewById(R.id.tv_reopen).getVisibility());

        // Reply opens the reply screen and finishes the fetch screen.
        click(fetch, R.id.tv_reply);
        SupportTicketReplyManual reply = follow(fetch, SupportTicketReplyManual.class);
        assertTrue(fetch.isFinishing());
        assertEquals(View.VISIBLE, reply.findViewById(R.id.ll_transaction_remarks).getVisibility());
        // As on the create form, a reply needs remarks before it is sent.
        click(reply, R.id.tv_submit);
        assertEquals("Please Enter Remarks", lastToast());
        type(reply, R.id.et_remarks, "customer bank shows the debit");
        click(reply, R.id.tv_submit);
        // The btn_ok check picks out the answer dialog, not just any last dialog, before its
        // message is read.
        await("the answer", () -> lastDialog() != null && lastDialog().isShowing()
                && lastDialog().findViewById(R.id.btn_ok) != null);
        assertTrue(((TextView) lastDialog().findViewById(R.id.tv_message)).getText().toString()
                .startsWith("Your reply is added to ticket " + number));
        JSONObject ticket = ticket(number);
        // The backend keeps one reply entry and also appends "Reply: " plus the text to the
        // ticket's remarks.
        assertEquals(1, ticket.getJSONArray("replies").length());
        assertTrue(ticket.optString("userRemarks").endsWith("Reply: customer bank shows the debit"));
        lastDialog().findViewById(R.id.btn_ok).performClick();
        // Confirming the answer goes back to a new fetch screen.
        assertEquals(SupportFetchTicketManual.class.getName(), nextStarted(reply).getComponent().getClassName());

        // An unknown number is answered with the backend's message.
        SupportFetchTicketManual again = open(SupportFetchTicketManual.class);
        // A number the backend does not hold is answered in a dialog naming that number.
        type(again, R.id.et_ticket_no, "TKT999999");
        click(again, R.id.tv_search);
        await("the refusal", () -> lastDialog() != null && lastDialog().findViewById(R.id.tv_message) != null
                && ((TextView) lastDialog().findViewById(R.id.tv_message)).getText().toString().contains("TKT999999"));
        // The result panel stays hidden after the refusal.
        assertEquals(View.GONE, again.findViewById(R.id.ll_ticket_serach_result).getVisibility());
    }

    @Test
    public void manualFetchTicketReopensACompleteTicket() throws Exception {
        grantPermissions();
        signIn(AGENT, PASSWORD);
        // The ticket refers to this recharge's TRANSID. The search below finds it as Completed,
        // the state in which Reopen is offered.
        JSONObject recharge = post("recharge", new JSONObject().put("apiMethod", "payment").put("vendor", "airtel")
                .put("mobileNumber", "9812345678").put("amount", "10"));
        String number = post("support_manual_create_ticket", new JSONObject().put("serviceId", "1").put("problemNatureId", "102")
                .put("transactionId", recharge.getString("TRANSID")).put("transactionDate", TODAY)
                .put("userRemarks", "customer did not get the talktime")).getString("ticketNumber");

        SupportFetchTicketManual fetch = open(SupportFetchTicketManual.class);
        type(fetch, R.id.et_ticket_no, number);
        click(fetch, R.id.tv_search);
        await("the ticket", () -> fetch.findViewById(R.id.ll_ticket_serach_result).getVisibility() == View.VISIBLE);
        assertEquals("Completed", text(fetch, R.id.tv_ticket_status));
        // For a completed ticket, Reply is hidden and Reopen shown.
        assertEquals(View.GONE, fetch.findViewById(R.id.tv_reply).getVisibility());
        assertEquals(View.VISIBLE, fetch.findViewById(R.id.tv_reopen).getVisibility());

        click(fetch, R.id.tv_reopen);
        // Reopening replaces the shown number with the new ticket's, so the wait ends once the
        // number changes.
        await("the reopened ticket", () -> !number.equals(text(fetch, R.id.tv_ticket_no_fetch)));
        assertEquals("Re-Opened New Ticket", text(fetch, R.id.tv_ticket_status));
        assertEquals(View.GONE, fetch.findViewById(R.id.tv_reopen).getVisibility());
        // The new ticket points back to the old one, whose reopenFlag is "0" afterwards.
        assertEquals(number, ticket(text(fetch, R.id.tv_ticket_no_fetch)).optString("reopenedFrom"));
        assertEquals("0", ticket(number).optString("reopenFlag"));
    }

    // ---- helpers ----

    private static RecyclerView grid(Activity activity) {
        // Both dashboards lay their tiles out in a RecyclerView with this id, so these helpers
        // serve either one.
        return activity.findViewById(R.id.rv_all_Items);
    }

    /**
     * Taps the tile at the given adapter position.
     */
    private static void tapTile(Activity activity, int position) {
        RecyclerView grid = grid(activity);
        // Waits until the holder at that position is bound. performClick is true only when a click
        // listener is attached, so the assert also proves the tile is wired.
        await("the tiles", () -> grid.findViewHolderForAdapterPosition(position) != null);
        assertTrue(grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_item).performClick());
    }

    /**
     * Fails with a ClassCastException if the view is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The chat as "client:text" / "server:text", read from the list the screen shows. */
    @SuppressWarnings("unchecked")
    private static List<String> messages(SupportTicketCreate chat) {
        try {
            // Reads the screen's private list by name, so renaming that field turns every chat
            // test into an AssertionError.
            java.lang.reflect.Field field = SupportTicketCreate.class.getDeclaredField("arrayListComment");
            field.setAccessible(true);
            List<String> out = new ArrayList<>();
            // Each entry becomes getCmtId, a colon and the message, e.g. "client:none".
            for (ChatModel m : (List<ChatModel>) field.get(chat)) out.add(m.getCmtId() + ":" + m.getCmtMessage());
            return out;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Types into the input and taps send. It does not wait; callers await the answer themselves.
     */
    private static void send(SupportTicketCreate chat, String text) {
        type(chat, R.id.editText, text);
        click(chat, R.id.send);
    }

    /** Sends a turn and waits for the answer, which must contain the expected text. */
    private static void say(SupportTicketCreate chat, String text, String expected) {
        // The client line must be at index before right after the tap, so the app appends it
        // synchronously. The await then expects exactly one more message, the answer.
        int before = messages(chat).size();
        send(chat, text);
        assertEquals("client:" + text, messages(chat).get(before));
        await("the answer to " + text, () -> messages(chat).size() == before + 2);
        String answer = messages(chat).get(before + 1);
        assertTrue(answer, answer.startsWith("server:") && answer.contains(expected));
    }

    /** Taps the date label and confirms today's date in the picker it opens. */
    private static void pickToday(Activity activity, int id) {
        // The picker opens on today's date; confirming it and idling the main looper runs the date
        // listener that writes the label.
        click(activity, id);
        DatePickerDialog picker = (DatePickerDialog) lastDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The label shows dd-MM-yyyy, unlike TODAY's yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), text(activity, id));
    }

    /**
     * Reads the row texts of a spinner by building each row with its adapter.
     */
    private static List<String> spinnerTexts(Activity activity, int id) {
        Spinner spinner = activity.findViewById(id);
        List<String> out = new ArrayList<>();
        // A spinner without an adapter yields an empty list instead of failing.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            // Each row is built fresh with no convertView. Both spinners' rows have to carry a
            // tv_service_name view, or the cast fails.
            View row = spinner.getAdapter().getView(i, null, spinner);
            out.add(((TextView) row.findViewById(R.id.tv_service_name)).getText().toString());
        }
        return out;
    }

    /** Waits for the services, selects one and waits for its natures (their count given); returns the services. */
    private static List<String> selectService(SupportCreateTicketManual form, String name, int natures) {
        // Looks up the service spinner, which is set, and the nature spinner, which the wait below
        // watches.
        Spinner services = form.findViewById(R.id.spnr_select_service);
        Spinner list = form.findViewById(R.id.spnr_service_nature);
        // As on the device (the progress dialog holds the screen), the first service's natures come first.
        await("the services and their first natures", () -> picked(form));
        List<String> names = spinnerTexts(form, R.id.spnr_select_service);
        // The service is chosen by its shown name.
        services.setSelection(names.indexOf(name));
        // The count alone could match the previous service's natures; requiring the selected name
        // and picked guards against reading stale natures.
        await("the natures of " + name, () -> picked(form) && list.getAdapter().getCount() == natures
                && name.equals(names.get(services.getSelectedItemPosition())));
        return names;
    }

    /**
     * Selects a nature of the current service by its shown description.
     */
    private static void selectNature(SupportCreateTicketManual form, String description) {
        Spinner natures = form.findViewById(R.id.spnr_service_nature);
        // The position comes from the shown texts, so it follows the spinner's order after blocked
        // natures were filtered out.
        int at = spinnerTexts(form, R.id.spnr_service_nature).indexOf(description);
        natures.setSelection(at);
        // Waits for both the spinner position and the form's stored nature id to follow the pick.
        await("the pick of " + description, () -> natures.getSelectedItemPosition() == at && picked(form));
    }

    /** True once the screen has taken the service and the nature its spinners show (their listeners have run). */
    private static boolean picked(SupportCreateTicketManual form) {
        // Looks up the two spinners whose selections are compared with the form's state below.
        Spinner services = form.findViewById(R.id.spnr_select_service);
        Spinner natures = form.findViewById(R.id.spnr_service_nature);
        // Reads the form's private lists and ids by name through field.
        List<SupportServiceModel> serviceList = field(form, "supportServiceModelArrayList");
        List<SupportServiceNatureModel> natureList = field(form, "supportServiceNatureModelArrayList");
        // Until both adapters exist and the nature list is loaded, the screen has not taken any
        // pick.
        if (services.getAdapter() == null || natures.getAdapter() == null || natureList == null) return false;
        // Spinner positions read as negative when nothing is selected, which the check below
        // treats as not taken.
        int s = services.getSelectedItemPosition(), n = natures.getSelectedItemPosition();
        // The service id the form last stored; the nature id is read the same way below.
        String serviceId = field(form, "serviceId");
        // n < size guards the get, and an adapter count equal to the list's size means the adapter
        // was built from the current list. Both selected rows must carry the form's stored
        // serviceId, and the nature row its serviceNatureId.
        return s >= 0 && n >= 0 && n < natureList.size() && natures.getAdapter().getCount() == natureList.size()
                && serviceList.get(s).getServiceId().equals(serviceId)
                && natureList.get(n).getServiceId().equals(serviceId)
                && natureList.get(n).getProblemNatureId().equals(field(form, "serviceNatureId"));
    }

    /**
     * Reads a private field through reflection.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        // Returns the named field of the given object's class.
        try {
            // getDeclaredField searches only the runtime class, not its superclasses. The
            // unchecked cast fails later, at the caller's use, if T is wrong.
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the attachment, picks the dialog item (0 camera, 1 gallery) and answers its request with the Uri. */
    private static void attach(SupportCreateTicketManual form, int item, Uri uri) {
        // Forces the camera feature on so the tap opens the camera and gallery dialog rather than
        // the unsupported-camera toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        click(form, R.id.tv_attachment);
        shadowOf((AlertDialog) lastDialog()).clickOnItem(item);
        // Takes the request the picked item started, whether camera or gallery, and answers it
        // with the Uri as its data.
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * Writes a file of the given text for the tests to attach.
     */
    private static File file(String name, String content) throws Exception {
        // Files land in a "picked" folder under the app's files dir; mkdirs leaves an existing
        // folder as it is.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked");
        dir.mkdirs();
        File f = new File(dir, name);
        // The stream is closed before returning, so the file's length is final when the test
        // compares it.
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    /** All cell texts of Download/<name>.xls. */
    private static String sheet(String name) throws Exception {
        // Reads the first sheet only. Each cell's text is followed by '|', so callers check with
        // contains for a value in any cell.
        File xls = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name + ".xls");
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls))) {
            StringBuilder sb = new StringBuilder();
            book.getSheetAt(0).forEach(row -> row.forEach(cell -> sb.append(cell.toString()).append('|')));
            return sb.toString();
        }
    }

    /**
     * Linear scan of the backend's stored tickets; the first ticket with a matching number wins.
     */
    private JSONObject ticket(String number) throws Exception {
        JSONArray all = backend.data("support").getJSONArray("tickets");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("ticketNumber").equals(number)) return all.getJSONObject(i);
        }
        // Fails the test outright when no stored ticket has that number.
        throw new AssertionError("no ticket " + number);
    }

    /** POSTs the body as the app does, with the signed-in agent's token. */
    private JSONObject post(String endpoint, JSONObject body) throws Exception {
        // Calls the backend directly, outside the app, to set up data the test then looks for on
        // screen.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // The token comes from the app's stored preference, so the call needs a signed-in agent
        // first.
        c.setRequestProperty("JWTTOKEN", pref("JWTTOKEN"));
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // readAllBytes needs Java 9 or later. An error status makes getInputStream throw, which
        // fails the test before the assert.
        JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // The code is accepted under either "responseCode" or "RESPONSECODE"; on failure the
        // message is the whole answer.
        assertEquals(answer.toString(), "200", answer.optString("responseCode", answer.optString("RESPONSECODE")));
        return answer;
    }
}
