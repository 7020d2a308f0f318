/*
 * Shows each of four runtime permissions (fine location, read storage, write storage, camera) as
 * either a tappable request text or a granted mark, and moves on once all four are held.
 * viewPermissionChecking reads the live state into four int fields at creation and again on
 * restart. Each request text asks for its one permission, and onRequestPermissionsResult updates
 * the matching field when the permission is granted. Both the Next button and the automatic check
 * route by the fingerprint flag: ON goes to Dashboard, anything else to FingerPrintChecker. A
 * denial that can no longer be asked for opens the app's system settings page.
 */
package com.app.paythrough.activity.general_section;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.BackKeyCaller;
import com.sandiplayek.customtoastlib.CustomToast;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;

public class PermissionChecker extends AppCompatActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    TextView tv_access_fine_location,tv_read_external_storage,tv_write_external_storage,tv_camera;
    LinearLayout ll_next;
    ImageView img_afl,img_res,img_wes,img_cam;
    /**
     * Each is -1 until the first check. After that each holds PERMISSION_GRANTED (0) or
     * PERMISSION_DENIED (-1) as returned by checkSelfPermission.
     */
    int fine_location_granted_code = -1;
    int read_external_storage_granted_code = -1;
    int write_external_storage_granted_code = -1;
    int access_camera_granted_code = -1;

    /**
     * Starts empty, so if the preference read fails, the routing treats the flag as unset and goes
     * to FingerPrintChecker.
     */
    String fingerPrintPageShow = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permision_checking);

        findIds();

        try {
            fingerPrintPageShow = SharedHelper.fetchPreference(PermissionChecker.this, AppData.sharedPrefName,"SWGFingerPrintPage");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs at creation and again in onRestart. If all four permissions are already held, the
        // screen leaves at once.
        viewPermissionChecking();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the settings page: picks up the grants made there.
        viewPermissionChecking();
    }

    /**
     * All five clickable views share this activity as their listener, and onClick tells them apart
     * by comparing view identity.
     */
    private void findIds() {
        ll_next = findViewById(R.id.ll_next);

        tv_access_fine_location = findViewById(R.id.tv_access_fine_location);
        tv_read_external_storage = findViewById(R.id.tv_read_external_storage);
        tv_write_external_storage = findViewById(R.id.tv_write_external_storage);
        tv_camera = findViewById(R.id.tv_camera);

        img_afl = findViewById(R.id.img_afl);
        img_res = findViewById(R.id.img_res);
        img_wes = findViewById(R.id.img_wes);
        img_cam = findViewById(R.id.img_cam);

        ll_next.setOnClickListener(this);
        tv_access_fine_location.setOnClickListener(this);
        tv_read_external_storage.setOnClickListener(this);
        tv_write_external_storage.setOnClickListener(this);
        tv_camera.setOnClickListener(this);
    }

    /**
     * Each of the four blocks does the same three things for one permission. It stores the code.
     * When granted, it hides the request text and shows the mark; otherwise it does the reverse.
     */
    private void viewPermissionChecking() {

        int location = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (location == PackageManager.PERMISSION_GRANTED) {
            fine_location_granted_code = location;
            tv_access_fine_location.setVisibility(View.GONE);
            img_afl.setVisibility(View.VISIBLE);
        }else{
            fine_location_granted_code = location;
            tv_access_fine_location.setVisibility(View.VISIBLE);
            img_afl.setVisibility(View.GONE);
        }

        int readStorage = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
        if (readStorage == PackageManager.PERMISSION_GRANTED) {
            tv_read_external_storage.setVisibility(View.GONE);
            img_res.setVisibility(View.VISIBLE);
            read_external_storage_granted_code = readStorage;
        }else{
            img_res.setVisibility(View.GONE);
            tv_read_external_storage.setVisibility(View.VISIBLE);
            read_external_storage_granted_code = readStorage;
        }

        int writeStorage = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writeStorage == PackageManager.PERMISSION_GRANTED) {
            tv_write_external_storage.setVisibility(View.GONE);
            img_wes.setVisibility(View.VISIBLE);
            write_external_storage_granted_code = writeStorage;
        }else{
            img_wes.setVisibility(View.GONE);
            tv_write_external_storage.setVisibility(View.VISIBLE);
            write_external_storage_granted_code = writeStorage;
        }

        int camera = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        if (camera == PackageManager.PERMISSION_GRANTED) {
            tv_camera.setVisibility(View.GONE);
            img_cam.setVisibility(View.VISIBLE);
            access_camera_granted_code = camera;
        }else{
            img_cam.setVisibility(View.GONE);
            tv_camera.setVisibility(View.VISIBLE);
            access_camera_granted_code = camera;
        }

        // All four must be granted; one missing keeps the user here with a warning. Example:
        // location and camera are granted but storage is denied, so the warning toast shows and
        // both storage request texts stay visible.
        if (fine_location_granted_code == PackageManager.PERMISSION_GRANTED && read_external_storage_granted_code == PackageManager.PERMISSION_GRANTED && write_external_storage_granted_code == PackageManager.PERMISSION_GRANTED && access_camera_granted_code == PackageManager.PERMISSION_GRANTED) {

            // Same three-way routing as in onClick and in Login: empty and unrecognised values
            // both lead to FingerPrintChecker, and only ON leads to Dashboard.
            if(fingerPrintPageShow.equalsIgnoreCase("")){
                startActivity(new Intent(PermissionChecker.this,FingerPrintChecker.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }else if(fingerPrintPageShow.equalsIgnoreCase("ON")){
                startActivity(new Intent(PermissionChecker.this,Dashboard.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }else {
                startActivity(new Intent(PermissionChecker.this,FingerPrintChecker.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        }else{
            // Shown on every creation or restart while something is missing, including the first
            // visit.
            CustomToast.getWarningToast(PermissionChecker.this,"Grant all permissions.");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == ll_next){
            // Uses the stored codes, as updated by onRequestPermissionsResult and onRestart, rather
            // than a fresh check.
            if (fine_location_granted_code == PackageManager.PERMISSION_GRANTED && read_external_storage_granted_code == PackageManager.PERMISSION_GRANTED && write_external_storage_granted_code == PackageManager.PERMISSION_GRANTED && access_camera_granted_code == PackageManager.PERMISSION_GRANTED) {

                if(fingerPrintPageShow.equalsIgnoreCase("")){
                    startActivity(new Intent(PermissionChecker.this,FingerPrintChecker.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }else if(fingerPrintPageShow.equalsIgnoreCase("ON")){
                    startActivity(new Intent(PermissionChecker.this,Dashboard.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }else {
                    startActivity(new Intent(PermissionChecker.this,FingerPrintChecker.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }
            }else{
                // Shown when Next is tapped while any stored code is not PERMISSION_GRANTED. The
                // user stays on this screen.
                CustomToast.getWarningToast(PermissionChecker.this,"Sorry all permission not granted yet");
            }
        }else if (v == tv_access_fine_location){
            // Each text asks for a single permission under its own request code: location 124,
            // read 123, write 125, camera 126. onRequestPermissionsResult uses these codes to tell
            // the replies apart.
            ActivityCompat.requestPermissions(PermissionChecker.this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},124);
        }else if (v == tv_read_external_storage){
            ActivityCompat.requestPermissions(PermissionChecker.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},123);
        }else if (v == tv_write_external_storage){
            ActivityCompat.requestPermissions(PermissionChecker.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},125);
        }else if (v == tv_camera){
            ActivityCompat.requestPermissions(PermissionChecker.this,new String[]{Manifest.permission.CAMERA},126);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since each request carries one permission. A denial
        // changes no field and leaves the request text showing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 124) {
                img_afl.setVisibility(View.VISIBLE);
                tv_access_fine_location.setVisibility(View.GONE);
                fine_location_granted_code = PackageManager.PERMISSION_GRANTED;
            }
            if (requestCode == 123) {
                img_res.setVisibility(View.VISIBLE);
                tv_read_external_storage.setVisibility(View.GONE);
                read_external_storage_granted_code = PackageManager.PERMISSION_GRANTED;
            }
            if (requestCode == 125) {
                img_wes.setVisibility(View.VISIBLE);
                tv_write_external_storage.setVisibility(View.GONE);
                write_external_storage_granted_code = PackageManager.PERMISSION_GRANTED;
            }
            if (requestCode == 126) {
                img_cam.setVisibility(View.VISIBLE);
                tv_camera.setVisibility(View.GONE);
                access_camera_granted_code = PackageManager.PERMISSION_GRANTED;
            }
        }

        // Denied with "don't ask again": send the user to the app's settings page
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (!shouldShowRequestPermissionRationale(permissions[i])) {
                    // The intent names this app's package, so the settings page opens on this
                    // app's own details. Returning from it triggers onRestart, which re-reads all
                    // four permissions.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    /**
     * Opens the same app details settings page when EasyPermissions reports any permission in
     * perms as permanently denied.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        /**
         * Callback for when specific permissions are denied.
         *
         * @param requestCode request code denoting which permissions were requested.
         * @param perms       the specific permissions which were denied.
         */
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", PermissionChecker.this.getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        // Replaces the default Back, which would simply finish this screen. Leaving goes through
        // BackKeyCaller with a confirmation message instead.
        BackKeyCaller.callWithConfirmation(PermissionChecker.this,"Do You Want To Exit ?");
    }
}
