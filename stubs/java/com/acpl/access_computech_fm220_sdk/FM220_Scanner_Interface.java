// Stand-in for the ACPL FM220 USB fingerprint SDK's (com.acpl.access_computech_fm220_sdk) callback interface.
package com.acpl.access_computech_fm220_sdk;

import android.graphics.Bitmap;

public interface FM220_Scanner_Interface {
    void ScannerProgressFM220(boolean b, Bitmap bitmap, boolean displayText, String statusMessage);

    void ScanCompleteFM220(fm220_Capture_Result result);

    void ScanMatchFM220(fm220_Capture_Result result);
}
