/*
 * Shows the signed-in user's profile screen. The personal, identity and qualification details are
 * read from the user model cached in Constants.getPrefs(), and the business details are fetched
 * from the server. The cached prefs are the shared state: network callbacks write the user model
 * and business details into them, and updateUI copies them back into the views. The user type
 * decides which sections are visible, and job seekers also get a resume card. A resume goes
 * through openFileExplorer, a permission request if needed, the document picker, and
 * onActivityResult, which base64-encodes the file for uploadCv to post. Two switches post phone
 * and email visibility flags, and the edit screens are opened through the host's Communicator.
 */
package com.pelsalia.mobileapp.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.BusinessDetailsResponseModel;
import com.pelsalia.mobileapp.models.CommonResponseModel;
import com.pelsalia.mobileapp.models.RegisterResponseModel;
import com.pelsalia.mobileapp.models.UserModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.DownloadHelper;
import com.pelsalia.mobileapp.utils.FileInfoHelper;
import com.pelsalia.mobileapp.utils.VolleyHelper;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class myProfileFrag extends Fragment implements View.OnClickListener {
    /**
     * Loaded from prefs when the view is first built and replaced after a successful resume
     * upload; onClick reads the resume URL from this copy. getProfileData stores its fresh model
     * in prefs through a local of the same name, so this field is not changed by it.
     */
    private UserModel userModel = new UserModel();

    /**
     * Request code sent with the storage permission request; onRequestPermissionsResult matches it
     * to reopen the picker.
     */
    private final int RC_WRITE_PERMISSION = 121;
    /**
     * Used both as the action bar label and as the page title.
     */
    private final String fragname = "My Profile";

    private static final String TAG = "DATA==>";
    /**
     * Request code for the document picker, checked in onActivityResult before the result is read.
     */
    public static final int PICKFILE_RESULT_CODE = 1;

    /**
     * Inflated once and kept, so a later onCreateView on the same instance returns it without
     * inflating again or repeating the first-time setup.
     */
    private View view;
    private Context ctx;
    private Communicator comm;

    private ImageView downloadIv, uploadIv,companyLogoIv,onlyUploadIv,fileTypeIv;

    /**
     * Describe the last picked file; fileExe, with its leading dot, later chooses the resume icon
     * and forms the upload's data URI type.
     */
    private String fileName = "", filesize = "", fileExe = "", fileType = "";

    private String userType = "";
    /**
     * Stays "EMPTY" until businessInfo receives a non-empty business phone and sets "FULL"; the
     * value is passed to the business edit screen.
     */
    private String BUSINESS_DETAILS = "EMPTY";
    private RatingBar rb;
    private TextView aadharTv, membershipTv, membershipNoTv, helperTv, refCodeTv, refByTv, personalEmailTv, personalMobTv, businessNameTv, addressTv, phoneNoTv, emailTv, userTypeTv, userNameTv, nameTv, genderTv, dobTv, adrsTv, qualificationNameTv, passYearTv, KeySkillsTv;
    private Switch phSwitch, emailSwitch;
    private TextView businessEditTv;
    private TextView qualificationEditTv;
    private TextView copyTv;
    private CardView docUploadCv,uploadDownloadCv;
    private LinearLayout businessLL;
    private LinearLayout qualificationLL,businessContactLL;
    private TextView fileNameTv,mobEditTv;
    private SwipeRefreshLayout refreshLayout;
    private Button chngPassBtn;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
        comm = (Communicator) context;
    }

    public myProfileFrag() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my_profile, container, false);

            // The views must exist before they are filled, so initViews runs ahead of the info
            // methods and click setup.
            userModel = Constants.getPrefs().getUserModel();

            initViews();
            initCliks();
            profileInfo();
            aadhaarInfo();
            businessInfo();
            // On first creation business details are requested here and again through updateUI
            // below; each request is finished by its own callbacks.
            getProfileData();
        }
        // The user type picks the visible sections. "JOB_SEEKER" shows qualifications and lets
        // file() choose a resume card, "MEMBER" hides business, qualification and resume sections,
        // and any other type shows the business sections only.
        if (Constants.getPrefs().getUserModel().getUserType().equals("JOB_SEEKER")){
            businessContactLL.setVisibility(View.GONE);
            businessLL.setVisibility(View.GONE);
            qualificationLL.setVisibility(View.VISIBLE);

            file();
        }else if (Constants.getPrefs().getUserModel().getUserType().equals("MEMBER")) {
            businessContactLL.setVisibility(View.GONE);
            businessLL.setVisibility(View.GONE);
            qualificationLL.setVisibility(View.GONE);
            docUploadCv.setVisibility(View.GONE);
            uploadDownloadCv.setVisibility(View.GONE);
        }else {
            businessContactLL.setVisibility(View.VISIBLE);
            businessLL.setVisibility(View.VISIBLE);
            qualificationLL.setVisibility(View.GONE);
            docUploadCv.setVisibility(View.GONE);
            uploadDownloadCv.setVisibility(View.GONE);
        }

        // Checked means the phone is shown (flag "0"). On first creation the state is restored
        // before any listener is attached, so restoring it sends no request.
        phSwitch.setChecked(Constants.getPrefs().getBusinessDetail().getHidePhone().equals("0"));
        phSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle posts its new flag at once: on gives "0" (show), off gives "1"
                // (hide).
                if (isChecked) {
                    hideUnhidePhoneEmail("PHONE", "0");
                } else {
                    hideUnhidePhoneEmail("PHONE", "1");
                }
            }
        });
        // Same rule as the phone switch, read from the cached email flag.
        emailSwitch.setChecked(Constants.getPrefs().getBusinessDetail().getHideEmail().equals("0"));
        emailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hideUnhidePhoneEmail("EMAIL", "0");
                } else {
                    hideUnhidePhoneEmail("EMAIL", "1");
                }
            }
        });

        // A pull to refresh rereads prefs and refetches business details; the spinner is stopped
        // by businessInfo's callbacks.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateUI();
            }
        });

        updateUI();

        // Runs on every onCreateView, including a reused view, so the action bar and title are set
        // again when the screen returns.
        comm.adjustActionBar(fragname);
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle(fragname);

        return view;
    }

    /**
     * Posts one visibility flag for the cached business; type is "PHONE" or "EMAIL" and flag is
     * "0" (show) or "1" (hide).
     */
    private void hideUnhidePhoneEmail(final String type, final String flag) {
        final Dialog dialog = Constants.getProgressDialog(ctx);
        // The progress dialog is shown only while the host activity is still running; each
        // callback dismisses it only if it is showing.
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }
        // The JSON body is built by concatenation: the business id goes in unquoted, as a number,
        // while type and flag are quoted strings. Business details must already be cached, or the
        // id read fails.
        String dataString = "{\n" +
                "\"businessDetailsId\":" + Constants.getPrefs().getBusinessDetail().getBusinessDetailsId() + ",\n" +
                "\"type\":\"" + type + "\",\n" +
                "\"flag\":\"" + flag + "\"\n" +
                "}";

        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.POST)
                .setDataString(dataString)
                .setUrl(APIs.getHideUnhidePhoneEmailUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        CommonResponseModel commonResponse = new Gson().fromJson(response, CommonResponseModel.class);
                        // Status 1 means the server accepted the change; only then is the cached
                        // flag updated, so the switches restore to it next time. The server
                        // message is toasted in both cases.
                        if (commonResponse.getStatus() == 1) {
                            Constants.showToastShort(ctx, commonResponse.getMsg());
                            BusinessDetailsResponseModel.Payload.BusinessDetails businessDetails = Constants.getPrefs().getBusinessDetail();
                            if (type.equals("PHONE")) {
                                businessDetails.setHidePhone(flag);
                            }
                            if (type.equals("EMAIL")) {
                                businessDetails.setHideEmail(flag);
                            }
                            Constants.getPrefs().setBusinessDetail(businessDetails);
                        } else {
                            Constants.showToastShort(ctx, commonResponse.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Constants.showToastShort(ctx, errMsg);
                    }
                })
                .build()
                .execute();
    }

    /**
     * Copies the cached user model into the header and personal contact views and keeps userType.
     * The average rating must be a numeric string for Float.parseFloat; for example "3.5" sets
     * three and a half stars.
     */
    private void profileInfo() {
        if (Constants.getPrefs() != null) {
            userType = Constants.getPrefs().getUserModel().getUserType();
            Float avg_ratings=Float.parseFloat(Constants.getPrefs().getUserModel().getAvgRating());
            rb.setRating(avg_ratings);
            userNameTv.setText(Constants.getPrefs().getUserModel().getName());
            userTypeTv.setText(Constants.getPrefs().getUserModel().getUserType());
            membershipTv.setText(Constants.getPrefs().getUserModel().getMembershipLevel());
            membershipNoTv.setText(Constants.getPrefs().getUserModel().getMembershipNo());
            helperTv.setText(Constants.getPrefs().getUserModel().getAdminHelper());
            personalEmailTv.setText(Constants.getPrefs().getUserModel().getEmail());
            personalMobTv.setText(Constants.getPrefs().getUserModel().getPhone());
            refCodeTv.setText(Constants.getPrefs().getUserModel().getReferralCode());
            refByTv.setText(Constants.getPrefs().getUserModel().getReferredBy());
        } else {
            Constants.showToastShort(ctx, "No User Profile Data parsed from JSON API");
        }
    }

    /**
     * Fills the identity card, with the Aadhaar number masked as described below, from the cached
     * user model.
     */
    private void aadhaarInfo() {
        if (Constants.getPrefs() != null) {
            String aadharNumber = Constants.getPrefs().getUserModel().getAadhaarCardNo();
            // Only the part from index 8 onward is shown, with the first eight characters replaced
            // by X. For a 12-digit number this shows "XXXXXXXX" plus the last 4 digits; a missing
            // number or one of 8 characters or fewer shows only the mask.
            String aadharNo = "XXXXXXXX" + (aadharNumber != null && aadharNumber.length() > 8 ? aadharNumber.substring(8) : "");
            aadharTv.setText(aadharNo);
            nameTv.setText(Constants.getPrefs().getUserModel().getName());
            dobTv.setText(Constants.getPrefs().getUserModel().getDob());
            adrsTv.setText(Constants.getPrefs().getUserModel().getAddress());
            genderTv.setText(Constants.getPrefs().getUserModel().getGender());
        } else {
            Constants.showToastShort(ctx, "No User Profile Data parsed from JSON API");
        }
    }
    /**
     * Fetches the business details, caches them in prefs for the visibility switches and fills the
     * business card. It also ends any pull-to-refresh spinner on success and on failure.
     */
    private void businessInfo() {
        final Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }
        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getBusinessDetailsUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        refreshLayout.setRefreshing(false);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        String businessName, address, phone, email;
                        BusinessDetailsResponseModel businessDetailsResponseModel = new Gson().fromJson(response, BusinessDetailsResponseModel.class);
                        // Status 1 carries a payload. The cached copy is replaced before the views
                        // are filled, so the switches and hideUnhidePhoneEmail later read the
                        // server's values.
                        if (businessDetailsResponseModel.getStatus() == 1) {
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }

                            Constants.getPrefs().setBusinessDetail(businessDetailsResponseModel.getPayload().getBusinessDetails());
                            businessDetailsResponseModel.getPayload().getBusinessDetails().getBusinessDetailsId();
                            businessName = businessDetailsResponseModel.getPayload().getBusinessDetails().getBusinessName();
                            address = businessDetailsResponseModel.getPayload().getBusinessDetails().getAddress();
                            phone = businessDetailsResponseModel.getPayload().getBusinessDetails().getPhone();
                            email = businessDetailsResponseModel.getPayload().getBusinessDetails().getEmail();
                            // Empty fields are shown as "NA"; for example an empty phone shows
                            // "NA" and keeps BUSINESS_DETAILS at "EMPTY".
                            businessNameTv.setText(businessName.equals("") ? "NA" : businessName);
                            phoneNoTv.setText(phone.equals("") ? "NA" : phone);
                            emailTv.setText(email.equals("") ? "NA" : email);
                            addressTv.setText(address.equals("") ? "NA" : address);
                            Picasso.get()
                                    .load(!businessDetailsResponseModel.getPayload().getBusinessDetails().getImage().isEmpty() ? businessDetailsResponseModel.getPayload().getBusinessDetails().getImage() : "NA")
                                    .noPlaceholder()
                                    .into(companyLogoIv);
                            // Only the phone decides the flag: any non-empty phone gives "FULL",
                            // even if the name, address or email is empty.
                            BUSINESS_DETAILS = phone.equals("") ? "EMPTY" : "FULL";
                        } else {
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                            Constants.showToastShort(ctx, businessDetailsResponseModel.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (refreshLayout.isRefreshing())
                        {
                            refreshLayout.setRefreshing(false);
                        }
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build()
                .execute();
    }

    /**
     * Qualification and passing year are shown as stored; only empty key skills are replaced by
     * "NA". This runs only through updateUI, which onCreateView always calls.
     */
    private void qualificationInfo() {
        qualificationNameTv.setText(Constants.getPrefs().getUserModel().getQualification().equals("NA") ? "NA" :Constants.getPrefs().getUserModel().getQualification() );
        passYearTv.setText(Constants.getPrefs().getUserModel().getPassingYear().equals("NA") ? "NA" :Constants.getPrefs().getUserModel().getPassingYear());
        KeySkillsTv.setText(Constants.getPrefs().getUserModel().getKeySkills().equals("") ? "NA" :Constants.getPrefs().getUserModel().getKeySkills());
    }

    /**
     * Rereads every cached section into the views and starts a new business details request; it is
     * called on first display, on pull to refresh, after a profile fetch and after an upload.
     */
    private void updateUI() {
        profileInfo();
        aadhaarInfo();
        businessInfo();
        qualificationInfo();

    }

    /**
     * The fragment is the single click listener for these views; onClick tells them apart by
     * identity or view id.
     */
    private void initCliks() {
        downloadIv.setOnClickListener(this);
        uploadIv.setOnClickListener(this);
        docUploadCv.setOnClickListener(this);
        onlyUploadIv.setOnClickListener(this);
        fileNameTv.setOnClickListener(this);
        businessEditTv.setOnClickListener(this);
        qualificationEditTv.setOnClickListener(this);
        chngPassBtn.setOnClickListener(this);
        mobEditTv.setOnClickListener(this);
        copyTv.setOnClickListener(this);
        uploadDownloadCv.setOnClickListener(this);
    }

    private void initViews() {
        userTypeTv = view.findViewById(R.id.userTypeTv);
        userNameTv = view.findViewById(R.id.userNameTv);
        aadharTv = view.findViewById(R.id.aadharTv);
        membershipTv = view.findViewById(R.id.membershipTv);
        membershipNoTv = view.findViewById(R.id.membershipNoTv);
        helperTv = view.findViewById(R.id.helperTv);
        refCodeTv = view.findViewById(R.id.refCodeTv);
        refByTv = view.findViewById(R.id.refByTv);
        personalEmailTv = view.findViewById(R.id.personalEmailTv);
        personalMobTv = view.findViewById(R.id.personalMobTv);
        mobEditTv = view.findViewById(R.id.mobEditTv);
        phSwitch = view.findViewById(R.id.phSwitch);
        emailSwitch = view.findViewById(R.id.emailSwitch);
        downloadIv = view.findViewById(R.id.downloadIv);
        uploadIv = view.findViewById(R.id.addPhotoIv);
        onlyUploadIv = view.findViewById(R.id.onlyUploadIv);
        fileNameTv = view.findViewById(R.id.fileNameTv);
        fileTypeIv = view.findViewById(R.id.fileTypeIv);
        docUploadCv = view.findViewById(R.id.docUploadCv);
        uploadDownloadCv = view.findViewById(R.id.docUpDnCv);
        nameTv = view.findViewById(R.id.nameTv);
        genderTv = view.findViewById(R.id.genderTv);
        dobTv = view.findViewById(R.id.dobTv);
        adrsTv = view.findViewById(R.id.adrsTv);
        businessLL = view.findViewById(R.id.businessLL);
        businessNameTv = view.findViewById(R.id.businessNameTv);
        businessEditTv = view.findViewById(R.id.businessEditTv);
        addressTv = view.findViewById(R.id.addressTv);
        phoneNoTv = view.findViewById(R.id.phoneNoTv);
        emailTv = view.findViewById(R.id.emailTv);
        companyLogoIv=view.findViewById(R.id.companyLogoIv);
        qualificationLL=view.findViewById(R.id.qualificationLL);
        qualificationEditTv=view.findViewById(R.id.qualificationEditTv);
        qualificationNameTv=view.findViewById(R.id.qualificationNameTv);
        passYearTv=view.findViewById(R.id.passYearTv);
        KeySkillsTv=view.findViewById(R.id.KeySkillsTv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        chngPassBtn=view.findViewById(R.id.chngPassBtn);
        businessContactLL=view.findViewById(R.id.businessContactLL);
        copyTv=view.findViewById(R.id.copyTv);
        rb=view.findViewById(R.id.rb);
    }

    @Override
    public void onClick(View view) {
        // The checks are separate ifs rather than an else chain; each clicked view matches one
        // branch at most, so only one action runs.
        if (view.equals(docUploadCv) || view.equals(onlyUploadIv))
        {
            openFileExplorer();
        }
        if (view.equals(uploadDownloadCv))
        {
            openFileExplorer();
        }
        // uploadIv was bound to R.id.addPhotoIv, so this id check handles clicks on it.
        if (view.getId() == R.id.addPhotoIv) {
            openFileExplorer();
        }
        if (view.getId() == R.id.downloadIv) {
            fileDownload();
        }
        // The edit screen receives "EMPTY" or "FULL" under the key "BUSINESS_DETAILS", as set by
        // the last successful businessInfo response.
        if (view.getId() == R.id.businessEditTv) {
            Bundle bundle = new Bundle();
            bundle.putString("BUSINESS_DETAILS", BUSINESS_DETAILS);
            Fragment fragment = new UpdateBusinessDetailsFrag();
            fragment.setArguments(bundle);
            comm.openFragment(fragment, "Business Details");
        }
        if (view.getId() == R.id.qualificationEditTv) {
            UpdateQualificationDetailsFrag updateQualificationDetailsFrag=new UpdateQualificationDetailsFrag();
            comm.openFragment(updateQualificationDetailsFrag,"Qualification Details");
        }
        if (view.getId() == R.id.chngPassBtn) {
            ChangePasswordFrag changePasswordFrag=new ChangePasswordFrag();
            comm.openFragment(changePasswordFrag,"Manage Password");
        }
        if (view.equals(fileNameTv)) {
            // A null, "NA" or empty resume URL is treated as no resume; any other value is handed
            // to the system as an ACTION_VIEW URI.
            if (userModel.getResumeUrl() == null || userModel.getResumeUrl().equals("NA") || userModel.getResumeUrl().isEmpty()){
                comm.showToastShort("Invalid url");
            }else {
                Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(userModel.getResumeUrl()));
                startActivity(open);
            }
        }
        if (view.equals(mobEditTv))
        {
            Bundle bundle = new Bundle();
            Fragment fragment = new UpdateMobileNoFrag();
            fragment.setArguments(bundle);
            comm.openFragment(fragment, "CHANGE MOBILE NO");
        }
        // Copies the referral code as currently displayed, which profileInfo filled from the
        // cached user model.
        if (view.equals(copyTv))
        {
            ClipboardManager clipboard = ContextCompat.getSystemService(getContext(),ClipboardManager.class);
            ClipData clipData = ClipData.newPlainText("Refferal Code Copied",refCodeTv.getText().toString());
            clipboard.setPrimaryClip(clipData);
            Constants.showToastShort(ctx,"Refferal Code Copied");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case RC_WRITE_PERMISSION:
                // Once storage permission is granted, the picker is opened again so the user does
                // not have to tap a second time. An interrupted request delivers no results, which
                // counts as not granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openFileExplorer();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a successful pick from the document picker with a returned URI is handled; a
        // cancelled picker returns no OK result and is ignored.
        if (requestCode == PICKFILE_RESULT_CODE && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                FileInfoHelper fileInfo = new FileInfoHelper(ctx, uri);
                fileName = fileInfo.getFileName();
                // Sizes are whole units of 1000 bytes by integer division; for example a 2500-byte
                // file gives "2".
                filesize = String.valueOf(fileInfo.getFileSize() / 1000);
                fileType = fileInfo.getMimeType();
                fileExe = fileInfo.getFileExtension();
                // file() reads the resume URL from prefs, not the picked name. The card therefore
                // still shows the old state until the upload succeeds and file() runs again.
                file();
                Log.e(TAG, "name => " + fileInfo.getFileName());
                Log.e(TAG, "type => " + fileInfo.getMimeType());
                long size = (fileInfo.getFileSize() / 1000); // Divided by 1000 (Kb)
                Log.e(TAG, "size => " + size + " Kb");
                Log.e(TAG, "ext => " + fileInfo.getFileExtension());
                // The file's details are all read before the helper is closed; the bytes are then
                // read separately through the content resolver.
                fileInfo.close();
                try {
                    FileInputStream fin = (FileInputStream) ctx.getContentResolver().openInputStream(uri);
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    // NO_WRAP leaves out line breaks, so the encoded text can sit inside the JSON
                    // string built by uploadCv without escaping.
                    Base64OutputStream bos = new Base64OutputStream(os, Base64.NO_WRAP);
                    // The loop copies the whole stream in 8 KB reads, whatever size the provider
                    // reports (a file under 1000 bytes reports 0 KB).
                    byte[] b = new byte[8192];
                    int bCount;
                    while ((bCount = fin.read(b)) > 0) {
                        bos.write(b, 0, bCount);
                    }
                    bos.flush();
                    // closing the encoder writes out the final bytes and padding
                    bos.close();
                    // The whole file is held in memory as base64, about four characters for every
                    // three bytes, and is posted in one request.
                    String encodedString = os.toString();
                    os.flush();
                    fin.close();
                    os.close();
                    Log.e(TAG, "onActivityResult: encodedString => " + encodedString);
                    uploadCv(encodedString,fileExe);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "onActivityResult: ", e);
                }
            }
        }
    }

    /**
     * Posts the picked file as a data URI and, on success, stores the returned resume URL. The
     * extension loses its dot, so ".pdf" gives "data:application/pdf;base64,..." and ".docx" gives
     * "data:application/docx;base64,...".
     */
    private void uploadCv(String encodedString,String fileExe) {
        final Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }

        String dataString = "{\n" +
                "\"resume\":\"data:application/" + fileExe.replace(".","") + ";base64,"  + encodedString + "\"\n" +
                "}";

        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.POST)
                .setDataString(dataString)
                .setUrl(APIs.getUploadResumeUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        VolleyHelper.SimpleResponseModel resp = new Gson().fromJson(response, VolleyHelper.SimpleResponseModel.class);

                        // Status 1 carries the stored resume URL. The model is reread from prefs
                        // before the URL is set, so other cached fields are kept, and file() then
                        // switches to the card with the file. The server message is toasted for
                        // any status.
                        if (resp.getStatus() == 1) {
                            userModel = Constants.getPrefs().getUserModel();
                            userModel.setResumeUrl(resp.getPayload().getResume());
                            Constants.getPrefs().setUserModel(userModel);
                            updateUI();
                            file();
                        }

                        Constants.showToastShort(ctx, resp.getMsg());
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        comm.showToastShort(errMsg);
                    }
                })
                .build()
                .execute();
    }

    /**
     * Fetches the latest user model without a progress dialog, saves it in prefs and redraws
     * through updateUI. A failure is ignored, so the cached model stays on screen.
     */
    private void getProfileData() {
        new VolleyHelper.Builder(ctx)
                .setUrl(APIs.getProfileDataURL())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        RegisterResponseModel registerResponseModel = new Gson().fromJson(response, RegisterResponseModel.class);
                        if (registerResponseModel.getStatus() == 1) {
                            UserModel userModel = registerResponseModel.getPayload().getUserModel();
                            Constants.getPrefs().setUserModel(userModel);
                            updateUI();
                        }
                    }
                    @Override
                    public void onFailure(String errMsg) {
                    }
                })
                .build()
                .execute();
    }

    /**
     * A resume URL of "NA" means none is stored: the upload card is shown and the file card
     * hidden. Any other value shows the file card with the URL as its text.
     */
    private void file() {
        fileName = Constants.getPrefs().getUserModel().getResumeUrl();
                if ((fileName.equals("NA"))) {
                    docUploadCv.setVisibility(View.VISIBLE);
                    uploadDownloadCv.setVisibility(View.GONE);
                } else {
                    docUploadCv.setVisibility(View.GONE);
                    uploadDownloadCv.setVisibility(View.VISIBLE);
                    // fileExe is "" until a file is picked in this fragment instance, so the pdf
                    // icon appears only after picking a ".pdf"; every other case uses the doc
                    // icon.
                    fileTypeIv.setImageResource(fileExe.equals(".pdf") ? R.drawable.pdf : R.drawable.doc);
                    fileNameTv.setText(fileName);
                }
    }

    /**
     * Without storage permission, the method only requests it and returns;
     * onRequestPermissionsResult calls it again once permission is granted.
     */
    private void openFileExplorer() {
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_WRITE_PERMISSION);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/pdf"});
            startActivityForResult(intent, PICKFILE_RESULT_CODE);
        }
    }

    private void fileDownload() {
        String resumeUrl = Constants.getPrefs().getUserModel().getResumeUrl();
        if (!resumeUrl.contains(".pdf") && !resumeUrl.contains(".doc") && !resumeUrl.contains(".docx")) {
            comm.showToastShort("Invalid Url");
        } else {
            // String.valueOf turns a missing last segment into "null", which has no dot and is
            // rejected by the check below.
            String fileName = String.valueOf(Uri.parse(resumeUrl).getLastPathSegment());
            // The last path segment is split at its last dot. For example, "my.cv.pdf" gives name
            // "my.cv" and extension "pdf". A segment without a dot is no file name.
            int dot = fileName.lastIndexOf('.');
            if (dot < 0) {
                comm.showToastShort("Invalid Url");
                return;
            }
            String name = fileName.substring(0, dot);
            String ext = fileName.substring(dot + 1);

            // The helper gets the resume URL, the split name and extension, and "/Resume/" as its
            // path argument. Start and completion each show a toast, and progress updates are
            // ignored.
            DownloadHelper downloadHelper = new DownloadHelper(
                    ctx,
                    Constants.getPrefs().getUserModel().getResumeUrl(),
                    name,
                    ext,
                    "/Resume/",
                    new DownloadHelper.OnDownloadProgressHelper() {
                        @Override
                        public void onDownloadStarted() {
                            comm.showToastShort("Download started");
                        }

                        @Override
                        public void onDownloadComplete(DownloadManager downloadManager, DownloadHelper.DownloadedFile downloadedFile) {
                            comm.showToastShort("Download completed");
                        }

                        @Override
                        public void onDownloadProgress(int downloadProgress) {
                        }
                    }
            );
            downloadHelper.startDownload();
        }
    }
}
