/*
 * Shows a receipt text passed in the launching intent and prints it, followed by a bundled logo
 * image, on a Bluetooth printer. Tapping connect pairs a fixed printer name, lists the paired
 * printers and opens a context menu of their names. Picking one connects, takes the printer object
 * and swaps the connect control for the print control. Printing sends the bill text, then rasters
 * the logo with paper feeds around it. Both back paths choose the return screen from the SERVICE
 * extra, and onDestroy releases the printer connection.
 */
package com.app.paythrough.activity.general_section;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.activity.aeps.balance_enquiry.AEPSBalanceEnquiry;
import com.app.paythrough.activity.aeps.deposit.AEPSDeposit;
import com.app.paythrough.activity.aeps.mini_statement.AEPSMiniStatement;
import com.app.paythrough.activity.aeps.withdraw.AEPSWithdraw;
import com.app.paythrough.activity.dmt.DMTSearchSender;
import com.app.paythrough.activity.recharge.VendorList;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.bluprintlibs.AEMPrinter;
import com.app.paythrough.bluprintlibs.AEMScrybeDevice;
import com.app.paythrough.bluprintlibs.IAemScrybe;
import com.app.paythrough.helper.BackKeyCaller;
import com.app.paythrough.helper.UncaughtAndANRCaller;
import com.sandiplayek.customtoastlib.CustomToast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;

/**
 * Implements IAemScrybe so it can be handed to AEMScrybeDevice as its callback, and
 * View.OnClickListener so one onClick serves the connect, print and back controls.
 */
public class PrintPreview extends AppCompatActivity implements IAemScrybe, View.OnClickListener {
    /**
     * printerList is replaced by onShowPairedPrinters and read by onCreateContextMenu, so it must
     * be refreshed before the menu opens.
     */
    ArrayList<String> printerList; String creditData;

    /**
     * Created in findIds with this activity as callback; it owns the Bluetooth link that onDestroy
     * closes.
     */
    AEMScrybeDevice m_AemScrybeDevice; //BT Printer
    /**
     * Stays null until a connection succeeds, which is how onPrintBillBluetooth tells that no
     * printer is connected.
     */
    AEMPrinter m_AemPrinter = null;
    LinearLayout ll_back;
    TextView tv_print_data, tv_connect, tv_print;
    ImageView iv_paythrough_printed_logo,iv_rbl_printed_logo;

    String bill = "",service = "", companyName = "";
    /**
     * Receipt width in characters; onPrintBillBluetooth prints only when the width it is given
     * equals this value.
     */
    int glbPrinterWidth = 32;
    char batteryStatusCommand[] = new char[]{ 27, '~', 'B', 'P', '|', 'G', 'E', 'T', '|', 'B', 'A', 'T', '_', 'S', 'T', '^' };
    char paperCommand[] = new char[]{ 27, '~', 'B', 'P', '|', 'G', 'E', 'T', '|', 'P', 'A', '_', 'S', 'T', 'S', '^' };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.print_preview);

        // Must run before the extras block, which writes the bill into tv_print_data.
        findIds();

        try {
            // On failure companyName keeps its empty default.
            companyName = SharedHelper.fetchPreference(PrintPreview.this,AppData.sharedPrefName,"COMPANY");
        } catch (Exception e){
            e.printStackTrace();
        }

        try{
            // If the intent has no extras, the exception is caught and bill and service keep their
            // empty defaults, so both back paths fall through to the Dashboard branch.
            Bundle bundle = getIntent().getExtras();
            bill = bundle.getString("BILL");
            service = bundle.getString("SERVICE");

            tv_print_data.setText(bill);
        } catch (Exception e){e.printStackTrace();}



    }



    private void findIds(){
        ll_back = findViewById(R.id.ll_back_key);
        tv_print_data = findViewById(R.id.tv_print_data);

        tv_connect = findViewById(R.id.tv_connect);
        tv_print = findViewById(R.id.tv_print);
        iv_paythrough_printed_logo = findViewById(R.id.iv_paythrough_printed_logo);
        iv_rbl_printed_logo = findViewById(R.id.iv_rbl_printed_logo);

        tv_connect.setOnClickListener(this);
        tv_print.setOnClickListener(this);
        ll_back.setOnClickListener(this);

        printerList = new ArrayList<String>();
        creditData = new String();
        m_AemScrybeDevice = new AEMScrybeDevice(this);
        // Registering the menu lets openContextMenu(v) in onShowPairedPrinters show the printer
        // list for this view.
        registerForContextMenu(tv_connect);
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Select Printer to connect");

        // Every item gets the clicked view's id, so items differ only by title, which
        // onContextItemSelected reads back as the printer name.
        for (int i = 0; i < printerList.size(); i++)
        {
            menu.add(Menu.NONE, v.getId(), Menu.NONE, printerList.get(i));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        super.onContextItemSelected(item);
        String printerName = item.getTitle().toString();
        try
        {

            m_AemScrybeDevice.connectToPrinter(printerName);
            // The printer object is taken only after connectToPrinter returns without throwing; on
            // failure m_AemPrinter keeps its earlier value.
            m_AemPrinter = m_AemScrybeDevice.getAemPrinter();
            // Hides connect and shows print so a receipt can be printed only once a link exists.
            tv_connect.setVisibility(View.GONE);
            tv_print.setVisibility(View.VISIBLE);
            CustomToast.getSuccessToast(PrintPreview.this, "Connected with " + printerName);

        }
        catch (IOException e)
        {
            // The exception message picks the toast: a failed service discovery means the printer
            // is off, out of reach or held by another device, and a busy resource means it is
            // already connected.
            if (e.getMessage().contains("Service discovery failed")) {
                CustomToast.getErrorToast(PrintPreview.this, "Not Connected\n" + printerName + " is unreachable or off otherwise it is connected with other device");
            } else if (e.getMessage().contains("Device or resource busy")) {
                CustomToast.getWarningToast(PrintPreview.this, "the device is already connected");
            } else {
                CustomToast.getErrorToast(PrintPreview.this, "Unable to connect");
            }

        }

        // Returns true even when the connection failed, marking the selection as handled.
        return true;
    }



    @Override
    protected void onDestroy()
    {
        // Disconnects before super.onDestroy; an IOException is only logged so destruction
        // continues.
        if (m_AemScrybeDevice != null)
        {
            try {
                m_AemScrybeDevice.disConnectPrinter();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // After back handling, the later checks still run but cannot match, since v is ll_back.
        if (v == ll_back){
            // Same mapping as onBackPressed, so a change to one should go into both: both MPOS
            // services and any unknown service return to Dashboard.
            if(service.equalsIgnoreCase("BALANCE_ENQUIRY")){
                BackKeyCaller.call(PrintPreview.this,AEPSBalanceEnquiry.class);
            }else if(service.equalsIgnoreCase("DEPOSIT")){
                BackKeyCaller.call(PrintPreview.this,AEPSDeposit.class);
            }else if(service.equalsIgnoreCase("WITHDRAW")){
                BackKeyCaller.call(PrintPreview.this,AEPSWithdraw.class);
            }else if(service.equalsIgnoreCase("MONEY_TRANSFER")){
                BackKeyCaller.call(PrintPreview.this,DMTSearchSender.class);
            }else if(service.equalsIgnoreCase("MOBILE RECHARGE")){
                BackKeyCaller.call(PrintPreview.this,VendorList.class);
            }else if(service.equalsIgnoreCase("MPOS_BALANCE_ENQUIRY")){
                BackKeyCaller.call(PrintPreview.this,Dashboard.class);
            }else if(service.equalsIgnoreCase("MPOS_WITHDRAW")){
                BackKeyCaller.call(PrintPreview.this,Dashboard.class);
            }else if(service.equalsIgnoreCase("MINI_STATEMENT")){
                BackKeyCaller.call(PrintPreview.this,AEPSMiniStatement.class);
            }else {
                BackKeyCaller.call(PrintPreview.this,Dashboard.class);
            }

        }
        if (v == tv_connect) {

            onShowPairedPrinters(v);

        }
        else if (v == tv_print) { // Print PayThrough Receipt
            CustomToast.getInfoToast(PrintPreview.this,"Printing....");
            // glbPrinterWidth is passed, so the width check in onPrintBillBluetooth passes.
            onPrintBillBluetooth(glbPrinterWidth);
        }

    }

    private void onPrintBillBluetooth(int printerWidth)
    {

        if (m_AemPrinter == null) {
            CustomToast.getErrorToast(PrintPreview.this,"Printer not connected");
            return;
        }
        try
        {
            // Only the 32-character layout is handled; any other width prints nothing and shows no
            // message.
            if (printerWidth == glbPrinterWidth)
            {
                // Text goes first; if it throws, the logo step is skipped and the catch below
                // reports the error.
                m_AemPrinter.print(bill);
                onPrintImageBT();
            }
        }
        catch (IOException e)
        {
            // A "socket closed" failure means the printer link is gone; any other IO error is
            // reported as a failed print.
            if (e.getMessage().contains("socket closed")) {
                CustomToast.getErrorToast(PrintPreview.this,"Printer not connected");
            } else {
                CustomToast.getErrorToast(PrintPreview.this,"Printing failed");
            }
        }
    }

    private void showAlert(String text)
    {
        // The dialog cannot be cancelled, so it closes only through OK, whose handler is empty
        // because the positive button dismisses the dialog by itself.
        AlertDialog.Builder alert_box = new AlertDialog.Builder(PrintPreview.this);
        alert_box.setMessage(text)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
        AlertDialog alert = alert_box.create();
        alert.show();
    }

    @Override
    public void onBackPressed(){

        // Runs instead of the default finish, sending the user to the screen matched to the
        // service, for example "DEPOSIT" to AEPSDeposit.
        if(service.equalsIgnoreCase("BALANCE_ENQUIRY")){
            BackKeyCaller.call(PrintPreview.this,AEPSBalanceEnquiry.class);
        }else if(service.equalsIgnoreCase("DEPOSIT")){
            BackKeyCaller.call(PrintPreview.this,AEPSDeposit.class);
        }else if(service.equalsIgnoreCase("WITHDRAW")){
            BackKeyCaller.call(PrintPreview.this,AEPSWithdraw.class);
        }else if(service.equalsIgnoreCase("MONEY_TRANSFER")){
            BackKeyCaller.call(PrintPreview.this,DMTSearchSender.class);
        }else if(service.equalsIgnoreCase("MOBILE RECHARGE")){
            BackKeyCaller.call(PrintPreview.this,VendorList.class);
        }else if(service.equalsIgnoreCase("MPOS_BALANCE_ENQUIRY")){
            BackKeyCaller.call(PrintPreview.this,Dashboard.class);
        }else if(service.equalsIgnoreCase("MPOS_WITHDRAW")){
            BackKeyCaller.call(PrintPreview.this,Dashboard.class);
        }else if(service.equalsIgnoreCase("MINI_STATEMENT")){
            BackKeyCaller.call(PrintPreview.this,AEPSMiniStatement.class);
        }else {
            BackKeyCaller.call(PrintPreview.this,Dashboard.class);
        }

    }

    public void onShowPairedPrinters(View v) {
        // Pairs a fixed printer name first, then reloads printerList from the paired devices so
        // the menu reflects that pairing.
        m_AemScrybeDevice.pairPrinter("BTprinter0314");
        printerList = m_AemScrybeDevice.getPairedPrinters();
        // An empty list shows an alert instead of opening an empty menu.
        if (printerList.size() > 0) {
            openContextMenu(v);
        } else {
            showAlert("No Paired Printers found");
        }
    }

    private void onPrintImageBT()
    {
        try {
            AssetManager am = this.getAssets();
            InputStream is = am.open("paythrough_logo_for_print.png");
            // The stream is closed right after decoding because the bitmap no longer needs it.
            Bitmap bmp = BitmapFactory.decodeStream(is);
            is.close();
            // scale the logo to the 384-dot print width
            Bitmap bit = Bitmap.createScaledBitmap(bmp, 384, 50, false);

            RasterBT(bit);
        } catch (IOException e) {
            // An asset failure is only logged, so the text already printed still counts as done.
            e.printStackTrace();
        }
    }


    /**
     * Called only from onPrintImageBT after onPrintBillBluetooth has checked that m_AemPrinter is
     * not null.
     */
    protected void RasterBT(Bitmap bitmap) {
        try {
            // Two carriage returns separate the logo from the bill text above it.
            m_AemPrinter.setCarriageReturn();
            m_AemPrinter.setCarriageReturn();
            // The byte argument is passed to the library unchanged.
            m_AemPrinter.printImage(bitmap, getApplicationContext(),
                    (byte) 99);
            // Four carriage returns after the image feed paper.
            m_AemPrinter.setCarriageReturn();
            m_AemPrinter.setCarriageReturn();
            m_AemPrinter.setCarriageReturn();
            m_AemPrinter.setCarriageReturn();
        } catch (IOException e) {
            // Image errors show in a dialog with the exception text instead of a toast, so the
            // user sees the cause.
            showAlert("IO EX:  " + e.toString());
        }
    }


    @Override
    public void onDiscoveryComplete(ArrayList<String> list) {

    }
}
