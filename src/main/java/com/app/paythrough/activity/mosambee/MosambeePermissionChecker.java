package com.app.paythrough.activity.mosambee;

import android.Manifest;
import android.app.Dialog;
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
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.activity.general_section.Dashboard;
import com.app.paythrough.helper.BackKeyCaller;
import com.app.paythrough.helper.UncaughtAndANRCaller;
import com.sandiplayek.customtoastlib.CustomToast;

/**
 * Entry of the QPOS tile. Like PermissionChecker, each permission the card-reader service needs
 * (location, read and write storage) shows as a tappable text while missing and as an icon once
 * held. The app has no QPOS screen to move on to, so once all are held it shows the coming-soon
 * dialog, as the dashboards do for a service without a screen. Back leads to Dashboard.
 */
public class MosambeePermissionChecker extends AppCompatActivity implements View.OnClickListener {

    TextView tv_access_fine_location, tv_read_external_storage, tv_write_external_storage;
    LinearLayout ll_next, ll_back_key;
    ImageView img_afl, img_res, img_wes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.activity_mosambee_permision_checking);

        findIds();

        if (viewPermissionChecking()) {
            comingSoonPage();
        } else {
            CustomToast.getWarningToast(MosambeePermissionChecker.this, "Grant all permissions.");
        }
    }

    private void findIds() {
        ll_next = findViewById(R.id.ll_next);
        ll_back_key = findViewById(R.id.ll_back_key);

        tv_access_fine_location = findViewById(R.id.tv_access_fine_location);
        tv_read_external_storage = findViewById(R.id.tv_read_external_storage);
        tv_write_external_storage = findViewById(R.id.tv_write_external_storage);

        img_afl = findViewById(R.id.img_afl);
        img_res = findViewById(R.id.img_res);
        img_wes = findViewById(R.id.img_wes);

        ll_next.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
        tv_access_fine_location.setOnClickListener(this);
        tv_read_external_storage.setOnClickListener(this);
        tv_write_external_storage.setOnClickListener(this);
    }

    /**
     * Shows each permission's current state and returns true when all three are held. It checks
     * afresh each time, so grants made on the settings page count on the next tap of Next.
     */
    private boolean viewPermissionChecking() {
        boolean location = showState(Manifest.permission.ACCESS_FINE_LOCATION, tv_access_fine_location, img_afl);
        boolean readStorage = showState(Manifest.permission.READ_EXTERNAL_STORAGE, tv_read_external_storage, img_res);
        boolean writeStorage = showState(Manifest.permission.WRITE_EXTERNAL_STORAGE, tv_write_external_storage, img_wes);
        return location && readStorage && writeStorage;
    }

    private boolean showState(String permission, TextView tv_request, ImageView img_granted) {
        boolean granted = ContextCompat.checkSelfPermission(getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
        tv_request.setVisibility(granted ? View.GONE : View.VISIBLE);
        img_granted.setVisibility(granted ? View.VISIBLE : View.GONE);
        return granted;
    }

    @Override
    public void onClick(View v) {
        if (v == ll_next) {
            if (viewPermissionChecking()) {
                comingSoonPage();
            } else {
                CustomToast.getWarningToast(MosambeePermissionChecker.this, "Sorry all permission not granted yet");
            }
        } else if (v == ll_back_key) {
            BackKeyCaller.call(MosambeePermissionChecker.this, Dashboard.class);
        } else if (v == tv_access_fine_location) {
            // Same request codes as PermissionChecker: 123 read storage, 124 location, 125 write
            // storage.
            ActivityCompat.requestPermissions(MosambeePermissionChecker.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 124);
        } else if (v == tv_read_external_storage) {
            ActivityCompat.requestPermissions(MosambeePermissionChecker.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
        } else if (v == tv_write_external_storage) {
            ActivityCompat.requestPermissions(MosambeePermissionChecker.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 125);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        viewPermissionChecking();

        // Denied with "don't ask again": send the user to the app's settings page
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(MosambeePermissionChecker.this, permissions[i])) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Same cancelable coming-soon dialog as DashboardAdapter shows for a service with no screen.
     */
    public void comingSoonPage() {
        final Dialog dialog = new Dialog(MosambeePermissionChecker.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.setContentView(R.layout.comming_soon_dialog);
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        BackKeyCaller.call(MosambeePermissionChecker.this, Dashboard.class);
    }
}
