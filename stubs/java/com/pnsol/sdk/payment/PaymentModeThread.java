// Stand-in for the card-reader SDK's (com.pnsol.sdk) payment-mode query: run on a worker thread, it posts to the
// Handler 1018 with the PaymentTypes the activated account can use, or 1019 when the account is not activated.
package com.pnsol.sdk.payment;

import android.content.Context;
import android.os.Handler;

import com.pnsol.sdk.auth.AccountValidator;
import com.pnsol.sdk.vo.response.PaymentTypes;

import java.util.Arrays;

public class PaymentModeThread implements Runnable {

    private final Context context;
    private final Handler handler;

    public PaymentModeThread(Context context, Handler handler) {
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    @Override
    public void run() {
        if (new AccountValidator(context).isAccountActivated()) {
            handler.obtainMessage(1018, new PaymentTypes(Arrays.asList("MICROATM", "BalanceEnquiry"))).sendToTarget();
        } else {
            handler.obtainMessage(1019, "Error: account not activated").sendToTarget();
        }
    }
}
