/*
 * Shows FAQ rows whose answer opens and closes when the question is tapped. Each bind sets the
 * question and answer text, then sets the answer's visibility and the icon from the set of open
 * FAQs. A tap flips that state in the set and in the row, then reports the bound position to the
 * callback.
 */
package com.pelsalia.mobileapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.models.FaqModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.VH> {
    private List<FaqModel.Payload.FAQModel> list = new ArrayList<>();
    private final OnQusClickedHelper helper;
    // The FAQs whose answer is open; a bound row shows its own FAQ's state.
    private final Set<FaqModel.Payload.FAQModel> expanded = new HashSet<>();
    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it show only after
     * the adapter is notified.
     */
    public FaqAdapter(List<FaqModel.Payload.FAQModel> list,OnQusClickedHelper helper) {
        this.helper=helper;
        this.list = list;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_terms_layout, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The row and the click below both use the bound position.
        FaqModel.Payload.FAQModel faq= list.get(position);
        holder.qusTv.setText(faq.getQuestion());
        holder.ansTv.setText(faq.getAnswer());
        // Visibility and icon are both set on every bind, so a reused row never keeps another
        // FAQ's state. The set looks entries up through the model's equals and hashCode, so equal
        // FAQs share one open state.
        holder.ansTv.setVisibility(expanded.contains(faq) ? View.VISIBLE : View.GONE);
        holder.Iv.setImageResource(expanded.contains(faq) ? R.drawable.ic_remove_24 : R.drawable.ic_add_24);

        // Only the question text gets the listener. GONE means the answer is closed, so a tap
        // opens it and adds the FAQ to the set. Any other visibility closes it and removes the
        // FAQ.
        holder.itemView.findViewById(R.id.qusTv)
                .setOnClickListener(view -> {
                    // The open or closed state is kept per FAQ in expanded, so a reused row
                    // shows the state of the FAQ it is bound to.
                    if (holder.ansTv.getVisibility() == View.GONE) {
                        expanded.add(faq);
                        holder.ansTv.setVisibility(View.VISIBLE);
                        holder.Iv.setImageResource(R.drawable.ic_remove_24);
                    } else {
                        expanded.remove(faq);
                        holder.ansTv.setVisibility(View.GONE);
                        holder.Iv.setImageResource(R.drawable.ic_add_24);
                    }
                    // The callback runs after the row and the set are updated.
                    helper.onQussClicked(position);
                    });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        private final TextView qusTv;
        private final TextView ansTv;
        private final ImageView Iv;

        public VH(View itemView) {
            super(itemView);
            qusTv=itemView.findViewById(R.id.qusTv);
            ansTv=itemView.findViewById(R.id.ansTv);
            Iv=itemView.findViewById(R.id.Iv);

        }
    }
    public interface OnQusClickedHelper {
        void onQussClicked(int pos);
    }
}
