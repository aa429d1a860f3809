/*
 * Lets the user pick one of three membership cards and submit it, which opens the credit
 * confirmation with the chosen radio button's id, or go to the donation screen instead. Tapping a
 * card sets rbId, and submit requires it.
 */
package com.pelsalia.mobileapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.utils.Constants;

public class MembershipFrag extends Fragment implements View.OnClickListener {

    private View view;
    private Context ctx;
    private final String fragname = "Membership";

    private CardView platinumCard, goldCard, silverCard;
    private Button donateBtn;

    private Communicator comm;

    private RadioButton rb1, rb2, rb3;

    /**
     * Id of the checked membership radio button; -1 means no card has been chosen yet, which
     * blocks submit.
     */
    private int rbId = -1;

    public MembershipFrag() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.ctx = context;
        // The host activity must implement Communicator, or the cast fails on attach.
        comm = (Communicator) ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated once; later view creations reuse it and keep the previous choice.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_membership, container, false);
            initViews();
            initClicks();
        }
        Constants.CURRENT_FRAG = Constants.COMMON_FRAG;
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.adjustActionBar(fragname);
        comm.setPageTitle(getTag());
        return view;
    }

    private void initViews() {
        platinumCard = view.findViewById(R.id.platinumCard);
        goldCard = view.findViewById(R.id.goldCard);
        silverCard = view.findViewById(R.id.silverCard);

        donateBtn = view.findViewById(R.id.donateBtn);

        rb1 = view.findViewById(R.id.membershipRb1);
        rb2 = view.findViewById(R.id.membershipRb2);
        rb3 = view.findViewById(R.id.membershipRb3);
    }

    private void initClicks() {
        donateBtn.setOnClickListener(this);
        // The submit button is found by id rather than held in a field, and onClick matches it by
        // id as well.
        view.findViewById(R.id.submitBtn).setOnClickListener(this);
        platinumCard.setOnClickListener(this);
        goldCard.setOnClickListener(this);
        silverCard.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Submit goes on to the credit screen only once a card has been chosen.
        if (view.getId() == R.id.submitBtn) {
            if (rbId == -1) {
                Constants.showToastShort(ctx, "Please select a membership type");
            } else {
                // Passes the id as rbId, the key MembershipCreditFrag reads to style its card.
                Bundle b = new Bundle();
                b.putInt("rbId", rbId);
                MembershipCreditFrag f = new MembershipCreditFrag();
                f.setArguments(b);
                comm.openFragment(f, fragname);
            }
        }
        // Cards are matched by identity; the radio buttons have no listeners here, so choosing
        // happens only through the cards.
        if (view.equals(platinumCard)) {
            updateMembershipCards(platinumCard);
        }
        if (view.equals(goldCard)) {
            updateMembershipCards(goldCard);
        }
        if (view.equals(silverCard)) {
            updateMembershipCards(silverCard);
        }
        // Donation opens without needing a membership selection.
        if (view.equals(donateBtn)) {
            DonationFrag f = new DonationFrag();
            comm.openFragment(f, "Donation");
        }
    }

    /**
     * Maps platinum, gold and silver to radio buttons 1, 2 and 3, setting all three explicitly so
     * exactly one shows checked and rbId names it. A card with any other id changes nothing.
     */
    private void updateMembershipCards(CardView card) {
        if (card.getId() == R.id.platinumCard) {
            rb1.setChecked(true);
            rb2.setChecked(false);
            rb3.setChecked(false);
            rbId = R.id.membershipRb1;
        }
        if (card.getId() == R.id.goldCard) {
            rb1.setChecked(false);
            rb2.setChecked(true);
            rb3.setChecked(false);
            rbId = R.id.membershipRb2;
        }
        if (card.getId() == R.id.silverCard) {
            rb1.setChecked(false);
            rb2.setChecked(false);
            rb3.setChecked(true);
            rbId = R.id.membershipRb3;
        }
    }
}
