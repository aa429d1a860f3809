/*
 * Runs the signed-in user's main screen: a navigation drawer whose entries swap fragments in one
 * container, a title bar with a menu or back icon, and a profile picture picker and uploader. On
 * create it builds the photo helper, binds views and clicks, fills the drawer header from stored
 * user data, opens HomeFrag, shapes the drawer for the user type, and starts two background
 * requests, one for business details and one for the messaging device token. The Communicator
 * methods let a caller set the title, switch between the menu and back icons, and open further
 * fragments, each added to the back stack under its tag. Picker results come in through
 * onActivityResult and onRequestPermissionsResult and are handed to the helper, which calls back
 * onSuccess or a permission callback here, and onSuccess posts the picture. Logout and a second
 * back press on the last entry end the task with finishAffinity.
 */
package com.pelsalia.mobileapp.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.fragments.About;
import com.pelsalia.mobileapp.fragments.ContactUs;
import com.pelsalia.mobileapp.fragments.FAQ;
import com.pelsalia.mobileapp.fragments.Feedback;
import com.pelsalia.mobileapp.fragments.HomeFrag;
import com.pelsalia.mobileapp.fragments.MembershipFrag;
import com.pelsalia.mobileapp.fragments.MyProductsFrag;
import com.pelsalia.mobileapp.fragments.MyServicesFrag;
import com.pelsalia.mobileapp.fragments.MyTeamMemeberFrag;
import com.pelsalia.mobileapp.fragments.NotificationFrag;
import com.pelsalia.mobileapp.fragments.PrivacyPolicy;
import com.pelsalia.mobileapp.fragments.RequestStatusFrag;
import com.pelsalia.mobileapp.fragments.SearchTeamFrag;
import com.pelsalia.mobileapp.fragments.TeamJoinRequestFrag;
import com.pelsalia.mobileapp.fragments.TeamMemberJoinedFrag;
import com.pelsalia.mobileapp.fragments.Terms;
import com.pelsalia.mobileapp.fragments.myProfileFrag;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.interfaces.DialogEventHelper;
import com.pelsalia.mobileapp.models.BusinessDetailsResponseModel;
import com.pelsalia.mobileapp.models.CommonResponseModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.PhotoPickOrTakeHelper;
import com.pelsalia.mobileapp.utils.VolleyHelper;
import com.squareup.picasso.Picasso;

/**
 * Implements Communicator for the navigation and title calls, View.OnClickListener so that every
 * drawer entry and toolbar icon goes through one onClick switch, and the photo helper's result
 * interface so that picked or captured images come back to this activity.
 */
public class Home extends AppCompatActivity implements Communicator, View.OnClickListener, PhotoPickOrTakeHelper.OnResultHelper {

    private static final String TAG = "Home";


    //widgets
    private DrawerLayout drawerLayout;
    /**
     * The drawer panel inside drawerLayout. onClick closes it and the menu icon opens it, so both
     * calls need this exact view.
     */
    private LinearLayout drawer;
    private ImageView menuIv, backIv, profileIv, uploadIv, userIvD, notiIv;
    private TextView titleTvD, nameTvD, adminHelperTvD, homeTvD, myProfileTvD, myProductsTvD, myServicesTvD,
            membershipTvD, aboutTvD, contactUsTvD, feedbackTvD, helpTvD, termsTvD, privacyTvD, logoutTvD, myteamTvD, joinTeamTvD;
    private TextView  joinReqTvD, searchTeamTvD, reqStatTvD;
    /**
     * Shown only by adjustActionBar, for the two profile page names, and hidden for every other
     * name.
     */
    private FrameLayout profileLayout;
    /**
     * Separator views between drawer groups. adjustDrawer shows or hides them together with their
     * entries, so the spacing follows the user type.
     */
    private View myProfileView, myServicesProductsView,joinTeamView,myteamView, joinReqView, searchTeamView, reqStatView;
    //vars
    private String userType = "";
    /**
     * Armed by the first back press on the last back-stack entry and cleared 2000 ms later by a
     * posted Runnable. A second press while it is true ends the task.
     */
    private boolean shouldExit = false;
    /**
     * Built in onCreate with this activity as its result listener. The permission and
     * activity-result callbacks below forward to it.
     */
    private PhotoPickOrTakeHelper photoPickOrTakeHelper;
    /**
     * Set in onSuccess from the picked image and read by uploadProfilePic, which builds the
     * request body from it, so it must be set before the upload starts.
     */
    private String encodedImageString = "";


    /**
     * The order matters: the helper and the views must exist before any click can arrive, and
     * userType must be set before adjustDrawer reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Passes 640 and 480 as the landscape and portrait widths and turns the cropper on.
        // build(this) registers this activity for the helper's callbacks.
        photoPickOrTakeHelper = new PhotoPickOrTakeHelper.Builder(this)
                .setLandscapeWidth(640)
                .setPortraitWidth(480)
                .setEnableCropper(true)
                .build(this);

        // initViews must run first, because initClicks and the setText calls below use the fields
        // it fills, and they would be null otherwise.
        initViews();
        initClicks();

        nameTvD.setText(Constants.getPrefs().getUserModel().getName());
        adminHelperTvD.setText(Constants.getPrefs().getUserModel().getAdminHelper());

        // An empty stored picture URL is swapped for a non-empty literal before loading, and the
        // error drawable shows whenever the load fails.
        Picasso.get().load(Constants.getPrefs().getUserModel().getProfilePic().isEmpty() ? "NA" : Constants.getPrefs().getUserModel().getProfilePic())
                .error(R.drawable.ic_person_24)
                .noPlaceholder()
                .into(profileIv);

        // The drawer header image gets the same picture through the same ternary with its
        // condition reversed.
        Picasso.get()
                .load(!Constants.getPrefs().getUserModel().getProfilePic().isEmpty() ? Constants.getPrefs().getUserModel().getProfilePic() : "NA")
                .error(R.drawable.ic_person_24)
                .noPlaceholder()
                .into(userIvD);

        //get user details
        if (Constants.getPrefs() != null) {
            // The stored user type decides both the argument HomeFrag gets and which drawer
            // entries adjustDrawer shows.
            userType = Constants.getPrefs().getUserModel().getUserType();
            Bundle args = new Bundle();
            args.putString("userType", userType);
            Fragment frag = new HomeFrag();
            frag.setArguments(args);
            // The "PELSALIA" tag is the back-stack name the home entry in onClick later looks for
            // and pops back to.
            openFragment(frag, "PELSALIA");
        } else {
            // With no prefs, no fragment is opened, so the back stack stays empty and
            // onBackPressed goes straight to the default handling.
            userType = "";
        }
        adjustDrawer();
        // Both requests run in the background and nothing on this screen waits for their results.
        getBusinessDetails();
        updateDeviceToken();
    }


    /**
     * Fetches the messaging token asynchronously. Only on success is the token sent to the server,
     * with the device type, and the server's reply is not read.
     */
    private void updateDeviceToken(){
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if(task.isSuccessful()){
                String token = task.getResult();
                Log.e(TAG, "updateDeviceToken: "+token );
                // The token is placed into the JSON body by string concatenation, next to the
                // fixed device type field.
                String dataStr = "{\"deviceType\":\"ANDROID\", \"deviceToken\" : \""+token+"\"}";
                VolleyHelper vHelper = new VolleyHelper.Builder(Home.this)
                        .setMethod(Request.Method.POST)
                        .setDataString(dataStr)
                        .setUrl(APIs.getUpdateDeviceTokenUrl())
                        .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                            // Both response callbacks are empty, so a failed token update shows
                            // nothing to the user and is not retried.
                            @Override
                            public void onSuccess(String response) {

                            }

                            @Override
                            public void onFailure(String error) {

                            }
                        })
                        .build();
                vHelper.execute();
            }
        });
    }

    /**
     * Sends every drawer entry and toolbar icon to onClick. The title, name and profile image
     * views are not registered and do nothing when tapped.
     */
    private void initClicks() {
        menuIv.setOnClickListener(this);
        backIv.setOnClickListener(this);
        homeTvD.setOnClickListener(this);
        myProfileTvD.setOnClickListener(this);
        myProductsTvD.setOnClickListener(this);
        myServicesTvD.setOnClickListener(this);
        membershipTvD.setOnClickListener(this);
        aboutTvD.setOnClickListener(this);
        contactUsTvD.setOnClickListener(this);
        feedbackTvD.setOnClickListener(this);
        termsTvD.setOnClickListener(this);
        privacyTvD.setOnClickListener(this);
        helpTvD.setOnClickListener(this);
        logoutTvD.setOnClickListener(this);
        uploadIv.setOnClickListener(this);
        notiIv.setOnClickListener(this);
        myteamTvD.setOnClickListener(this);
        joinReqTvD.setOnClickListener(this);
        joinTeamTvD.setOnClickListener(this);
        searchTeamTvD.setOnClickListener(this);
        reqStatTvD.setOnClickListener(this);
    }

    /**
     * Several fields are bound to ids whose names differ from the field names, and onClick
     * switches on those ids, not on the field names.
     */
    private void initViews() {
        drawerLayout = findViewById(R.id.drawerLayout);
        drawer = findViewById(R.id.drawer);
        menuIv = findViewById(R.id.menuIv);
        backIv = findViewById(R.id.backIv);
        nameTvD = findViewById(R.id.nameTvD);
        adminHelperTvD = findViewById(R.id.adminHelperTvD);
        profileIv = findViewById(R.id.profileIv);
        userIvD = findViewById(R.id.userIvD);
        titleTvD = findViewById(R.id.titleTvD);
        nameTvD = findViewById(R.id.nameTvD);
        homeTvD = findViewById(R.id.homeTvD);
        myProfileTvD = findViewById(R.id.myProfileTvD);
        myProductsTvD = findViewById(R.id.myProductsTvD);
        myServicesTvD = findViewById(R.id.myServicesTvD);
        // The field is membershipTvD but the id is myMembershipTvD, and the onClick case uses that
        // id.
        membershipTvD = findViewById(R.id.myMembershipTvD);
        aboutTvD = findViewById(R.id.aboutTvD);
        contactUsTvD = findViewById(R.id.contactUsTvD);
        feedbackTvD = findViewById(R.id.feedbackTvD);
        termsTvD = findViewById(R.id.termsTvD);
        privacyTvD = findViewById(R.id.privacyTvD);
        helpTvD = findViewById(R.id.helpTvD);
        // The logout entry's id starts with a capital L, and onClick's case matches it.
        logoutTvD = findViewById(R.id.LogoutTvD);
        profileLayout = findViewById(R.id.profileLayout);
        profileIv = findViewById(R.id.profileIv);
        // The upload and notification icons use the ids addPhotoIv and notificationIv, and those
        // are the ids onClick checks.
        uploadIv = findViewById(R.id.addPhotoIv);
        notiIv = findViewById(R.id.notificationIv);
        myProfileView = findViewById(R.id.myProfileView);
        myServicesProductsView = findViewById(R.id.myServicesProductsView);

        reqStatView = findViewById(R.id.reqStatView);
        searchTeamView = findViewById(R.id.searchTeamView);
        joinTeamView = findViewById(R.id.joinTeamView);
        joinReqView = findViewById(R.id.joinReqView);
        myteamView = findViewById(R.id.myteamView);

        myteamTvD = findViewById(R.id.myteamTvD);

        joinReqTvD = findViewById(R.id.joinReqTvD);
        joinTeamTvD = findViewById(R.id.joinTeamTvD);
        searchTeamTvD = findViewById(R.id.searchTeamTvD);
        reqStatTvD = findViewById(R.id.reqStatTvD);



    }

    @Override
    public void goBack() {
        // Goes through this activity's onBackPressed, so the press-again-to-exit rule also holds
        // for calls made this way.
        onBackPressed();
    }

    @Override
    public void setActionbarType(int type) {
        // Only the two Constants values are handled. Any other type leaves the icons and the
        // drawer lock mode as they were.
        switch (type) {
            case Constants.AB_MENU_NO_BACK:
                menuIv.setVisibility(View.VISIBLE);
                backIv.setVisibility(View.GONE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                break;
            case Constants.AB_NO_MENU_BACK:
                menuIv.setVisibility(View.GONE);
                backIv.setVisibility(View.VISIBLE);
                // With the back icon showing, the drawer is locked closed so a swipe cannot open
                // it. The menu case unlocks it again.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                break;
        }
    }

    @Override
    public void setPageTitle(String title) {
        titleTvD.setText(title);
    }


    @Override
    public void openFragment(Fragment frag, String tag) {
        // Every fragment is added to the back stack under its tag, so the tag doubles as the
        // back-stack name that popBackStack("PELSALIA", 0) searches for.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragContainer, frag, tag).addToBackStack(tag).commit();
    }


    @Override
    public void adjustActionBar(String fragName) {
        // The match is exact and case-sensitive. "My Profile" is also the tag onClick uses when it
        // opens myProfileFrag.
        if (fragName.equals("My Profile") || fragName.equals("Job Seeker Profile")) {
            profileLayout.setVisibility(View.VISIBLE);
        } else {
            profileLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each if tests one type, so at most one block runs for a given userType, MANUFACTURER and
     * FARMER sharing one. An empty or unknown type changes nothing and leaves the visibility set
     * in the layout.
     */
    public void adjustDrawer() {

        // JOB_SEEKER hides the profile, product and service entries and every team entry with its
        // separators, leaving only the general entries such as home, about and logout.
        if (userType.equals("JOB_SEEKER")) {
            myProductsTvD.setVisibility(View.GONE);
            myServicesTvD.setVisibility(View.GONE);
            myProfileTvD.setVisibility(View.GONE);
            myProfileView.setVisibility(View.GONE);
            myServicesProductsView.setVisibility(View.GONE);
            reqStatView.setVisibility(View.GONE);
            searchTeamView.setVisibility(View.GONE);
            joinTeamView.setVisibility(View.GONE);
            joinReqView.setVisibility(View.GONE);
            myteamView.setVisibility(View.GONE);

            myteamTvD.setVisibility(View.GONE);
            joinReqTvD.setVisibility(View.GONE);
            joinTeamTvD.setVisibility(View.GONE);
            searchTeamTvD.setVisibility(View.GONE);
            reqStatTvD.setVisibility(View.GONE);
        }
        // SERVICE_PROVIDER shows My Services, the team members entry and the join-request entry,
        // and hides products and the member-only entries: search team, request status and team
        // joined.
        if (userType.equals("SERVICE_PROVIDER")) {
            myProductsTvD.setVisibility(View.GONE);
            myServicesTvD.setVisibility(View.VISIBLE);
            joinTeamView.setVisibility(View.VISIBLE);
            myteamView.setVisibility(View.VISIBLE);
            reqStatView.setVisibility(View.GONE);
            searchTeamView.setVisibility(View.GONE);

            joinReqView.setVisibility(View.GONE);

            myteamTvD.setVisibility(View.VISIBLE);
            joinReqTvD.setVisibility(View.VISIBLE);
            joinTeamTvD.setVisibility(View.GONE);
            searchTeamTvD.setVisibility(View.GONE);
            reqStatTvD.setVisibility(View.GONE);

        }
        // This block and the RESELLER block below set the same visibilities: products shown,
        // services hidden, and the same team entries as a service provider.
        if (userType.equals("MANUFACTURER") || userType.equals("FARMER")) {
            myServicesTvD.setVisibility(View.GONE);
            myProductsTvD.setVisibility(View.VISIBLE);
            joinTeamView.setVisibility(View.VISIBLE);
            myteamView.setVisibility(View.VISIBLE);
            reqStatView.setVisibility(View.GONE);
            searchTeamView.setVisibility(View.GONE);

            joinReqView.setVisibility(View.GONE);

            myteamTvD.setVisibility(View.VISIBLE);
            joinReqTvD.setVisibility(View.VISIBLE);
            joinTeamTvD.setVisibility(View.GONE);
            searchTeamTvD.setVisibility(View.GONE);
            reqStatTvD.setVisibility(View.GONE);

        }
        if (userType.equals("RESELLER")) {
            myServicesTvD.setVisibility(View.GONE);
            myProductsTvD.setVisibility(View.VISIBLE);
            joinTeamView.setVisibility(View.VISIBLE);
            myteamView.setVisibility(View.VISIBLE);
            reqStatView.setVisibility(View.GONE);
            searchTeamView.setVisibility(View.GONE);

            joinReqView.setVisibility(View.GONE);

            myteamTvD.setVisibility(View.VISIBLE);
            joinReqTvD.setVisibility(View.VISIBLE);
            joinTeamTvD.setVisibility(View.GONE);
            searchTeamTvD.setVisibility(View.GONE);
            reqStatTvD.setVisibility(View.GONE);

        }
        // MEMBER is the only type that shows the join-team, search-team and request-status
        // entries, and it hides profile, products, services, team members and join requests.
        if (userType.equals("MEMBER")) {
            myProfileTvD.setVisibility(View.GONE);
            myProfileView.setVisibility(View.GONE);
            myServicesTvD.setVisibility(View.GONE);
            myProductsTvD.setVisibility(View.GONE);
            myServicesProductsView.setVisibility(View.GONE);
            joinTeamView.setVisibility(View.GONE);
            myteamView.setVisibility(View.GONE);
            reqStatView.setVisibility(View.VISIBLE);
            searchTeamView.setVisibility(View.VISIBLE);
            joinReqView.setVisibility(View.VISIBLE);
            myteamTvD.setVisibility(View.GONE);
            joinReqTvD.setVisibility(View.GONE);
            joinTeamTvD.setVisibility(View.VISIBLE);
            searchTeamTvD.setVisibility(View.VISIBLE);
            reqStatTvD.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onClick(View view) {
        // Every click closes the drawer first, so picking an entry closes it before the new
        // fragment shows. The menu case then opens it again.
        drawerLayout.closeDrawer(drawer);
        switch (view.getId()) {
            case R.id.menuIv:
                drawerLayout.openDrawer(drawer);
                break;
            case R.id.backIv:
                onBackPressed();
                break;
            case R.id.homeTvD:
                // If a HomeFrag tagged "PELSALIA" is still in the fragment manager, popping to its
                // entry with flag 0 keeps that entry and removes everything above it, so no second
                // home fragment is stacked.
                if (getSupportFragmentManager().findFragmentByTag("PELSALIA") != null) {
                    getSupportFragmentManager().popBackStack("PELSALIA", 0);
                } else {
                    Bundle args = new Bundle();
                    args.putString("userType", userType);
                    Fragment frag = new HomeFrag();
                    frag.setArguments(args);
                    openFragment(frag, "PELSALIA");
                }
                break;
            // The tag "My Profile" is the same string adjustActionBar checks for to show the
            // profile photo frame.
            case R.id.myProfileTvD:
                Bundle myProfileFragArgs = new Bundle();
                myProfileFragArgs.putString("userType", userType);
                Fragment frag1 = new myProfileFrag();
                frag1.setArguments(myProfileFragArgs);
                openFragment(frag1, "My Profile");
                break;
            case R.id.myProductsTvD:
                Bundle myProductFragArgs = new Bundle();
                myProductFragArgs.putString("userType", userType);
                Fragment frag2 = new MyProductsFrag();
                frag2.setArguments(myProductFragArgs);
                openFragment(frag2, "My Products");
                break;
            case R.id.myServicesTvD:
                // Only home, profile and products get the userType argument. This fragment and the
                // later ones are created with no arguments.
                openFragment(new MyServicesFrag(), "MY SERVICES");
                break;
                case R.id.myteamTvD:
                openFragment(new MyTeamMemeberFrag(), "Team Members");
                break;
            case R.id.joinReqTvD:
                openFragment(new TeamJoinRequestFrag(), "Join Request");
                break;
                case R.id.joinTeamTvD:
                openFragment(new TeamMemberJoinedFrag(), "Team Joined");
                break;
            case R.id.searchTeamTvD:
                openFragment(new SearchTeamFrag(), "Search Team");
                break;
            case R.id.reqStatTvD:
                openFragment(new RequestStatusFrag(), "Request Status");
                break;

            // The case uses myMembershipTvD, the id bound to membershipTvD in initViews.
            case R.id.myMembershipTvD:
                openFragment(new MembershipFrag(), "MEMBERSHIP");
                break;
            case R.id.aboutTvD:
                openFragment(new About(), "ABOUT");
                break;
            case R.id.contactUsTvD:
                openFragment(new ContactUs(), "CONTACT US");
                break;
            case R.id.feedbackTvD:
                openFragment(new Feedback(), "FEEDBACK");
                break;
            case R.id.helpTvD:
                openFragment(new FAQ(), "HELP");
                break;
            case R.id.termsTvD:
                openFragment(new Terms(), "TERMS & CONDITIONS");
                break;
            case R.id.privacyTvD:
                openFragment(new PrivacyPolicy(), "PRIVACY POLICY");
                break;
            case R.id.LogoutTvD:
                // This is the platform's isFinishing, not the isActivityFinishing defined below,
                // so the confirmation dialog is skipped while the activity is finishing.
                if (!isFinishing()) {
                    Dialog logoutDialog = Constants.getConfirmationDialog(this);
                    ((TextView) logoutDialog.findViewById(R.id.msgTv)).setText("Are you sure want to Logout ?");
                    Button posBtn = logoutDialog.findViewById(R.id.posBtn);
                    Button negBtn = logoutDialog.findViewById(R.id.negBtn);

                    // logout opens its own progress dialog before this confirmation dialog is
                    // dismissed. The network call then runs after the dialog is gone.
                    posBtn.setOnClickListener(v -> {
                        logout();
                        logoutDialog.dismiss();
                    });

                    negBtn.setOnClickListener(v -> logoutDialog.dismiss());

                    logoutDialog.show();
                }
                break;
            case R.id.addPhotoIv:
                showPhotoPickerDialog();
                break;
            // The last case has no break, so nothing falls through after it.
            case R.id.notificationIv:
                openFragment(new NotificationFrag(), "Notification");
        }
    }

    @Override
    public void onBackPressed() {
        // A count of 1 means only the first fragment is left, HomeFrag as opened in onCreate. For
        // example, the first press shows the toast and arms shouldExit, and a second press within
        // 2000 ms calls finishAffinity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            if (shouldExit) {
                finishAffinity();
            } else {
                Constants.showToastShort(this, "Press again to exit");
                shouldExit = true;
                // The delayed Runnable disarms the exit after 2000 ms, so a second press after
                // that only shows the toast again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shouldExit = false;
                    }
                }, 2000);
            }
        } else {
            // With more than one entry, the default handling pops the top fragment. With no
            // entries, it ends the activity.
            super.onBackPressed();
        }
    }

    /**
     * Posts a logout request with no body. On status 1 the task is closed, the stored prefs are
     * cleared and Login is opened. Any other status, or a failure, shows the message and keeps the
     * user signed in.
     */
    private void logout() {
        Dialog dialog = Constants.getProgressDialog(this);
        if (!isActivityFinishing()) {
            dialog.show();
        }
        VolleyHelper volleyHelper = new VolleyHelper.Builder(this)
                .setMethod(Request.Method.POST)
                .setUrl(APIs.getLogoutUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        // The progress dialog is dismissed before the response is parsed, so it
                        // closes whatever the status turns out to be.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        CommonResponseModel commonResponseModel = new Gson().fromJson(response, CommonResponseModel.class);
                        if (commonResponseModel.getStatus() == 1) {
                            Constants.showToastShort(Home.this, commonResponseModel.getMsg());
                            // finishAffinity finishes this task's activities, and the Login
                            // activity started two lines below still opens, because the call only
                            // marks them to finish.
                            finishAffinity();
                            Constants.getPrefs().clearPrefs();
                            startActivity(new Intent(getApplicationContext(), Login.class));
                        } else {
                            Constants.showToastShort(Home.this, commonResponseModel.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Constants.showToastShort(Home.this, error);
                    }
                })
                .build();
        volleyHelper.execute();
    }

    /**
     * Builds a one-off chooser dialog each time it is called. Camera and gallery each dismiss it
     * before handing off to the helper, whose result comes back through onActivityResult.
     */
    private void showPhotoPickerDialog() {

        Dialog dialog = new Dialog(this);
        if (dialog.getWindow() != null) {
            // The dialog window is made transparent so that only the layout's own background
            // shows.
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_transparent);
        }
        dialog.setContentView(R.layout.layout_dialog_photo_pick_or_click);

        TextView cameraTv = dialog.findViewById(R.id.cameraTv);
        TextView galleryTv = dialog.findViewById(R.id.galleryTv);

        cameraTv.setOnClickListener(v -> {
            dialog.dismiss();
            photoPickOrTakeHelper.openCamera();
        });

        galleryTv.setOnClickListener(v -> {
            dialog.dismiss();
            photoPickOrTakeHelper.openExplorer();
        });

        if (!isActivityFinishing()) {
            dialog.show();
        }

    }

    @Override
    public void onSuccess(PhotoPickOrTakeHelper.Result result) {
        if (result != null) {
            profileIv.setImageURI(result.getUri());
            userIvD.setImageURI(result.getUri());
            // The encoded string must be stored before uploadProfilePic is called, because that
            // method reads the field and not the result.
            encodedImageString = result.getEncodedString();
            uploadProfilePic();
        }

    }

    @Override
    public void onFailure() {
        Constants.showToastShort(this, getString(R.string.something_went_wrong));
    }

    /**
     * On Grant Permission, the action that was asked for is retried. RC_OPEN_CAMERA reopens the
     * camera and every other request type reopens the explorer, which asks for the permission
     * again.
     */
    @Override
    public void onPermissionDenied(int requestType) {
        if (!isActivityFinishing()) {
            Dialog deniedDialog = Constants.getDialogDoubleAction(this, null, "We need permission to read the device storage in order to upload product image. Please grant permission.", "Cancel", "Grant Permission", new DialogEventHelper() {
                @Override
                public void onPositiveBtnClicked(Dialog d) {
                    if (d.isShowing()) {
                        d.dismiss();
                    }
                    if (requestType == PhotoPickOrTakeHelper.RC_OPEN_CAMERA) {
                        photoPickOrTakeHelper.openCamera();
                    } else {
                        photoPickOrTakeHelper.openExplorer();
                    }
                }

                @Override
                public void onNegativeBtnClicked(Dialog d) {
                    if (d.isShowing()) {
                        d.dismiss();
                    }
                }
            });
            deniedDialog.show();
        }
    }

    @Override
    public void onNeverAskPermissionChecked(int requestType) {
        if (!isActivityFinishing()) {
            Dialog alwaysDeniedDialog = Constants.getDialogDoubleAction(this, null, "Looks like you denied Storage permission multiple times and selected no to ask again. Now, if you want to upload product photo then you need grant us permisssion manually from the app info. Please grant permission.", "Cancel", "App Info", new DialogEventHelper() {
                @Override
                public void onPositiveBtnClicked(Dialog d) {
                    if (d.isShowing()) {
                        d.dismiss();
                    }
                    openAppInfoPage();
                }

                @Override
                public void onNegativeBtnClicked(Dialog d) {
                    if (d.isShowing()) {
                        d.dismiss();
                    }
                }
            });
            alwaysDeniedDialog.show();
        }
    }

    private void openAppInfoPage() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The settings action needs a URI of the form "package:<name>" to open the details page of
        // this app.
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper gets the grant results first and may call onPermissionDenied or
        // onNeverAskPermissionChecked. Then super passes the result on to any fragments.
        photoPickOrTakeHelper.onRequestPermissionsResult(requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super hands fragments only the results they asked for themselves; results started on
        // this activity (DonationFrag's payment) go on to the shown fragment, and the helper then
        // delivers onSuccess or onFailure to this activity.
        getSupportFragmentManager().findFragmentById(R.id.fragContainer).onActivityResult(requestCode, resultCode, data);
        // The helper gets every result, including ones for the fragment, and is expected to act
        // only on its own request codes.
        photoPickOrTakeHelper.onActivityResult(requestCode, resultCode, data, this);
    }

    /**
     * Posts the picture stored in encodedImageString under a progress dialog and shows the server
     * message either way. Neither branch undoes the preview set in onSuccess, so a rejected upload
     * still shows the new picture.
     */
    private void uploadProfilePic() {
        Dialog dialog = Constants.getProgressDialog(this);
        if (!isActivityFinishing()) {
            dialog.show();
        }
        // The encoded image is placed into the JSON body as the profilePic value by string
        // concatenation.
        String dataStr = "{\n" +
                " \"profilePic\":\"" + encodedImageString + "\"\n" +
                "}";
        VolleyHelper volleyHelper = new VolleyHelper.Builder(this)
                .setMethod(Request.Method.POST)
                .setDataString(dataStr)
                .setUrl(APIs.getUploadProfilePicUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        CommonResponseModel commonResponseModel = new Gson().fromJson(response, CommonResponseModel.class);
                        // Both branches show the same toast with the server message. The status
                        // only tells success from rejection and changes nothing else here.
                        if (commonResponseModel.getStatus() == 1) {
                            Constants.showToastShort(Home.this, commonResponseModel.getMsg());
                        } else {
                            Constants.showToastShort(Home.this, commonResponseModel.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Constants.showToastShort(Home.this, error);
                    }
                })
                .build();
        volleyHelper.execute();
    }

    /**
     * Empty implementations of Communicator: calls through these methods do nothing in this
     * activity, except showToastShort(String), which shows the fragments' messages.
     */
    @Override
    public void updateProfileData() {

    }

    @Override
    public void setPageTitle(int title) {

    }

    @Override
    public void showToastShort(String msg) {
        Constants.showToastShort(this, msg);
    }

    @Override
    public void showToastLong(String msg) {

    }

    @Override
    public void showToastShort(int msg) {

    }

    @Override
    public void showToastLong(int msg) {

    }

    @Override
    public void showSingleActionDialog(int iconRes, int title, int msg, DialogEventHelper helper) {

    }

    @Override
    public void showSingleActionDialog(int iconRes, String title, String msg, DialogEventHelper helper) {

    }

    @Override
    public void showDoubleActionDialog(int iconRes, int title, int msg, int negBtnText, DialogEventHelper helper) {

    }

    @Override
    public void showDoubleActionDialog(int iconRes, String title, String msg, String negBtnText, DialogEventHelper helper) {

    }

    /**
     * GET is used here, while the update calls use POST. A non-1 status or a failure leaves the
     * stored business details as they were.
     */
    private void getBusinessDetails(){
        VolleyHelper volleyHelper = new VolleyHelper.Builder(Home.this)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getBusinessDetailsUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        BusinessDetailsResponseModel businessDetailsResponseModel = new Gson().fromJson(response,BusinessDetailsResponseModel.class);
                        if(businessDetailsResponseModel.getStatus() == 1){
                            // Only status 1 writes to prefs, and the business details from the
                            // payload replace what was stored before.
                            Constants.getPrefs().setBusinessDetail(businessDetailsResponseModel.getPayload().getBusinessDetails());
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                })
                .build();
        volleyHelper.execute();
    }

    @Override
    public void goBackToHome() {

    }

    @Override
    public boolean isActivityFinishing() {
        // Returns false every time, so each check in this activity that calls it goes on to show
        // its dialog.
        return false;
    }
}
