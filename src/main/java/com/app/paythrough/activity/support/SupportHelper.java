/*
 * Hosts a tabbed support screen: a ViewPager filled by TabLayoutAdapter and a TabLayout bound to
 * it, so the tabs follow the pager's pages. Both the on-screen back key and system back return to
 * SupportDashboard.
 */
package com.app.paythrough.activity.support;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.app.paythrough.R;
import com.app.paythrough.adapter.TabLayoutAdapter;
import com.app.paythrough.helper.BackKeyCaller;
import com.app.paythrough.helper.UncaughtAndANRCaller;

public class SupportHelper extends AppCompatActivity implements View.OnClickListener {


    LinearLayout ll_back_key;

    //ViewPager
    ViewPager viewPager;
    TabLayout tabLayout;
    TabLayoutAdapter viewPagerAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.support_helper);
        findIds();

    }

    private void findIds() {
        ll_back_key = findViewById(R.id.ll_back_key);
        ll_back_key.setOnClickListener(this);

        viewPager = findViewById(R.id.viewPager);
        // The adapter uses the activity's support fragment manager, so the pages are fragments
        // managed by this activity.
        viewPagerAdapter = new TabLayoutAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout = findViewById(R.id.tabs);
        // Binding after the adapter is set lets the TabLayout build its tabs from the pager's
        // adapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        if (v == ll_back_key) {
            BackKeyCaller.call(SupportHelper.this, SupportDashboard.class);
        }

    }

    @Override
    public void onBackPressed() {
        BackKeyCaller.call(SupportHelper.this, SupportDashboard.class);
    }
}
