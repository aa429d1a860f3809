/*
 * Lists job seekers with a Picasso-loaded picture, a name, a qualification and key skills. A row
 * tap hands the whole model at that position to the callback, looked up in the list when the tap
 * happens. The list passed in is kept as the adapter's data.
 */
package com.pelsalia.mobileapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.models.JobSeekerListModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class jobSeekerAdapter extends RecyclerView.Adapter<jobSeekerAdapter.VH> {
    private List<JobSeekerListModel.Payload.JobSeekerList.JobSeekerModel> jobSeekerList = new ArrayList<>();
    private final OnJobSeekerClickedHelper helper;
    public jobSeekerAdapter(List<JobSeekerListModel.Payload.JobSeekerList.JobSeekerModel> jobSeekerList, OnJobSeekerClickedHelper helper) {

        this.jobSeekerList = jobSeekerList;
        this.helper=helper;

    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_job_seeker, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        JobSeekerListModel.Payload.JobSeekerList.JobSeekerModel jobSeeker = jobSeekerList.get(position);
        // Picasso rejects an empty path, so "NA" is passed instead. That load fails and shows the
        // demo image rather than a recycled row's picture. The path must be non-null.
        Picasso.get()
                .load(jobSeeker.getProfilePic().isEmpty()?"NA":jobSeeker.getProfilePic())
                .error(R.drawable.demo)
                .noPlaceholder()
                .into(holder.jobSeekerPicIv);
        holder.jobSeekerNameTv.setText(jobSeeker.getName());
        holder.qualificationTv.setText(jobSeeker.getQualification());
        holder.skillsTv.setText(jobSeeker.getKeySkills());
        // The model is read from the list at tap time using the position captured at bind, so the
        // list must still have that index when the row is tapped.
        holder.itemView.setOnClickListener(view -> helper.onClicked(jobSeekerList.get(position)));

    }

    @Override
    public int getItemCount() {
        return jobSeekerList.size();
    }

    /**
     * The views are found once per row and reused on every bind.
     */
    public static class VH extends RecyclerView.ViewHolder {
        public ImageView jobSeekerPicIv;
        public TextView jobSeekerNameTv;
        public TextView qualificationTv;
        public TextView skillsTv;

        public VH(View itemView) {
            super(itemView);
            jobSeekerPicIv = itemView.findViewById(R.id.jobSeekerPicIv);
            jobSeekerNameTv = itemView.findViewById(R.id.jobSeekerNameTv);
            qualificationTv = itemView.findViewById(R.id.qualificationTv);
            skillsTv = itemView.findViewById(R.id.skillsTv);
        }
    }
    /**
     * Receives the complete job seeker model, so the caller needs no index.
     */
    public interface OnJobSeekerClickedHelper{
        void onClicked(JobSeekerListModel.Payload.JobSeekerList.JobSeekerModel jobSeeker);
    }
}
