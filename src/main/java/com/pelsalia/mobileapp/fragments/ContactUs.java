/*
 * Shows fixed contact details. The text is set in code on first inflation, and the action bar is
 * set up each time the view is created.
 */
package com.pelsalia.mobileapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.utils.Constants;

public class ContactUs extends Fragment {

    private Context ctx;
    /**
     * This name is passed to adjustActionBar; the visible title is the separate literal "Contact
     * Us".
     */
    private String fragname = "ContactUs";
    private Communicator comm;
    private View view;
    private TextView adressTv, mailTv, contactTv;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
        // The host activity must implement Communicator, or this cast throws.
        comm = (Communicator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The literals are written only when the view is first inflated; the cached view keeps
        // them after that.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_contactus, container, false);
            initViews();
            adressTv.setText("EXAMPLE COMPANY PRIVATE LIMITED, 1 SAMPLE STREET, SAMPLE CITY, 000000");
            mailTv.setText("contact@company.example");
            contactTv.setText("+00 00000 00000");
        }
        comm.adjustActionBar(fragname);
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle("Contact Us");
        return view;
    }

    private void initViews() {
        adressTv = view.findViewById(R.id.adressTv);
        mailTv = view.findViewById(R.id.mailTv);
        contactTv = view.findViewById(R.id.contactTv);
    }

}
