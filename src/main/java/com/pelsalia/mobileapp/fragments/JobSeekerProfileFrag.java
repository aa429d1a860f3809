/*
 * Shows a screen with one download icon; tapping it starts a DownloadHelper download of a fixed
 * PDF. It reports start and completion with toasts and then opens the file in a viewer app. The
 * host activity must implement Communicator, which sets the action bar and shows the toasts.
 */
package com.pelsalia.mobileapp.fragments;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.DownloadHelper;

public class JobSeekerProfileFrag extends Fragment {

    private View view;
    private ImageView downloadIv;
    private Communicator comm;
    private Context ctx;
    private final String fragname = "Job Seeker Profile";

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.ctx = context;
        comm = (Communicator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, so the click listener is attached a single time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_job_seeker_profile, container, false);

            downloadIv = view.findViewById(R.id.downloadIv);
            downloadIv.setOnClickListener(view -> {
                startDownload();
            });
        }
        // These run on every onCreateView so that the action bar is restored whenever the fragment
        // is shown again.
        comm.adjustActionBar(fragname);
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        return view;
    }

    private void startDownload() {
        // The file name, extension and folder path are fixed, so every tap downloads the same file
        // to the same location.
        new DownloadHelper(ctx, "http://makautexam.net/pdf21/noticeevensem20202021.pdf", "noticeevensem20202021", ".pdf", "/Pelsalia/resume/", new DownloadHelper.OnDownloadProgressHelper() {
            @Override
            public void onDownloadStarted() {
                comm.showToastShort("Download started!");
            }

            // Progress updates are ignored; the only feedback is the start and completion toasts.
            @Override
            public void onDownloadProgress(int progress) {

            }

            @Override
            public void onDownloadComplete(DownloadManager downloadManager, DownloadHelper.DownloadedFile downloadedFile) {
                comm.showToastShort("Downloaded.");
                // Opens the downloaded file with whatever app handles its URI, unless the fragment
                // was detached meanwhile; startActivity throws if no app can view it.
                Intent intent = new Intent(Intent.ACTION_VIEW, downloadedFile.getDownloadedFileUri());
                if (isAdded()) {
                    startActivity(intent);
                }
            }
        }).startDownload();
    }
}
