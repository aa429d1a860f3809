/*
 * Lists team join requests, each with a name, a Picasso-loaded picture and accept and reject
 * buttons. Both buttons call one callback with the request id, a status string and the bound
 * position. The caller decides what to do with the request and with the list, and the adapter
 * itself changes no data.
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
import com.pelsalia.mobileapp.models.TeamJoinRequestModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TeamJoinRequestAdapter extends RecyclerView.Adapter<TeamJoinRequestAdapter.VH> {
    private List<TeamJoinRequestModel.Payload.TeamMemberRequestList.TeamRequestModel> teamJoinReqList = new ArrayList<>();
    private final OnBtnClickedHelper helper;
    /**
     * Keeps the list as given, not a copy. The caller must notify the adapter after removing or
     * changing entries.
     */
    public TeamJoinRequestAdapter(List<TeamJoinRequestModel.Payload.TeamMemberRequestList.TeamRequestModel> teamJoinReqList,
                                  OnBtnClickedHelper helper) {
        this.teamJoinReqList = teamJoinReqList;
        this.helper=helper;
    }
    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_join_req, parent, false)
        );

    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        TeamJoinRequestModel.Payload.TeamMemberRequestList.TeamRequestModel item=teamJoinReqList.get(position);
        holder.cnameTv.setText(item.getName());
        // Picasso refuses an empty path, so "NA" is passed instead; it cannot load, and the error
        // image (the default person image) replaces the view's old picture.
        Picasso.get()
                .load(item.getProfilePic().isEmpty()?"NA":item.getProfilePic())
                .noPlaceholder()
                .error(R.drawable.ic_person_24)
                .into(holder.profilePicIv);

        // The two listeners differ only in the status string, "ACCEPTED" or "REJECTED", spelled
        // exactly this way. Each sends the id and position captured at this bind. Both listeners
        // are set again on each bind, replacing those of the row's previous request.
        holder.acceptBtn.setOnClickListener(view -> helper.btnClicked(item.getTeamMemberRequestId(),"ACCEPTED",position));
        holder.rejectBtn.setOnClickListener(view -> helper.btnClicked(item.getTeamMemberRequestId(),"REJECTED",position));
    }

    @Override
    public int getItemCount() {
        return teamJoinReqList.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        private final TextView cnameTv;
        private final Button rejectBtn;
        private final Button acceptBtn;
        private final ImageView profilePicIv;
        public VH(View itemView) {
            super(itemView);
            cnameTv=itemView.findViewById(R.id.cnameTv);
            rejectBtn=itemView.findViewById(R.id.rejectBtn);
            acceptBtn=itemView.findViewById(R.id.acceptBtn);
            profilePicIv=itemView.findViewById(R.id.profilePicIv);
        }
    }
    /**
     * Gets the request id, the chosen status and the position the row was bound at; for example
     * 12, "REJECTED" and 3 for a reject tap on the fourth row.
     */
    public interface OnBtnClickedHelper{
        void btnClicked(int teamMemberRequestId,String status,int pos);
    }
}
