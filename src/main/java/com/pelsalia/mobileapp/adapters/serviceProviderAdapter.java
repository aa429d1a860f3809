/*
 * Shows service provider records in row_service_provider rows, each with a Picasso-loaded logo,
 * business name, contact name, address and a rating parsed from text. Taps report the bind-time
 * position together with chosen fields of the record, so the host can open a detail view without
 * the full model. VH finds the row views once; onBindViewHolder refills them on every reuse. The
 * list is held by reference and must be kept in step with adapter notifications.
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
import com.pelsalia.mobileapp.models.ServiceProviderListModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class serviceProviderAdapter extends RecyclerView.Adapter<serviceProviderAdapter.VH> {

    /**
     * Always replaced by the constructor argument; a null list would make getItemCount throw.
     */
    private List<ServiceProviderListModel.Payload.ServiceProviderList.ServiceProviderModel> serviceProviderList = new ArrayList<>();
    /**
     * Must be non-null, because the click lambda calls it without a check.
     */
    private final OnCompanyClickedHelper helper;

    public serviceProviderAdapter(List<ServiceProviderListModel.Payload.ServiceProviderList.ServiceProviderModel> serviceProviderList, OnCompanyClickedHelper helper) {
        this.helper = helper;
        this.serviceProviderList = serviceProviderList;
    }

    /**
     * Uses the same view ids as the company row, so row_service_provider must define all five.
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
     * Uses its own layout, unlike the manufacturer and reseller rows; it is inflated without
     * attaching because RecyclerView attaches it.
     */
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_service_provider, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

        // The bind position, captured once; the click listener keeps this value, not the live
        // position.

        ServiceProviderListModel.Payload.ServiceProviderList.ServiceProviderModel model = serviceProviderList.get(position);

        // An empty image becomes a path that fails to load, showing the row's default picture.
        Picasso.get().load(model.getImage().isEmpty() ? "NA":model.getImage()).error(R.drawable.demo).noPlaceholder().into(holder.companyPicIv);
        // getBusinessDetails() must be non-null, or binding this row throws.
        holder.companyNameTv.setText(model.getBusinessDetails().getBusinessName());
        holder.concernPersionTv.setText(model.getName());
        holder.companyAddress.setText(model.getAddress());
        // Parses the text rating, e.g. "2.5" gives 2.5; a non-numeric or null value throws during
        // bind.
        holder.rb.setRating(Float.parseFloat(model.getAvgRating()));
        // Sends the raw image value, which may be empty even though the row showed the demo
        // fallback picture.
        holder.itemView.setOnClickListener(v->helper.onCompanyClicked(position,model.getUserId(),model.getName(),model.getImage(),model.getAvgRating(),model.getBusinessDetails()));
    }

    @Override
    public int getItemCount() {
        // Read from the live list each time RecyclerView asks.
        return serviceProviderList.size();
    }

    /**
     * The host receives the bind-time index, the user id, the name, the image, the rating text and
     * the business details.
     */
    public interface OnCompanyClickedHelper {
        void onCompanyClicked(int pos, int userId,String name,String image,String avgRating, ServiceProviderListModel.Payload.ServiceProviderList.ServiceProviderModel.BusinessDetails businessDetails);
    }
}
