/*
 * Shows team members as a read-only list of names and pictures, with no click handling. The list
 * given to the constructor is both the data and the source of the row count. Each bind reads only
 * the entry at its own position.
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
import com.pelsalia.mobileapp.models.MyTeamModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberAdapter extends RecyclerView.Adapter<TeamMemberAdapter.VH> {
    private List<MyTeamModel.Payload.MyTeamMemberList.TeamMemberModel> teamMemberList = new ArrayList<>();
    /**
     * The list must be non-null, since every count and bind reads it. Changes to it appear after
     * the adapter is notified.
     */
    public TeamMemberAdapter(List<MyTeamModel.Payload.MyTeamMemberList.TeamMemberModel> teamMemberList) {
        this.teamMemberList = teamMemberList;
    }
    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_team_member, parent, false)
        );

    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        MyTeamModel.Payload.MyTeamMemberList.TeamMemberModel item=teamMemberList.get(position);
        // The picture path must be non-null, since isEmpty is called on it below.
        holder.cnameTv.setText(item.getName());
        // An empty picture becomes "NA" because Picasso rejects empty paths. That load fails and
        // shows the default person image, so a recycled row never keeps the previous member's
        // picture.
        Picasso.get()
                .load(item.getProfilePic().isEmpty()?"NA":item.getProfilePic())
                .noPlaceholder()
                .error(R.drawable.ic_person_24)
                .into(holder.profilePicIv);
    }

    @Override
    public int getItemCount() {
        return teamMemberList.size();
    }

    /**
     * Finds the name and picture views once per row so later binds reuse them.
     */
    public static class VH extends RecyclerView.ViewHolder {
        private final TextView cnameTv;
        private final ImageView profilePicIv;
        public VH(View itemView) {
            super(itemView);
            cnameTv=itemView.findViewById(R.id.cnameTv);
            profilePicIv=itemView.findViewById(R.id.profilePicIv);
        }
    }
}
