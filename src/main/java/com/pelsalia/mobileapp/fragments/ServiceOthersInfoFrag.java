/*
 * Shows one service's details, fetched by the id in the fragment arguments, and downloads its
 * brochure on tap. onAttach keeps the context and its Communicator. onCreateView builds the layout
 * once, binds the views and clicks, reads "pos" and "serviceId", starts the GET request and shows
 * or hides phone and email by membership level. The response handler fills the string fields and
 * the views. brochure is set only there and is read by fileDownload, so a tap before the response
 * arrives finds it null and shows a toast.
 */
package com.pelsalia.mobileapp.fragments;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.ServiceDetailsModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.DownloadHelper;
import com.pelsalia.mobileapp.utils.VolleyHelper;
import com.squareup.picasso.Picasso;

public class ServiceOthersInfoFrag extends Fragment implements View.OnClickListener {
    private View view;
    private Context ctx;
    private int pos;
    private Communicator comm;
    private int serviceId;
    private TextView productsTitleTv, productsDescTv, contactTv, addressTv, emailTv, fNameTv;
    private CardView brochureDnCv;
    private ImageView productsPicIv,dnIv;
    /**
     * Passed to comm.adjustActionBar each time the view is shown.
     */
    private final String fragname = "Services Others Info";
    private String ProductName;
    private String ProductDescription;
    private String Address;
    private String District;
    private String State;
    private String Email;
    private String Phone;
    private String pincode;

    /**
     * Starts empty and is replaced by the image value from the response; an empty value is later
     * swapped for "NA" before loading.
     */
    private String Image = "";
    private String brochure;
    /**
     * hidePhone and hideEmail are compared with "1"; a match shows "NA" in place of the value.
     */
    private String hidePhone;
    private String hideEmail;


    public ServiceOthersInfoFrag() {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
        // The host activity must implement Communicator, or this cast throws ClassCastException
        // when the fragment attaches.
        comm = (Communicator) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in a field, so when the fragment comes back from the back stack the
        // same view is returned with its loaded data and no new request is sent. The action bar
        // calls after this block still run every time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_service_others_info, container, false);
            initViews(view);
            initClicks();

            Bundle bundle = getArguments();
            if (bundle != null) {
                // A missing key gives 0 from getInt. With no bundle at all, serviceId stays 0 and
                // the request is still sent with 0.
                pos = bundle.getInt("pos");
                serviceId = bundle.getInt("serviceId");
            }

            getServiceDetails(serviceId);


            // Only visibility is set here. The response handler sets text but never visibility, so
            // the SILVER hiding stays in place after the data loads.
            if (Constants.getPrefs().getUserModel().getMembershipLevel().equals("SILVER")) {
                contactTv.setVisibility(View.GONE);
                emailTv.setVisibility(View.GONE);
            } else {
                contactTv.setVisibility(View.VISIBLE);
                emailTv.setVisibility(View.VISIBLE);
            }
        }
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

    private void initViews(View v) {
        productsPicIv = v.findViewById(R.id.productsPicIv);
        productsTitleTv = v.findViewById(R.id.productsNameTv);
        productsDescTv = v.findViewById(R.id.productsDescTv);
        addressTv = v.findViewById(R.id.addressTv);
        contactTv = v.findViewById(R.id.contactTv);
        emailTv = v.findViewById(R.id.emailTv);
        brochureDnCv = v.findViewById(R.id.brochureDnCv);
        fNameTv = v.findViewById(R.id.fNameTv);
        dnIv = v.findViewById(R.id.dnIv);
    }

    @Override
    public void onClick(View v) {
        // All three views lead to the same download.
        if (v.equals(brochureDnCv) || v.equals(fNameTv) || v.equals(dnIv)) {
            fileDownload();
        }
    }

    private void fileDownload() {
        // null, "NA" and the empty string all count as no brochure.
        if (brochure == null || brochure.equals("NA") || brochure.equals("")) {
            Constants.showToastShort(ctx, "There is no Brochure available");
            return;
        }
        String url = brochure;
        // The check only looks for ".pdf" anywhere in the URL, so a match inside a query string
        // also passes.
        if (url.contains(".pdf")) {
            Uri mUri = Uri.parse(url);
            // The name is split at its last dot. For example, "menu.v2.pdf" gives the name
            // "menu.v2" and the extension "pdf"; a name with no dot is an invalid URL.
            String lastSegment = mUri.getLastPathSegment();
            int dot = lastSegment.lastIndexOf('.');
            if (dot < 0) {
                comm.showToastShort("Invalid Url");
                return;
            }
            String fileName = lastSegment.substring(0, dot);
            String fileExt = lastSegment.substring(dot + 1);
            // The file is handed to DownloadHelper with "/Resume/" as the folder argument. The
            // callbacks only show toasts, and progress updates are ignored.
            new DownloadHelper(ctx, url, fileName, fileExt, "/Resume/",
                    new DownloadHelper.OnDownloadProgressHelper() {
                        @Override
                        public void onDownloadStarted() {
                            comm.showToastShort("Download started");
                        }

                        @Override
                        public void onDownloadComplete(DownloadManager dm, DownloadHelper.DownloadedFile downloadedFile) {
                            comm.showToastShort("Download completed");
                        }

                        @Override
                        public void onDownloadProgress(int progress) {

                        }
                    }).startDownload();
        } else {
            comm.showToastShort("Invalid Url");
        }
    }

    private void getServiceDetails(int serviceId) {
        // The dialog is shown only while the activity is not finishing. Both callbacks dismiss it
        // only if it is showing.
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing())
            dialog.show();
        new VolleyHelper.Builder(ctx).setMethod(Request.Method.GET).setUrl(APIs.getServiceDetailsUrl(serviceId)).setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
            @Override
            public void onSuccess(String response) {
                if (dialog.isShowing()) dialog.dismiss();
                ServiceDetailsModel model = new Gson().fromJson(response, ServiceDetailsModel.class);
                // Status 1 is success. Any other status shows the server's msg and leaves the
                // views unchanged.
                if (model.getStatus() == 1) {
                    ProductName = model.getPayload().getServiceDetails().getServiceName();
                    ProductDescription = model.getPayload().getServiceDetails().getServiceDescription();
                    Image = model.getPayload().getServiceDetails().getImage();
                    Address = model.getPayload().getServiceDetails().getAddress();
                    District = model.getPayload().getServiceDetails().getDistrict();
                    State = model.getPayload().getServiceDetails().getState();
                    Email = model.getPayload().getServiceDetails().getEmail();
                    Phone = model.getPayload().getServiceDetails().getPhone();
                    pincode = model.getPayload().getServiceDetails().getPincode();
                    brochure = model.getPayload().getServiceDetails().getBrochure();
                    hideEmail = model.getPayload().getServiceDetails().getHideEmail();
                    hidePhone = model.getPayload().getServiceDetails().getHidePhone();
                    productsTitleTv.setText(ProductName);
                    productsDescTv.setText(ProductDescription);


                    // String.format prints a null field as "null". For example, "12 Main St", "X",
                    // "Y", "123" becomes "12 Main St\n District :X\n State :Y Pincode: 123".
                    addressTv.setText(String.format("%s\n District :%s\n State :%s Pincode: %s", Address, District, State, pincode));
                    contactTv.setText(hidePhone.equals("1") ? "NA" : Phone);
                    emailTv.setText(hideEmail.equals("1") ? "NA" : Email);
                    // Picasso rejects an empty path, so an empty image becomes "NA". That path
                    // fails to load, and the R.drawable.demo error image is shown in its place.
                    Picasso.get().load(Image.isEmpty() ? "NA" : Image).noPlaceholder().error(R.drawable.demo).into(productsPicIv);
                } else
                    Constants.showToastShort(ctx, model.getMsg());
            }

            @Override
            public void onFailure(String error) {
                if (dialog.isShowing()) dialog.dismiss();
                Constants.showToastShort(ctx, error);
            }
        }).build().execute();
    }
}
