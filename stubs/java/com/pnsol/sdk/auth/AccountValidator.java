// Stand-in for the card-reader SDK's (com.pnsol.sdk) account activation: keeps the activation in the app's
// preferences and answers on the caller's Handler (1018 with a LoginResponse, or 1019 with an "...: reason" text).
package com.pnsol.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.pnsol.sdk.vo.response.LoginResponse;

public class AccountValidator {

    static final String PREFS = "pnsol_sdk";
    static final String KEY_ACTIVATED = "activated";
    static final String KEY_MERCHANT_ID = "merchantId";

    private final SharedPreferences prefs;

    public AccountValidator(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Activates with the merchant and partner keys; the outcome is posted to handler, not returned. */
    public void accountActivation(Handler handler, String mKey, String pKey) {
        if (mKey == null || mKey.length() == 0 || pKey == null || pKey.length() == 0) {
            prefs.edit().putBoolean(KEY_ACTIVATED, false).remove(KEY_MERCHANT_ID).apply();
            handler.obtainMessage(1019, "Activation failed: merchant key and partner key are required").sendToTarget();
            return;
        }
        String merchantId = String.format("M%08X", (mKey + ":" + pKey).hashCode());
        prefs.edit().putBoolean(KEY_ACTIVATED, true).putString(KEY_MERCHANT_ID, merchantId).apply();
        handler.obtainMessage(1018, new LoginResponse(merchantId)).sendToTarget();
    }

    public boolean isAccountActivated() {
        return prefs.getBoolean(KEY_ACTIVATED, false);
    }
}
