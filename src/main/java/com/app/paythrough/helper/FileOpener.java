package com.app.paythrough.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;

import com.sandiplayek.customtoastlib.CustomToast;

import java.io.File;

/**
 * Hands an exported report sheet to a viewer app.
 */
public class FileOpener {

    /**
     * Opens Download/&lt;fileName&gt;.xls, the file JSONArrayToExcelXls.saveExcelFile writes for
     * the same name, with an app that views application/vnd.ms-excel. Callers pass the name
     * without ".xls". With no such app an error toast says so; nothing is thrown.
     */
    public static void xls(Context context, String fileName) {
        String name = fileName + ".xls";
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);

        // The app has no FileProvider, so the sheet goes out as a file:// Uri. From API 24 that
        // throws FileUriExposedException unless the VM policy no longer checks for it, so the
        // policy is relaxed to the default (no checks).
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CustomToast.getErrorToast(context, "No app found to open " + name);
        }
    }
}
