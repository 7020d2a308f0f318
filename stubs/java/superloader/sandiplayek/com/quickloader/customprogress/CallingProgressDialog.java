// Stand-in for quickloader's CallingProgressDialog (not served by any registry): a non-cancelable
// dialog with a spinning progress bar and a message line, created but not shown.
package superloader.sandiplayek.com.quickloader.customprogress;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

public class CallingProgressDialog {

    /** The library offers several looks picked by type ("1", "2", ...); every type gets the spinner here. */
    public static AlertDialog chooseDialog(Context context, String type) {
        return new AlertDialog.Builder(context)
                .setView(new ProgressBar(context))
                .setMessage("Loading...")
                .setCancelable(false)
                .create();
    }
}
