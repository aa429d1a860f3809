/*
 * Shows the home screen: a horizontal banner slider that advances itself on a timer, six category
 * cards whose labels and targets depend on the stored user type, and a donate button hidden at
 * creation. onCreateView builds the view once, reads the user type from preferences, labels the
 * cards and sets up the slider; later calls only reapply the action bar state through the
 * Communicator host. onResume and onPause start and stop the banner Runnable on one shared
 * Handler. onClick uses the same user type string to map each card to a fragment that the host
 * opens.
 */
package com.pelsalia.mobileapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.adapters.imageSliderAdapter;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.utils.Constants;

public class HomeFrag extends Fragment implements View.OnClickListener {

    /**
     * Passed to adjustActionBar each time the view is created.
     */
    private final String fragname = "Home";
    private Context ctx;
    private Communicator comm;
    private View view;
    private RecyclerView rv;
    private Button donateBtn;
    private imageSliderAdapter adapter;
    private LinearLayoutManager llm;
    private CardView Cv1, Cv2, Cv3, Cv4, Cv5, Cv6;
    private TextView itemTv1, itemTv2, itemTv3, itemTv4, itemTv5, itemTv6;
    /**
     * Stays empty until onCreateView reads it from preferences. With an empty or unrecognised
     * value, no user-type branch in onClick matches, so card taps do nothing.
     */
    private String userType = "";

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so the
     * banner Runnable runs on that thread.
     */
    private final Handler bannerHandler = new Handler();

    /**
     * Drawable ids handed to the slider adapter; the array length (3) is also where the Runnable
     * wraps back to the first banner.
     */
    int[] imageList = new int[]{
            R.drawable.banner1,
            R.drawable.banner2,
            R.drawable.banner3
    };

    // Advances the banner slider, jumping back to the first image after the last one
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Next index after the last fully visible banner. With banner 2 showing, pos becomes
            // 3, equals the length, and wraps to 0. If no item is fully visible, the finder
            // returns -1, so pos becomes 0 and the slider also restarts.
            int pos = llm.findLastCompletelyVisibleItemPosition() + 1;
            if (pos == imageList.length) {
                pos = 0;
            }
            // Wrapping to 0 uses an instant scroll, so the slider jumps to the start instead of
            // animating back across every banner.
            if (pos == 0){
                rv.scrollToPosition(pos);
            }else {
                rv.smoothScrollToPosition(pos);
            }
            // The Runnable re-posts itself every 10 seconds. The loop only stops when onPause
            // removes it.
            bannerHandler.postDelayed(runnable, 10000);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Removing first keeps at most one pending copy, so repeated resumes never stack timers.
        // The first advance comes 3 seconds after resume; llm and rv are already set because
        // onCreateView runs before onResume.
        bannerHandler.removeCallbacks(runnable);
        bannerHandler.postDelayed(runnable, 3000);
    }

    @Override
    public void onPause() {
        // Cancelling before super.onPause means no scroll is posted while the fragment is paused.
        bannerHandler.removeCallbacks(runnable);
        super.onPause();
    }

    public HomeFrag() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
        // Throws ClassCastException if the host activity does not implement Communicator.
        comm = (Communicator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in a field, so on a later onCreateView for the same instance
        // the views, listeners and slider are not rebuilt.
        if (view == null) {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_home, container, false);
            initViews(view);
            initClicks();
            // Only the button is hidden; its click listener stays wired in initClicks.
            donateBtn.setVisibility(View.GONE);
            // Must be read before setCardViewItems and before any click, since both branch on this
            // string.
            userType = Constants.getPrefs().getUserModel().getUserType();
            setCardViewItems();
            imageSlider();
        }
        // Runs on every creation, including reuse of the kept view, so the action bar is restored
        // on each return to this screen. The title is the tag the fragment was added with.
        Constants.CURRENT_FRAG = Constants.COMMON_FRAG;
        comm.setActionbarType(Constants.AB_MENU_NO_BACK);
        comm.setPageTitle(getTag());
        comm.adjustActionBar(fragname);
        return view;
    }

    /**
     * Builds the slider with a horizontal, non-reversed layout. The manager is kept in llm because
     * the Runnable asks it which banner is visible.
     */
    private void imageSlider() {
        adapter = new imageSliderAdapter(imageList);
        rv.setAdapter(adapter);
        llm = new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false);
        rv.setLayoutManager(llm);
    }

    /**
     * Looks up every view by id. This must run before initClicks and setCardViewItems, which use
     * these fields.
     */
    private void initViews(@NonNull View view) {
        Cv1 = view.findViewById(R.id.Cv1);
        Cv2 = view.findViewById(R.id.Cv2);
        Cv3 = view.findViewById(R.id.Cv3);
        Cv4 = view.findViewById(R.id.Cv4);
        Cv5 = view.findViewById(R.id.Cv5);
        Cv6 = view.findViewById(R.id.Cv6);

        itemTv1 = view.findViewById(R.id.itemTv1);
        itemTv2 = view.findViewById(R.id.itemTv2);
        itemTv3 = view.findViewById(R.id.itemTv3);
        itemTv4 = view.findViewById(R.id.itemTv4);
        itemTv5 = view.findViewById(R.id.itemTv5);
        itemTv6 = view.findViewById(R.id.itemTv6);

        rv = view.findViewById(R.id.rv);
        donateBtn = view.findViewById(R.id.donateBtn);
    }

    private void initClicks() {
        Cv1.setOnClickListener(this);
        Cv2.setOnClickListener(this);
        Cv3.setOnClickListener(this);
        Cv4.setOnClickListener(this);
        Cv5.setOnClickListener(this);
        Cv6.setOnClickListener(this);
        donateBtn.setOnClickListener(this);
    }

    /**
     * Each user-type block compares the tapped view's id with the card ids. Card order per type
     * matches the labels set in setCardViewItems, so a change to either place must be made in
     * both. Other non-empty types get fallback labels there but match no block here.
     */
    @Override
    public void onClick(@NonNull View view) {
        // Cv5 opens the user's own category, for example ManufracturarFrag under the label "Other
        // Manufacturer".
        if ("MANUFACTURER".equals(userType)) {
            if (view.getId() == Cv1.getId()) {
                comm.openFragment(new FarmerFrag(), "Farmer");
            }
            if (view.getId() == Cv2.getId()) {
                comm.openFragment(new ResellerFrag(), "Reseller");
            }
            if (view.getId() == Cv3.getId()) {
                comm.openFragment(new JobSeekerFrag(), "Job Seeker");
            }
            if (view.getId() == Cv4.getId()) {
                comm.openFragment(new ServiceProviderFrag(), "Service Provider");
            }
            if (view.getId() == Cv5.getId()) {
                comm.openFragment(new ManufracturarFrag(), "Manufacturer");
            }
            if (view.getId() == Cv6.getId()) {
                comm.openFragment(new IntroduceMemberFrag(), "Members");
            }
        }
        if ("FARMER".equals(userType)) {
            if (view.getId() == Cv1.getId()) {
                comm.openFragment(new ManufracturarFrag(), "Manufacturer");
            }
            if (view.getId() == Cv2.getId()) {
                comm.openFragment(new ResellerFrag(), "Reseller");
            }
            if (view.getId() == Cv3.getId()) {
                comm.openFragment(new JobSeekerFrag(), "Job Seeker");
            }
            if (view.getId() == Cv4.getId()) {
                comm.openFragment(new ServiceProviderFrag(), "Service Provider");
            }
            if (view.getId() == Cv5.getId()) {
                comm.openFragment(new FarmerFrag(), "Farmer");
            }
            if (view.getId() == Cv6.getId()) {
                comm.openFragment(new IntroduceMemberFrag(), "Members");
            }
        }
        if ("SERVICE_PROVIDER".equals(userType)) {
            if (view.getId() == Cv1.getId()) {
                comm.openFragment(new ManufracturarFrag(), "Manufacturer");
            }
            if (view.getId() == Cv2.getId()) {
                comm.openFragment(new FarmerFrag(), "farmer");
            }
            if (view.getId() == Cv3.getId()) {
                comm.openFragment(new ResellerFrag(), "Reseller");
            }
            if (view.getId() == Cv4.getId()) {
                comm.openFragment(new JobSeekerFrag(), "Job Seeker");
            }
            if (view.getId() == Cv5.getId()) {
                comm.openFragment(new ServiceProviderFrag(), "Service Provider");
            }
            if (view.getId() == Cv6.getId()) {
                comm.openFragment(new IntroduceMemberFrag(), "Members");
            }
        }
        if ("RESELLER".equals(userType)) {
            if (view.getId() == Cv1.getId()) {
                comm.openFragment(new ManufracturarFrag(), "Manufacturer");
            }
            if (view.getId() == Cv2.getId()) {
                comm.openFragment(new FarmerFrag(), "farmer");
            }
            if (view.getId() == Cv3.getId()) {
                comm.openFragment(new ServiceProviderFrag(), "SerVice Provider");
            }
            if (view.getId() == Cv4.getId()) {
                comm.openFragment(new JobSeekerFrag(), "Job Seeker");
            }
            if (view.getId() == Cv5.getId()) {
                comm.openFragment(new ResellerFrag(), "Reseller");
            }
            if (view.getId() == Cv6.getId()) {
                comm.openFragment(new IntroduceMemberFrag(), "Members");
            }
        }
        // These two types share one mapping, where Cv5 opens the profile screen instead of a
        // same-category list.
        if ("JOB_SEEKER".equals(userType) || "MEMBER".equals(userType)) {
            if (view.getId() == Cv1.getId()) {
                comm.openFragment(new ManufracturarFrag(), "Manufacturer");
            }
            if (view.getId() == Cv2.getId()) {
                comm.openFragment(new FarmerFrag(), "farmer");
            }
            if (view.getId() == Cv3.getId()) {
                comm.openFragment(new ResellerFrag(), "Reseller");
            }
            if (view.getId() == Cv4.getId()) {
                comm.openFragment(new ServiceProviderFrag(), "SerVice Provider");
            }
            if (view.getId() == Cv5.getId()) {
                comm.openFragment(new myProfileFrag(), "My Profile");
            }
            if (view.getId() == Cv6.getId()) {
                comm.openFragment(new IntroduceMemberFrag(), "Members");
            }
        }
        // Checked for every user type, by object equality rather than by id.
        if (view.equals(donateBtn)) {
            comm.openFragment(new DonationFrag(), "Donation");
        }
    }

    /**
     * A null or empty type shows a toast and leaves the card texts as the layout defines them. The
     * embedded "\n" splits a label over two lines, and Cv6 gets the same label for every type.
     */
    private void setCardViewItems() {
        if (userType == null || userType.equals("")) {
            Constants.showToastShort(ctx, "User Type was not Choosen");
        } else {
            if (userType.equals("MANUFACTURER")) {
                itemTv1.setText("Farmer");
                itemTv2.setText("Reseller");
                itemTv3.setText("Job Seeker");
                itemTv4.setText("Service Provider");
                itemTv5.setText("Other Manufacturer");
                itemTv6.setText("Introduce New \n Members");
            } else if (userType.equals("FARMER")) {
                itemTv1.setText("Manufacturer");
                itemTv2.setText("Reseller");
                itemTv3.setText("Job Seeker");
                itemTv4.setText("Service Provider");
                itemTv5.setText("Other Farmer");
                itemTv6.setText("Introduce New \n Members");
            } else if (userType.equals("SERVICE_PROVIDER")) {
                itemTv1.setText("Manufacturer");
                itemTv2.setText("Farmer");
                itemTv3.setText("Reseller");
                itemTv4.setText("Job Seeker");
                itemTv5.setText("Other \n Service Provider");
                itemTv6.setText("Introduce New \n Members");
            } else if (userType.equals("RESELLER")) {
                itemTv1.setText("Manufacturer");
                itemTv2.setText("Farmer");
                itemTv3.setText("Service Provider");
                itemTv4.setText("Job Seeker");
                itemTv5.setText("Other Reseller");
                itemTv6.setText("Introduce New \n Members");
            } else {
                itemTv1.setText("Manufacturer");
                itemTv2.setText("Farmer");
                itemTv3.setText("Reseller");
                itemTv4.setText("Service Provider");
                itemTv5.setText("My Profile");
                itemTv6.setText("Introduce New \n Members");
            }
        }
    }
}
