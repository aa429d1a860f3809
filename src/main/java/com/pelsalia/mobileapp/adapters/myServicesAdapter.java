/*
 * Lists the user's own services in row_my_services rows, each with a Picasso-loaded picture, a
 * name and a description, and passes the tapped service's position and id to a callback. The list
 * is the caller's instance and is not copied, so edits appear only after the adapter is notified.
 */
package com.pelsalia.mobileapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.models.MyServicesListModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class myServicesAdapter extends RecyclerView.Adapter<myServicesAdapter.VH> {

    /**
     * Always replaced by the constructor argument; a null list would make getItemCount throw.
     */
    private List<MyServicesListModel.Payload.MyServiceList.ServiceModel> list = new ArrayList<>();
    private final OnMyServicesClickedHelper helper;

    public myServicesAdapter(List<MyServicesListModel.Payload.MyServiceList.ServiceModel> list,OnMyServicesClickedHelper helper) {
        this.list = list;
        this.helper = helper;
    }

    /**
     * Caches the row's picture and two text views once per inflated layout.
     */
    public static class VH extends RecyclerView.ViewHolder {

        public ImageView servicesPicIv;
        public TextView servicesNameTv,servicesDescTv;

        public VH(View v) {
            super(v);

            servicesPicIv = v.findViewById(R.id.servicesPicIv);
            servicesNameTv = v.findViewById(R.id.servicesNameTv);
            servicesDescTv = v.findViewById(R.id.servicesDescTv);
        }
    }

    /**
     * Inflated without attaching, because RecyclerView attaches the row itself.
     */
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_my_services, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

        // The bind position, captured once; the click listener keeps this value, not the live
        // position (the holder's adapter position is -1 while it is not attached).
        MyServicesListModel.Payload.MyServiceList.ServiceModel model = list.get(position);

        // An empty image becomes a path that cannot load, so the demo drawable shows instead of a
        // logo left from an earlier row; a null image throws.
        Picasso.get().load(model.getImage().isEmpty() ? "NA" : model.getImage()).error(R.drawable.demo).noPlaceholder().into(holder.servicesPicIv);
        holder.servicesNameTv.setText(model.getServiceName());
        holder.servicesDescTv.setText(model.getServiceDescription());
        // Setting the listener on each bind overwrites the one left by the row's previous use, so
        // taps report this service's id.
        holder.itemView.setOnClickListener(v->helper.onMyServicesClicked(position,model.getServiceId()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The host receives the bind-time index and the service id.
     */
    public interface OnMyServicesClickedHelper {
        void onMyServicesClicked(int pos,int serviceId);
    }
}
