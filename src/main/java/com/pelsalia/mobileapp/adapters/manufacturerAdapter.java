/*
 * Shows manufacturer records in a RecyclerView, one row_company_layout row per record, and reports
 * row taps to a callback supplied by the caller. onCreateViewHolder inflates a row and VH looks up
 * its views once. onBindViewHolder then fills those views from the record at the given position:
 * it loads the logo with Picasso and parses the rating text into the RatingBar. The list is kept
 * by reference, so the caller owns it and must notify the adapter after changing it.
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
import com.pelsalia.mobileapp.models.ManufacturerListModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class manufacturerAdapter extends RecyclerView.Adapter<manufacturerAdapter.VH> {

    /**
     * The empty list from the initializer is always replaced in the constructor, so the list read
     * is the caller's own instance; a null argument makes getItemCount fail.
     */
    private List<ManufacturerListModel.Payload.ManufacturerList.ManufacturerModel> manufacturerList = new ArrayList<>();
    /**
     * Receives every row tap and must be non-null, because the click lambda calls it without a
     * check.
     */
    private final OnCompanyClickedHelper helper;

    public manufacturerAdapter(List<ManufacturerListModel.Payload.ManufacturerList.ManufacturerModel> manufacturerList,OnCompanyClickedHelper helper) {
        this.helper = helper;
        this.manufacturerList = manufacturerList;
    }

    /**
     * Looks up the row's views once per inflation, so rebinding a recycled row does not search the
     * view tree again.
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
     * Inflates with attachToRoot false because RecyclerView adds the row itself; the parent is
     * passed only so the layout params resolve.
     */
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_company_layout, parent, false);
        return new VH(v);
    }

    /**
     * Holders are recycled, so every view and the click listener are set again here and nothing
     * from an earlier row stays visible.
     */
    @Override
    public void onBindViewHolder(VH holder, int position) {

        // The bind position is read once; the click handler below reuses this captured value even
        // if rows later shift.
        ManufacturerListModel.Payload.ManufacturerList.ManufacturerModel model = manufacturerList.get(position);

        // Picasso rejects an empty path, so an empty image is swapped for a string that fails to
        // load and shows the row's default picture, not a recycled row's logo.
        Picasso.get().load(model.getImage().isEmpty() ? "NA" : model.getImage()).error(R.drawable.demo).noPlaceholder().into(holder.companyPicIv);
        // getBusinessDetails() must be non-null for every record, or binding this row throws.
        holder.companyNameTv.setText(model.getBusinessDetails().getBusinessName());
        holder.concernPersionTv.setText(model.getName());
        holder.companyAddress.setText(model.getAddress());
        // The rating arrives as text, so "3.5" gives a rating of 3.5, while a non-numeric string
        // throws NumberFormatException and a null one throws during bind.
        holder.rb.setRating(Float.parseFloat(model.getAvgRating()));
        // Passes chosen fields rather than the record; the image is the raw value, so it may be
        // empty even though the row showed the fallback picture.
        holder.itemView.setOnClickListener(v->helper.onCompanyClicked(position,model.getUserId(),model.getName(),model.getImage(),model.getAvgRating(),model.getBusinessDetails()));
    }

    @Override
    public int getItemCount() {
        return manufacturerList.size();
    }

    /**
     * Implemented by the host screen; position is the index captured at bind time.
     */
    public interface OnCompanyClickedHelper {
        void onCompanyClicked(int position, int userId, String name, String image, String avgRating, ManufacturerListModel.Payload.ManufacturerList.ManufacturerModel.BusinessDetails businessDetails);
    }
}
