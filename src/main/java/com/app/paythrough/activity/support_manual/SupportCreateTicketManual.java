/*
 * Lets a signed-in user raise a manual support ticket. Services are fetched on start, picking a
 * service fetches its problem natures, and picking a nature shows or hides the transaction id,
 * date, remarks and attachment inputs according to that nature's "1" flags. The JWT read in
 * onCreate goes with every request. Selections and inputs live in activity fields shared by the
 * spinner listeners, the click handler and the network callbacks. Submit validates them, and
 * createTicket sends either a plain POST or, when a file path was chosen through the camera or
 * picker, a multipart upload; a 200 reply shows the ticket number and clears the typed inputs.
 */
package com.app.paythrough.activity.support_manual;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.paythrough.R;
import com.app.paythrough.adapter.SupportServiceAdapter;
import com.app.paythrough.adapter.SupportServiceNatureAdapter;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.BackKeyCaller;
import com.app.paythrough.helper.ResponseHelper;
import com.app.paythrough.model.SupportServiceModel;
import com.app.paythrough.model.SupportServiceNatureModel;
import com.app.paythrough.url_list.UrlPaythroughApp;
import com.sandiplayek.customtoastlib.CustomToast;
import com.sandiplayek.mupload.MultiPartUploadData;
import com.sandiplayek.mupload.through.GetRealPath;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.parser.PostDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.parser.RawDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Acts as the single click listener for the date label, the attachment label, the submit button
 * and the back row, each of which is registered in findIds.
 */
public class SupportCreateTicketManual extends AppCompatActivity implements View.OnClickListener{

    private LinearLayout ll_back_key, ll_transaction_id, ll_transaction_date, ll_transaction_remarks;
    private Spinner spnr_select_service, spnr_service_nature;
    private EditText et_transaction_id, et_remarks;
    private TextView tv_transaction_date, tv_submit_btn, tv_ticket_no,tv_attachment;
    SupportServiceAdapter supportServiceAdapter;
    ArrayList<SupportServiceModel> supportServiceModelArrayList;
    SupportServiceModel supportServiceModel;
    SupportServiceNatureAdapter supportServiceNatureAdapter;
    ArrayList<SupportServiceNatureModel> supportServiceNatureModelArrayList;
    SupportServiceNatureModel supportServiceNatureModel;
    /**
     * Empty until onCreate reads the JWTTOKEN preference; it is passed to the service, nature and
     * ticket requests.
     */
    String token = "";
    /**
     * Overwritten by both the loadServices and loadServiceNature callbacks; createTicket reads its
     * reply into locals instead.
     */
    String responseCode = "";
    String responseMessage = "";
    long transaction_date;
    String transactionDate = "";
    /**
     * Empty until the service spinner reports a selection; submit refuses to send while it is
     * empty.
     */
    String serviceId = "";
    /**
     * Set only by the nature spinner listener, so it stays empty when a service yields no natures,
     * and that blocks submit.
     */
    String serviceNatureId = "";
    String transactionId = "";
    String transactionDateInput = "";
    /**
     * The initial text is replaced by the remarks field contents on each submit, before it is
     * checked or sent.
     */
    String remarks = "Hello";
    String image_file_name = "";
    /**
     * Kept between cameraIntent and onActivityResult because the camera result may come back with
     * no data Uri.
     */
    private Uri imageUri;
    /**
     * The camera and gallery codes tell the two picker results apart in onActivityResult;
     * PERMISSION_REQUEST_CODE is the only permission code onRequestPermissionsResult acts on.
     */
    private static final int REQUEST_CODE_CAMERA = 99;
    private static final int REQUEST_CODE_GALLERY = 999;
    private static final int PERMISSION_REQUEST_CODE = 200;// Permission Code
    /**
     * An empty value means no attachment; createTicket takes the multipart path only when this
     * holds a path.
     */
    private String selectedFilePath = "";
    String freshTicketNumber = "";
    File myDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_create_ticket_manual);
        findIds();

        try{
            // The token must be read before loadServices runs, because that request sends it.
            token = SharedHelper.fetchPreference(SupportCreateTicketManual.this, AppData.sharedPrefName, "JWTTOKEN");
            // Without connectivity no services load, the service spinner gets no adapter and its
            // selection listener never fires.
            if(Util.isConnected(SupportCreateTicketManual.this)){
                loadServices();
            }else{
                CustomToast.getErrorToast(SupportCreateTicketManual.this, "Check internet connectivity");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        spnr_select_service.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes supportServiceModelArrayList, the same list handed to the
                // adapter, so the two stay aligned; each service change reloads the natures for
                // the new id.
                serviceId = supportServiceModelArrayList.get(i).getServiceId();
                loadServiceNature(serviceId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spnr_service_nature.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The four flags are copied into the activity fields so that the remarks check on
                // submit sees the chosen nature's flag; setUpUI then applies them to the form.
                serviceNatureId = supportServiceNatureModelArrayList.get(i).getProblemNatureId();

                isTransactionId = supportServiceNatureModelArrayList.get(i).getIsTransaction();
                isTransactionDate = supportServiceNatureModelArrayList.get(i).getIsTransactionDate();
                isRemarks = supportServiceNatureModelArrayList.get(i).getIsRemarks();
                isAttachment = supportServiceNatureModelArrayList.get(i).getIsAttachment();

                setUpUI(isTransactionId, isTransactionDate, isRemarks, isAttachment);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void findIds(){
        spnr_select_service = findViewById(R.id.spnr_select_service);
        spnr_service_nature = findViewById(R.id.spnr_service_nature);
        et_transaction_id = findViewById(R.id.et_transaction_id);
        ll_transaction_id = findViewById(R.id.ll_transaction_id);
        // Optional rows start hidden; setUpUI reveals each one once a nature with the matching
        // flag is chosen.
        ll_transaction_id.setVisibility(View.GONE);
        tv_transaction_date = findViewById(R.id.tv_transaction_date);
        ll_transaction_date = findViewById(R.id.ll_transaction_date);
        ll_transaction_date.setVisibility(View.GONE);
        tv_transaction_date.setOnClickListener(this);
        et_remarks = findViewById(R.id.et_remarks);
        ll_transaction_remarks = findViewById(R.id.ll_transaction_remarks);
        ll_transaction_remarks.setVisibility(View.GONE);
        tv_submit_btn = findViewById(R.id.tv_submit);
        tv_submit_btn.setOnClickListener(this);
        ll_back_key = findViewById(R.id.ll_back_key);
        ll_back_key.setOnClickListener(this);
        tv_ticket_no = findViewById(R.id.tv_ticket_no);
        tv_ticket_no.setVisibility(View.GONE);
        // Selectable so the user can copy the ticket number shown after a successful submit.
        tv_ticket_no.setTextIsSelectable(true);
        // Attachment
        tv_attachment = findViewById(R.id.tv_attachment);
        tv_attachment.setVisibility(View.GONE);
        tv_attachment.setOnClickListener(this);

        // Asks for the camera and both storage permissions up front; the answer arrives in
        // onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
        if (!checkPermission()) {
            requestPermission();
        }
        tv_attachment.setText("Attach Your File Here......");
    }

    @Override
    public void onClick(View view) {

        // These are separate ifs rather than else-ifs, but a clicked view matches at most one of
        // them.
        if(view==tv_transaction_date){
            finding_transactionDate();
        }
        if(view==tv_attachment){
            captureImage();
        }
        if(view==tv_submit_btn){
            // Hidden transaction id or date inputs are still read, so a value entered before
            // switching to a nature that hides the row is still sent.
            transactionId = et_transaction_id.getText().toString().trim();
            // The yyyy-MM-dd value kept in transactionDate is sent, not the dd-MM-yyyy label text.
            transactionDateInput = transactionDate;
            remarks = et_remarks.getText().toString().trim();
            // Service, nature and remarks (only while their row is shown) are checked in that
            // order; the first missing one stops submission with its own warning.
            if(Util.nullChecker(serviceId)){
                CustomToast.getWarningToast(SupportCreateTicketManual.this, "Please Select a Service");
                return;
            }
            if(Util.nullChecker(serviceNatureId)){
                CustomToast.getWarningToast(SupportCreateTicketManual.this, "Please Select Service Nature");
                return;
            }
            if(isRemarks.equals("1") && Util.nullChecker(remarks)){
                CustomToast.getWarningToast(SupportCreateTicketManual.this, "Please Enter Remarks");
                return;
            }

            // The attachment path is passed even when the attachment label is now hidden; any
            // non-empty path selects the multipart upload.
            createTicket(serviceId, serviceNatureId, transactionDateInput, transactionId, remarks, selectedFilePath);
        }
        if(view==ll_back_key){
            // Goes to the same destination as the system back key in onBackPressed.
            BackKeyCaller.call(SupportCreateTicketManual.this, SupportDashboardManual.class);
        }
    }

    /**
     * Load Services
     */
    private void loadServices(){
        // A fresh list on each call keeps repeated loads from appending duplicate services.
        supportServiceModelArrayList = new ArrayList<>();
        // Null parameters: the service list request carries only the token.
        new PostDataParserObjectRequest(SupportCreateTicketManual.this, UrlPaythroughApp.support_manual_fetch_service, token, null, true, new PostDataParserObjectRequest.OnPostObjectResponseListner() {
            @Override
            public void onPostObjectResponse(JSONObject jsonObject) {
                try{
                    // A reply that fails the validity check is reported through ResponseHelper as
                    // code 304, and the list stays empty.
                    if(!Util.getValidJsonData(jsonObject)){
                        ResponseHelper.callResponseHelper(SupportCreateTicketManual.this, "304", "API ERROR");
                        return;
                    }
                    responseCode = jsonObject.getString("responseCode");
                    responseMessage = jsonObject.getString("responseMessage");
                    if(responseCode.equals("200")){
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            supportServiceModel = new SupportServiceModel();
                            String id = Util.checkKeyPart(jsonObject1, "id");
                            String name = Util.checkKeyPart(jsonObject1, "name");
                            String isBlock = Util.checkKeyPart(jsonObject1, "isBlock");
                            // Blocked entries (isBlock "1", in any case) are dropped, so spinner
                            // positions count only unblocked services. For example, entries with
                            // isBlock 0, 1, 0 become positions 0 and 1.
                            if (!isBlock.equalsIgnoreCase("1")){
                                supportServiceModel.setServiceId(id);
                                supportServiceModel.setServiceName(name);
                                supportServiceModel.setIsBlock(isBlock);
                                supportServiceModelArrayList.add(supportServiceModel);
                            }
                        }
                        // With no unblocked services no adapter is set, which leaves serviceId
                        // empty and submit blocked.
                        if(supportServiceModelArrayList.size()>0){
                            supportServiceAdapter = new SupportServiceAdapter(SupportCreateTicketManual.this, supportServiceModelArrayList);
                            spnr_select_service.setAdapter(supportServiceAdapter);
                        }
                    }else{
                        ResponseHelper.callResponseHelper(SupportCreateTicketManual.this, responseCode, responseMessage);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Service Nature
     * @param serviceId
     */
    private void loadServiceNature(String serviceId){
        // A new list and no nature per service, so natures from the previous service never
        // remain in the positions read by the selection listener nor go with this service.
        supportServiceNatureModelArrayList = new ArrayList<>();
        serviceNatureId = "";
        HashMap<String, String> stringHashMap = new HashMap<>();
        // The selected id is sent under the key serviceId in a raw-body request, unlike the
        // parameterless service fetch.
        stringHashMap.put("serviceId", serviceId);
        new RawDataParserObjectRequest(SupportCreateTicketManual.this, UrlPaythroughApp.support_manual_fetch_problem_nature, stringHashMap, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
            @Override
            public void onGetObjectResponse(JSONObject jsonObject) {
                Log.d("PROB_NATURE", "onGetObjectResponse: "+jsonObject.toString());
                try{
                    if(!Util.getValidJsonData(jsonObject)){
                        ResponseHelper.callResponseHelper(SupportCreateTicketManual.this, "304", "API ERROR");
                        return;
                    }
                    responseCode = jsonObject.getString("responseCode");
                    responseMessage = jsonObject.getString("responseMessage");
                    if(responseCode.equals("200")){
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            supportServiceNatureModel = new SupportServiceNatureModel();
                            String problemNatureId = Util.checkKeyPart(jsonObject1, "id");
                            // This local shadows both the method parameter and the field; it holds
                            // the service id the server returns with each entry.
                            String serviceId = Util.checkKeyPart(jsonObject1, "serviceId");
                            String description = Util.checkKeyPart(jsonObject1, "description");
                            String isBlock = Util.checkKeyPart(jsonObject1, "isBlock");
                            // These lines assign the activity fields, not locals, so after the
                            // loop the fields hold the last parsed entry's flags until the nature
                            // listener overwrites them with the selected entry's flags.
                            isTransactionId = Util.checkKeyPart(jsonObject1, "isTransactionId");
                            isTransactionDate = Util.checkKeyPart(jsonObject1, "isTransactionDate");
                            isRemarks = Util.checkKeyPart(jsonObject1, "isRemarks");
                            isAttachment = Util.checkKeyPart(jsonObject1, "isAttachment");
                            // The same blocked-entry filter as for services, so nature positions
                            // count only unblocked entries.
                            if (!isBlock.equalsIgnoreCase("1")){
                                supportServiceNatureModel.setProblemNatureId(problemNatureId);
                                supportServiceNatureModel.setServiceId(serviceId);
                                supportServiceNatureModel.setProblemNatureDescription(description);
                                supportServiceNatureModel.setIsBlock(isBlock);
                                supportServiceNatureModel.setIsTransaction(isTransactionId);
                                supportServiceNatureModel.setIsTransactionDate(isTransactionDate);
                                supportServiceNatureModel.setIsRemarks(isRemarks);
                                supportServiceNatureModel.setIsAttachment(isAttachment);
                                supportServiceNatureModelArrayList.add(supportServiceNatureModel);
                            }
                        }
                        if(supportServiceNatureModelArrayList.size()>0){
                            supportServiceNatureAdapter = new SupportServiceNatureAdapter(SupportCreateTicketManual.this, supportServiceNatureModelArrayList);
                            spnr_service_nature.setAdapter(supportServiceNatureAdapter);
                        }else{
                            // Clearing the adapter removes the previous service's natures from
                            // view. No selection event fires, so serviceNatureId stays empty and
                            // submit asks for a nature.
                            spnr_service_nature.setAdapter(null);
                        }
                    }else{
                        ResponseHelper.callResponseHelper(SupportCreateTicketManual.this, responseCode, responseMessage);
                        // On an error reply the list and the spinner are both emptied, leaving no
                        // stale nature selectable.
                        supportServiceNatureModelArrayList.clear();
                        spnr_service_nature.setAdapter(null);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Hold the chosen nature's flags: "1" shows the matching input and any other value hides it.
     * Only isRemarks also gates submit.
     */
    String isTransactionId = "", isTransactionDate = "", isRemarks = "", isAttachment = "";
    /**
     * Each flag is applied on its own, so a nature can show any mix of the four inputs; a row that
     * gets hidden keeps whatever text it had.
     */
    private void setUpUI(String isTransactionId, String isTransactionDate, String isRemarks, String isAttachment){
        if(isTransactionId.equals("1")){
            ll_transaction_id.setVisibility(View.VISIBLE);
        }else{
            ll_transaction_id.setVisibility(View.GONE);
        }
        if(isTransactionDate.equals("1")){
            ll_transaction_date.setVisibility(View.VISIBLE);
        }else{
            ll_transaction_date.setVisibility(View.GONE);
        }
        if(isRemarks.equals("1")){
            ll_transaction_remarks.setVisibility(View.VISIBLE);
        }else{
            ll_transaction_remarks.setVisibility(View.GONE);
        }
        if(isAttachment.equals("1")){
            tv_attachment.setVisibility(View.VISIBLE);
        }else{
            tv_attachment.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the unpadded year-month-day text built in onDateSet before it is parsed.
     */
    String date1;
    /**
     * Finding Transaction Date
     */
    private void finding_transactionDate(){
        // The dialog opens on the current day.
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(SupportCreateTicketManual.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months are zero-based, hence month + 1. The text is not zero-padded:
                // month index 2 and day 5 give Y-3-5.
                date1 = String.valueOf(year) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(day);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    // Parsing and then formatting with yyyy-MM-dd pads the parts, so Y-3-5 becomes
                    // Y-03-05.
                    date = dateFormat.parse(date1);
                    transactionDate = dateFormat.format(date);
                    // Epoch milliseconds of local midnight on the picked day.
                    transaction_date = date.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The label shows the dd-MM-yyyy form; transactionDate above is what gets
                // submitted as the transaction date.
                SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy");
                String displayDate = displayFormat.format(date);
                tv_transaction_date.setText(""+displayDate);
            }
        }, year, month, day);
        datePickerDialog.show();
        // The cap is set after show() and is the current instant, so future days cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
    }

    /**
     * Check Device Support Camera
     *
     * @return true if the device has a camera
     */
    private boolean isDeviceSupportCamera(){
        // Checks the package manager's camera feature flag only; no permission is involved here.
        if (getApplicationContext().getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * Open Capture Image
     */
    private void captureImage(){
        // The gallery option is also reached only through this check, so devices without the
        // camera feature cannot attach a file from the picker either.
        if (isDeviceSupportCamera()) {
            selectImage();
        } else {
            CustomToast.getErrorToast(SupportCreateTicketManual.this, "Your device is not supported camera");
        }
    }

    /**
     * Select Image
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose From Gallery","Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(SupportCreateTicketManual.this);
        builder.setTitle("Capture Photo!");
        builder.setCancelable(false);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    // Below Android M, permissions are granted at install, so the camera opens
                    // directly.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                        String permissionsRequired[] = {Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                        if ((ContextCompat.checkSelfPermission(SupportCreateTicketManual.this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(SupportCreateTicketManual.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)|| (ContextCompat.checkSelfPermission(SupportCreateTicketManual.this, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)){
                            // This request uses code 0, which onRequestPermissionsResult does not
                            // handle, so after granting the user taps Take Photo again to open the
                            // camera.
                            ActivityCompat.requestPermissions(SupportCreateTicketManual.this,permissionsRequired, 0);
                        }else{
                            dialog.dismiss();
                            cameraIntent();
                        }
                    }else{
                        dialog.dismiss();
                        cameraIntent();
                    }
                } else if (items[item].equals("Choose From Gallery")) {
                    // The gallery path checks no permissions before opening the picker.
                    galleryIntent();
                }else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Camera Intent
     */
    private void cameraIntent(){
        Intent cameraIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full photo to this MediaStore entry; it returns no data Uri.
        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
    }

    /**
     * Gallery Intent
     */
    private void galleryIntent(){
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type among openable content is offered, so the attachment is not limited to
        // images; the chooser lets the user pick the source app.
        galleryIntent.setType("*/*");
        startActivityForResult(Intent.createChooser(galleryIntent, "Choose a file"), REQUEST_CODE_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing, so a previously attached path survives.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                try {
                    // Some camera apps return a data Uri; otherwise the MediaStore entry created
                    // in cameraIntent is resolved to a file path.
                    selectedFilePath = GetRealPath.getPathFromUri(this, data != null && data.getData() != null ? data.getData() : imageUri);
                    // An empty path means nothing usable was resolved. It also leaves
                    // selectedFilePath empty, so submit sends no file.
                    if(selectedFilePath.equals("")){
                        tv_attachment.setText("No File is selected......");
                    }else{
                        tv_attachment.setText("1 File is Attached......");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_CODE_GALLERY) {
                try {
                    selectedFilePath = GetRealPath.getPathFromUri(this, data.getData());
                    if(selectedFilePath.equals("")){
                        tv_attachment.setText("No File is selected......");
                    }else{
                        tv_attachment.setText("1 File is Attached......");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True only when all three permissions are granted; any one missing triggers the startup
     * request in findIds.
     */
    private boolean checkPermission() {
        int camera_result = ContextCompat.checkSelfPermission(getApplicationContext(), CAMERA);
        int read_external_result = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
        int write_external_result = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        return camera_result == PackageManager.PERMISSION_GRANTED && read_external_result == PackageManager.PERMISSION_GRANTED && write_external_result == PackageManager.PERMISSION_GRANTED;
    }

    //request for permission on user devices.....
    private void requestPermission() {
        ActivityCompat.requestPermissions(SupportCreateTicketManual.this, new String[]{CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Indices 0, 1 and 2 follow the order CAMERA, READ, WRITE used in both request
                // arrays for this code, so changing either array's order would mismatch these
                // checks. An empty result array is ignored.
                if (grantResults.length > 0) {
                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean readAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean writeAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    if (cameraAccepted && readAccepted && writeAccepted) {
                        Toast.makeText(SupportCreateTicketManual.this, "Permission Granted, Now you can access location data and camera.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SupportCreateTicketManual.this, "Permission Denied, You cannot access location data and camera.", Toast.LENGTH_SHORT).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The explanation dialog appears only when the system says to explain
                            // the camera permission; when it returns false, only the denial toast
                            // shows.
                            if (shouldShowRequestPermissionRationale(CAMERA)) {
                                showMessageOKCancel("You need to allow access to both the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                                                            PERMISSION_REQUEST_CODE);
                                                }
                                            }
                                        });

                            }
                        }
                    }
                }
                break;
        }
    }

    //using alert dialog with OK and Cancel options
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        // OK runs the given listener, which re-requests the permissions; Cancel sends the user to
        // this app's system settings page, where permissions can be granted by hand.
        new android.support.v7.app.AlertDialog.Builder(SupportCreateTicketManual.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startInstalledAppDetailsActivity();
                    }
                })
                .create()
                .show();
    }
    private void startInstalledAppDetailsActivity() {
        final Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The package: scheme with this app's package name targets its own details page.
        i.setData(Uri.parse("package:" + getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Chooses the transport by the file path. An empty path sends the form fields in a POST; a
     * non-empty path sends the same fields plus the file under the key myFile as multipart. Both
     * go to the same endpoint and treat responseCode 200 as success.
     */
    private void createTicket(String serviceId, String serviceNatureId, String transactionDate, String transactionId, String remarks, String selectedFilePath) {
        if(Util.nullChecker(selectedFilePath)){
            HashMap<String, String> stringHashMap = new HashMap<>();
            stringHashMap.put("serviceId", serviceId);
            stringHashMap.put("problemNatureId", serviceNatureId);
            stringHashMap.put("transactionDate", transactionDate);
            stringHashMap.put("transactionId", transactionId);
            stringHashMap.put("userRemarks", remarks);
            new PostDataParserObjectRequest(SupportCreateTicketManual.this, UrlPaythroughApp.support_manual_create_ticket, token, stringHashMap, true, new PostDataParserObjectRequest.OnPostObjectResponseListner() {
                @Override
                public void onPostObjectResponse(JSONObject jsonObject) {
                    // Read with checkKeyPart into locals that shadow the activity fields, which
                    // leaves those fields untouched.
                    String responseCode = Util.checkKeyPart(jsonObject, "responseCode");
                    String responseMessage = Util.checkKeyPart(jsonObject, "responseMessage");
                    if(responseCode.equals("200")){
                        // The ticket number is kept in a field and shown in the selectable label.
                        freshTicketNumber = Util.checkKeyPart(jsonObject, "ticketNumber");
                        CustomToast.getSuccessToast(SupportCreateTicketManual.this, "Fresh Ticket Generated Successfully");
                        tv_ticket_no.setVisibility(View.VISIBLE);
                        tv_ticket_no.setText("Your Ticket Number is: "+freshTicketNumber);
                        et_transaction_id.setText("");
                        tv_transaction_date.setText("");
                        // Qualified with the class name because the transactionDate parameter
                        // shadows the field. Clearing the field stops the old date going with the
                        // next ticket. Spinner selections are kept, so another ticket for the same
                        // service and nature needs no reselection.
                        SupportCreateTicketManual.this.transactionDate = "";
                        et_remarks.setText("");
                    }else{
                        // On a non-200 reply the server's message is shown and every input is kept
                        // for a retry.
                        CustomToast.getErrorToast(SupportCreateTicketManual.this, responseMessage);
                    }
                }
            });
        }else{
            // The multipart text fields carry the same keys as the plain POST map.
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            try{
                jsonObject.put("serviceId", serviceId);
                jsonObject.put("problemNatureId", serviceNatureId);
                jsonObject.put("transactionDate", transactionDate);
                jsonObject.put("transactionId", transactionId);
                jsonObject.put("userRemarks", remarks);
            }catch (Exception e){
                e.printStackTrace();
            }
            JSONObject fileObject = new JSONObject();
            try{
                fileObject.put("myFile", selectedFilePath);
            }catch (Exception e){
                e.printStackTrace();
            }

            // The token goes to the uploader, which issues the request; its reply arrives as a raw
            // string, not parsed JSON.
            MultiPartUploadData multiPartUploadData = new MultiPartUploadData(SupportCreateTicketManual.this, jsonObject, fileObject, token);
            multiPartUploadData.uploadFile(UrlPaythroughApp.support_manual_create_ticket, new MultiPartUploadData.OnMultiPartResponseListener() {
                @Override
                public void onPostResponse(String response) {
                    try{
                        // An empty reply shows a generic error and keeps every input, including
                        // the attachment, for a retry.
                        if(!Util.nullChecker(response)){
                            org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                            String responseCode = Util.checkKeyPart(jsonObject, "responseCode");
                            String responseMessage = Util.checkKeyPart(jsonObject, "responseMessage");

                            if(responseCode.equals("200")){
                                freshTicketNumber = Util.checkKeyPart(jsonObject, "ticketNumber");
                                CustomToast.getSuccessToast(SupportCreateTicketManual.this, "Fresh Ticket Generated Successfully");
                                tv_ticket_no.setVisibility(View.VISIBLE);
                                tv_ticket_no.setText("Your Ticket Number is: "+freshTicketNumber);
                                et_transaction_id.setText("");
                                tv_transaction_date.setText("");
                                SupportCreateTicketManual.this.transactionDate = "";
                                et_remarks.setText("");
                                // The attachment label and path are reset only in this branch,
                                // since only this branch carries a file.
                                tv_attachment.setText("Attach Your File Here......");
                                // Qualified because the selectedFilePath parameter shadows the
                                // field; clearing the field makes the next submit take the plain
                                // POST unless a new file is attached.
                                SupportCreateTicketManual.this.selectedFilePath = "";
                            }else{
                                CustomToast.getErrorToast(SupportCreateTicketManual.this, responseMessage);
                            }
                        }else{
                            CustomToast.getErrorToast(SupportCreateTicketManual.this, "Something went wrong...");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Calls super first, then opens the dashboard through BackKeyCaller, the same target as
        // the back row in onClick.
        super.onBackPressed();
        BackKeyCaller.call(SupportCreateTicketManual.this, SupportDashboardManual.class);
    }
}
