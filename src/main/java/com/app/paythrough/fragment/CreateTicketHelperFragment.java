package com.app.paythrough.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.paythrough.R;

/**
 * The "How To Create Ticket?" tab of SupportHelper: a static help page, with no backend call.
 */
public class CreateTicketHelperFragment extends Fragment {

    public CreateTicketHelperFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_ticket_helper, container, false);
    }
}
