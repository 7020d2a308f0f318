/*
 * Sets up a form with a vendor spinner, a labelled dynamic text field and an amount field, with
 * the payment section hidden at first. Taps on the pay text and on the requiry section both go to
 * onClick.
 */
package com.app.paythrough.activity.dth;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.paythrough.R;

public class DTHPayment extends AppCompatActivity
        implements View.OnClickListener {

    // ====================UI-Views====================
    Spinner spnr_dth_vendor;
    EditText et_dynamic_text,et_amount;

    TextView tv_dynamic_text,tv_dth_pay;

    LinearLayout ll_payment_section,ll_requiry_section;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dth_payment);

        findIds();

    }

    private void findIds() {
        spnr_dth_vendor = findViewById(R.id.spnr_dth_vendor);
        ll_payment_section = findViewById(R.id.ll_payment_section);
        // GONE removes the section from layout as well as from view, so it takes no space until it
        // is made visible.
        ll_payment_section.setVisibility(View.GONE);
        tv_dynamic_text = findViewById(R.id.tv_dynamic_text);
        et_dynamic_text = findViewById(R.id.et_dynamic_text);
        et_amount = findViewById(R.id.et_amount);
        tv_dth_pay = findViewById(R.id.tv_dth_pay);
        tv_dth_pay.setOnClickListener(this);

        ll_requiry_section = findViewById(R.id.ll_requiry_section);
        // Shares the activity as listener with tv_dth_pay, and onClick tells the two apart by view
        // reference.
        ll_requiry_section.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == tv_dth_pay){

        }
    }
}
