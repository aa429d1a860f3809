/*
 * Shows a form for creating a new product or editing an existing one, and posts the result as JSON
 * to the server. onCreateView builds the layout once and fills the fields from the arguments
 * Bundle (edit mode) or clears them (new mode). It then requests the category and state lists;
 * choosing a state requests that state's districts. The save button's text, "save" or "update", is
 * the shared mode flag: onClick reads it to pick the endpoint, and getDistrictList reads it to
 * pick which district to preselect. A product photo comes back through the PhotoPickOrTakeHelper
 * callbacks and a PDF brochure through onActivityResult; both are kept as Base64 strings in fields
 * until a save or update request is built.
 */
package com.pelsalia.mobileapp.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.interfaces.DialogEventHelper;
import com.pelsalia.mobileapp.models.BusinessDetailsResponseModel;
import com.pelsalia.mobileapp.models.CommonResponseModel;
import com.pelsalia.mobileapp.models.DistrictListModel;
import com.pelsalia.mobileapp.models.ProductsCategoryModel;
import com.pelsalia.mobileapp.models.RegisterResponseModel;
import com.pelsalia.mobileapp.models.StateListModel;
import com.pelsalia.mobileapp.models.UserModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.FileInfoHelper;
import com.pelsalia.mobileapp.utils.PhotoPickOrTakeHelper;
import com.pelsalia.mobileapp.utils.VolleyHelper;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for button clicks, for all three spinners and for the photo
 * helper's result and permission callbacks, so each handler below has to tell its sources apart.
 */
public class MyProductsEditFrag extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        PhotoPickOrTakeHelper.OnResultHelper {

    /**
     * Log tag used by the Log.e diagnostics in the district and brochure paths.
     */
    private static final String TAG = "EditProductsFrag";
    /**
     * Cached root view. onCreateView inflates and wires it only while this is null, so returning
     * from the back stack keeps typed text, spinner choices and picked files.
     */
    private View view;
    private Context ctx;
    /**
     * The host activity, cast in onAttach. It is used to set the action bar and title, to navigate
     * back after a successful request, and to check whether the activity is finishing before any
     * dialog is shown.
     */
    private Communicator comm;
    private Button saveBtn;
    private ImageView addProductImageIv;
    private PhotoPickOrTakeHelper photoPickOrTakeHelper;
    /**
     * Stays empty unless a photo is picked, in which case both request builders send an empty
     * string as "image".
     */
    private String encodedImageString = "";
    private ImageView productsPicIv;
    private FrameLayout bannerFl;
    private TextView catagoryTv;
    private Spinner productsCategorySp;
    private EditText productsTitleEt, productsQtyEt, dispatchEt, productDescdEt,
            addressEt,contactEt,emailEt,stateEt,districtEt,pincodeEt;
    private CheckBox businessDetailsCb;
    /**
     * productId comes from the arguments and is sent only by updateProductInfo; in new mode it
     * keeps its default of 0.
     */
    private int pos,productId;
    /**
     * Filled only in edit mode. state and district are read again later to preselect the spinners
     * once their lists arrive.
     */
    private String productName,productDescription,image,dispatchTime,quantity,address,district,state,email,phone,pincode,brochure;
    private Spinner stateSp,districtSp;

    private CardView brochureCv,brochureUpCv;
    private ImageView uploadbrochureIv,unIv,dnIv;
    private TextView uploadbrochureTv,fileNameTv;

    /**
     * Backs the category spinner. Index 0 is always a placeholder with id 0 and name "Select
     * Category", so spinner position i maps directly to list.get(i).
     */
    private final List<ProductsCategoryModel.Payload.ProductCategory> list = new ArrayList<>();
    /**
     * Backs the state spinner, with a "SELECT A STATE" placeholder at index 0 followed by the
     * server's states in order.
     */
    private final List<StateListModel.Payload.StateModel> sList= new ArrayList<>();
    /**
     * Backs the district spinner, with a "SELECT A DISTRICT" placeholder at index 0. It is rebuilt
     * each time a real state is chosen.
     */
    private final List<DistrictListModel.Payload.DistrictModel> dList= new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.ctx = context;
        // The host must implement Communicator; otherwise this cast throws ClassCastException when
        // the fragment attaches.
        this.comm = (Communicator) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Everything inside this block runs only on the first onCreateView: inflation, view
        // lookup, listeners, filling from the arguments and the three list requests.
        if (view == null) {

            view = inflater.inflate(R.layout.fragment_my_products_edit, container, false);

            // Single-image picking with the cropper turned off. The 480 and 768 values are passed
            // to the helper as its portrait and landscape widths. build(this) registers this
            // fragment as the receiver of onSuccess, onFailure and the permission callbacks below.
            photoPickOrTakeHelper = new PhotoPickOrTakeHelper.Builder(MyProductsEditFrag.this)
                    .setCropShape(CropImageView.CropShape.RECTANGLE)
                    .setEnableMultiSelect(false)
                    .setPortraitWidth(480)
                    .setLandscapeWidth(768)
                    .setEnableCropper(false)
                    .build(this);
            // initViews must run before initClicks and before any field is filled, because both
            // use the views it looks up.
            initViews();
            initClicks();

            // Whether arguments exist decides the mode. With a Bundle the form edits that product;
            // without one it starts empty for a new product.
            Bundle bundle = getArguments();
            if(bundle!=null){
                pos = bundle.getInt("pos");
                productId = bundle.getInt("productId");
                productName = bundle.getString("productName");
                productDescription = bundle.getString("productDescription");
                image = bundle.getString("image");
                dispatchTime = bundle.getString("dispatchTime");
                quantity = bundle.getString("quantity");
                address = bundle.getString("address");
                district = bundle.getString("district");
                state = bundle.getString("state");
                email = bundle.getString("email");
                phone = bundle.getString("phone");
                pincode = bundle.getString("pincode");
                brochure = bundle.getString("brochure");

                productsTitleEt.setText(productName);
                productsQtyEt.setText(quantity);
                dispatchEt.setText(dispatchTime);
                productDescdEt.setText(productDescription);
                addressEt.setText(address);
                contactEt.setText(phone);
                emailEt.setText(email);
                pincodeEt.setText(pincode);

                // Picasso rejects an empty path string, so an empty image URL is replaced with a
                // non-empty string that simply fails to load. noPlaceholder leaves the view blank
                // while loading.
                Picasso.get().load(image.isEmpty()?"NA":image).noPlaceholder().into(productsPicIv);

                // In edit mode the business-details shortcut is hidden, and the brochure area
                // shows the already uploaded file's name instead of the upload prompt.
                businessDetailsCb.setVisibility(View.GONE);
                brochureCv.setVisibility(View.GONE);
                brochureUpCv.setVisibility(View.VISIBLE);

                fileNameTv.setText(brochure);

                // This text is the mode flag. onClick compares it to "save", and getDistrictList
                // compares it to "update".
                saveBtn.setText("update");
            }else {
                bannerFl.setBackgroundColor(Color.parseColor("#f0f0f0"));

                productsTitleEt.setText("");
                productsQtyEt.setText("");
                dispatchEt.setText("");
                productDescdEt.setText("");
                addressEt.setText("");
                contactEt.setText("");
                emailEt.setText("");
                pincodeEt.setText("");

                productsPicIv.setImageResource(R.drawable.demo);

                businessDetailsCb.setVisibility(View.VISIBLE);

                brochureCv.setVisibility(View.VISIBLE);
                brochureUpCv.setVisibility(View.GONE);

                saveBtn.setText("save");
            }

            // The label depends on the stored user type. The same user type is also appended to
            // the category list URL in getProductCategoryList.
            if (Constants.getPrefs().getUserModel().getUserType().equals("MANUFACTURER")){
                catagoryTv.setText("Product Catagory");
            }else if(Constants.getPrefs().getUserModel().getUserType().equals("FARMER")){
                catagoryTv.setText(" Farm ProductS");
            }else {
                catagoryTv.setText("Product Catagory");
            }

            // Both requests start at once, each with its own progress dialog. Their responses may
            // arrive in either order.
            getProductCategoryList();
            getStateList();

            // Checking the box copies the saved business details into the form and selects the
            // matching state, compared case-insensitively. That selection fires onItemSelected,
            // which loads the districts, and in new mode getDistrictList then preselects the
            // business district. If the state list has not arrived yet, no state is selected.
            // Unchecking clears the four fields and reloads the states, which resets the spinner
            // to its placeholder.
            businessDetailsCb.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (isChecked){
                    if (Constants.checkBusinessDetails()){
                        BusinessDetailsResponseModel.Payload.BusinessDetails saveData = Constants.getPrefs().getBusinessDetail();
                        addressEt.setText(saveData.getAddress());
                        contactEt.setText(saveData.getPhone());
                        emailEt.setText(saveData.getEmail());
                        pincodeEt.setText(saveData.getPincode());

                        // This local pos hides the pos field; it holds only the index of the
                        // matching state.
                        int pos = -1;
                        for (int i = 0; i < sList.size(); i++) {
                            if (sList.get(i).getState().equalsIgnoreCase(saveData.getState())) {
                                pos = i;
                                break;
                            }
                        }
                        if (pos > -1 && pos < sList.size()) {
                            stateSp.setSelection(pos);
                        }

                        return;
                    }else {
                        // Without saved details only the toast appears; the box stays checked and
                        // the fields keep their current text.
                        Constants.showToastShort(ctx, "You have not saved your Business Details");
                    }
                }else {
                    addressEt.setText("");
                    contactEt.setText("");
                    emailEt.setText("");
                    pincodeEt.setText("");
                    getStateList();
                }
            });
        }

        // These lines run on every onCreateView, including when the cached view is returned, so
        // the action bar type and title are restored after coming back from another fragment. The
        // title is this fragment's tag.
        Constants.CURRENT_FRAG = Constants.COMMON_FRAG;
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle(getTag());
        return view;
    }

    /**
     * Fetches all states and rebuilds sList with its placeholder first. In edit mode it preselects
     * the state from the arguments. For example, a response of [A, B] with state "b" gives the
     * list [SELECT A STATE, A, B] and selects index 2. If the response status is not 1, the dialog
     * closes and the spinner is left unchanged.
     */
    private void getStateList() {
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }
        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getStateListUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        // The progress dialog is dismissed before parsing, so it closes on every
                        // response path.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        StateListModel model = new Gson().fromJson(response, StateListModel.class);
                        if (model.getStatus() == 1) {
                            sList.clear();

                            StateListModel.Payload.StateModel defaultModel = new StateListModel.Payload.StateModel();
                            defaultModel.setState("SELECT A STATE");

                            sList.add(defaultModel);
                            sList.addAll(model.getPayload().getList());

                            List<String> stateList = new ArrayList<>();
                            for (int i = 0; i < sList.size(); i++) {
                                stateList.add(sList.get(i).getState());
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx,
                                    R.layout.simple_spinner_item, stateList);
                            adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                            // Setting a new adapter resets the spinner to position 0.
                            // onItemSelected ignores position 0, so only the setSelection below
                            // can trigger a district request.
                            stateSp.setAdapter(adapter);

                            int pos = -1;
                            for (int i = 0; i < sList.size(); i++) {
                                // In new mode state is null, and equalsIgnoreCase(null) returns
                                // false, so pos stays -1 and the placeholder remains selected.
                                if (sList.get(i).getState().equalsIgnoreCase(state)) {
                                    pos = i;
                                    break;
                                }
                            }
                            if (pos > -1 && pos < sList.size()) {
                                stateSp.setSelection(pos);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build()
                .execute();
    }
    /**
     * Fetches the districts of the given state name and rebuilds dList behind its placeholder,
     * then preselects a district by exact, case-sensitive text match.
     */
    private void getDistrictList(String state) {
        Log.e(TAG, "getDistrictList() => " + state);
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }
        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getStateWiseDistrictList(state))
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        DistrictListModel model = new Gson().fromJson(response, DistrictListModel.class);
                        if (model.getStatus() == 1) {
                            dList.clear();

                            DistrictListModel.Payload.DistrictModel defaultModel = new DistrictListModel.Payload.DistrictModel();
                            defaultModel.setDistrict("SELECT A DISTRICT");

                            dList.add(defaultModel);
                            dList.addAll(model.getPayload().getList());

                            List<String> districtList = new ArrayList<>();
                            for (int i = 0; i < dList.size(); i++) {
                                districtList.add(dList.get(i).getDistrict());
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx,
                                    R.layout.simple_spinner_item, districtList);
                            adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                            districtSp.setAdapter(adapter);

                            // In update mode the district from the arguments is preselected;
                            // otherwise the district from the saved business details is. For
                            // example, with districts [X, Y] the adapter list is [SELECT A
                            // DISTRICT, X, Y], and "Y" gives index 2. An unmatched name gives -1,
                            // so no selection is made.
                            int pos = districtList.indexOf(saveBtn.getText().toString().equalsIgnoreCase("update")?district:Constants.getPrefs().getBusinessDetail().getDistrict());
                            Log.e(TAG, "getDistrictList() => "+pos);
                            if (pos > -1 && pos < dList.size()) {
                                districtSp.setSelection(pos);
                            }

                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build()
                .execute();
    }

    /**
     * Fetches the categories for the current user type, whose value is appended to the base URL.
     * Edit mode does not preselect a category, so the spinner starts on the placeholder and
     * validate makes the user choose one before saving. A status other than 1 shows the server's
     * message.
     */
    private void getProductCategoryList() {
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }
        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getProductCategoryListUrl()+Constants.getPrefs().getUserModel().getUserType())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        ProductsCategoryModel model = new Gson().fromJson(response, ProductsCategoryModel.class);
                        if (model.getStatus() == 1) {
                            list.clear();
                            ProductsCategoryModel.Payload.ProductCategory defaultModel = new  ProductsCategoryModel.Payload.ProductCategory();
                            defaultModel.setProductCategoryId(0);
                            defaultModel.setCategoryName("Select Category");

                            list.add(defaultModel);
                            list.addAll(model.getPayload().getList());

                            List<String> categoryList = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                categoryList.add(list.get(i).getCategoryName());
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx,
                                    R.layout.simple_spinner_item, categoryList);
                            adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                            productsCategorySp.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else {
                            Constants.showToastShort(ctx, model.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build()
                .execute();
    }

    /**
     * Looks up every widget in the inflated view, so it can only run after view has been assigned.
     */
    private void initViews( ) {
        saveBtn = view.findViewById(R.id.saveBtn);

        productsPicIv = view.findViewById(R.id.productsPicIv);
        addProductImageIv = view.findViewById(R.id.addPhotoIv);

        bannerFl= view.findViewById(R.id.bannerFl);
        catagoryTv = view.findViewById(R.id.catagoryTv);
        productsCategorySp = view.findViewById(R.id.productsCategorySp);

        productsTitleEt = view.findViewById(R.id.productsTitleEt);
        productsQtyEt = view.findViewById(R.id.productsQtyEt);
        dispatchEt = view.findViewById(R.id.dispatchEt);
        productDescdEt = view.findViewById(R.id.productDescdEt);
        addressEt = view.findViewById(R.id.addressEt);

        contactEt = view.findViewById(R.id.contactEt);
        emailEt = view.findViewById(R.id.emailEt);
        pincodeEt = view.findViewById(R.id.pincodeEt);

        businessDetailsCb = view.findViewById(R.id.businessDetailsCb);

        stateSp = view.findViewById(R.id.stateSp);
        districtSp = view.findViewById(R.id.districtSp);

        brochureCv = view.findViewById(R.id.brochureCv);
        brochureUpCv = view.findViewById(R.id.brochureUpCv);

        uploadbrochureIv = view.findViewById(R.id.uploadbrochureIv);
        unIv = view.findViewById(R.id.unIv);

        uploadbrochureTv = view.findViewById(R.id.uploadbrochureTv);
        fileNameTv = view.findViewById(R.id.fileNameTv);
    }

    /**
     * All three spinners share onItemSelected, which acts only on the state spinner. The three
     * brochure views all open the file picker.
     */
    private void initClicks() {
        saveBtn.setOnClickListener(this);
        addProductImageIv.setOnClickListener(this);

        productsCategorySp.setOnItemSelectedListener(this);

        stateSp.setOnItemSelectedListener(this);
        districtSp.setOnItemSelectedListener(this);

        uploadbrochureIv.setOnClickListener(this);
        brochureCv.setOnClickListener(this);
        unIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.saveBtn) {
            String productsTitle = productsTitleEt.getText().toString();
            String productsQty = productsQtyEt.getText().toString();
            String dispatch = dispatchEt.getText().toString();
            String productDesc = productDescdEt.getText().toString();
            String address = addressEt.getText().toString();
            String contact = contactEt.getText().toString();
            String email = emailEt.getText().toString();
            String pincode= pincodeEt.getText().toString();
            // Until the category list has loaded (or when its request failed) nothing is selected,
            // and there is no entry in list to read.
            if (productsCategorySp.getSelectedItemPosition() < 0) {
                Constants.showToastShort(ctx, "Please select product category");
                return;
            }
            // Spinner positions match list indices, so a position of 0 would give the
            // placeholder's id 0. validate rejects that case before any request is sent.
            int catId= list.get(productsCategorySp.getSelectedItemPosition()).getProductCategoryId();

            if (validate(productsTitle,productsQty,dispatch,productDesc,address,contact,email,pincode)){
                // The district spinner gets its list only once a state is chosen; until then there
                // is no district to send.
                if (districtSp.getSelectedItemPosition() < 0) {
                    Constants.showToastShort(ctx, "Select a state");
                    return;
                }
                // "save" creates a new product; any other text sends an update that carries
                // productId.
                if (saveBtn.getText().equals("save"))
               saveProductInfo(productsTitle,productsQty,dispatch,productDesc,address,contact,email,catId,pincode);
                else
                    updateProductInfo(productsTitle,productsQty,dispatch,productDesc,address,contact,email,catId,pincode);
            }
        }

        // These checks are independent ifs, and each view id matches at most one of them.
        if (view.getId() == R.id.addPhotoIv) {
            showPhotoPickerDialog();
        }
        if(view.getId()==R.id.brochureCv || view.getId()==R.id.uploadbrochureIv || view.getId()==R.id.unIv){
            openFileExplorer();
        }
    }

    /**
     * Checks fields in form order and stops at the first empty one, showing a toast and focusing
     * that field; the category check only shows a toast. Only emptiness is tested, so a title of
     * three spaces passes.
     */
    private boolean validate(String productsTitle, String productsQty, String dispatch, String productDesc, String address, String contact, String email, String pincode) {
        if (productsTitle.isEmpty()) {
            Constants.showToastShort(ctx, "Product title can not be empty");
            productsTitleEt.requestFocus();
            return false;
        }

        if (productsCategorySp.getSelectedItemPosition() == 0) {
            Constants.showToastShort(ctx, "Please select product category");
            return false;
        }

        if (productsQty.isEmpty()) {
            Constants.showToastShort(ctx, "Products quantity can not be empty");
            productsQtyEt.requestFocus();
            return false;
        }
        if (dispatch.isEmpty()) {
            Constants.showToastShort(ctx, "Dispatch days can not be empty");
            dispatchEt.requestFocus();
            return false;
        }
        if (productDesc.isEmpty()) {
            Constants.showToastShort(ctx, "Products Description can not be empty");
            productDescdEt.requestFocus();
            return false;
        }
        if (address.isEmpty()) {
            Constants.showToastShort(ctx, "Address can not be empty");
            addressEt.requestFocus();
            return false;
        }
        if (contact.isEmpty()) {
            Constants.showToastShort(ctx, "Phone number can not be empty");
            contactEt.requestFocus();
            return false;
        }
        if (email.isEmpty()) {
            Constants.showToastShort(ctx, "Email address can not be empty");
            emailEt.requestFocus();
            return false;
        }
        if (pincode.isEmpty()) {
            Constants.showToastShort(ctx, "Pincode can not be empty");
            pincodeEt.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Builds the create request from the validated text, the spinner selections and the two Base64
     * strings, then POSTs it. On status 1 it shows the server message and navigates back; on any
     * other status it shows the message and stays on the form.
     */
    private void saveProductInfo(String productsTitle, String productsQty, String dispatch, String productDesc, String address, String contact, String email,
                                 int catId, String pincode) {
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("productCategory", catId);
            jsonObject.put("productName", productsTitle);
            jsonObject.put("productDescription", productDesc);
            jsonObject.put("dispatchTime", dispatch);
            jsonObject.put("quantity", productsQty);
            jsonObject.put("address", address);
            jsonObject.put("phone", contact);
            jsonObject.put("email", email);
            // State and district are sent as the visible spinner text. onClick has made sure the
            // district spinner has its list, but a placeholder goes out if no real choice was made.
            jsonObject.put("state", stateSp.getSelectedItem().toString());
            jsonObject.put("district", districtSp.getSelectedItem().toString());
            // Pincode is sent as the typed text, a JSON string, as the phone number is.
            jsonObject.put("pincode", pincode);
            // This is an empty string unless the photo helper delivered an image in onSuccess.
            jsonObject.put("image",encodedImageString);
            // This is an empty string unless a brochure was picked and encoded in
            // onActivityResult.
            jsonObject.put("brochure",encodedBrochureString);

            new VolleyHelper.Builder(ctx)
                    .setMethod(Request.Method.POST)
                    .setDataString(jsonObject.toString())
                    .setUrl(APIs.getSaveProductUrl())
                    .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                        @Override
                        public void onSuccess(String response) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Only the status and message of the response are used; nothing in
                            // this form is updated from it.
                            CommonResponseModel model = new Gson().fromJson(response, CommonResponseModel.class);
                            if (model.getStatus() == 1) {
                                Constants.showToastShort(ctx, model.getMsg());
                                comm.goBack();
                            } else {
                                Constants.showToastShort(ctx, model.getMsg());
                            }

                        }

                        @Override
                        public void onFailure(String error) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Constants.showToastShort(ctx, error);
                        }
                    })
                    .build()
                    .execute();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "saveProductInfo: ", e);
            Constants.showToastShort(ctx, "Something Went Wrong");
        }
    }

    /**
     * Same request as saveProductInfo with productId added, sent to the update endpoint. Success
     * likewise shows the message and navigates back.
     */
    private void updateProductInfo(String productsTitle, String productsQty, String dispatch, String productDesc, String address, String contact, String email,
                                 int catId, String pincode) {
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // This identifies which existing product the server changes. It is taken from the
            // arguments in onCreateView.
            jsonObject.put("productId", productId);
            jsonObject.put("productCategory", catId);
            jsonObject.put("productName", productsTitle);
            jsonObject.put("productDescription", productDesc);
            jsonObject.put("dispatchTime", dispatch);
            jsonObject.put("quantity", productsQty);
            jsonObject.put("address", address);
            jsonObject.put("phone", contact);
            jsonObject.put("email", email);
            jsonObject.put("state", stateSp.getSelectedItem().toString());
            jsonObject.put("district", districtSp.getSelectedItem().toString());
            jsonObject.put("pincode", pincode);
            jsonObject.put("image",encodedImageString);
            jsonObject.put("brochure",encodedBrochureString);

            new VolleyHelper.Builder(ctx)
                    .setMethod(Request.Method.POST)
                    .setDataString(jsonObject.toString())
                    .setUrl(APIs.getUpdateProductUrl())
                    .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                        @Override
                        public void onSuccess(String response) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            CommonResponseModel model = new Gson().fromJson(response, CommonResponseModel.class);
                            if (model.getStatus() == 1) {
                                Constants.showToastShort(ctx, model.getMsg());
                                comm.goBack();
                            } else {
                                Constants.showToastShort(ctx, model.getMsg());
                            }

                        }

                        @Override
                        public void onFailure(String error) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Constants.showToastShort(ctx, error);
                        }
                    })
                    .build()
                    .execute();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "saveProductInfo: ", e);
            Constants.showToastShort(ctx, "Something Went Wrong");
        }
    }

    /**
     * Offers camera or gallery in a small dialog. Each choice closes the dialog first, then hands
     * control to the helper, whose result arrives in onSuccess or onFailure.
     */
    private void showPhotoPickerDialog() {
        Dialog dialog = new Dialog(ctx);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_transparent);
        }
        dialog.setContentView(R.layout.layout_dialog_photo_pick_or_click);

        TextView cameraTv = dialog.findViewById(R.id.cameraTv);
        TextView galleryTv = dialog.findViewById(R.id.galleryTv);

        cameraTv.setOnClickListener(view -> {
            dialog.dismiss();
            photoPickOrTakeHelper.openCamera();
        });

        galleryTv.setOnClickListener(view -> {
            dialog.dismiss();
            photoPickOrTakeHelper.openExplorer();
        });

        if (!comm.isActivityFinishing()) {
            dialog.show();
        }
    }

    /**
     * A null result is ignored. Otherwise the picked image is shown as a preview, and its encoded
     * form is kept for the next save or update.
     */
    @Override
    public void onSuccess(@Nullable PhotoPickOrTakeHelper.Result result) {
        if(result != null) {
            productsPicIv.setImageURI(result.getUri());
            encodedImageString = result.getEncodedString();
        }
    }

    @Override
    public void onFailure() {
        // The helper reports a failed pick or capture here; only a toast is shown, and the
        // previous image remains.
        Constants.showToastShort(ctx, ctx.getString(R.string.something_went_wrong));
    }

    /**
     * requestType tells which action was denied, so "Grant Permission" retries that same action,
     * camera or gallery. The helper then asks for the permission again.
     */
    @Override
    public void onPermissionDenied(int requestType) {
        if (!comm.isActivityFinishing()) {
            Constants.getDialogDoubleAction(ctx, null,
                    "We need permission to read the device storage in order to upload product image. Please grant permission.",
                    "Cancel",
                    "Grant Permission",
                    new DialogEventHelper() {
                        @Override
                        public void onPositiveBtnClicked(Dialog d) {
                            if (d.isShowing()) {
                                d.dismiss();
                            }
                            if (requestType == PhotoPickOrTakeHelper.RC_OPEN_CAMERA)
                                photoPickOrTakeHelper.openCamera();
                            else
                                photoPickOrTakeHelper.openExplorer();
                        }

                        @Override
                        public void onNegativeBtnClicked(Dialog d) {
                            if (d.isShowing()) {
                                d.dismiss();
                            }
                        }
                    }).show();
        }
    }

    /**
     * Once the user has chosen not to be asked again, the system will not show its prompt, so the
     * only option offered is the app's settings page.
     */
    @Override
    public void onNeverAskPermissionChecked(int requestType) {
        if (!comm.isActivityFinishing()) {
            Constants.getDialogDoubleAction(ctx, null,
                    "Looks like you denied Storage permission multiple times and selected no to ask again. Now, if you want to upload product photo then you need grant us permisssion manually from the app info. Please grant permission.",
                    "Cancel",
                    "App Info",
                    new DialogEventHelper() {
                        @Override
                        public void onPositiveBtnClicked(Dialog d) {
                            if (d.isShowing()) {
                                d.dismiss();
                            }
                            openAppInfoPage();
                        }

                        @Override
                        public void onNegativeBtnClicked(Dialog d) {
                            if (d.isShowing()) {
                                d.dismiss();
                            }
                        }
                    }).show();
        }
    }

    /**
     * The "package:" URI scheme makes the settings screen open on this app's details page.
     */
    private void openAppInfoPage() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + ctx.getPackageName()));
        startActivity(intent);
    }

    /**
     * Every permission result goes to the photo helper first. Only this fragment's own storage
     * request code then reopens the brochure picker, and only when the first permission was
     * granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        photoPickOrTakeHelper.onRequestPermissionsResult(requestCode,grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_WRITE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openFileExplorer();
        }
    }

    /**
     * Every activity result is also passed to the photo helper. The brochure path then reads the
     * picked file's name, switches the brochure card to show it, logs its details, and
     * Base64-encodes the whole file into a field for the next request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        photoPickOrTakeHelper.onActivityResult(requestCode,resultCode,data, this);
        if (requestCode == PICKFILE_RESULT_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    FileInfoHelper fileInfoHelper = new FileInfoHelper(ctx, uri);
                    // Used only for the log line. Integer division truncates, so 2,500,000 bytes
                    // logs as 2500 Kb.
                    final long CONST_BYTES_IN_A_KILO = 1000;
                    String fileName = fileInfoHelper.getFileName();
                    // This updates the card before the file is read, so the name appears even if
                    // encoding fails later.
                    file(fileName);
                    Log.e(TAG, "name => " + fileInfoHelper.getFileName());
                    Log.e(TAG, "type => " + fileInfoHelper.getMimeType());
                    Log.e(TAG, "size => " + (fileInfoHelper.getFileSize() / CONST_BYTES_IN_A_KILO) + " Kb");
                    Log.e(TAG, "ext => " + fileInfoHelper.getFileExtension());

                    // The helper is closed before the stream is opened, because the rest of this
                    // block only needs the URI.
                    fileInfoHelper.close();

                    try {
                        // Read the picked file from the storage, later we encode it
                        FileInputStream fis = (FileInputStream) ctx.getContentResolver().openInputStream(uri);

                        // Create a byte array output stream and base64 output stream
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Base64.DEFAULT inserts a line break every 76 output characters, so the
                        // encoded string contains newlines.
                        Base64OutputStream b64os = new Base64OutputStream(baos, Base64.DEFAULT);

                        // The stream is read to its end in 8 KB reads, whatever size the
                        // provider reports (it may report 0 when it does not know it).
                        byte[] buffer = new byte[8192];
                        int bytesRead = 0;
                        // Read it all the buffer
                        while ((bytesRead = fis.read(buffer)) > 0) {
                            b64os.write(buffer, 0, bytesRead);
                        }

                        // Wrap up all the streams
                        b64os.flush();
                        baos.flush();
                        fis.close();
                        // Closing the Base64 stream writes the final padding into baos, so
                        // toString must come after this close to get complete output.
                        b64os.close();
                        baos.close();
                        // Base64 output is plain ASCII, so the default charset used by toString
                        // reproduces it exactly.
                        String encodedString = baos.toString();


                        Log.e(TAG, "onActivityResult: encodedString => " + encodedString);
                        // Nothing is sent here; the string is only stored until the user saves or
                        // updates.
                        uploadCv(encodedString);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "onActivityResult: ", e);
                    }

                }
            }
        }
    }

    /**
     * Keeps the encoded brochure; both request builders read it as "brochure".
     */
    private void uploadCv(String cvString) {

        encodedBrochureString = cvString;

    }

    /**
     * Position 0 is the placeholder and selections from other spinners are ignored. For a real
     * state, the same index in sList gives the name used for the district request; for example,
     * choosing position 2 in [SELECT A STATE, A, B] requests districts for "B".
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
        if (parent.equals(stateSp) && i != 0)
            getDistrictList(sList.get(i).getState());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

 /**
  * Requests the profile and, on status 1, saves the returned user model to prefs. Any other status
  * or a failure leaves the stored model unchanged.
  */
 private void getProfileData() {

        new VolleyHelper.Builder(ctx)
                .setUrl(APIs.getProfileDataURL())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        RegisterResponseModel model = new Gson().fromJson(response, RegisterResponseModel.class);
                        if (model.getStatus() == 1) {
                            UserModel userData = model.getPayload().getUserModel();
                            Constants.getPrefs().setUserModel(userData);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                    }
                })
                .build()
                .execute();
    }


    /**
     * Request code for the storage permission asked for by openFileExplorer and checked in
     * onRequestPermissionsResult.
     */
    private final int RC_WRITE_PERMISSION = 121;
    private final String fileName = "";
    /**
     * Request code for the document picker, matched in onActivityResult. The photo helper also
     * receives that result.
     */
    public static final int PICKFILE_RESULT_CODE = 1;
    /**
     * Empty until a brochure is picked. Both request builders send it as "brochure".
     */
    private String encodedBrochureString = "";
    private void openFileExplorer() {
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_WRITE_PERMISSION);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf"});
        startActivityForResult(intent, PICKFILE_RESULT_CODE);
    }

    /**
     * Switches the brochure area to its "file chosen" state, the same state edit mode starts in,
     * and shows the picked file's name.
     */
    private void file(String fileName) {
        brochureCv.setVisibility(View.GONE);
        brochureUpCv.setVisibility(View.VISIBLE);

        fileNameTv.setText(fileName);
    }
}
