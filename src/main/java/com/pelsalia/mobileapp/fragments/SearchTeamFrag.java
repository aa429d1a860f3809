/*
 * Looks up a member by the referral code typed into keyEt, shows that member's profile and
 * business details, and lets the user send them a join request. A click on the search icon posts
 * the trimmed code to the search-team endpoint; a status of 1 fills and shows the result panel and
 * stores the member's id and type, while any other status or a network failure hides the panel. A
 * click on the join button posts the stored userId to the team-request endpoint, so the request
 * goes to whoever the last successful search found, or to 0 if no search has succeeded yet. The
 * host activity must implement Communicator, which sets up the action bar and reports whether the
 * activity is finishing.
 */
package com.pelsalia.mobileapp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request.Method;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.CommonResponseModel;
import com.pelsalia.mobileapp.models.SearchTeamModei;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class SearchTeamFrag extends Fragment implements View.OnClickListener {

    /**
     * Passed to adjustActionBar, while the page title shown comes from the fragment's tag instead.
     */
    private final String fragname = "Search Team";
    /**
     * Cached after the first inflation, so a later onCreateView returns the same view, still
     * showing the last search result.
     */
    private View view;
    private Context ctx;
    private Communicator comm;

    private TextView userTypeTv, userNameTv, membershipTv, membershipNoTv, helperTv, personalEmailTv, personalMobTv,
            refCodeTv, refByTv, aadharTv, nameTv, genderTv, businessEditTv, dobTv, adrsTv, businessNameTv,
            phoneNoTv, emailTv, addressTv;
    private LinearLayout searchDataLL;
    private EditText keyEt;
    private ImageView keySearchIv, profileIv, companyLogoIv;
    /**
     * reffralCode keeps the last code sent to the search; userType is set from each successful
     * result.
     */
    private String reffralCode = "", userType = "";
    /**
     * Id of the member from the last successful search; it stays 0 until one succeeds and is what
     * the join button sends.
     */
    private int userId = 0;
    private RatingBar rb;
    private Button joinReqBtn;


    public SearchTeamFrag() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        ctx = context;
        // The cast throws ClassCastException if the host activity does not implement Communicator.
        comm = (Communicator) ctx;
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Views are looked up and listeners attached only on first inflation; reusing the cached
        // view keeps both.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_search_team, container, false);

            initViews();
            initClicks();
        }

        // Runs on every onCreateView, including when the cached view is returned, so coming back
        // to this screen restores its back-only action bar and title.
        Constants.CURRENT_FRAG = Constants.COMMON_FRAG;
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle(getTag());
        comm.adjustActionBar(fragname);

        return view;
    }

    /**
     * Must run after the layout is inflated into view, since every lookup reads from it.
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

        searchDataLL = view.findViewById(R.id.searchDataLL);
        keyEt = view.findViewById(R.id.keyEt);
        keySearchIv = view.findViewById(R.id.keySearchIv);

        profileIv = view.findViewById(R.id.profileIv);
        companyLogoIv = view.findViewById(R.id.companyLogoIv);
        userNameTv = view.findViewById(R.id.userNameTv);
        businessNameTv = view.findViewById(R.id.businessNameTv);
        phoneNoTv = view.findViewById(R.id.phoneNoTv);
        emailTv = view.findViewById(R.id.emailTv);
        addressTv = view.findViewById(R.id.addressTv);

        rb = view.findViewById(R.id.rb);

        joinReqBtn = view.findViewById(R.id.joinReqBtn);
    }

    private void initClicks() {
        joinReqBtn.setOnClickListener(this);
        keySearchIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // One listener serves both views, so the clicked view is matched against each.
        if(v.equals(keySearchIv)){
            // Blank or whitespace-only input only shows a toast and sends nothing; otherwise the
            // trimmed text is used, so "  AB12 " searches for "AB12".
            if (!keyEt.getText().toString().trim().isEmpty()) {
                reffralCode=keyEt.getText().toString().trim();
                search(reffralCode);
            }   else
                Constants.showToastShort(ctx, "You have not given any Refferal Code");
        }

        if(v.equals(joinReqBtn))
            sendRequest(userId);
    }

    /**
     * Shows a progress dialog, posts the code, and fills or hides the result panel from the
     * response.
     */
    private void search(String refCode) {

        Dialog dialog = Constants.getProgressDialog(ctx);
        // The dialog is not shown while the activity is finishing; both callbacks check isShowing
        // before dismissing, so either case is handled.
        if (!comm.isActivityFinishing())
            dialog.show();

        String url = APIs.getSearchTeamUrl();
        // JSONObject.quote adds the surrounding quotes and escapes characters such as quotes and
        // backslashes, so a code like a"b is sent as {"searchKey":"a\"b"} and the body stays valid
        // JSON.
        String reqBodyJson = "{\n" +
                "\"searchKey\":" + JSONObject.quote(refCode) + "\n" +
                "}";
        VolleyHelper helper = new VolleyHelper.Builder(ctx)
                .setMethod(Method.POST)
                .setDataString(reqBodyJson)
                .setUrl(url)
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        // The dialog is closed before parsing so it goes away whatever the
                        // response holds.
                        if (dialog.isShowing())
                            dialog.dismiss();

                        SearchTeamModei model = new Gson().fromJson(response, SearchTeamModei.class);
                        // Status 1 means a member was found; payload, team, profile and business
                        // details are then read without null checks.
                        if (model.getStatus() == 1) {

                            SearchTeamModei.Payload.Team.ProfileInfo profile = model.getPayload().getTeam().getProfileInfo();
                            SearchTeamModei.Payload.Team.BusinessDetails businessDetails = model.getPayload().getTeam().getBusinessDetails();
                            searchDataLL.setVisibility(View.VISIBLE);

                            // These two fields carry the found member into the join request.
                            userType=profile.getUserType();
                            userId =profile.getUserId();
                            // The average rating arrives as a string, for example "3.5" gives 3.5
                            // stars; a member with no ratings yet (empty or missing) gets 0 stars.
                            String avgRating = profile.getAvgRating();
                            Float f = avgRating == null || avgRating.isEmpty() ? 0f : Float.parseFloat(avgRating);
                            rb.setRating(f);
                            // The name fills both the header and the personal details section.
                            userNameTv.setText(profile.getName());
                            userTypeTv.setText(profile.getUserType());
                            membershipTv.setText(profile.getMembershipLevel());
                            membershipNoTv.setText(profile.getMembershipNo());
                            helperTv.setText(profile.getAdminHelper());
                            personalEmailTv.setText(profile.getEmail());
                            personalMobTv.setText(profile.getPhone());
                            refCodeTv.setText(profile.getReferralCode());
                            refByTv.setText(profile.getReferredBy());

                            String aadhar = profile.getAadhaarCardNo();
                            // The first 8 characters are replaced with a mask. For a 12-character
                            // number only the last 4 stay visible, as in "XXXXXXXX1234"; a missing
                            // number or one of 8 characters or fewer shows only the mask.
                            String aadharCard = "XXXXXXXX"+(aadhar != null && aadhar.length() > 8 ? aadhar.substring(8) : "");
                            aadharTv.setText(aadharCard);
                            nameTv.setText(profile.getName());
                            dobTv.setText(profile.getDob());
                            adrsTv.setText(profile.getAddress());
                            genderTv.setText(profile.getGender());

                            businessDetails.getBusinessDetailsId();
                            String businessName = businessDetails.getBusinessName();
                            String address = businessDetails.getAddress();
                            String mob = businessDetails.getPhone();
                            String email = businessDetails.getEmail();

                            // An empty business field shows "NA" instead of a blank line.
                            businessNameTv.setText(businessName.equals("") ? "NA" : businessName);
                            phoneNoTv.setText(mob.equals("") ? "NA" : mob);
                            emailTv.setText(email.equals("") ? "NA" : email);
                            addressTv.setText(address.equals("") ? "NA" : address);

                            // Picasso rejects an empty path, so an empty image becomes the string
                            // "NA". That value fails to load and shows the view's default image,
                            // not the picture of the member found by an earlier search.
                            String companyLogo = businessDetails.getImage().isEmpty() ? "NA" : businessDetails.getImage();
                            Picasso.get().load(companyLogo).noPlaceholder().error(R.drawable.demo).into(companyLogoIv);

                            String profilePic = profile.getProfilePic().isEmpty() ? "NA" : profile.getProfilePic();
                            Picasso.get().load(profilePic).noPlaceholder().error(R.drawable.ic_person_24).into(profileIv);

                        } else{
                            // Hiding the panel keeps an earlier result from staying on screen
                            // beside the server's message.
                            searchDataLL.setVisibility(View.GONE);
                            Constants.showToastShort(ctx, model.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing())
                            dialog.dismiss();

                        searchDataLL.setVisibility(View.GONE);
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build();
        helper.execute();
    }

    /**
     * Posts {"requestTo": userId} and shows the server's message as a toast, with the same
     * handling for success and rejection.
     */
    private void sendRequest(int userId) {

        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing())
            dialog.show();

        String url = APIs.getSendTeamMemberRequestUrl();
        String reqBodyJson = "{\n" +
                "\"requestTo\":" + userId + "\n" +
                "}";
        VolleyHelper helper = new VolleyHelper.Builder(ctx)
                .setMethod(Method.POST)
                .setDataString(reqBodyJson)
                .setUrl(url)
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing())
                            dialog.dismiss();

                        CommonResponseModel model = new Gson().fromJson(response, CommonResponseModel.class);
                        // Both branches show the server's message, so the user sees its reason
                        // either way.
                        if (model.getStatus() == 1) {
                            Constants.showToastShort(ctx, model.getMsg());
                        } else
                            Constants.showToastShort(ctx, model.getMsg());
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build();
        helper.execute();
    }
}
