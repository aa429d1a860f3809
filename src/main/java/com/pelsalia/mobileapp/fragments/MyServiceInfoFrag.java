/*
 * Shows one of the user's services. Each onCreateView reads the position and service id from the
 * arguments, fetches the service details with a GET request, and fills the text views and the
 * picture. The fetched values are kept in instance fields. The edit icon passes them on to
 * MyServicesEditFrag in a Bundle, and the three brochure views download the file named by
 * brochure. The delete icon asks for confirmation, then calls the delete URL and goes back through
 * the Communicator on success. onAttach must run before onCreateView, because ctx and comm are set
 * only there.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.CommonResponseModel;
import com.pelsalia.mobileapp.models.ServiceDetailsModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.DownloadHelper;
import com.pelsalia.mobileapp.utils.VolleyHelper;
import com.squareup.picasso.Picasso;

public class MyServiceInfoFrag extends Fragment implements View.OnClickListener {
    /**
     * Passed to comm.adjustActionBar each time the view is created.
     */
    private final String fragname = "Services Info";

    private View view;
    private Context ctx;
    private Communicator comm;
    private int pos, serviceId;
    /**
     * Filled only by a successful getServiceDetails. Until then all are null except image, which
     * is empty, and that is what the edit bundle and fileDownload see.
     */
    private String productName, productDescription, image = "", address, district, state, pincode, email, phone, brochure;
    private ImageView editIv, deleteIv, productsPicIv, dnIv;
    private TextView productsTitleTv, qtyTv, dispatchTv, productsDescTv, addressTv, contactTv, emailTv, fNameTv;
    private CardView brochureDnCv;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
        // The cast throws ClassCastException if the host activity does not implement Communicator.
        comm = (Communicator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across onCreateView calls, for example when the fragment returns from
        // the back stack, so inflating and wiring listeners happen once. The details below are
        // still re-fetched every time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my_service_info, container, false);
            initViews();
            initClicks();
        }
        Bundle b = getArguments();
        if (b != null) {
            pos = b.getInt("pos");
            // The key "serciceId" must match the one written in
            // MyServicesFrag.onMyServicesClicked. Without arguments, serviceId keeps its earlier
            // value, which is 0 on first creation.
            serviceId = b.getInt("serciceId");
        }
        // Runs on every onCreateView, so the values shown are fetched again each time the view is
        // shown.
        getServiceDetails(serviceId);
        Constants.CURRENT_FRAG = Constants.COMMON_FRAG;
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        // The title is the fragment tag given when it was opened, for example "Service
        // Information" from MyServicesFrag.
        comm.setPageTitle(getTag());
        comm.adjustActionBar(fragname);
        return view;
    }

    private void initViews() {
        editIv = view.findViewById(R.id.editIv);
        deleteIv = view.findViewById(R.id.deleteIv);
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

    private void initClicks() {
        editIv.setOnClickListener(this);
        deleteIv.setOnClickListener(this);
        brochureDnCv.setOnClickListener(this);
        fNameTv.setOnClickListener(this);
        dnIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.editIv) {
            Bundle b = new Bundle();
            b.putInt("pos", pos);
            // The service id travels under the key "productId", and the other fields go out as
            // last fetched, or null if the details never loaded.
            b.putInt("productId", serviceId);
            b.putString("productName", productName);
            b.putString("productDescription", productDescription);
            b.putString("image", image);
            b.putString("address", address);
            b.putString("district", district);
            b.putString("state", state);
            b.putString("pincode", pincode);
            b.putString("email", email);
            b.putString("phone", phone);
            b.putString("brochure", brochure);
            Fragment fragment = new MyServicesEditFrag();
            fragment.setArguments(b);
            comm.openFragment(fragment, "Edit Service");
        }
        if (view.getId() == R.id.deleteIv) {
            if (!comm.isActivityFinishing()) {
                // The dialog is built only while the activity is still running.
                final Dialog dialog = Constants.getConfirmationDialog(ctx);
                TextView msgTv = dialog.findViewById(R.id.msgTv);
                msgTv.setText("Are you sure want to delete ?");
                Button yesBtn = dialog.findViewById(R.id.posBtn);
                Button noBtn = dialog.findViewById(R.id.negBtn);
                yesBtn.setOnClickListener(v -> {
                    // The confirmation is dismissed before deleteProduct shows its own progress
                    // dialog.
                    dialog.dismiss();
                    deleteProduct();
                });
                noBtn.setOnClickListener(v -> dialog.dismiss());
                dialog.show();
            }
        }
        // The card, the file-name text and the download icon all lead to the same download.
        if (view.equals(brochureDnCv) || view.equals(fNameTv) || view.equals(dnIv)) {
            fileDownload();
        }
    }

    private void fileDownload() {
        // A null, "NA" or empty brochure counts as no brochure. Null is the value before the
        // details have loaded.
        if (brochure != null && !brochure.equals("NA") && !brochure.equals("")) {
            // Only links containing ".pdf" whose file name has an extension are downloaded;
            // everything else is reported as an invalid URL.
            if (brochure.contains(".pdf") && Uri.parse(brochure).getLastPathSegment().lastIndexOf('.') > -1) {
                String url = brochure;
                // The last dot splits name and extension, e.g. "menu.pdf" gives "menu" and "pdf",
                // and "a.b.pdf" gives "a.b" and "pdf".
                String last = Uri.parse(url).getLastPathSegment();
                String[] fileName = {last.substring(0, last.lastIndexOf('.')), last.substring(last.lastIndexOf('.') + 1)};
                // The name and extension from the split above and the folder "/Resume/" go to
                // DownloadHelper. Its callbacks only show toasts at start and finish, and progress
                // is ignored.
                new DownloadHelper(ctx, url, fileName[0], fileName[1], "/Resume/", new DownloadHelper.OnDownloadProgressHelper() {
                    @Override
                    public void onDownloadStarted() {
                        comm.showToastShort("Download started");
                    }

                    @Override
                    public void onDownloadProgress(int progress) {

                    }

                    @Override
                    public void onDownloadComplete(DownloadManager manager, DownloadHelper.DownloadedFile downloadedFile) {
                        comm.showToastShort("Download completed");
                    }
                }).startDownload();
            } else
                comm.showToastShort("Invalid Url");
        } else
            Constants.showToastShort(ctx, "There is no Brochure available");
    }

    /**
     * Deletes the service with a GET request to the delete URL for serviceId. The progress dialog
     * is dismissed in both callbacks, if it is showing.
     */
    private void deleteProduct() {
        final Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing())
            dialog.show();
        VolleyHelper vh = new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getDeleteServiceUrl(serviceId))
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        CommonResponseModel model = new Gson().fromJson(response, CommonResponseModel.class);
                        // Status 1 means deleted: the server message is shown and comm.goBack
                        // leaves this screen. Any other status shows the message and stays here.
                        if (model.getStatus() == 1) {
                            Constants.showToastShort(ctx, model.getMsg());
                            comm.goBack();
                        } else
                            Constants.showToastShort(ctx, model.getMsg());
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build();
        vh.execute();
    }


    /**
     * The parameter shadows the field of the same name and is always called with that field.
     */
    private void getServiceDetails(int serviceId) {
        final Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing())
            dialog.show();
        VolleyHelper vh = new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getServiceDetailsUrl(serviceId))
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        ServiceDetailsModel model = new Gson().fromJson(response, ServiceDetailsModel.class);
                        // On any status other than 1, the fields keep their old values and the
                        // views are left unchanged.
                        if (model.getStatus() == 1) {
                            productName = model.getPayload().getServiceDetails().getServiceName();
                            productDescription = model.getPayload().getServiceDetails().getServiceDescription();
                            image = model.getPayload().getServiceDetails().getImage();
                            address = model.getPayload().getServiceDetails().getAddress();
                            district = model.getPayload().getServiceDetails().getDistrict();
                            state = model.getPayload().getServiceDetails().getState();
                            email = model.getPayload().getServiceDetails().getEmail();
                            phone = model.getPayload().getServiceDetails().getPhone();
                            pincode = model.getPayload().getServiceDetails().getPincode();
                            brochure = model.getPayload().getServiceDetails().getBrochure();
                            productsTitleTv.setText(productName);
                            productsDescTv.setText(productDescription);
                            // For example, address "12 Main St" and pincode "560001" show as "12
                            // Main St pincode-560001".
                            addressTv.setText(address + " pincode-" + pincode);
                            contactTv.setText(phone);
                            emailTv.setText(email);
                            // Picasso's load(String) rejects an empty path, so an empty image is
                            // replaced by "NA" before loading. noPlaceholder sets no image while
                            // the load runs.
                            Picasso.get().load(image.isEmpty() ? "NA" : image).noPlaceholder().into(productsPicIv);
                        } else
                            Constants.showToastShort(ctx, model.getMsg());
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build();
        vh.execute();
    }

}
