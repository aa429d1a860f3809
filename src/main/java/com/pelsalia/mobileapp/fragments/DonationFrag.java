/*
 * Shows a donation page. It fetches donation text and a list of amounts from the server, shows the
 * text in a view, and fills an amount spinner. On a tap it posts the chosen amount to a checkout
 * endpoint. The checkout reply carries an order id, merchant id, transaction token, amount and
 * callback URL, which go to the Paytm SDK's TransactionManager to start payment on the host
 * activity. The SDK callbacks only log, and a result returned through onActivityResult appears as
 * a toast. The host activity must implement Communicator, which supplies the action bar setup and
 * the finishing check made before each progress dialog is shown.
 */
package com.pelsalia.mobileapp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.DonationModel;
import com.pelsalia.mobileapp.models.PaymentGatewayModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.paytm.pgsdk.TransactionManager;

import java.util.ArrayList;
import java.util.List;

public class DonationFrag extends Fragment {
    private static final String TAG = "DonationFrag";
    private final String fragname = "Donationn";
    private View view;
    private Context ctx;
    private Communicator comm;

    private Button proceedBtn;
    private TextView policyTv;
    private Spinner amtSp;

    /**
     * Request code passed to startTransaction and matched again in onActivityResult; both uses
     * read this one field, so they stay in step.
     */
    private final int RC_PAYTM_TRANSACTION = 1211;
    /**
     * Holds the amounts fetched from the server and backs every spinner adapter built in this
     * class; it is cleared and refilled in place on each successful policy load.
     */
    private final List<String> amountList = new ArrayList<>();

    private final String mkey = "YOUR_MERCHANT_KEY";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx = context;
        // The cast throws ClassCastException when the host activity does not implement
        // Communicator, so this fragment can only be attached to such activities.
        comm = (Communicator) ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused when the fragment comes back from the
        // back stack, so the lookups in initViews run once, while the policy request below runs on
        // every onCreateView.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_donation, container, false);
            initViews();
        }
        getDonationPolicy();

        // The listener is set again on every onCreateView. If the amount list has not loaded yet,
        // the spinner has no selected item and the tap is refused with a message.
        proceedBtn.setOnClickListener(view -> {
            if (amtSp.getSelectedItem() == null) {
                Constants.showToastShort(ctx, "Select an amount");
                return;
            }
            // The selected item is an amount string from the server, e.g. "500", which getCheckSum
            // sends as "500.00".
            getCheckSum(amtSp.getSelectedItem().toString());
        });

        // The fragment reports itself under COMMON_FRAG here, not under its own class name.
        Constants.CURRENT_FRAG = Constants.COMMON_FRAG;
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle(getTag());
        comm.adjustActionBar(fragname);

        return view;
    }

    private void initViews() {
        proceedBtn = view.findViewById(R.id.proceedBtn);
        policyTv = view.findViewById(R.id.policyTv);
        amtSp = view.findViewById(R.id.amtSp);
    }

    private void getDonationPolicy() {
        // The dialog is shown only while the activity is not finishing, and both callbacks check
        // isShowing before dismissing it.
        final Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) dialog.show();

        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getDonationContentUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) dialog.dismiss();
                        DonationModel model = new Gson().fromJson(response, DonationModel.class);
                        // A status of 1 means success; any other value shows the server's msg and
                        // leaves the text and spinner as they were.
                        if (model.getStatus() == 1) {
                            String donationDescription = model.getPayload().getDonationContent().
                                    getDonationDescription();
                            String templeKitchenDescription = model.getPayload().getDonationContent().
                                    getTempleKitchenDescription();

                            // Clearing before addAll keeps a reload, such as a return from the
                            // back stack, from repeating amounts in the spinner.
                            amountList.clear();
                            amountList.addAll(model.getPayload().getDonationContent().getAmountList());

                            // Html.fromHtml renders both server strings as HTML, joined by a fixed
                            // heading for the temple kitchen part.
                            policyTv.setText(Html.fromHtml(donationDescription +
                                    "<br><br><b><h2>What is temple kitchen ? </h2></b><br>" +
                                    templeKitchenDescription));

                            // A new adapter is set on each successful load; with a non-empty list
                            // the spinner selects its first item, which lets the proceed button
                            // continue.
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, amountList);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            amtSp.setAdapter(adapter);
                        } else {
                            Constants.showToastShort(ctx, model.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing()) dialog.dismiss();
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build()
                .execute();
    }

    /**
     * Builds a bottom sheet with its own amount spinner over amountList, a cancel button that only
     * closes the sheet, and a continue button that closes it and starts the same checkout as the
     * proceed button.
     */
    private void openDialog() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(ctx, R.style.SheetDialog);
        bottomSheetDialog.setContentView(R.layout.layout_bottomsheet_payment_method);
        // This local spinner shadows the field of the same name, so the continue handler reads the
        // sheet's selection, not the page's.
        final Spinner amtSp = bottomSheetDialog.findViewById(R.id.amtSp);
        Button cancelBtn = bottomSheetDialog.findViewById(R.id.cancelBtn);
        Button continueBtn = bottomSheetDialog.findViewById(R.id.continueBtn);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, amountList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        amtSp.setAdapter(adapter);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amtSp.getSelectedItem() == null) {
                    Constants.showToastShort(ctx, "Select an amount");
                    return;
                }
                bottomSheetDialog.dismiss();
                getCheckSum(amtSp.getSelectedItem().toString());
            }
        });

        bottomSheetDialog.show();
    }

    /**
     * Posts the amount to the checkout endpoint and, on status 1, reads the order fields from
     * payload.checkSum and starts the payment with them.
     */
    private void getCheckSum(String amt) {

        final Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) dialog.show();

        // The body is built by concatenation with ".00" appended, so an amount of "500" is sent as
        // {"amount":"500.00"}.
        String dataStr = "{\n" +
                "\"amount\":\"" + amt + ".00\"" +
                "\n}";

        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.POST)
                .setDataString(dataStr)
                .setUrl(APIs.getDonationCheckoutUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) dialog.dismiss();
                        PaymentGatewayModel model = new Gson().fromJson(response, PaymentGatewayModel.class);
                        if (model.getStatus() == 1) {
                            String order_ID = model.getPayload().getCheckSum().getORDER_ID();
                            String mid = model.getPayload().getCheckSum().getMID();
                            // The transaction token sits deeper than the other fields, under
                            // token.body.txnToken.
                            String txnToken = model.getPayload().getCheckSum().getToken().getBody().getTxnToken();
                            // String.valueOf gives the text form of TXN_AMOUNT that PaytmOrder
                            // takes.
                            String amountText = String.valueOf(model.getPayload().getCheckSum().getTXN_AMOUNT());
                            String callback_URL = model.getPayload().getCheckSum().getCALLBACK_URL();

                            initiateTransaction(order_ID, mid, txnToken, amountText, callback_URL);
                        } else {
                            Constants.showToastShort(ctx, model.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing()) dialog.dismiss();
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build()
                .execute();
    }

    /**
     * Wraps the server-issued fields in a PaytmOrder and hands it to the SDK; every callback only
     * writes to the error log, so the UI does not react to them.
     */
    private void initiateTransaction(String orderId, String mid, String txnToken, String amount, String callBackUrl) {
        Log.e(TAG, orderId + " " + mid + " " + amount + " " + callBackUrl);
        PaytmOrder paytmOrder = new PaytmOrder(orderId, mid, txnToken, amount, callBackUrl);
        TransactionManager transactionManager = new TransactionManager(paytmOrder, new PaytmPaymentTransactionCallback() {
            @Override
            public void onTransactionResponse(Bundle bundle) {
                Log.e(TAG, String.valueOf(bundle));
                if (bundle != null) {
                    Log.e(TAG, bundle.getString("RESPCODE"));
                }
            }

            @Override
            public void networkNotAvailable() {
                Log.e(TAG, "networkNotAvailable: ");
            }

            @Override
            public void onErrorProceed(String s) {
                Log.e(TAG, s);
            }

            @Override
            public void clientAuthenticationFailed(String s) {
                Log.e(TAG, s);
            }

            @Override
            public void someUIErrorOccurred(String s) {
                Log.e(TAG, s);
            }

            @Override
            public void onErrorLoadingWebPage(int i, String s, String s1) {
                Log.e(TAG, s1 + "  " + s);
            }

            @Override
            public void onBackPressedCancelTransaction() {
                Log.e(TAG, "onBackPressedCancelTransaction: ");
            }

            @Override
            public void onTransactionCancel(String s, Bundle bundle) {
                Log.e(TAG, s + ", " + bundle.toString());
            }
        });
        // Turns off the SDK's app-invoke mode, so the payment is not handed to a separately
        // installed app.
        transactionManager.setAppInvokeEnabled(false);

        // When the fragment has no activity, no transaction starts and nothing is shown.
        if (getActivity() != null) transactionManager.startTransaction(getActivity(), RC_PAYTM_TRANSACTION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results tagged with RC_PAYTM_TRANSACTION that carry data are shown; the two extras
        // are joined directly, so a missing one appears as "null" in the toast.
        if (requestCode == RC_PAYTM_TRANSACTION && data != null) {
            String message = data.getStringExtra("nativeSdkForMerchantMessage");
            String response = data.getStringExtra("response");
            Toast.makeText(ctx, message + response, Toast.LENGTH_SHORT).show();
        }
    }
}
