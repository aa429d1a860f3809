/*
 * Shows a read-only list of requests with a name, a status and a picture loaded by Picasso, and
 * colors the status text by its value. There is no click callback. The only state is the list
 * handed to the constructor, whose size is the row count.
 */
package com.pelsalia.mobileapp.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.models.RequestStatusModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RequestStatusAdapter extends RecyclerView.Adapter<RequestStatusAdapter.VH> {
    private List<RequestStatusModel.Payload.AllRequestList.RequestModel> reqStatusList = new ArrayList<>();
    public RequestStatusAdapter(List <RequestStatusModel.Payload.AllRequestList.RequestModel> reqStatusList) {
        this.reqStatusList = reqStatusList;
    }
    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_req_stat, parent, false)
        );

    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        RequestStatusModel.Payload.AllRequestList.RequestModel item=reqStatusList.get(position);
        holder.cnameTv.setText(item.getName());
        holder.statusTv.setText(item.getStatus());
        // The match is exact and case-sensitive: only "ACCEPTED" gets the first color, and every
        // other value, such as "accepted" or "REJECTED", gets the second. Both branches set a
        // color, so a recycled row never keeps the previous status's color. The status and the
        // picture path must be non-null, since methods are called on both.
        if (item.getStatus().equals("ACCEPTED")){
            holder.statusTv.setTextColor(Color.parseColor("#ecb912"));
        }
        else{
            holder.statusTv.setTextColor(Color.parseColor("#E53935"));

        }

        // An empty path becomes "NA" because Picasso will not take an empty path; that load then
        // fails and shows the default person image instead of a recycled row's old picture.
        Picasso.get()
                .load(item.getProfilePic()
                        .isEmpty()?"NA":item.getProfilePic())
                .noPlaceholder()
                .error(R.drawable.ic_person_24)
                .into(holder.profilePicIv);


    }

    @Override
    public int getItemCount() {
        return reqStatusList.size();
    }

    /**
     * Finds the three row views once, when the row is created, so later binds reuse them.
     */
    public static class VH extends RecyclerView.ViewHolder {
        private final TextView cnameTv;
        private final TextView statusTv;
        private final ImageView profilePicIv;
        public VH(View itemView) {
            super(itemView);


            cnameTv=itemView.findViewById(R.id.cnameTv);
            statusTv=itemView.findViewById(R.id.statusTv);
            profilePicIv=itemView.findViewById(R.id.profilePicIv);
        }
    }
}
