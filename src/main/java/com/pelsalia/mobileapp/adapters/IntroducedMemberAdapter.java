/*
 * Shows members introduced by the user, each with a name, a user type, a picture loaded by Picasso
 * and a profile button. Tapping that button hands the row's member model to the callback. The
 * model is looked up again in the list, using the position captured at bind time. The list passed
 * in is the adapter's data, and its size is the row count.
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
import com.pelsalia.mobileapp.models.IntroducedMemberModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class IntroducedMemberAdapter extends RecyclerView.Adapter<IntroducedMemberAdapter.VH> {
    private List<IntroducedMemberModel.Payload.IntroducedUserList.MemberModel> introducedMemberList = new ArrayList<>();
    private final OnProfileBtnClickedHelper helper;
    /**
     * Both arguments must be non-null: the list is read on every count and bind, and the helper on
     * every button tap.
     */
    public IntroducedMemberAdapter(List<IntroducedMemberModel.Payload.IntroducedUserList.MemberModel> introducedMemberList,
                                   OnProfileBtnClickedHelper helper) {
        this.introducedMemberList = introducedMemberList;
        this.helper=helper;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_introduced_member, parent, false)
        );

    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        IntroducedMemberModel.Payload.IntroducedUserList.MemberModel item = introducedMemberList.get(position);
        // The picture path must be non-null, since isEmpty is called on it below.
        holder.userNameTv.setText(item.getName());
        holder.userTypeTv.setText(item.getUserType());
        // An empty picture path is swapped for "NA" because Picasso rejects an empty path. "NA" is
        // not a loadable address, so the load fails and the error image (the row's default person
        // image) replaces whatever the recycled view showed before.
        Picasso.get()
                .load(item.getProfilePic().isEmpty()?"NA":item.getProfilePic())
                .noPlaceholder()
                .error(R.drawable.ic_person_24)
                .into(holder.profilePicIv);

        // At tap time the member is read from the list at the bound position, so the callback sees
        // the list as it is then. The list must still hold that index.
        holder.profileBtn.setOnClickListener(view -> {
            helper.profileBtnClicked((introducedMemberList.get(position)));
        });

    }

    @Override
    public int getItemCount() {
        return introducedMemberList.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        private final TextView userNameTv;
        private final TextView userTypeTv;
        private final Button profileBtn;
        private final ImageView profilePicIv;
        public VH(View itemView) {
            super(itemView);

            userNameTv=itemView.findViewById(R.id.userNameTv);
            userTypeTv=itemView.findViewById(R.id.userTypeTv);
            profileBtn=itemView.findViewById(R.id.profileBtn);
            profilePicIv=itemView.findViewById(R.id.profilePicIv);

        }
    }
    /**
     * Receives the full member model of the row whose profile button was tapped.
     */
    public interface OnProfileBtnClickedHelper{
        void profileBtnClicked(IntroducedMemberModel.Payload.IntroducedUserList.MemberModel item);
    }
}
