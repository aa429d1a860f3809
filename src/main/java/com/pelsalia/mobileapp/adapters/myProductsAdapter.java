/*
 * Lists the user's own products in row_my_products rows, each with a Picasso-loaded picture, a
 * name and a description, and sends the tapped product's position and id to a callback. The
 * constructor's list is used directly, so changes the caller makes appear only after RecyclerView
 * is notified.
 */
package com.pelsalia.mobileapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.models.MyProductsListModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class myProductsAdapter extends RecyclerView.Adapter<myProductsAdapter.VH> {

    /**
     * Always replaced by the constructor argument; a null list would make getItemCount throw.
     */
    private List<MyProductsListModel.Payload.MyProductList.ProductModel> list = new ArrayList<>();
    private final OnMyProductsClickedHelper helper;

    public myProductsAdapter(List<MyProductsListModel.Payload.MyProductList.ProductModel> list,OnMyProductsClickedHelper helper) {
        this.list = list;
        this.helper = helper;
    }

    /**
     * Caches the three row views so that binding a recycled row needs no lookups.
     */
    public static class VH extends RecyclerView.ViewHolder {

        public ImageView productsPicIv;
        public TextView productsNameTv,productsDescTv;

        public VH(View v) {
            super(v);

            productsPicIv = v.findViewById(R.id.productsPicIv);
            productsNameTv = v.findViewById(R.id.productsNameTv);
            productsDescTv = v.findViewById(R.id.productsDescTv);
        }
    }

    /**
     * Inflated without attaching, because RecyclerView attaches the row itself.
     */
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_my_products, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

        // The bind position, captured once; the click listener keeps this value, not the live
        // position (the holder's adapter position is -1 while it is not attached).

        MyProductsListModel.Payload.MyProductList.ProductModel model = list.get(position);

        // An empty image becomes a path that cannot load, so the product drawable shows; a null
        // image throws here instead.
        Picasso.get().load(model.getImage().isEmpty() ? "NA" : model.getImage()).error(R.drawable.product).noPlaceholder().into(holder.productsPicIv);
        holder.productsNameTv.setText(model.getProductName());
        holder.productsDescTv.setText(model.getProductDescription());
        // Rebinding replaces the previous listener on a recycled row, so a tap always reports this
        // row's product id.
        holder.itemView.setOnClickListener(v->helper.onMyProductsClicked(position,model.getProductId()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The host receives the bind-time index and the product id, and must look up anything else
     * itself.
     */
    public interface OnMyProductsClickedHelper {
        void onMyProductsClicked(int pos,int productId);
    }
}
