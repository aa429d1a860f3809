/*
 * Lists farmers as rows showing a Picasso-loaded image, a business name, a person name, an address
 * and a star rating. A tap passes the bound position and several fields of that farmer, including
 * its business details, to the callback, so the next screen can be filled without looking up the
 * list again. The caller's list is the adapter's data and the source of the row count.
 */
package com.pelsalia.mobileapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.models.FarmerListModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class farmerAdapter extends RecyclerView.Adapter<farmerAdapter.VH> {
    private List<FarmerListModel.Payload.FarmerList.FarmerModel> farmerList = new ArrayList<>();
    private final OnCompanyClickedHelper helper;
    public farmerAdapter(List<FarmerListModel.Payload.FarmerList.FarmerModel> farmerList, OnCompanyClickedHelper helper) {

        this.helper=helper;
        this.farmerList = farmerList;
    }

    @NonNull
    @Override
    public farmerAdapter.VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new farmerAdapter.VH(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_company_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull farmerAdapter.VH holder, int position) {
        // The row is chosen by the bind position, which always names a row of the list, also
        // while a layout change is pending.
        FarmerListModel.Payload.FarmerList.FarmerModel company = farmerList.get(position);
        // An empty image path becomes "NA" because Picasso will not load an empty path; the failed
        // load shows the demo image. The path must be non-null.
        Picasso.get()
                .load(company.getImage().isEmpty()?"NA":company.getImage())
                .error(R.drawable.demo)
                .noPlaceholder()
                .into(holder.companyPicIv);
        // Business details must be present, since the business name is read from them.
        holder.companyNameTv.setText(company.getBusinessDetails().getBusinessName());
        holder.concernPersionTv.setText(company.getName());
        holder.companyAddress.setText(company.getAddress());
        // The rating string must parse as a float: "3.5" sets the bar to 3.5, while an empty or
        // non-numeric string throws NumberFormatException.
        holder.rb.setRating(Float.parseFloat(company.getAvgRating()));

        // The image passed on is the raw path, which is still empty when there is none, not "NA".
        holder.itemView.setOnClickListener(view -> helper.onCompanyClicked(position,company.getUserId(),company.getName(),company.getImage(),company.getAvgRating(), company.getBusinessDetails()));

    }

    @Override
    public int getItemCount() {
        return farmerList.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        public ImageView companyPicIv;
        public TextView companyNameTv;
        public TextView concernPersionTv;
        public TextView companyAddress;
        public RatingBar rb;


        public VH(View itemView) {
            super(itemView);
            companyPicIv = itemView.findViewById(R.id.companyLogoIv);
            companyNameTv = itemView.findViewById(R.id.companyNameTv);
            concernPersionTv = itemView.findViewById(R.id.consernPersonTv);
            companyAddress = itemView.findViewById(R.id.companyDescTv);

            rb=itemView.findViewById(R.id.rb);

        }
    }
    public interface OnCompanyClickedHelper {
        void onCompanyClicked(int position,int userId,String name,String image,String rating, FarmerListModel.Payload.FarmerList.FarmerModel.BusinessDetails businessDetails);
    }
}
