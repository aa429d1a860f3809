/*
 * Lists services as rows with an image loaded by Picasso and the service name, and reports a
 * tapped row's position and service id to the callback. The list handed to the constructor is the
 * data source. The callback stays fixed for the adapter's lifetime.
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
import com.pelsalia.mobileapp.models.ServicesListModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ServicesAdapter extends RecyclerView.Adapter<ServicesAdapter.VH> {
    private List<ServicesListModel.Payload.ServiceList.ServiceModel> serviceList=new ArrayList<>();
    private final OnMyServicesClickedHelper helper;

    public ServicesAdapter(List<ServicesListModel.Payload.ServiceList.ServiceModel> serviceList,
                               OnMyServicesClickedHelper helper) {
        this.serviceList = serviceList;
        this.helper = helper;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_service_others, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // The bound position is captured at bind time, so the lambda below keeps it even if rows
        // shift before the tap.
        ServicesListModel.Payload.ServiceList.ServiceModel service = serviceList.get(position);
        // Picasso will not take an empty path, so "NA" is passed instead; that load fails and the
        // demo image is shown. The image path must be non-null.
        Picasso.get()
                .load(service.getImage().isEmpty()?"NA":service.getImage())
                .error(R.drawable.demo)
                .noPlaceholder()
                .into(holder.servicesPicIv);
        holder.servicesNameTv.setText(service.getServiceName());
        holder.servicesDescTv.setText(service.getServiceName());
        // The listener uses the position and service from this bind, so the callback gets the id
        // of the service shown when the row was bound.
        holder.itemView.setOnClickListener(view -> helper.onMyServicesClicked(position,service.getServiceId()));

    }

    @Override
    public int getItemCount() {
        return serviceList.size();
    }

    /**
     * The fields are public and are found once per row. The image view uses the productsPicIv id
     * from the row layout.
     */
    public static class VH extends RecyclerView.ViewHolder {
        public ImageView servicesPicIv;
        public TextView servicesNameTv;
        public TextView servicesDescTv;

        public VH(View itemView) {
            super(itemView);

            servicesPicIv = itemView.findViewById(R.id.productsPicIv);
            servicesNameTv = itemView.findViewById(R.id.serviceNameTv);
            servicesDescTv = itemView.findViewById(R.id.serviceDescTv);

        }
    }
    /**
     * Receives the bound position and that row's service id.
     */
    public interface OnMyServicesClickedHelper {
        void onMyServicesClicked(int position,int serviceId);
    }
}
