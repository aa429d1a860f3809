/*
 * Shows the details of one product and lets the user download its brochure. onCreateView builds
 * the view once, reads the product id from the arguments and starts a GET request. The success
 * callback copies the product fields into this fragment's fields and fills the views. The brochure
 * field saved by that callback is the URL that fileDownload later reads when the card, file name
 * or download icon is tapped. Contact lines are hidden for users whose membership level is
 * "SILVER".
 */
package com.pelsalia.mobileapp.fragments;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.ProductDetailsModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.DownloadHelper;
import com.pelsalia.mobileapp.utils.VolleyHelper;
import com.squareup.picasso.Picasso;

public class ProductsOthersInfoFrag extends Fragment implements View.OnClickListener {

    /**
     * Sent to adjustActionBar every time the view is returned, including when the cached view is
     * reused.
     */
    private final String fragname = "Products Others Info";

    private static final String TAG = "ProductsOthersInfoFrag";

    private Communicator comm;
    private Context ctx;
    private View view;
    private TextView productsTitleTv, qtyTv, productsDescTv, addressTv, contactTv, emailTv, dispatchTv, fNameTv;
    private ImageView productsPicIv, dnIv;
    private CardView brochureDnCv;
    /**
     * Read from the "productId" argument; with no arguments it stays 0, and 0 is still used in the
     * request URL.
     */
    private int productId;
    private String ProductName;
    private String ProductDescription;
    private String Qty;
    private String DispatchTime;
    private String District;
    private String State;
    private String Address;
    private String Pincode;
    private String Phone;
    private String Email;
    private String Image;
    private String hidePhone;
    private String hideEmail;
    /**
     * Stays null until a details response succeeds, so a tap before then shows the "no Brochure"
     * toast rather than starting a download.
     */
    private String brochure;

    public ProductsOthersInfoFrag() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx = context;
        // The host activity must implement Communicator, or this cast throws ClassCastException.
        comm = (Communicator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in a field, so when the fragment comes back from the back
        // stack the views, listeners and request are not set up again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_products_others_info, container, false);
            Bundle bundle = getArguments();
            if (bundle != null) {
                productId = bundle.getInt("productId");
            }
            // initViews must run before getProductDetails, because the response callback writes
            // into the views it looks up.
            initViews();
            initClicks();
            getProductDetails(productId);

            // Only the exact level "SILVER" hides the phone and email lines; every other level
            // shows them, with the text set later by the response.
            if (Constants.getPrefs().getUserModel().getMembershipLevel().equals("SILVER")) {
                contactTv.setVisibility(View.GONE);
                emailTv.setVisibility(View.GONE);
            } else {
                contactTv.setVisibility(View.VISIBLE);
                emailTv.setVisibility(View.VISIBLE);
            }
        }
        // These action bar calls run on every onCreateView, so the title and bar type are restored
        // on return from another fragment; the title is this fragment's transaction tag.
        Constants.CURRENT_FRAG = Constants.COMMON_FRAG;
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle(getTag());
        comm.adjustActionBar(fragname);
        return view;
    }

    private void initClicks() {
        brochureDnCv.setOnClickListener(this);
        fNameTv.setOnClickListener(this);
        dnIv.setOnClickListener(this);
    }

    private void initViews() {
        productsPicIv = view.findViewById(R.id.productsPicIv);
        productsTitleTv = view.findViewById(R.id.productsTitleTv);
        qtyTv = view.findViewById(R.id.qtyTv);
        dispatchTv = view.findViewById(R.id.dispatchTv);
        productsDescTv = view.findViewById(R.id.productsDescTv);
        addressTv = view.findViewById(R.id.addressTv);
        contactTv = view.findViewById(R.id.contactTv);
        emailTv = view.findViewById(R.id.emailTv);
        brochureDnCv = view.findViewById(R.id.brochureDnCv);
        fNameTv = view.findViewById(R.id.fNameTv);
        dnIv = view.findViewById(R.id.dnIv);
    }

    @Override
    public void onClick(View view) {
        // The brochure card, the file name text and the download icon all start the same download.
        if (view.equals(brochureDnCv) || view.equals(fNameTv) || view.equals(dnIv)) {
            fileDownload();
        }
    }

    /**
     * Checks run in order: a null, empty or "NA" brochure gives the "no Brochure" toast, a URL
     * without ".pdf" anywhere gives "Invalid Url", and only then is the file name split out and
     * the download started.
     */
    private void fileDownload() {
        if (brochure != null) {
            if (!brochure.isEmpty() && !brochure.equals("NA")) {
                if (brochure.contains(".pdf")) {
                    int dot;
                    Uri uri = Uri.parse(brochure);
                    String lastSegment = uri.getLastPathSegment();
                    String name;
                    String ext;
                    // The last path segment is split at its last dot, so "report.v2.pdf" gives name
                    // "report.v2" and ext "pdf"; a segment with no dot is an invalid URL.
                    dot = lastSegment.lastIndexOf('.');
                    if (dot < 0) {
                        comm.showToastShort("Invalid Url");
                        return;
                    }
                    name = lastSegment.substring(0, dot);
                    ext = lastSegment.substring(dot + 1);
                    // The full brochure URL is the source; the name and extension split above are
                    // passed with it, and progress updates are ignored, so the user sees only the
                    // start and completion toasts.
                    new DownloadHelper(ctx, brochure, name, ext, "/Resume/", new DownloadHelper.OnDownloadProgressHelper() {
                        @Override
                        public void onDownloadStarted() {
                            comm.showToastShort("Download started");
                        }
                        @Override
                        public void onDownloadComplete(DownloadManager downloadManager, DownloadHelper.DownloadedFile downloadedFile) {
                            comm.showToastShort("Download completed");
                        }
                        @Override
                        public void onDownloadProgress(int progress) {

                        }
                    }).startDownload();
                } else {
                    comm.showToastShort("Invalid Url");
                }
            } else {
                Constants.showToastShort(ctx, "There is no Brochure available");
            }
        } else {
            Constants.showToastShort(ctx, "There is no Brochure available");
        }
    }

    private void getProductDetails(int productsId) {
        // The progress dialog is shown only while the activity is not finishing, because showing a
        // dialog on a finishing activity can throw.
        final Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }
        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getProductDetailsUrl(productsId, "MY_PRODUCT_DETAILS"))
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Gson maps the raw JSON body straight onto ProductDetailsModel; only
                        // status 1 counts as success.
                        ProductDetailsModel productDetailsModel =
                                new Gson().fromJson(response, ProductDetailsModel.class);
                        if (productDetailsModel.getStatus() == 1) {
                            ProductName = productDetailsModel.getPayload().getProductDetails().getProductName();
                            ProductDescription = productDetailsModel.getPayload().getProductDetails().getProductDescription();
                            Qty = productDetailsModel.getPayload().getProductDetails().getQuantity();
                            DispatchTime = productDetailsModel.getPayload().getProductDetails().getDispatchTime();
                            District = productDetailsModel.getPayload().getProductDetails().getDistrict();
                            State = productDetailsModel.getPayload().getProductDetails().getState();
                            Address = productDetailsModel.getPayload().getProductDetails().getAddress();
                            Pincode = productDetailsModel.getPayload().getProductDetails().getPincode();
                            Phone = productDetailsModel.getPayload().getProductDetails().getPhone();
                            Email = productDetailsModel.getPayload().getProductDetails().getEmail();
                            Image = productDetailsModel.getPayload().getProductDetails().getImage();
                            hidePhone = productDetailsModel.getPayload().getProductDetails().getHidePhone();
                            hideEmail = productDetailsModel.getPayload().getProductDetails().getHideEmail();
                            brochure = productDetailsModel.getPayload().getProductDetails().getBrochure();

                            // The fields are saved before the views are filled, so brochure is
                            // already set by the time a download tap can read it.
                            productsTitleTv.setText(ProductName);
                            // With Qty "5" this reads "(Only 5 left)", and DispatchTime "3" gives
                            // "Dispatch within 3 Days".
                            qtyTv.setText(String.format("(Only %s left)", Qty));
                            dispatchTv.setText(String.format("Dispatch within %s Days", DispatchTime));
                            productsDescTv.setText(ProductDescription);
                            // The address prints on four lines: the street text, then District,
                            // State and Pincode, each on its own line.
                            addressTv.setText(String.format("%s\n District :%s\n State :%s\n Pincode :%s", Address, District, State, Pincode));
                            // A hide flag of exactly "1" shows "NA" in place of the phone or
                            // email; any other value shows the real one.
                            contactTv.setText(hidePhone.equals("1") ? "NA" : Phone);
                            emailTv.setText(hideEmail.equals("1") ? "NA" : Email);
                            // Picasso throws on an empty path string, so an empty image URL is
                            // replaced with "NA"; a load that fails shows R.drawable.demo, and no
                            // placeholder is drawn while it loads.
                            Picasso.get().load(!Image.isEmpty() ? Image : "NA")
                                    .noPlaceholder().error(R.drawable.demo).into(productsPicIv);
                            Log.e(TAG, productDetailsModel.getPayload().getProductDetails().toString());
                        } else {
                            // When the status is not 1, the server's message is shown and the
                            // views keep their layout defaults.
                            Constants.showToastShort(ctx, productDetailsModel.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        // On failure the dialog is closed and the error text from VolleyHelper is
                        // shown as a toast; the fields stay unset.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build().execute();
    }
}
