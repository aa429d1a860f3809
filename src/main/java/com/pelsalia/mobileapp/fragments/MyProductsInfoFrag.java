/*
 * Shows the details of one product, whose id comes from the fragment arguments. It loads them from
 * the server and offers edit, delete and brochure download. getProductDetails stores every field
 * of the response in this fragment and fills the views. onClick then reuses those stored values:
 * edit hands them to the edit screen, and download uses the brochure URL. Delete asks for
 * confirmation first, sends the delete request, and returns to the previous screen on success.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.CommonResponseModel;
import com.pelsalia.mobileapp.models.ProductDetailsModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.DownloadHelper;
import com.pelsalia.mobileapp.utils.VolleyHelper;
import com.squareup.picasso.Picasso;

public class MyProductsInfoFrag extends Fragment implements View.OnClickListener {

    private static final String TAG = "MyProductsInfoFrag==>";
    private final String fragname = "Products Info";
    private View view;
    private Context ctx;
    private Communicator comm;

    /**
     * Received from the list screen and passed unchanged to the edit screen.
     */
    private int pos;
    /**
     * Stays 0 when no arguments were supplied, and 0 is then the id sent to the server.
     */
    private int productId;
    private int productCategoryId;

    private ImageView editIv, deleteIv;
    private ImageView productsPicIv,dnIv;
    private CardView brochureDnCv;
    private SwipeRefreshLayout refreshLayout;
    private TextView productsTitleTv, qtyTv, dispatchTv, productsDescTv;
    private TextView addressTv, contactTv, emailTv, fNameTv;

    /**
     * Starts as an empty string, unlike the other cached strings, which stay null until a details
     * load succeeds.
     */
    private String image = "";
    private String productDescription;
    private String address,email,district,phone,pincode,state;
    private String productName;
    private String dispatchTime;
    private String quantity;
    private String brochure;

    public MyProductsInfoFrag() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx = context;
        comm = (Communicator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my_products_info, container, false);
            initViews();
            initClicks();
        }

        // The arguments are read and the details fetched on every view creation, not only the
        // first, so returning here shows fresh data.
        Bundle bundle = getArguments();

        if (bundle != null) {
            pos = bundle.getInt("pos");
            productId = bundle.getInt("productId");
        }

        getProductDetails(productId);

        // This is registered on every view creation; each new listener replaces the previous one
        // on the same refresh layout.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateUI();
            }
        });

        // Resellers cannot change or remove products, so both action icons are hidden for them.
        if (Constants.getPrefs().getUserModel().getUserType().equals("RESELLER")) {
            editIv.setVisibility(View.GONE);
            deleteIv.setVisibility(View.GONE);
        } else {
            editIv.setVisibility(View.VISIBLE);
            deleteIv.setVisibility(View.VISIBLE);
        }

        Constants.CURRENT_FRAG = Constants.COMMON_FRAG;
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle(getTag());
        comm.adjustActionBar(
                fragname
        );
        return view;
    }

    private void initViews() {
        refreshLayout = view.findViewById(R.id.refreshLayout);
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
        fNameTv =view.findViewById(R.id.fNameTv);
        dnIv =view.findViewById(R.id.dnIv);
    }

    private void initClicks() {
        editIv.setOnClickListener(this);
        deleteIv.setOnClickListener(this);
        brochureDnCv.setOnClickListener(this);

    fNameTv.setOnClickListener(this);
        dnIv.setOnClickListener(this);
    }

    private void updateUI() {
        // The refresh spinner is stopped before fetching, so only the progress dialog from
        // getProductDetails indicates loading.
        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
        getProductDetails(productId);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.editIv) {
            // The bundle carries the values cached by the last successful details load; if none
            // has finished yet, the strings are null and image is empty.
            Bundle bundle = new Bundle();
            bundle.putInt("pos", pos);
            bundle.putInt("productId", productId);
            bundle.putString("productName" , productName);
            bundle.putString("productDescription" , productDescription);
            bundle.putString("image" ,image);
            bundle.putString("dispatchTime" ,dispatchTime);
            bundle.putString("quantity" , quantity);
            bundle.putString("address",address);
            bundle.putString("district",district);
            bundle.putString("state",state);
            bundle.putString("email",email);
            bundle.putString("phone",phone);
            bundle.putString("pincode",pincode);
            bundle.putString("brochure",brochure);

            Fragment f = new MyProductsEditFrag();
            f.setArguments(bundle);
            comm.openFragment(f, "Edit Products");
        }
        // The three checks are independent ifs, not else-ifs; each view matches at most one of
        // them.
        if (view.getId() == R.id.deleteIv) {
            if (!comm.isActivityFinishing()) {
                // The dialog is built only while the activity is alive; otherwise the tap does
                // nothing.
                final Dialog confirmationDialog = Constants.getConfirmationDialog(ctx);
                ((TextView) confirmationDialog.findViewById(R.id.msgTv)).setText("Are you sure want to delete ?");
                Button posBtn = confirmationDialog.findViewById(R.id.posBtn);
                Button negBtn = confirmationDialog.findViewById(R.id.negBtn);
                // Dismissing first means the confirmation closes before deleteProduct shows its
                // own progress dialog.
                posBtn.setOnClickListener(v -> {
                    confirmationDialog.dismiss();
                    deleteProduct();
                });
                negBtn.setOnClickListener(v -> {
                    confirmationDialog.dismiss();
                });
                confirmationDialog.show();
            }
        }
        // The brochure card, the file-name text and the download icon all trigger the same
        // download.
        if(view.equals(brochureDnCv) || view.equals(fNameTv) || view.equals(dnIv)){
            fileDownload();
        }
    }

    private void fileDownload() {
        // Null, empty and the literal "NA" are all treated as "no brochure".
        if (brochure == null || brochure.isEmpty() || brochure.equals("NA")) {
            Constants.showToastShort(ctx, "There is no Brochure available");
        } else if (brochure.contains(".pdf") && Uri.parse(brochure).getLastPathSegment().lastIndexOf('.') > -1) {
            Uri uri = Uri.parse(brochure);
            // The last path segment is split at its last dot into a name and an extension. For
            // example, "spec.pdf" gives "spec" and "pdf", and "a.b.pdf" gives "a.b" and "pdf". A
            // segment without a dot is reported as an invalid URL below.
            String last = uri.getLastPathSegment();
            String[] s = {last.substring(0, last.lastIndexOf('.')), last.substring(last.lastIndexOf('.') + 1)};
            // The file name, the extension and the fixed folder string are passed to
            // DownloadHelper. Only the start and completion callbacks give feedback to the user.
            new DownloadHelper(ctx, brochure, s[0], s[1], "/Resume/", new DownloadHelper.OnDownloadProgressHelper() {
                @Override
                public void onDownloadProgress(int progress) {

                }

                @Override
                public void onDownloadStarted() {
                    comm.showToastShort("Download started");
                }

                @Override
                public void onDownloadComplete(DownloadManager downloadManager, DownloadHelper.DownloadedFile downloadedFile) {
                    comm.showToastShort("Download completed");
                }
            }).startDownload();
        } else {
            comm.showToastShort("Invalid Url");
        }
    }

    /**
     * Sends the delete for the current productId as a GET request; the server's status field
     * decides the outcome.
     */
    private void deleteProduct() {
        final Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) dialog.show();
        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getDeleteProductUrl(productId))
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) dialog.dismiss();
                        CommonResponseModel model = new Gson().fromJson(response, CommonResponseModel.class);
                        // The server message is shown whether the delete succeeded or not. Only
                        // status 1 navigates back, since the product no longer exists.
                        if (model.getStatus() == 1) {
                            Constants.showToastShort(ctx, model.getMsg());
                            comm.goBack();
                        } else {
                            Constants.showToastShort(ctx, model.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        // On failure the user stays on this screen, so the delete can be tried
                        // again.
                        if (dialog.isShowing()) dialog.dismiss();
                        Constants.showToastShort(ctx, error);
                    }
                }).build().execute();
    }

    /**
     * The parameter shadows the productId field; callers pass that field.
     */
    private void getProductDetails(int productId) {
        final Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) dialog.show();
        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getProductDetailsUrl(productId, "MY_PRODUCT_DETAILS"))
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) dialog.dismiss();
                        ProductDetailsModel model = new Gson().fromJson(response, ProductDetailsModel.class);
                        // On status 1, every detail field is cached before any view is filled, so
                        // edit and download read the same snapshot that is shown. Any other status
                        // leaves the previous values and views as they were.
                        if (model.getStatus() == 1) {
                            productCategoryId = model.getPayload().getProductDetails().getProductCategoryId();
                            productName = model.getPayload().getProductDetails().getProductName();
                            productDescription = model.getPayload().getProductDetails().getProductDescription();
                            image = model.getPayload().getProductDetails().getImage();
                            dispatchTime = model.getPayload().getProductDetails().getDispatchTime();
                            quantity = model.getPayload().getProductDetails().getQuantity();
                            address = model.getPayload().getProductDetails().getAddress();
                            district = model.getPayload().getProductDetails().getDistrict();
                            state = model.getPayload().getProductDetails().getState();
                            email = model.getPayload().getProductDetails().getEmail();
                            phone = model.getPayload().getProductDetails().getPhone();
                            pincode = model.getPayload().getProductDetails().getPincode();
                            brochure = model.getPayload().getProductDetails().getBrochure();
                            productsTitleTv.setText(productName);
                            // Numbers are inserted as received. For example, quantity "5" shows
                            // "(Only 5 left)" and dispatchTime "3" shows "Dispatch within 3 Days".
                            qtyTv.setText("(Only " + quantity + " left)");
                            dispatchTv.setText("Dispatch within " + dispatchTime + " Days");
                            productsDescTv.setText(productDescription);
                            // Appends the pincode after the address, for example "Main Road
                            // pincode-123456".
                            addressTv.setText(address +" pincode-" + pincode);
                            contactTv.setText(phone);
                            emailTv.setText(email);
                            // An empty image is replaced by "NA" before loading. With
                            // noPlaceholder, the image view keeps its previous content until the
                            // load completes.
                            Picasso.get()
                                    .load(image.isEmpty() ? "NA" : image)
                                    .noPlaceholder()
                                    .into(productsPicIv);
                            Log.e(TAG, model.getPayload().getProductDetails().toString());
                        } else {
                            Constants.showToastShort(ctx, model.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing()) dialog.dismiss();
                        Constants.showToastShort(ctx, error);
                    }
                }).build().execute();
    }

}
