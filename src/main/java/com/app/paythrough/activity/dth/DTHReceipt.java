/*
 * Shows the dth_receipt layout; onCreate reads no intent extras and fills no views.
 */
package com.app.paythrough.activity.dth;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.app.paythrough.R;

public class DTHReceipt extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dth_receipt);

    }
}
