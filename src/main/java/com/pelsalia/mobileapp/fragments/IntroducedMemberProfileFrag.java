/*
 * Shows a read-only profile of one introduced member, taken from the "model" argument set by the
 * member list screen. Views are looked up once, when the layout is first inflated. The fields are
 * filled from the argument on every onCreateView, and then the action bar is set through the
 * Communicator host.
 */
package com.pelsalia.mobileapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.IntroducedMemberModel;
import com.pelsalia.mobileapp.utils.Constants;
import com.squareup.picasso.Picasso;

public class IntroducedMemberProfileFrag extends Fragment {
    private final String fragname = "Member Profile";
    private Context ctx;
    private Communicator comm;
    private View view;
    private final String reffralCode = "";
    private TextView membershipTv, nameTv, dobTv, adrsTv;

    private TextView businessEditTv;

    private String userType = "";

    private TextView userTypeTv, userNameTv, membershipNoTv, helperTv, personalEmailTv, personalMobTv,
            refCodeTv, refByTv, aadharTv, genderTv;
    private ImageView profileIv;
    /**
     * The model, userType and userId are copied from the argument in onCreateView.
     */
    private IntroducedMemberModel.Payload.IntroducedUserList.MemberModel model;
    private int userId = 0;
    private RatingBar rb;

    public IntroducedMemberProfileFrag() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
        comm = (Communicator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The kept view is inflated and wired once; the text is refilled below on each call.
        if (view == null) {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_introduced_member_profile, container, false);
            initViews();
        }
        // Without arguments, the views keep their layout text, and only the action bar is updated.
        Bundle args = getArguments();
        if (args != null) {
            model = (IntroducedMemberModel.Payload.IntroducedUserList.MemberModel) args.getSerializable("model");
            userType = model.getUserType();
            userId = model.getUserId();
            // The average rating arrives as a string. Float.parseFloat turns "4.5" into 4.5 stars,
            // and throws NumberFormatException on text that is not a number.
            Float rate = Float.parseFloat(model.getAvgRating());
            rb.setRating(rate);
            userNameTv.setText(model.getName());
            userTypeTv.setText(model.getUserType());
            membershipTv.setText(model.getMembershipLevel());
            membershipNoTv.setText(model.getMembershipNo());
            helperTv.setText(model.getAdminHelper());
            personalEmailTv.setText(model.getEmail());
            personalMobTv.setText(model.getPhone());
            refCodeTv.setText(model.getReferralCode());
            refByTv.setText(model.getReferredBy());

            // Mask the first eight digits of the Aadhaar number; a missing number or one of 8
            // characters or fewer shows only the mask.
            String aadhaar = model.getAadhaarCardNo();
            // For example, a 12-character value "123456789012" is shown as "XXXXXXXX9012".
            String aadharNo = "XXXXXXXX" + (aadhaar != null && aadhaar.length() > 8 ? aadhaar.substring(8) : "");
            aadharTv.setText(aadharNo);
            nameTv.setText(model.getName());
            dobTv.setText(model.getDob());
            adrsTv.setText(model.getAddress());
            genderTv.setText(model.getGender());
            // An empty picture path becomes "NA" because Picasso rejects an empty path. With
            // noPlaceholder, the image view stays blank while loading or if the load fails.
            String photo = model.getProfilePic().isEmpty() ? "NA" : model.getProfilePic();
            Picasso.get().load(photo).noPlaceholder().into(profileIv);
        }

        Constants.CURRENT_FRAG = Constants.COMMON_FRAG;
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle(getTag());
        comm.adjustActionBar(fragname);
        return view;
    }

    /**
     * Must run on the freshly inflated view before onCreateView fills these fields from the
     * argument.
     */
    private void initViews() {
        userTypeTv = view.findViewById(R.id.userTypeTv);
        userNameTv = view.findViewById(R.id.userNameTv);
        membershipTv = view.findViewById(R.id.membershipTv);
        membershipNoTv = view.findViewById(R.id.membershipNoTv);
        helperTv = view.findViewById(R.id.helperTv);
        personalEmailTv = view.findViewById(R.id.personalEmailTv);
        personalMobTv = view.findViewById(R.id.personalMobTv);
        refCodeTv = view.findViewById(R.id.refCodeTv);
        refByTv = view.findViewById(R.id.refByTv);
        aadharTv = view.findViewById(R.id.aadharTv);
        nameTv = view.findViewById(R.id.nameTv);
        genderTv = view.findViewById(R.id.genderTv);
        businessEditTv = view.findViewById(R.id.businessEditTv);
        dobTv = view.findViewById(R.id.dobTv);
        adrsTv = view.findViewById(R.id.adrsTv);
        profileIv = view.findViewById(R.id.profileIv);
        userNameTv = view.findViewById(R.id.userNameTv);
        rb = view.findViewById(R.id.rb);
    }
}
