/*
 * Shows the membership-credited confirmation, styling its card by the membership radio button id
 * that MembershipFrag passes as rbId.
 */
package com.pelsalia.mobileapp.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.utils.Constants;

public class MembershipCreditFrag extends Fragment {

    private View view;
    private Context ctx;
    private final String fragname = "Membership Credit";

    /**
     * Radio button id from the arguments, compared against R.id.membershipRb1 to membershipRb3.
     */
    private int rbId;

    private TextView textTv, nameTv, helperTv;
    private LinearLayout linearLayout;

    private Communicator comm;

    public MembershipCreditFrag() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.ctx = context;
        comm = (Communicator) ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once and reused; arguments and text are applied on every view
        // creation.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_membership_credit, container, false);
            initViews();
            initClicks();
        }


        // A missing rbId reads as 0, which matches no resource id, so the layout keeps its own
        // background.
        Bundle args = getArguments();
        if (args != null) {
            rbId = args.getInt("rbId");
            // Only the first tier gets white name and helper text, set against its red background;
            // the other tiers change the background only.
            if (rbId == R.id.membershipRb1) {
                linearLayout.setBackgroundResource(R.drawable.redbg);
                nameTv.setTextColor(Color.parseColor("#FFFFFF"));
                helperTv.setTextColor(Color.parseColor("#FFFFFF"));
            }
            if (rbId == R.id.membershipRb2) {
                linearLayout.setBackgroundResource(R.drawable.yellowbg);
            }
            if (rbId == R.id.membershipRb3) {
                linearLayout.setBackgroundResource(R.drawable.silverbg);
            }
        }

        // The bold word and the line break come from the HTML markup.
        textTv.setText(Html.fromHtml("Your <b> MEMBERSHIP </b><br> has been Credited"));
        Constants.CURRENT_FRAG = Constants.COMMON_FRAG;
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.adjustActionBar(fragname);
        comm.setPageTitle(getTag());
        return view;
    }

    /**
     * Nothing on this screen takes clicks.
     */
    private void initClicks() {

    }

    private void initViews() {
        textTv = view.findViewById(R.id.textTv);
        linearLayout = view.findViewById(R.id.layoutBg);
        nameTv = view.findViewById(R.id.nameTv);
        helperTv = view.findViewById(R.id.helperTv);
    }
}
