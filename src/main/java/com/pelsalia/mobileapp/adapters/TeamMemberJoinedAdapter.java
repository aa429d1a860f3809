/*
 * Lists team members who have joined, each with a name, a Picasso-loaded picture and a leave
 * button. A tap on leave passes the member's request id and the row's bound position to the
 * callback. Removing the row is left to the caller.
 */
package com.pelsalia.mobileapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.models.TeamMemberJoinedModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberJoinedAdapter extends RecyclerView.Adapter<TeamMemberJoinedAdapter.VH> {
    private List<TeamMemberJoinedModel.Payload.TeamJoinedList.TeamJoinModel> teamJoinedList = new ArrayList<>();
    private final OnBttnClickedHelper helper;
    /**
     * Keeps the caller's list rather than a copy, so the caller can change it and then notify the
     * adapter.
     */
    public TeamMemberJoinedAdapter(List<TeamMemberJoinedModel.Payload.TeamJoinedList.TeamJoinModel> teamJoinedList,
                                   OnBttnClickedHelper helper) {
        this.teamJoinedList = teamJoinedList;
        this.helper=helper;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_team_member_joined, parent, false)
        );

    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        TeamMemberJoinedModel.Payload.TeamJoinedList.TeamJoinModel item = teamJoinedList.get(position);
        // The picture path must be non-null, as isEmpty is called on it below.
        holder.cnameTv.setText(item.getName());
        // An empty path is replaced by "NA" so Picasso accepts it; the failed load shows the
        // default person image, not the previous image.
        Picasso.get()
                .load(item.getProfilePic().isEmpty()?"NA":item.getProfilePic())
                .noPlaceholder()
                .error(R.drawable.ic_person_24)
                .into(holder.profilePicIv);

        // Sends the entry's team member request id, captured with the position at bind time. A
        // rebind sets a new listener for the new entry.
        holder.leaveBtn.setOnClickListener(view -> helper.bttnClicked(item.getTeamMemberRequestId(),position));
    }

    @Override
    public int getItemCount() {
        return teamJoinedList.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        private final TextView cnameTv;
        private final Button leaveBtn;
        private final ImageView profilePicIv;
        public VH(View itemView) {
            super(itemView);
            cnameTv=itemView.findViewById(R.id.cnameTv);
            leaveBtn=itemView.findViewById(R.id.leaveBtn);
            profilePicIv=itemView.findViewById(R.id.profilePicIv);
        }
    }
    /**
     * Gets the request id and the position; for example, id 7 and position 0 for a tap on the
     * first row.
     */
    public interface OnBttnClickedHelper{
        void bttnClicked(int teamMemberRequestId,int pos);
    }
}
