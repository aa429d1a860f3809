/*
 * Displays notifications as text-only rows showing title, date and message, and reports the index
 * of a tapped row. The date string is shown exactly as the model holds it, with no formatting.
 */
package com.pelsalia.mobileapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.models.NotificationListModel;

import java.util.ArrayList;
import java.util.List;

public class notiAdapter extends RecyclerView.Adapter<notiAdapter.VH> {

    /**
     * Always replaced by the caller's list in the constructor; a null list would make getItemCount
     * throw.
     */
    private List<NotificationListModel.Payload.NotificationList.DataModel> notiDataList = new ArrayList<>();
    private final OnNotiClickedHelper helper;

    public notiAdapter(List<NotificationListModel.Payload.NotificationList.DataModel> notiDataList, OnNotiClickedHelper helper) {
        this.notiDataList = notiDataList;
        this.helper = helper;
    }

    public static class VH extends RecyclerView.ViewHolder {

        /**
         * These fields are private, but the adapter can still read them because VH is nested
         * inside it.
         */
        private final TextView titleTv, dateTv, descTv;

        public VH(View v) {
            super(v);
            titleTv = v.findViewById(R.id.titleTv);
            dateTv = v.findViewById(R.id.dateTv);
            descTv = v.findViewById(R.id.descTv);
        }
    }

    /**
     * Inflated without attaching, because RecyclerView attaches the row itself.
     */
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_noti_layout, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

        NotificationListModel.Payload.NotificationList.DataModel model = notiDataList.get(position);
        holder.titleTv.setText(model.getTitle());
        holder.dateTv.setText(model.getDate());
        holder.descTv.setText(model.getMsg());
        // Only the bind-time index is reported, so the host must find the notification in its own
        // list.
        holder.itemView.setOnClickListener(v -> helper.onNotiClicked(position));
    }

    @Override
    public int getItemCount() {
        // The row count is read from the live list each time RecyclerView asks.
        return notiDataList.size();
    }

    public interface OnNotiClickedHelper {
        void onNotiClicked(int pos);
    }
}
