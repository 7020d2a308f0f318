/*
 * Provides the footer navigation bar. Four buttons open the support, report, home dashboard and
 * settings screens and then finish the host activity, so the footer replaces the current screen
 * instead of stacking a new one on top. The fifth, logout, shows BackKeyCaller's confirmation
 * dialog. Each handler casts the fragment's context to Activity, so the fragment must be hosted by
 * an Activity and attached when it is clicked.
 */
package com.app.paythrough.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.app.paythrough.R;
import com.app.paythrough.activity.general_section.Dashboard;
import com.app.paythrough.activity.general_section.SettingsPage;
import com.app.paythrough.activity.reports.ReportDashboard;
import com.app.paythrough.activity.support.SupportDashboard;
import com.app.paythrough.helper.BackKeyCaller;

public class FooterFragment extends Fragment {

    /**
     * Each layout acts as one footer button, and each gets a click listener in onCreateView.
     */
    LinearLayout ll_support,ll_report,ll_home,ll_settings, ll_logout;

    public FooterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_footer, container, false);

        ll_support=view.findViewById(R.id.ll_support);
        ll_report=view.findViewById(R.id.ll_report);
        ll_home=view.findViewById(R.id.ll_home);
        ll_settings=view.findViewById(R.id.ll_settings);
        ll_logout=view.findViewById(R.id.ll_logout);



        // Each navigation handler follows the same order: start the target, set the forward slide
        // animation, then finish the current activity.
        ll_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(FooterFragment.this.getContext(), SupportDashboard.class);
                ((Activity) FooterFragment.this.getContext()).startActivity(in);
                ((Activity) FooterFragment.this.getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                ((Activity) FooterFragment.this.getContext()).finish();
            }
        });

        // Opens the report dashboard using the same start, animate, finish order as the support
        // button.
        ll_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(FooterFragment.this.getContext(), ReportDashboard.class);
                ((Activity) FooterFragment.this.getContext()).startActivity(in);
                ((Activity) FooterFragment.this.getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                ((Activity) FooterFragment.this.getContext()).finish();
            }
        });

        // Home returns to the Dashboard activity; the current screen is finished even if it is
        // already the Dashboard.
        ll_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(FooterFragment.this.getContext(), Dashboard.class);
                ((Activity) FooterFragment.this.getContext()).startActivity(in);
                ((Activity) FooterFragment.this.getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                ((Activity) FooterFragment.this.getContext()).finish();
            }
        });

        ll_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(FooterFragment.this.getContext(), SettingsPage.class);
                // Starts through the Context without casting, which has the same effect as the
                // other buttons while the host is an Activity; the following lines still need the
                // cast.
                FooterFragment.this.getContext().startActivity(in);
                ((Activity) FooterFragment.this.getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                ((Activity) FooterFragment.this.getContext()).finish();
            }
        });

        ll_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens until the user confirms; on OK the dialog clears the stored
                // session keys and finishes the current activity.
                BackKeyCaller.callWithConfirmation(FooterFragment.this.getContext(),"Do You Want To Exit ?");
            }
        });


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
