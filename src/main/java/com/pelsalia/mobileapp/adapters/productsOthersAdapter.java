/*
 * Lists products in row_products_others rows and offers two actions per row: a tap on the row, and
 * an add button shown only to reseller users. Each bind loads the picture with Picasso and fills
 * in the name and description. It also reads the current user's type from the stored preferences
 * to decide whether the button shows. Both callbacks receive the product model itself, fetched
 * again from the list by the bind-time position when the tap happens.
 */
package com.pelsalia.mobileapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.models.ProductsOthersModel;
import com.pelsalia.mobileapp.utils.Constants;
import com.squareup.picasso.Picasso;

import java.util.List;

public class productsOthersAdapter extends RecyclerView.Adapter<productsOthersAdapter.VH> {

    /**
     * Receives taps on the whole row.
     */
    private final OnProductClickedHelper helper;
    /**
     * Receives taps on the add button, which can only happen while the button is visible.
     */
    private final OnAddProductClickedHelper addProductClickedHelper;

    public productsOthersAdapter(List<ProductsOthersModel.Payload.ProductList.ProductModel> productList, OnProductClickedHelper helper, OnAddProductClickedHelper addProductClickedHelper) {
        this.helper = helper;
        this.productList = productList;
        this.addProductClickedHelper = addProductClickedHelper;
    }

    /**
     * Declared after the constructor but assigned in it; this is the caller's list, not a copy.
     */
    private final List<ProductsOthersModel.Payload.ProductList.ProductModel> productList;

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // The bound position; both listeners fetch the item by this value, not the live position.

        ProductsOthersModel.Payload.ProductList.ProductModel model = productList.get(position);

        // An empty image becomes a path that fails to load, which shows the row's default picture.
        Picasso.get().load(model.getImage().isEmpty() ? "NA" : model.getImage()).noPlaceholder().error(R.drawable.product).into(holder.productsPicIv);
        holder.productsNameTv.setText(model.getProductName());
        holder.productsDescTv.setText(model.getProductDescription());

        // The model is fetched at tap time using the bound index, so if the list changed without a
        // rebind, the tap reports whatever item now sits at that index.
        holder.itemView.setOnClickListener(v -> helper.onProductClicked(productList.get(position)));

        // The user type is read on every bind. The comparison is case-sensitive, so only exactly
        // "RESELLER" shows the button, and the stored user model must be non-null.
        if (Constants.getPrefs().getUserModel().getUserType().equals("RESELLER")) {
            holder.addProductsBtn.setVisibility(View.VISIBLE);
        } else {
            // Both branches set visibility because holders are recycled; without the else, a
            // button shown for an earlier row would stay visible.
            holder.addProductsBtn.setVisibility(View.GONE);
        }

        // The listener is set even when the button is hidden, but a GONE view receives no taps, so
        // it fires only for resellers.
        holder.addProductsBtn.setOnClickListener(v -> addProductClickedHelper.onAddProductClicked(productList.get(position)));
    }

    @NonNull
    @Override
    public productsOthersAdapter.VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_products_others, parent, false);
        return new VH(v);
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    public interface OnAddProductClickedHelper {
        void onAddProductClicked(ProductsOthersModel.Payload.ProductList.ProductModel model);
    }

    public interface OnProductClickedHelper {
        void onProductClicked(ProductsOthersModel.Payload.ProductList.ProductModel model);
    }

    /**
     * Caches the picture, both texts and the add button once per inflated row.
     */
    public static class VH extends RecyclerView.ViewHolder {

        private final ImageView productsPicIv;
        private final TextView productsNameTv;
        private final TextView productsDescTv;
        private final Button addProductsBtn;

        public VH(@NonNull View itemView) {
            super(itemView);
            productsPicIv = itemView.findViewById(R.id.productsPicIv);
            productsNameTv = itemView.findViewById(R.id.productsNameTv);
            productsDescTv = itemView.findViewById(R.id.productsDescTv);
            addProductsBtn = itemView.findViewById(R.id.addProductsBtn);
        }
    }
}
