/*
 * Shows reseller records in row_company_layout rows, each with a Picasso-loaded logo, business
 * name, contact name, address and a rating parsed from text. A row tap hands the whole reseller
 * record to the callback. onCreateViewHolder builds a row, and onBindViewHolder refills it for
 * whichever position RecyclerView asks for. The list is the caller's instance, so changes appear
 * only after the adapter is notified.
 */
package com.pelsalia.mobileapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.models.ResellerListModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class resellerAdapter extends RecyclerView.Adapter<resellerAdapter.VH> {

    /**
     * Always replaced by the constructor argument; a null list would make getItemCount throw.
     */
    private List<ResellerListModel.Payload.ResellerList.ResellerModel> resellerList = new ArrayList<>();
    /**
     * Must be non-null, because the click lambda calls it without a check.
     */
    private final OnCompanyClickedHelper helper;

    public resellerAdapter(List<ResellerListModel.Payload.ResellerList.ResellerModel> resellerList,OnCompanyClickedHelper helper) {
        this.helper = helper;
        this.resellerList = resellerList;
    }

    /**
     * Looks up the row views once so that recycled rows bind without searching the view tree.
     */
    public static class VH extends RecyclerView.ViewHolder {

        public ImageView companyPicIv;
        public TextView companyNameTv,concernPersionTv,companyAddress;
        public RatingBar rb;

        public VH(View v) {
            super(v);

            companyPicIv = v.findViewById(R.id.companyLogoIv);
            companyNameTv = v.findViewById(R.id.companyNameTv);
            concernPersionTv = v.findViewById(R.id.consernPersonTv);
            companyAddress = v.findViewById(R.id.companyDescTv);
            rb = v.findViewById(R.id.rb);

        }
    }

    /**
     * Inflated without attaching, because RecyclerView attaches the row itself.
     */
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_company_layout, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

        // The bind position, captured once; the click listener looks the model up by this value at
        // tap time.
        ResellerListModel.Payload.ResellerList.ResellerModel resellerModel = resellerList.get(position);

        // An empty image becomes a path that fails to load, showing the row's default picture.
        Picasso.get().load(resellerModel.getImage().isEmpty() ? "NA": resellerModel.getImage()).error(R.drawable.demo).noPlaceholder().into(holder.companyPicIv);
        // Every record needs non-null business details, or this bind throws.
        holder.companyNameTv.setText(resellerModel.getBusinessDetails().getBusinessName());
        holder.concernPersionTv.setText(resellerModel.getName());
        holder.companyAddress.setText(resellerModel.getAddress());
        // The rating is text parsed to a float, e.g. "4" gives 4.0; a non-numeric value throws
        // NumberFormatException during bind.
        holder.rb.setRating(Float.parseFloat(resellerModel.getAvgRating()));
        // Unlike the manufacturer and service provider adapters, this one passes the whole record,
        // read from the list at tap time with the bound index.
        holder.itemView.setOnClickListener(v->helper.onCompanyClicked(resellerList.get(position)));
    }

    @Override
    public int getItemCount() {
        return resellerList.size();
    }

    /**
     * Implemented by the host screen, which gets the reseller record itself rather than chosen
     * fields.
     */
    public interface OnCompanyClickedHelper {
        void onCompanyClicked(ResellerListModel.Payload.ResellerList.ResellerModel model);
    }
}
