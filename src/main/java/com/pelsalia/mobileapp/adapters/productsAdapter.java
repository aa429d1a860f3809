/*
 * Shows products from three parallel string arrays, one row_products_others row per index, all
 * with the same bundled banner picture, and reports the tapped index. Entry i of each array
 * describes the same product. Nothing is loaded from the network.
 */
package com.pelsalia.mobileapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelsalia.mobileapp.R;

public class productsAdapter extends RecyclerView.Adapter<productsAdapter.VH> {

    /**
     * Kept by reference. productsCompany and productsDesc must be at least as long as
     * productsName, whose length sets the row count.
     */
    private final String[] productsName, productsCompany, productsDesc;
    private final OnProductsClickedHelper helper;

    /**
     * The parameters run description, company, name, which is not the field order, so callers must
     * pass the arrays in this order.
     */
    public productsAdapter(String[] productsDesc, String[] productsCompany, String[] productsName, OnProductsClickedHelper helper) {
        this.productsName = productsName;
        this.productsCompany = productsCompany;
        this.productsDesc = productsDesc;
        this.helper = helper;
    }

    public static class VH extends RecyclerView.ViewHolder {

        public ImageView productsPicIv;
        public TextView productsNameTv, productsCompanyTv, productsDescTv;

        public VH(View v) {
            super(v);

            productsPicIv = v.findViewById(R.id.productsPicIv);
            productsNameTv = v.findViewById(R.id.productsNameTv);
            productsCompanyTv = v.findViewById(R.id.productsCompanyTv);
            productsDescTv = v.findViewById(R.id.productsDescTv);
        }
    }

    /**
     * Inflated without attaching, because RecyclerView attaches the row itself.
     */
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_products_others, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

        // Every row gets the same static drawable, which replaces any picture left from a recycled
        // row.
        holder.productsPicIv.setImageResource(R.drawable.banner);
        holder.productsNameTv.setText(productsName[position]);
        holder.productsCompanyTv.setText(productsCompany[position]);
        holder.productsDescTv.setText(productsDesc[position]);

        // Only the index is reported; the host reads the arrays itself.
        holder.itemView.setOnClickListener(v->helper.onProductsClicked(position));
    }

    @Override
    public int getItemCount() {
        // For example, three names give three rows, and positions 0 to 2 are read from each array.
        return productsName.length;
    }

    public interface OnProductsClickedHelper {
        void onProductsClicked(int pos);
    }
}
