/*
 * Shows the static terms-and-conditions layout. Both the back arrow and the system back key close
 * the screen and return to whichever activity opened it, since no destination is chosen here.
 */
package com.app.paythrough.activity.general_section;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.app.paythrough.R;

public class TermsAndConditions extends AppCompatActivity implements View.OnClickListener {

    LinearLayout ll_back_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_and_conditions);
        findIds();
    }

    private void findIds() {
        ll_back_key = findViewById(R.id.ll_back_key);
        ll_back_key.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view == ll_back_key){
            // Finishing simply returns to the previous activity on the stack.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
