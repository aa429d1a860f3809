/*
 * Shows a job seeker's profile from values passed in the fragment arguments and lets the user
 * download the job seeker's resume. The view is built once, the arguments are copied into fields,
 * and updateUI writes those fields into three groups of views: profile, identity and
 * qualification. No network call is made for the profile itself, so pull to refresh only redraws
 * from the stored fields. The download icon sends docPath, the "resumeUrl" argument, to
 * DownloadHelper after a check on its extension.
 */
package com.pelsalia.mobileapp.fragments;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.DownloadHelper;

public class ProfileJobSeekerOthersFrag extends Fragment implements View.OnClickListener {

    private final String fragname = "Job Seeker Profile Others";
    private static final String TAG = "DATA==>";

    private Communicator comm;
    private Context ctx;
    private View view;
    private TextView userTypeTv, userNameTv, aadharTv, dobTv, adrsTv, genderTv;
    private TextView membershipTv, membershipNoTv, helperTv;
    private TextView nameTv, qualificationTv, passYearTv, skillsTv;
    private CardView docDnCv;
    private TextView fileNameTv;
    private ImageView fileTypeIv, downloadIv;
    private final String fileName = "";
    private final String filesize = "";
    private final String fileExe = "";
    private final String fileType = "";

    private String name;
    private String userType;
    private String membership;
    private String membershipNo;
    private String helper;
    private String gender;
    private String dob;
    private String address;
    private String qualification;
    private String passYear;
    private String skills;
    /**
     * Both start as "" so that aadhaarInfo, which runs before the arguments are read, and
     * fileDownload can call length and equals on them.
     */
    private String aadhaarNo = "";
    private String docPath = "";
    private SwipeRefreshLayout refreshLayout;

    public ProfileJobSeekerOthersFrag() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx = context;
        comm = (Communicator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and the arguments are read only once; on later calls the cached
        // view and stored fields are reused.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_profile_job_seeker_others, container, false);
            initViews(view);
            initCliks();
            // These three calls run before the bundle is read, so they draw the fields' initial
            // values; updateUI below draws them again once the arguments are in place.
            profileInfo();
            aadhaarInfo();
            qualificationInfo();
            // Each argument key fills the field of the same meaning; the resume URL arrives under
            // "resumeUrl" and is stored in docPath.
            Bundle bundle = getArguments();
            if (bundle != null) {
                name = bundle.getString("name");
                userType = bundle.getString("userType");
                membership = bundle.getString("membership");
                membershipNo = bundle.getString("membershipNo");
                helper = bundle.getString("helper");
                aadhaarNo = bundle.getString("aadhaarNo");
                gender = bundle.getString("gender");
                dob = bundle.getString("dob");
                address = bundle.getString("address");
                qualification = bundle.getString("qualification");
                passYear = bundle.getString("passYear");
                skills = bundle.getString("skills");
                docPath = bundle.getString("resumeUrl");
            }
        }

        // The refresh listener is set on every onCreateView; a refresh just redraws the stored
        // values and stops the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateUI();
            }
        });
        updateUI();
        comm.adjustActionBar(fragname);
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle("My Profile");
        return view;
    }

    private void qualificationInfo() {
        qualificationTv.setText(qualification);
        passYearTv.setText(passYear);
        skillsTv.setText(skills);
    }

    private void profileInfo() {
        userNameTv.setText(name);
        userTypeTv.setText(userType);
        membershipTv.setText(membership);
        membershipNoTv.setText(membershipNo);
        helperTv.setText(helper);
    }

    private void aadhaarInfo() {

        // Mask all but the last four digits
        String aadharNumber = "";
        // A 12-character number keeps only its last four characters, so "000011112222" shows "XXXX
        // XXXX 2222"; any other length shows three fully masked groups.
        if (aadhaarNo.length() == 12) {
            aadharNumber = "XXXX XXXX " + aadhaarNo.substring(8, 12);
        } else {
            aadharNumber = "XXXX XXXX XXXX";
        }

        aadharTv.setText(aadharNumber);
        nameTv.setText(name);
        dobTv.setText(dob);
        adrsTv.setText(address);
        genderTv.setText(gender);
    }

    /**
     * The spinner is stopped first, and then all three view groups are redrawn from the fields in
     * the same order as in onCreateView.
     */
    private void updateUI() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        profileInfo();
        aadhaarInfo();
        qualificationInfo();
    }

    private void initCliks() {
        // Only the download icon gets a listener here, so taps on the document card or file name
        // do nothing in this fragment.
        downloadIv.setOnClickListener(this);
    }

    private void initViews(View view) {
        userTypeTv = view.findViewById(R.id.userTypeTv);
        userNameTv = view.findViewById(R.id.userNameTv);
        aadharTv = view.findViewById(R.id.aadharTv);
        membershipTv = view.findViewById(R.id.membershipTv);
        membershipNoTv = view.findViewById(R.id.membershipNoTv);
        helperTv = view.findViewById(R.id.helperTv);
        nameTv = view.findViewById(R.id.nameTv);
        genderTv = view.findViewById(R.id.genderTv);
        dobTv = view.findViewById(R.id.dobTv);
        adrsTv = view.findViewById(R.id.adrsTv);
        qualificationTv = view.findViewById(R.id.qualificationTv);
        passYearTv = view.findViewById(R.id.passYearTv);
        skillsTv = view.findViewById(R.id.skillsTv);
        docDnCv = view.findViewById(R.id.docDnCv);
        fileNameTv = view.findViewById(R.id.fileNameTv);
        fileTypeIv = view.findViewById(R.id.fileTypeIv);
        downloadIv = view.findViewById(R.id.downloadIv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by id here, so any clicked view whose id is downloadIv starts the
        // download.
        if (view.getId() == R.id.downloadIv) {
            fileDownload();
        }
    }

    private void fileDownload() {
        // An empty or "NA" resume URL stops with a "No Resume available" toast before any parsing.
        if (docPath.equals("") || docPath.equals("NA")) {
            Constants.showToastShort(ctx, "No Resume available");
            return;
        }
        // The extension test is a substring match anywhere in the URL, so the ".pdf" or ".doc"
        // text does not have to be at the end.
        if (docPath.contains(".pdf") || docPath.contains(".doc") || docPath.contains(".docx")) {
            int dot;
            Uri uri = Uri.parse(docPath);
            String lastSegment = uri.getLastPathSegment();
            String name;
            String ext;
            // Splits at the last dot: "cv.final.pdf" yields name "cv.final" and ext "pdf"; a name
            // with no dot is an invalid URL.
            dot = lastSegment.lastIndexOf('.');
            if (dot < 0) {
                comm.showToastShort("Invalid Url");
                return;
            }
            name = lastSegment.substring(0, dot);
            ext = lastSegment.substring(dot + 1);
            // The file is fetched from the viewed job seeker's resume URL, docPath, which also
            // gives the name and extension.
            new DownloadHelper(ctx, docPath, name, ext, "/Resume/", new DownloadHelper.OnDownloadProgressHelper() {
                @Override
                public void onDownloadStarted() {
                    // Only the start and completion toasts are shown; progress callbacks are
                    // ignored.
                    comm.showToastShort("Download started");
                }

                @Override
                public void onDownloadComplete(DownloadManager downloadManager, DownloadHelper.DownloadedFile downloadedFile) {
                    comm.showToastShort("Download completed");
                }

                @Override
                public void onDownloadProgress(int progress) {

                }
            }).startDownload();
        } else {
            comm.showToastShort("Invalid Url");
        }
    }
}
