/*
 * Backs an image slider with a fixed array of drawable resource ids, one page per id, with nothing
 * loaded over the network. The page count is the array length, and each bind shows the resource at
 * its position.
 */
package com.pelsalia.mobileapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsalia.mobileapp.R;

public class imageSliderAdapter extends RecyclerView.Adapter<imageSliderAdapter.VH> {
    private final int[] mImageIds;

    /**
     * The array is held as given. Changing its entries changes pages only after the adapter is
     * notified, and its length cannot change.
     */
    public imageSliderAdapter(int[] mImageIds) {
        this.mImageIds = mImageIds;
    }

    @NonNull
    @Override
    public imageSliderAdapter.VH onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        return new imageSliderAdapter.VH(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_image_slider, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final imageSliderAdapter.VH holder, final int position) {
        holder.bannerIv.setImageResource(mImageIds[position]);
    }

    @Override
    public int getItemCount() {
        return mImageIds.length;
    }

    public static class VH extends RecyclerView.ViewHolder {
        private final ImageView bannerIv;

        public VH(View itemView) {
            super(itemView);
            bannerIv = itemView.findViewById(R.id.bannerIv);
        }
    }
}
