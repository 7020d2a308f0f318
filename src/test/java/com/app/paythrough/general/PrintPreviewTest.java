/*
 * Checks the two receipt-printing screens against a single bonded Bluetooth printer whose socket
 * output is captured byte by byte on a background thread. PrintPreview connects through an
 * AlertDialog list and writes the bill text, a raster image and trailing line feeds, and the test
 * predicts the exact byte count and layout. PrintPreviewBKP works through PrintService, which the
 * tests create by hand and register as running. It also shares the static
 * AppData.printerConnectedStatus flag, so each of its tests resets that flag before and after.
 * Back navigation is checked for each SERVICE extra.
 */
package com.app.paythrough.general;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.app.paythrough.AppTest;
import com.app.paythrough.R;
import com.app.paythrough.activity.aeps.balance_enquiry.AEPSBalanceEnquiry;
import com.app.paythrough.activity.aeps.deposit.AEPSDeposit;
import com.app.paythrough.activity.aeps.mini_statement.AEPSMiniStatement;
import com.app.paythrough.activity.aeps.withdraw.AEPSWithdraw;
import com.app.paythrough.activity.dmt.DMTSearchSender;
import com.app.paythrough.activity.general_section.Dashboard;
import com.app.paythrough.activity.general_section.PrintPreview;
import com.app.paythrough.activity.general_section.PrintPreviewBKP;
import com.app.paythrough.activity.recharge.VendorList;
import com.app.paythrough.appdata.AppData;
import com.phi.phiprintlib.PrintService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** PrintPreview (AEM Bluetooth printer) and PrintPreviewBKP (PHI print service). */
public class PrintPreviewTest extends AppTest {

    /**
     * Name given to the bonded device; PrintPreview's device list must show exactly this text.
     */
    private static final String PRINTER = "BTprinter0314";
    private static final String PRINTER_MAC = "00:11:22:AA:BB:CC";
    /**
     * 79 characters of plain ASCII, so its byte length equals BILL.length(); the byte-count
     * arithmetic in the first test relies on that.
     */
    private static final String BILL = "PAYTHROUGH\nMOBILE RECHARGE\nTXN ID : PT1000123\nAMOUNT : 199.00\nSTATUS : SUCCESS\n";

    /**
     * Every screen here reads the receipt from BILL and picks its back target from SERVICE.
     */
    private static Intent preview(Class<?> screen, String service) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("BILL", BILL).putExtra("SERVICE", service);
    }

    /** A bonded printer on the (enabled) adapter; returns its serial socket's written bytes, read as they come. */
    private static ByteArrayOutputStream bondedPrinter() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled and given exactly one bonded device, so every device list in
        // these tests has a single row.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance(PRINTER_MAC);
        shadowOf(printer).setName(PRINTER);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(printer)));
        // The bytes written to this socket are what the reader copies out; the print assertions
        // expect the screen's output to arrive here.
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The sink is drained on its own thread so the test thread can poll while printing is
        // still in progress; every write to printed holds printed's own lock, the same lock
        // bytes() takes.
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                // read returns -1 at end of stream, which ends the loop; an exception when the
                // link closes ends it too.
                for (int n; (n = sink.read(buffer)) >= 0; ) {
                    synchronized (printed) {
                        printed.write(buffer, 0, n);
                    }
                }
            } catch (Throwable ignored) {
                // the link was closed
            }
        }, "printer");
        // A daemon thread, so a reader still blocked on read does not keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
        return printed;
    }

    /**
     * Takes a snapshot under the reader's lock; toByteArray returns a copy, so later writes leave
     * the returned array unchanged.
     */
    private static byte[] bytes(ByteArrayOutputStream printed) {
        synchronized (printed) {
            return printed.toByteArray();
        }
    }

    /**
     * Naive search for the first i >= from where part matches; the bound data.length - part.length
     * keeps data[i + j] in range, and no match gives -1. Example: data {1,2,3,2,3}, part {2,3} and
     * from 2 return 3.
     */
    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** GS v 0 raster header of a w x h image. */
    private static byte[] raster(int width, int height) {
        // Bytes per row round the width up to whole bytes, and both width and height go out low
        // byte first. Example: 384 x 50 gives row (384+7)/8 = 48 and the header
        // 0x1D,'v','0',0,48,0,50,0.
        int row = (width + 7) / 8;
        return new byte[] {0x1D, 'v', '0', 0, (byte) row, (byte) (row >> 8), (byte) height, (byte) (height >> 8)};
    }

    /** PrintService as an earlier screen left it: created, started and listed as running. */
    private static ServiceController<PrintService> runningPrintService(Context screen) {
        // create and startCommand run the service's lifecycle as the system would.
        ServiceController<PrintService> service = Robolectric.buildService(PrintService.class).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(RuntimeEnvironment.getApplication(), PrintService.class);
        // Listing PrintService as running lets a running-services query through ActivityManager
        // find it.
        shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        return service;
    }

    /** Taps Connect on PrintPreviewBKP and picks the one bonded device from its list. */
    private static void connectFromTheDeviceList(PrintPreviewBKP screen) {
        click(screen, R.id.tv_connect);
        ListView devices = lastDialog().findViewById(R.id.lv_device);
        // Exactly one row, because bondedPrinter bonds one device; getView builds a fresh row, so
        // the pair-button click works only if the adapter wires it inside getView.
        assertEquals(1, devices.getAdapter().getCount());
        assertTrue(devices.getAdapter().getView(0, null, devices).findViewById(R.id.btn_pair).performClick());
        // settle runs the work the click queued before the caller asserts on the screen.
        settle();
    }

    @Test
    public void printPreviewConnectsToTheBondedPrinterAndPrintsTheReceiptAndLogo() throws Exception {
        ByteArrayOutputStream printed = bondedPrinter();
        PrintPreview screen = open(PrintPreview.class, preview(PrintPreview.class, "MOBILE RECHARGE"));
        // The preview shows the BILL extra unchanged.
        assertEquals(BILL, ((android.widget.TextView) screen.findViewById(R.id.tv_print_data)).getText().toString());

        click(screen, R.id.tv_print);
        // Print before any connection is refused with a toast.
        assertEquals("Printer not connected", lastToast());

        click(screen, R.id.tv_connect);
        Dialog menu = lastDialog();
        assertTrue(menu.isShowing());
        ListView printers = ((AlertDialog) menu).getListView();
        assertEquals(1, printers.getAdapter().getCount());
        // The list item is the bonded device's name.
        assertEquals(PRINTER, String.valueOf(printers.getAdapter().getItem(0)));
        shadowOf((AlertDialog) menu).clickOnItem(0);
        // settle lets the connection finish; afterwards Connect is hidden and Print is shown.
        settle();
        assertEquals("Connected with " + PRINTER, lastToast());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_connect).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_print).getVisibility());

        click(screen, R.id.tv_print);
        assertEquals("Printing....", lastToast());
        byte[] header = raster(384, 50);
        // The bill, two line feeds, the raster header, 48 bytes per row for 50 rows, then four
        // line feeds: 79 + 2 + 8 + 2400 + 4 = 2493 bytes.
        int expected = BILL.length() + 2 + header.length + 48 * 50 + 4;
        await("the receipt on the printer", () -> bytes(printed).length >= expected);
        byte[] out = bytes(printed);
        // The exact length also proves that nothing is written beyond these parts.
        assertEquals(expected, out.length);
        assertEquals(BILL + "\n\n", new String(out, 0, BILL.length() + 2, StandardCharsets.US_ASCII));
        // The header must start right after the text, at offset 81.
        assertEquals(BILL.length() + 2, indexOf(out, header, 0));
        // The 2400 image bytes between the header and the trailing line feeds must not be all
        // zero.
        byte[] logo = Arrays.copyOfRange(out, BILL.length() + 2 + header.length, out.length - 4);
        assertFalse("the logo prints some dots", Arrays.equals(logo, new byte[logo.length]));
        assertArrayEquals(new byte[] {'\n', '\n', '\n', '\n'}, Arrays.copyOfRange(out, out.length - 4, out.length));
    }

    @Test
    public void backReturnsByService() {
        // Each SERVICE value is paired with the screen Back must open; both MPOS values and the
        // electric bill payment map to Dashboard.
        String[][] routes = {
                {"BALANCE_ENQUIRY", AEPSBalanceEnquiry.class.getName()},
                {"DEPOSIT", AEPSDeposit.class.getName()},
                {"WITHDRAW", AEPSWithdraw.class.getName()},
                {"MONEY_TRANSFER", DMTSearchSender.class.getName()},
                {"MOBILE RECHARGE", VendorList.class.getName()},
                {"MINI_STATEMENT", AEPSMiniStatement.class.getName()},
                {"MPOS_BALANCE_ENQUIRY", Dashboard.class.getName()},
                {"MPOS_WITHDRAW", Dashboard.class.getName()},
                {"ELECTRIC BILL PAYMENT", Dashboard.class.getName()},
        };
        for (String[] route : routes) {
            PrintPreview screen = open(PrintPreview.class, preview(PrintPreview.class, route[0]));
            screen.onBackPressed();
            // The SERVICE value is the assertion message, so a failure names the route.
            assertEquals(route[0], route[1], nextStarted(screen).getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
        // The on-screen back key follows the same route as the system back.
        PrintPreview screen = open(PrintPreview.class, preview(PrintPreview.class, "DEPOSIT"));
        click(screen, R.id.ll_back_key);
        assertEquals(AEPSDeposit.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void printPreviewBkpConnectsAndPrintsThroughTheStartedPrintService() throws Exception {
        // The flag is static and outlives a single test, so it is cleared before the screen reads
        // it and again in finally.
        AppData.printerConnectedStatus = false;
        ByteArrayOutputStream printed = bondedPrinter();
        PrintPreviewBKP screen = open(PrintPreviewBKP.class, preview(PrintPreviewBKP.class, "MONEY_TRANSFER"));
        // With the flag false, the screen offers Connect.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_connect).getVisibility());

        // the first Connect starts the print service; the system creates it and lists it as running
        click(screen, R.id.tv_connect);
        // Robolectric records startService without creating the service, so the test builds the
        // service from the recorded intent.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PrintService.class.getName(), start.getComponent().getClassName());
        ServiceController<PrintService> service = Robolectric.buildService(PrintService.class, start).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(RuntimeEnvironment.getApplication(), PrintService.class);
        shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        try {
            // The second Connect, with the service now running, opens the device-list dialog.
            click(screen, R.id.tv_connect);
            Dialog list = lastDialog();
            ListView devices = list.findViewById(R.id.lv_device);
            assertEquals(1, devices.getAdapter().getCount());
            View row = devices.getAdapter().getView(0, null, devices);
            assertTrue(row.findViewById(R.id.btn_pair).performClick());
            // Tapping pair closes the list before the connection result arrives.
            assertFalse(list.isShowing());
            settle();
            // A successful connect sets the shared flag and reveals Print.
            assertEquals("Printer Connected", lastToast());
            assertTrue(AppData.printerConnectedStatus);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_print).getVisibility());

            click(screen, R.id.tv_print);
            byte[] bill = BILL.getBytes(StandardCharsets.UTF_8);
            // Printing counts as done when the output ends with two line feeds and the bill is
            // found past offset 0, since a raster image is written before it.
            await("the receipt on the printer", () -> {
                byte[] out = bytes(printed);
                return out.length > 2 && out[out.length - 1] == '\n' && out[out.length - 2] == '\n' && indexOf(out, bill, 0) > 0;
            });
            byte[] out = bytes(printed);
            // The output starts with a GS v 0 header, the bill follows, and a second header begins
            // on the byte right after the bill.
            assertEquals("the bank logo first", 0, indexOf(out, new byte[] {0x1D, 'v', '0', 0}, 0));
            int at = indexOf(out, bill, 0);
            assertEquals("the company logo after the bill", at + bill.length, indexOf(out, new byte[] {0x1D, 'v', '0', 0}, at));
        } finally {
            // Destroying the service in finally keeps it from carrying over into later tests.
            service.destroy();
            AppData.printerConnectedStatus = false;
        }
    }

    @Test
    public void printPreviewBkpOpenedWhileThePrintServiceRunsShowsPrintOnceConnected() throws Exception {
        AppData.printerConnectedStatus = false;
        bondedPrinter();
        PrintPreviewBKP screen = open(PrintPreviewBKP.class, preview(PrintPreviewBKP.class, "MONEY_TRANSFER"));
        // Here the service is already running before the first Connect, so Connect goes straight
        // to the device list.
        ServiceController<PrintService> service = runningPrintService(screen);
        try {
            connectFromTheDeviceList(screen);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_print).getVisibility());
            // Connect is hidden once the printer is connected.
            assertEquals(View.GONE, screen.findViewById(R.id.tv_connect).getVisibility());
        } finally {
            service.destroy();
            AppData.printerConnectedStatus = false;
        }
    }

    @Test
    public void printPreviewBkpConnectsToABondedPrinterThatReportsNoName() throws Exception {
        AppData.printerConnectedStatus = false;
        bondedPrinter();
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            // Every bonded device loses its name, checking that a null name breaks neither the
            // list row nor the connection.
            shadowOf(device).setName(null);
        }
        PrintPreviewBKP screen = open(PrintPreviewBKP.class, preview(PrintPreviewBKP.class, "MONEY_TRANSFER"));
        ServiceController<PrintService> service = runningPrintService(screen);
        try {
            connectFromTheDeviceList(screen);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_print).getVisibility());
        } finally {
            service.destroy();
            AppData.printerConnectedStatus = false;
        }
    }
}
