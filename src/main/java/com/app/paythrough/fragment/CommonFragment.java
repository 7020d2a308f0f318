/*
 * Shows shared header information: it reads the support phone number and email from shared
 * preferences into two TextViews and asks two helper callers to fill the notification marquee and
 * the wallet balance. The stored JWT token read in the first step is passed to both callers, so
 * the preference read must come first; if it fails, the token stays "" and is sent as is.
 */
package com.app.paythrough.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.CustomMarqueeScrollTextView;
import com.app.paythrough.helper.NotificationCaller;
import com.app.paythrough.helper.UserWalletCaller;

import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;

public class CommonFragment extends Fragment {
    TextView tv_wallet_balance,tv_support_number,tv_support_email;
    CustomMarqueeScrollTextView tv_notification;

    /**
     * Defaults of "" mean the views and callers get empty strings when reading preferences fails.
     */
    String supportNumber="",supportEmail="",token="";
    NotificationCaller notificationCaller;
    UserWalletCaller userWalletCaller;

    public CommonFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_common, container, false);

        tv_wallet_balance=view.findViewById(R.id.tv_wallet_balance);

        tv_support_number=view.findViewById(R.id.tv_support_number);
        tv_support_email=view.findViewById(R.id.tv_support_email);

        tv_notification=view.findViewById(R.id.tv_notification);

        // If any read here throws, the later reads and setText calls are skipped, and the values
        // already set stay in place.
        try{

            supportNumber= SharedHelper.fetchPreference(getActivity(), AppData.sharedPrefName,"SN");
            supportEmail= SharedHelper.fetchPreference(getActivity(), AppData.sharedPrefName,"SE");

            token=  SharedHelper.fetchPreference(getActivity(), AppData.sharedPrefName,"JWTTOKEN");

            tv_support_number.setText(supportNumber);
            tv_support_email.setText(supportEmail);
        }catch (Exception e){
            e.printStackTrace();
        }

        // This is a separate try block, so the callers still run when the preference block fails;
        // an exception from the notification caller, however, skips the wallet caller.
        try{

            notificationCaller=new NotificationCaller();
            // Each caller is given the TextView it should update, so the result is written into
            // the view by the caller rather than returned here.
            notificationCaller.getNotificationMessage(getActivity(),token,tv_notification);

            userWalletCaller=new UserWalletCaller();
            userWalletCaller.setUserWallet(getActivity(),token, tv_wallet_balance);

        }catch (Exception e){
            e.printStackTrace();
        }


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
