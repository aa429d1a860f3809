/*
 * Shows another user's profile from values passed in the fragment arguments, with links to that
 * user's team, their catalogue and a rating dialog. On first inflation onCreateView copies the
 * argument strings into fields and picks the Services or Products label from userType. It also
 * hides the contact and email rows when the viewer's own membership is SILVER, and updateUI then
 * fills the views from those fields. onClick opens the team, services or products screen through
 * Communicator, passing userId and pos. giveRating posts a whole-number rating through
 * VolleyHelper.
 */
package com.pelsalia.mobileapp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.CommonResponseModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;
import com.squareup.picasso.Picasso;

public class CommonProfileFrag extends Fragment implements View.OnClickListener {

    private Context ctx;
    /**
     * This is used both for adjustActionBar and as the page title.
     */
    private final String fragname = "Profile details";
    private Communicator comm;
    private View view;
    private TextView userNameTv, phoneNoTv, emailTv, addressTv, itemTv2,itemTv1,businessNameTv;
    private ImageView profileIv,companyLogoIv;
    private Button ratingBtn;
    private CardView Cv2,Cv1;
    private RatingBar rb;
    /**
     * userId identifies the profile owner in every request and navigation; pos is only forwarded
     * to the services or products screen.
     */
    private int pos = 0,userId = 0;
    private String userType = "";
    /**
     * Every value here is read from the arguments as a string, including rating and the hide
     * flags. updateUI calls methods on profilePic, businessImage, rating, hidePhone and hideEmail,
     * so those arguments must be present.
     */
    String profilePic,name,rating,businessName,phone,email,address,businessImage,hidePhone,hideEmail;
    private LinearLayout contactLL,emailLL;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
        comm = (Communicator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read and row visibility is decided only on first inflation; later calls
        // reuse the cached view and rerun only updateUI.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_common_profile, container, false);
            initViews();
            initClicks();
            Bundle b = getArguments();
            if(b!=null)
            {
                pos = b.getInt("pos");
                userId = b.getInt("userId");
                userType = b.getString("userType");
                profilePic = b.getString("profilePic");
                name =b.getString("name");
                rating = b.getString("rating");
                businessImage = b.getString("businessImage");
                businessName = b.getString("businessName");
                phone = b.getString("phone");
                hidePhone = b.getString("hidePhone");
                email = b.getString("email");
                hideEmail = b.getString("hideEmail");
                address = b.getString("address");
            }
            // Any userType other than SERVICE_PROVIDER is treated as a product seller, both here
            // and in onClick.
            if(userType.equals("SERVICE_PROVIDER"))
                itemTv2.setText("Services");
            else
                itemTv2.setText("Products");
            // This checks the viewer's membership from stored prefs, not the profile being shown.
            // A SILVER viewer never sees the phone and email rows, although updateUI still fills
            // their text.
            if(Constants.getPrefs().getUserModel().getMembershipLevel().equals("SILVER")) {
                contactLL.setVisibility(View.GONE);
                emailLL.setVisibility(View.GONE);
            }
            else {
                contactLL.setVisibility(View.VISIBLE);
                emailLL.setVisibility(View.VISIBLE);
            }

        }
        updateUI();
        comm.adjustActionBar(fragname);
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle(fragname);
        return view;
    }

    private void initClicks() {
        itemTv2.setOnClickListener(this);
        itemTv1.setOnClickListener(this);
        Cv1.setOnClickListener(this);
        Cv2.setOnClickListener(this);
        ratingBtn.setOnClickListener(this);
    }

    private void initViews() {
        profileIv = view.findViewById(R.id.profileIv);
        companyLogoIv = view.findViewById(R.id.companyLogoIv);
        userNameTv = view.findViewById(R.id.userNameTv);
        businessNameTv  = view.findViewById(R.id.businessNameTv);
        phoneNoTv = view.findViewById(R.id.phoneNoTv);
        emailTv = view.findViewById(R.id.emailTv);
        addressTv = view.findViewById(R.id.addressTv);
        itemTv2 = view.findViewById(R.id.itemTv2);
        itemTv1 = view.findViewById(R.id.itemTv1);
        Cv1 = view.findViewById(R.id.Cv1);
        Cv2 = view.findViewById(R.id.Cv2);
        rb = view.findViewById(R.id.rb);
        ratingBtn = view.findViewById(R.id.ratingBtn);
        contactLL = view.findViewById(R.id.contactLL);
        emailLL = view.findViewById(R.id.emailLL);
    }

    @Override
    public void onClick(View v) {
        // These are separate ifs rather than else-ifs, but each registered view matches only one
        // branch.
        if (v.equals(Cv1) || v.equals(itemTv1)) {
            Bundle args = new Bundle();
            args.putInt("userId",userId);
            Fragment f = new MyTeamMemeberFrag();
            f.setArguments(args);
            comm.openFragment(f, "Team Members");
        }
        if (v.equals(Cv2) || v.equals(itemTv2)) {
            Bundle args = new Bundle();
            args.putInt("pos",pos);
            args.putInt("userId",userId);
            if(userType.equals("SERVICE_PROVIDER")) {
                Fragment f = new ServiceOthersFrag();
                f.setArguments(args);
                comm.openFragment(f, "Services Information");
            }
            else {
                Fragment f = new ProductsOthersFrag();
                f.setArguments(args);
                comm.openFragment(f, "Products Information");
            }
        }
        if(v.equals(ratingBtn)) {
            giveRating(userId);
        }
    }

    /**
     * Builds a rating dialog that cannot be cancelled, so it closes only through its buttons or
     * when the request ends. The local rb is the dialog's bar and hides the profile's rating bar
     * field.
     */
    private void giveRating(int userId) {
        Dialog dlog = new Dialog(ctx);
        if (dlog.getWindow() != null)
            dlog.getWindow().setBackgroundDrawableResource(R.drawable.bg_transparent);
        dlog.setContentView(R.layout.layout_dialog_rating);
        dlog.setCancelable(false);
        dlog.setCanceledOnTouchOutside(false);
        dlog.show();
        RatingBar rb = dlog.findViewById(R.id.rb);
        Button posBtn = dlog.findViewById(R.id.posBtn);
        Button negBtn = dlog.findViewById(R.id.negBtn);
        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero rating closes the dialog without sending any request.
                if(rb.getRating()==0) {
                    dlog.dismiss();
                    Constants.showToastShort(ctx, "No Rating Given");
                }
                else
                {
                    Dialog dialog = Constants.getProgressDialog(ctx);
                    if(!comm.isActivityFinishing())
                        dialog.show();
                    // The rating is cut to an int, so 3.5 stars is sent as 3. The body then reads,
                    // for example, {"ratingTo":42,"rating":3}, using the userId passed in from
                    // onClick.
                    String dataString = "{\n" +
                            "\"ratingTo\":"+userId+",\n" +
                            "\"rating\":"+(int)rb.getRating()+"\n" +
                            "}";
                    new VolleyHelper.Builder(ctx)
                            .setMethod(Request.Method.POST)
                            .setDataString(dataString)
                            .setUrl(APIs.getSaveRatingUrl())
                            .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                                // Both the progress dialog and the rating dialog close on success
                                // and on failure, so a failed submission has to be started again
                                // from the rating button.
                                @Override
                                public void onSuccess(String response) {
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                    if (dlog.isShowing())
                                        dlog.dismiss();
                                    CommonResponseModel model = new Gson().fromJson(response,CommonResponseModel.class);
                                    if(model.getStatus()==1)
                                        Constants.showToastShort(ctx,model.getMsg());
                                    else
                                        Constants.showToastShort(ctx,model.getMsg());
                                }

                                @Override
                                public void onFailure(String error) {
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                    if (dlog.isShowing())
                                        dlog.dismiss();
                                    Constants.showToastShort(ctx, error);
                                }
                            })
                            .build()
                            .execute();
                }
            }
        });
        negBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlog.dismiss();
            }
        });
    }

    private void updateUI()
    {
        // Picasso rejects an empty path, so an empty or "NA" URL becomes the literal "NA" before
        // loading. noPlaceholder leaves the view without an interim image.
        Picasso.get().load(!profilePic.isEmpty() && !profilePic.equals("NA") ? profilePic : "NA").noPlaceholder().into(profileIv);
        userNameTv.setText(name);
        // rating must be a numeric string such as "4.5"; anything else makes parseFloat throw
        // NumberFormatException.
        rb.setRating(Float.parseFloat(rating));
        Picasso.get().load(!businessImage.isEmpty() && !businessImage.equals("NA") ? businessImage : "NA").noPlaceholder().into(companyLogoIv);
        businessNameTv.setText(businessName);
        // A hide flag of "0" shows the real value; any other flag, such as "1", shows "NA".
        phoneNoTv.setText(hidePhone.equals("0")?phone:"NA");
        emailTv.setText(hideEmail.equals("0")?email:"NA");
        addressTv.setText(address);
    }
}
