/*
 * Shows a form for creating or editing one service listing and posts it to the server as JSON. If
 * the fragment gets arguments, it fills the form from them and works in update mode. Without
 * arguments it starts blank in save mode, and the save button's label is what later picks between
 * the two requests. The category, state and district spinners are filled from GET requests whose
 * rows are kept in list, sList and dList, each headed by a placeholder row, so spinner positions
 * map straight onto list indexes. Choosing a state starts the district request, and a picked photo
 * or PDF brochure is kept as Base64 text until the save or update request sends it.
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
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;
import android.util.Patterns;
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
 * Serves as its own click, spinner-selection and photo-helper listener. onClick tells sources
 * apart by view id, and onItemSelected does it by comparing the adapter view.
 */
public class MyServicesEditFrag extends Fragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, PhotoPickOrTakeHelper.OnResultHelper {

    private static final String TAG = "EditServicesFrag";
    /**
     * Inflated once and kept across onCreateView calls, so coming back to this fragment reuses the
     * filled form instead of building it again.
     */
    private View view;
    private ImageView servicePicIv;
    private Context ctx;
    private Communicator comm;
    private Button saveBtn;
    private EditText productsTitleEt;
    private EditText productsDescdEt;
    private EditText addressEt;
    private EditText contactEt;
    private EditText emailEt;
    private EditText pincodeEt;
    /**
     * Category rows in spinner order. Index 0 is the "Select Category" placeholder with id 0, so
     * the spinner position indexes this list directly.
     */
    private final List<ProductsCategoryModel.Payload.ProductCategory> list = new ArrayList<>();
    /**
     * Base64 text of the picked photo, set in onSuccess. It stays empty when no photo is picked,
     * and the empty string is then what gets sent.
     */
    private String encodedImageString = "";
    private Spinner productsCategorySp;
    private Spinner stateSp;
    private Spinner districtSp;
    private CheckBox businessDetailsCb;
    private FrameLayout bannerFl;
    /**
     * State rows in spinner order with a placeholder at index 0. onItemSelected reads the chosen
     * state name from here by spinner position.
     */
    private final List<StateListModel.Payload.StateModel> sList = new ArrayList<>();
    /**
     * District rows with a placeholder at index 0, replaced on each successful district request.
     */
    private final List<DistrictListModel.Payload.DistrictModel> dList = new ArrayList<>();
    private CardView brochureCv, brochureUpCv;
    private final String fileName = "";
    private PhotoPickOrTakeHelper photoPickOrTakeHelper;
    private TextView uploadbrochureTv, fileNameTv;
    private ImageView uploadbrochureIv, dnIv, unIv;

    /**
     * Filled from the arguments in update mode. productId becomes the serviceId of the update
     * request.
     */
    private int pos, productId;
    /**
     * Values from the arguments. state and district are matched against the fetched lists later,
     * inside the request callbacks, once those lists exist.
     */
    private String productName, productDescription, image, address, district, state, pincode, email, phone, brochure;

    private EditText stateEt, districtEt;
    /**
     * encodedBrochureString holds the Base64 text of the picked PDF, set through uploadCv, and
     * stays empty until a document is read.
     */
    private String contact, encodedBrochureString = "";

    private ImageView addProductImageIv;
    /**
     * Request code for the storage permission asked before opening the document picker.
     * onRequestPermissionsResult reopens the picker when this code is granted.
     */
    private final int RC_WRITE_PERMISSION = 121;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
        // The host activity must implement Communicator, otherwise this cast throws
        // ClassCastException on attach.
        comm = (Communicator) context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a later call, for example when the fragment comes back from the back stack, the
        // stored view is returned as it is and none of the setup below runs again. Only the action
        // bar and title updates after this block run every time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my_services_edit, container, false);

            // The helper is built with this fragment, which also implements OnResultHelper, so
            // picked photos come back through onSuccess, onFailure and the permission callbacks
            // below. The cropper is switched off and only one image can be picked.
            photoPickOrTakeHelper = new PhotoPickOrTakeHelper.Builder(this)
                    .setCropShape(CropImageView.CropShape.RECTANGLE)
                    .setEnableMultiSelect(false)
                    .setPortraitWidth(480)
                    .setLandscapeWidth(768)
                    .setEnableCropper(false)
                    .build(this);

            // Views must be looked up before clicks are wired and before the argument branch
            // writes into them.
            initViews();
            initClicks();

            Bundle b = getArguments();

            // Having arguments means an existing service is being edited. No arguments means a new
            // one is being created.
            if (b != null) {
                pos = b.getInt("pos");
                productId = b.getInt("productId");
                productName = b.getString("productName");
                productDescription = b.getString("productDescription");
                image = b.getString("image");
                address = b.getString("address");
                district = b.getString("district");
                state = b.getString("state");
                pincode = b.getString("pincode");
                email = b.getString("email");
                phone = b.getString("phone");
                brochure = b.getString("brochure");

                productsTitleEt.setText(productName);
                productsDescdEt.setText(productDescription);
                addressEt.setText(address);
                contactEt.setText(phone);
                emailEt.setText(email);
                pincodeEt.setText(pincode);

                // Picasso rejects an empty path with an IllegalArgumentException, so an empty
                // image string is swapped for a non-empty one before loading.
                Picasso.get().load(image.isEmpty() ? "NA" : image).noPlaceholder().into(servicePicIv);

                // In edit mode the business-details shortcut and the empty brochure card are
                // hidden. The stored brochure name is shown in the uploaded-file card, whose icons
                // still open the picker to replace it.
                businessDetailsCb.setVisibility(View.GONE);
                brochureCv.setVisibility(View.GONE);
                brochureUpCv.setVisibility(View.VISIBLE);
                fileNameTv.setText(brochure);
                // This label is read back in onClick and getDistrictList to choose between update
                // and save, so it must stay exactly "update" or "save".
                saveBtn.setText("update");

            } else {
                // Save mode starts with a grey banner, empty fields and the default picture, and
                // shows the business-details checkbox and the empty brochure card.
                bannerFl.setBackgroundColor(Color.parseColor("#f0f0f0"));

                productsTitleEt.setText("");
                productsDescdEt.setText("");
                addressEt.setText("");
                contactEt.setText("");
                emailEt.setText("");
                pincodeEt.setText("");

                getStateList();
                servicePicIv.setImageResource(R.drawable.demo);

                businessDetailsCb.setVisibility(View.VISIBLE);
                brochureCv.setVisibility(View.VISIBLE);
                brochureUpCv.setVisibility(View.GONE);
                saveBtn.setText("save");

            }

            // The category and state requests run in both modes. For an edited service, the state
            // is selected inside getStateList's callback once the list exists.
            getProductCategoryList();
            getStateList();

            // Checking the box copies the stored business details into the form. Unchecking clears
            // what it copied.
            businessDetailsCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    // The details are copied only when stored business details exist. Otherwise a
                    // toast is shown and the fields keep what was typed.
                    if (Constants.checkBusinessDetails()) {
                        BusinessDetailsResponseModel.Payload.BusinessDetails businessDetail = Constants.getPrefs().getBusinessDetail();

                        addressEt.setText(businessDetail.getAddress());
                        contactEt.setText(businessDetail.getPhone());
                        emailEt.setText(businessDetail.getEmail());
                        pincodeEt.setText(businessDetail.getPincode());

                        String enteredState = businessDetail.getState();

                        int selectedPosition = -1;

                        // The stored state is matched case-insensitively against the loaded names.
                        // For example, with sList holding [placeholder, "Kerala", "Goa"] and a
                        // stored "goa", position 2 is found. Selecting it fires onItemSelected,
                        // which loads the districts and, in save mode, selects the stored
                        // district.
                        for (int i = 0; i < sList.size(); i++) {
                            if (sList.get(i).getState().equalsIgnoreCase(enteredState)) {
                                selectedPosition = i;
                                break;
                            }
                        }

                        // If the state list has not loaded yet or has no match, selectedPosition
                        // stays -1 and the spinner is left alone.
                        if (selectedPosition > -1 && selectedPosition < sList.size()) {
                            stateSp.setSelection(selectedPosition);
                        }
                    } else {
                        Constants.showToastShort(ctx,"You have not saved your Business Details");
                    }
                } else {
                    // Unchecking clears the four text fields but leaves the state and district
                    // spinners where they are.
                    addressEt.setText("");
                    contactEt.setText("");
                    emailEt.setText("");
                    pincodeEt.setText("");
                }
            });
        }

        // Runs on every onCreateView, cached view or not, so the host's action bar and title match
        // this fragment each time it is shown. The page title is the fragment's tag.
        Constants.CURRENT_FRAG = Constants.COMMON_FRAG;
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle(getTag());

        return view;
    }

    //<editor-fold desc="Init">
    private void initViews() {
        // view must already hold the inflated layout, which onCreateView sets just before calling
        // this.
        saveBtn = view.findViewById(R.id.saveBtn);
        servicePicIv = view.findViewById(R.id.servicePicIv);
        addProductImageIv = view.findViewById(R.id.addPhotoIv);
        bannerFl = view.findViewById(R.id.bannerFl);
        productsCategorySp = view.findViewById(R.id.productsCategorySp);
        productsTitleEt = view.findViewById(R.id.productsTitleEt);
        productsDescdEt = view.findViewById(R.id.productsDescdEt);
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

    private void initClicks() {
        // All clicks and spinner selections are routed to this fragment's onClick and
        // onItemSelected.
        saveBtn.setOnClickListener(this);
        addProductImageIv.setOnClickListener(this);
        productsCategorySp.setOnItemSelectedListener(this);
        stateSp.setOnItemSelectedListener(this);
        districtSp.setOnItemSelectedListener(this);
        brochureCv.setOnClickListener(this);
        uploadbrochureIv.setOnClickListener(this);
        brochureCv.setOnClickListener(this);
        unIv.setOnClickListener(this);
    }
    //</editor-fold>

    //<editor-fold desc="Click Events">
    @Override
    public void onClick(View view) {
        // These are separate ifs rather than else-ifs. Each id matches one branch at most, so a
        // click runs a single action.
        if (view.getId() == R.id.saveBtn) {
            String productsTitle = productsTitleEt.getText().toString();
            String productDesc = productsDescdEt.getText().toString();
            String address = addressEt.getText().toString();
            String contact = contactEt.getText().toString();
            String email = emailEt.getText().toString();
            String pincode = pincodeEt.getText().toString();
            // The category id is read before validation, so list must already hold an entry at the
            // selected position. It is empty until the category request succeeds, and then nothing
            // is selected.
            if (productsCategorySp.getSelectedItemPosition() < 0) {
                Constants.showToastShort(ctx, "Please select product category");
                return;
            }
            // Position 0 reads the placeholder's id 0. validate then stops the save at that same
            // position with its own toast.
            int productsCategoryId = list.get(productsCategorySp.getSelectedItemPosition()).getProductCategoryId();

            if (validate(productsTitle, productDesc, address, contact, email, pincode)) {
                // The district spinner gets its list only once a state is chosen; until then there
                // is no district to send.
                if (districtSp.getSelectedItemPosition() < 0) {
                    Constants.showToastShort(ctx, "Select a state");
                    return;
                }
                // The button label set in onCreateView decides whether a new service is created or
                // the argument's productId is updated.
                if (saveBtn.getText().equals("save")) {
                    saveProductInfo(productsTitle, productDesc, address, contact, email, productsCategoryId, pincode);
                } else {
                    updateProductInfo(productsTitle, productDesc, address, contact, email, productsCategoryId, pincode);
                }
            }
        }

        if (view.getId() == R.id.addPhotoIv) {
            showPhotoPickerDialog();
        }

        // Three views open the same document picker: the empty brochure card in save mode and the
        // two icons on the uploaded-file card.
        if (view.getId() == R.id.brochureCv || view.getId() == R.id.uploadbrochureIv || view.getId() == R.id.unIv) {
            openFileExplorer();
        }
    }
    //</editor-fold>

    //<editor-fold desc="APIs">
    private void getStateList() {
        // The progress dialog is shown only while the activity is not finishing, so no window is
        // put up for an activity that is going away.
        final Dialog dialog = Constants.getProgressDialog(ctx);

        if (!comm.isActivityFinishing()) {
            dialog.show();
        }

        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getStateListUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        // Each callback dismisses the dialog only if it is showing, then handles
                        // the response.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // A status other than 1 leaves sList and the spinner unchanged and shows
                        // no message.
                        StateListModel stateListModel = new Gson().fromJson(response, StateListModel.class);

                        if (stateListModel.getStatus() == 1) {
                            // The list is cleared before it is refilled, so a repeated call does
                            // not add a second copy of every state.
                            sList.clear();
                            // The placeholder row sits at index 0, which onItemSelected and the
                            // save body both rely on.
                            StateListModel.Payload.StateModel sm = new StateListModel.Payload.StateModel();
                            sm.setState("SELECT A STATE");
                            sList.add(sm);
                            sList.addAll(stateListModel.getPayload().getList());
                            List<String> list = new ArrayList<>();

                            for (int i = 0; i < sList.size(); i++) {
                                list.add(sList.get(i).getState());
                            }

                            ArrayAdapter<String> arrayAdapter =
                                    new ArrayAdapter<>(ctx, R.layout.simple_spinner_item, list);

                            arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);

                            // Setting a new adapter returns the selection to position 0, the
                            // placeholder.
                            stateSp.setAdapter(arrayAdapter);

                            int selectedPosition = -1;

                            // state is the argument value and is null in save mode.
                            // equalsIgnoreCase(null) returns false, so nothing matches and the
                            // placeholder stays selected.
                            for (int i = 0; i < sList.size(); i++) {
                                if (sList.get(i).getState().equalsIgnoreCase(state)) {
                                    selectedPosition = i;
                                    break;
                                }
                            }

                            if (selectedPosition > -1 && selectedPosition < sList.size()) {
                                // Selecting a real state fires onItemSelected, which chains into
                                // getDistrictList for that state.
                                stateSp.setSelection(selectedPosition);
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
     * selectedState is the display name read from sList, and it is passed into the URL builder as
     * it is.
     */
    private void getDistrictList(String selectedState) {
        Log.e(TAG, "getDistrictList() => " + selectedState);

        final Dialog dialog = Constants.getProgressDialog(ctx);

        if (!comm.isActivityFinishing()) {
            dialog.show();
        }

        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getStateWiseDistrictList(selectedState))
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        DistrictListModel districtListModel = new Gson().fromJson(response, DistrictListModel.class);

                        if (districtListModel.getStatus() == 1) {
                            // Cleared before refilling, so switching states replaces the districts
                            // instead of adding to them.
                            dList.clear();
                            DistrictListModel.Payload.DistrictModel dm = new DistrictListModel.Payload.DistrictModel();
                            dm.setDistrict("SELECT A DISTRICT");
                            dList.add(dm);
                            dList.addAll(districtListModel.getPayload().getList());
                            List<String> list = new ArrayList<>();

                            for (int i = 0; i < dList.size(); i++) {
                                list.add(dList.get(i).getDistrict());
                            }

                            ArrayAdapter<String> arrayAdapter =
                                    new ArrayAdapter<>(ctx, R.layout.simple_spinner_item, list);

                            arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);

                            // A new adapter drops any earlier district selection back to the
                            // placeholder.
                            districtSp.setAdapter(arrayAdapter);

                            // In update mode the argument district is looked up, otherwise the
                            // district from the stored business details. List.indexOf uses equals,
                            // so unlike the state match this one is case-sensitive: "pune" does
                            // not find "Pune" and gives -1.
                            int indexDistrict = list.indexOf(saveBtn.getText().toString().equalsIgnoreCase("update") ?
                                    district : Constants.getPrefs().getBusinessDetail().getDistrict());

                            Log.e(TAG, "getDistrictList() => " + indexDistrict);

                            // A result of -1 leaves the placeholder at position 0 selected, which
                            // onClick then sends as the district text.
                            if (indexDistrict > -1 && indexDistrict < dList.size()) {
                                districtSp.setSelection(indexDistrict);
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

    private void getProductCategoryList() {
        final Dialog dialog = Constants.getProgressDialog(ctx);

        if (!comm.isActivityFinishing()) {
            dialog.show();
        }

        // The user type from the stored user model is appended directly to the category URL, so
        // the categories offered depend on the signed-in user's type.
        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getProductCategoryListUrl() + Constants.getPrefs().getUserModel().getUserType())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        ProductsCategoryModel productsCategoryModel = new Gson().fromJson(response, ProductsCategoryModel.class);

                        // On any status other than 1 the server's message is shown, and list keeps
                        // what it held, which is empty on the first load.
                        if (productsCategoryModel.getStatus() == 1) {
                            list.clear();

                            // The placeholder has category id 0 and sits at spinner position 0,
                            // where validate rejects it.
                            ProductsCategoryModel.Payload.ProductCategory p = new ProductsCategoryModel.Payload.ProductCategory();
                            p.setProductCategoryId(0);
                            p.setCategoryName("Select Category");
                            list.add(p);
                            list.addAll(productsCategoryModel.getPayload().getList());

                            List<String> listTitle = new ArrayList<>();

                            for (int i = 0; i < list.size(); i++) {
                                listTitle.add(list.get(i).getCategoryName());
                            }

                            ArrayAdapter<String> arrayAdapter =
                                    new ArrayAdapter<>(ctx, R.layout.simple_spinner_item, listTitle);

                            arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);

                            // The adapter is built from the name list, so spinner positions line
                            // up with the indexes of list.
                            productsCategorySp.setAdapter(arrayAdapter);
                            arrayAdapter.notifyDataSetChanged();
                        } else {
                            Constants.showToastShort(ctx, productsCategoryModel.getMsg());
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
    //</editor-fold>

    //<editor-fold desc="Methods">
    private boolean validate(String productsTitle, String productDesc, String address,
                             String contact, String email, String pincode) {
        // Checks run in a fixed order and stop at the first failure with a single toast. Most
        // failures also put focus on the field at fault.
        if (productsTitle.isEmpty()) {
            Constants.showToastShort(ctx, "Product title can not be empty");
            productsTitleEt.requestFocus();
            return false;
        }

        // Position 0 is the placeholder row added in getProductCategoryList.
        if (productsCategorySp.getSelectedItemPosition() == 0) {
            Constants.showToastShort(ctx, "Please select product category");
            return false;
        }

        if (productDesc.isEmpty()) {
            Constants.showToastShort(ctx, "Products Description can not be empty");
            productsDescdEt.requestFocus();
            return false;
        }

        if (address.isEmpty()) {
            Constants.showToastShort(ctx, "Address can not be empty");
            addressEt.requestFocus();
            return false;
        }

        if (pincode.isEmpty()) {
            Constants.showToastShort(ctx, "pincode can not be empty");
            pincodeEt.requestFocus();
            return false;
        }

        if (contact.isEmpty()) {
            Constants.showToastShort(ctx, "Phone number can not be empty");
            contactEt.requestFocus();
            return false;
        }

        // length counts characters, not digits. "98765-4321" is 10 characters with 9 digits, so it
        // passes here and is then judged by Patterns.PHONE.
        if (contact.length() < 10) {
            Constants.showToastShort(ctx, "Less than 10 digits are entered");
            return false;
        }

        if (!Patterns.PHONE.matcher(contact).matches()) {
            Constants.showToastShort(ctx, "Invalid phone number");
            contactEt.requestFocus();

            // Moves the cursor to the end of the text. contact cannot be empty here, because that
            // case returned earlier.
            if (!contact.isEmpty()) {
                contactEt.setSelection(contact.length());
            }

            return false;
        }

        if (email.isEmpty()) {
            Constants.showToastShort(ctx, "Email address can not be empty");
            emailEt.requestFocus();
            return false;
        }

        // Patterns.EMAIL_ADDRESS must match the whole text, so stray spaces around an address fail
        // this check.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Constants.showToastShort(ctx, "Invalid email address");
            emailEt.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Builds the create request from the validated fields and the spinners' current text, then
     * posts it. On status 1 the host goes back a screen, otherwise the server's message is shown
     * and the form stays.
     */
    private void saveProductInfo(String productsTitle, String productDesc, String address,
                                 String contact, String email, int productsCategoryId, String pincode) {

        final Dialog dialog = Constants.getProgressDialog(ctx);

        if (!comm.isActivityFinishing()) {
            dialog.show();
        }

        try {
            JSONObject jsonObject = new JSONObject();
            // The category is sent as its numeric id from list, not as the displayed name.
            jsonObject.put("productCategory", productsCategoryId);
            jsonObject.put("serviceName", productsTitle);
            jsonObject.put("serviceDescription", productDesc);
            jsonObject.put("address", address);
            // The phone number and pincode are sent as the typed text, JSON strings, so a number
            // such as "+91 98765 43210", which Patterns.PHONE accepts, goes out as it is.
            jsonObject.put("phone", contact);
            jsonObject.put("email", email);
            // The state and district are sent as the display text of the selected rows. onClick
            // has made sure the district spinner has its list; if nothing real was picked, the
            // placeholder text itself is sent.
            jsonObject.put("state", stateSp.getSelectedItem().toString());
            jsonObject.put("pincode", pincode);
            jsonObject.put("district", districtSp.getSelectedItem().toString());
            // Both encoded strings are empty when nothing was picked, and are sent as empty
            // strings in that case.
            jsonObject.put("image", encodedImageString);
            jsonObject.put("brochure", encodedBrochureString);

            new VolleyHelper.Builder(ctx)
                    .setMethod(Request.Method.POST)
                    .setDataString(jsonObject.toString())
                    .setUrl(APIs.getSaveServiceUrl())
                    .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                        @Override
                        public void onSuccess(String response) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            CommonResponseModel c = new Gson().fromJson(response, CommonResponseModel.class);

                            // Only status 1 counts as success, and the server's message is shown
                            // in both outcomes.
                            if (c.getStatus() == 1) {
                                Constants.showToastShort(ctx, c.getMsg());
                                comm.goBack();
                            } else {
                                Constants.showToastShort(ctx, c.getMsg());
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
            // If building the body throws, no request is sent and a generic toast is shown. The
            // progress dialog shown above is not dismissed on this path.
            e.printStackTrace();
            Log.e(TAG, "saveProductInfo: ", e);
            Constants.showToastShort(ctx, "Something Went Wrong");
        }
    }

    /**
     * Sends the same body as saveProductInfo plus serviceId, posted to the update URL. productId
     * comes from the arguments, and this path is reached only when the button reads "update".
     */
    private void updateProductInfo(String productsTitle, String productDesc, String address,
                                   String contact, String email, int productsCategoryId, String pincode) {

        final Dialog dialog = Constants.getProgressDialog(ctx);

        if (!comm.isActivityFinishing()) {
            dialog.show();
        }

        try {
            JSONObject jsonObject = new JSONObject();
            // serviceId identifies the record to change. It is 0 if the arguments lacked
            // "productId", because getInt falls back to 0.
            jsonObject.put("serviceId", productId);
            jsonObject.put("productCategory", productsCategoryId);
            jsonObject.put("serviceName", productsTitle);
            jsonObject.put("serviceDescription", productDesc);
            jsonObject.put("address", address);
            jsonObject.put("phone", contact);
            jsonObject.put("email", email);
            jsonObject.put("state", stateSp.getSelectedItem().toString());
            jsonObject.put("district", districtSp.getSelectedItem().toString());
            jsonObject.put("pincode", pincode);
            // In edit mode the image is empty unless a new photo was picked. The image URL loaded
            // from the arguments is not sent back.
            jsonObject.put("image", encodedImageString);
            jsonObject.put("brochure", encodedBrochureString);

            new VolleyHelper.Builder(ctx)
                    .setMethod(Request.Method.POST)
                    .setDataString(jsonObject.toString())
                    .setUrl(APIs.getUpdateServiceUrl())
                    .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                        @Override
                        public void onSuccess(String response) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            CommonResponseModel c = new Gson().fromJson(response, CommonResponseModel.class);

                            if (c.getStatus() == 1) {
                                Constants.showToastShort(ctx, c.getMsg());
                                comm.goBack();
                            } else {
                                Constants.showToastShort(ctx, c.getMsg());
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
     * Lets the user choose camera or gallery. Each choice closes this dialog before handing off to
     * the helper, whose result arrives in onSuccess.
     */
    private void showPhotoPickerDialog() {
        final Dialog pickDialog = new Dialog(ctx);

        // getWindow can return null, so the transparent background is set only when a window
        // exists.
        if (pickDialog.getWindow() != null) {
            pickDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_transparent);
        }

        pickDialog.setContentView(R.layout.layout_dialog_photo_pick_or_click);

        TextView cameraTv = pickDialog.findViewById(R.id.cameraTv);
        TextView galleryTv = pickDialog.findViewById(R.id.galleryTv);

        cameraTv.setOnClickListener(view -> {
            pickDialog.dismiss();
            photoPickOrTakeHelper.openCamera();
        });

        galleryTv.setOnClickListener(view -> {
            pickDialog.dismiss();
            photoPickOrTakeHelper.openExplorer();
        });

        if (!comm.isActivityFinishing()) {
            pickDialog.show();
        }
    }
    //</editor-fold>

    //<editor-fold desc="Photo Pick Or Take Helper">
    @Override
    public void onSuccess(PhotoPickOrTakeHelper.Result result) {
        // A null result is ignored. Otherwise the preview shows the picked Uri, and its encoded
        // text replaces any earlier pick.
        if (result != null) {
            servicePicIv.setImageURI(result.getUri());
            encodedImageString = result.getEncodedString();
        }
    }

    @Override
    public void onFailure() {
        // Called by the helper when a pick or capture fails. The earlier image and encoded string
        // stay as they were.
        Constants.showToastShort(ctx, ctx.getString(R.string.something_went_wrong));
    }

    @Override
    public void onPermissionDenied(int requestType) {
        // requestType says which action was refused, so the positive button retries that same
        // action and the helper can ask for the permission again.
        if (!comm.isActivityFinishing()) {
            Constants.getDialogDoubleAction(ctx, null,
                    "We need permission to read the device storage in order to upload product image. Please grant permission.",
                    "Cancel", "Grant Permission", new DialogEventHelper() {
                        @Override
                        public void onPositiveBtnClicked(Dialog dialog) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            if (requestType == PhotoPickOrTakeHelper.RC_OPEN_CAMERA) {
                                photoPickOrTakeHelper.openCamera();
                            } else {
                                photoPickOrTakeHelper.openExplorer();
                            }
                        }

                        @Override
                        public void onNegativeBtnClicked(Dialog dialog) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }).show();
        }
    }

    @Override
    public void onNeverAskPermissionChecked(int requestType) {
        // Once "don't ask again" is set the system no longer shows the request, so the only way
        // left is the app's settings page.
        if (!comm.isActivityFinishing()) {
            Constants.getDialogDoubleAction(ctx, null,
                    "Looks like you denied Storage permission multiple times and selected " +
                            "no to ask again. Now, if you want to upload product photo then you " +
                            "need grant us permisssion manually from the app info. Please grant permission.",
                    "Cancel", "App Info", new DialogEventHelper() {
                        @Override
                        public void onPositiveBtnClicked(Dialog dialog) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            openAppInfoPage();
                        }

                        @Override
                        public void onNegativeBtnClicked(Dialog dialog) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }).show();
        }
    }

    private void openAppInfoPage() {
        // Opens the system details page for this package, using a package: Uri built from the
        // context's package name.
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.parse("package:" + ctx.getPackageName()));
        startActivity(i);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Every result is passed to the photo helper first, whatever its code, and is then checked
        // against this fragment's own storage request.
        photoPickOrTakeHelper.onRequestPermissionsResult(requestCode, grantResults);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == RC_WRITE_PERMISSION) {
            // grantResults can be empty when the request is interrupted, hence the length check. A
            // denial does nothing more.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openFileExplorer();
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="File Explorer">
    public static final int PICKFILE_RESULT_CODE = 1;

    /**
     * Asks for the storage permission first if it is missing. The grant comes back through
     * onRequestPermissionsResult, which calls this method again.
     */
    private void openFileExplorer() {
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_WRITE_PERMISSION);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                    "application/pdf"
            });

            // The result returns to onActivityResult under PICKFILE_RESULT_CODE, 1.
            startActivityForResult(intent, PICKFILE_RESULT_CODE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the photo helper first. The document branch below acts only on its
        // own code.
        photoPickOrTakeHelper.onActivityResult(requestCode, resultCode, data, this);

        // Only the document picker's successful result is handled here. A null
        // Intent or a null Uri ends the call without changing the brochure.
        if (requestCode == PICKFILE_RESULT_CODE && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();

            if (uri == null) {
                return;
            }

            FileInfoHelper fileInfoHelper = new FileInfoHelper(ctx, uri);
            // The name appears in the uploaded-file card before the content is read, so if reading
            // fails below, the new name shows while encodedBrochureString keeps its earlier value.
            file(fileInfoHelper.getFileName());
            Log.e(TAG, "name => " + fileInfoHelper.getFileName());
            Log.e(TAG, "type => " + fileInfoHelper.getMimeType());
            // Integer division: a 2,500-byte file is logged as 2 Kb.
            Log.e(TAG, "size => " + fileInfoHelper.getFileSize() / 1000L + " Kb");
            Log.e(TAG, "ext => " + fileInfoHelper.getFileExtension());
            // The helper is closed once the name, type, size and extension have been read, before
            // the content is opened.
            fileInfoHelper.close();

            try {
                FileInputStream fileInputStream =
                        (FileInputStream) ctx.getContentResolver().openInputStream(uri);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Base64.DEFAULT breaks the output into lines, so the text contains newlines.
                // Every 3 input bytes become 4 characters, so a 300 KB PDF turns into about 400 KB
                // of text held in memory.
                Base64OutputStream base64OutputStream = new Base64OutputStream(byteArrayOutputStream, Base64.DEFAULT);
                // The stream is read to its end in 8 KB reads, whatever size the provider reports
                // (it may report 0 when it does not know it).
                byte[] buffer = new byte[8192];
                int c;

                // read returns -1 at the end of the stream, which ends the loop.
                while ((c = fileInputStream.read(buffer)) > 0) {
                    base64OutputStream.write(buffer, 0, c);
                }

                // the Base64 stream only writes its final block on close
                base64OutputStream.flush();
                base64OutputStream.close();
                // The whole encoded file becomes one String, kept in the field until a save or
                // update sends it.
                String encodedString = byteArrayOutputStream.toString();
                byteArrayOutputStream.flush();
                fileInputStream.close();
                byteArrayOutputStream.close();

                Log.e(TAG, "onActivityResult: encodedString => " + encodedString);
                uploadCv(encodedString);
            } catch (IOException e) {
                // An IOException is only logged. The brochure string keeps its earlier value and
                // no toast is shown.
                e.printStackTrace();
                Log.e(TAG, "onActivityResult: ", e);
            }
        }
    }
    //</editor-fold>

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
        // Only the state spinner starts work here. The category and district selections are read
        // later, at save time.
        if (adapterView.equals(stateSp)) {
            // Position 0 is the placeholder, so no district request is made for it. The pos
            // parameter hides the field of the same name.
            if (pos != 0) {
                // The name is read from sList, whose order matches the spinner rows because both
                // were built from it together.
                getDistrictList(sList.get(pos).getState());
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }



    /**
     * Stores the encoded brochure for the next save or update request. Nothing is uploaded at this
     * point.
     */
    private void uploadCv(String cvString) {
        encodedBrochureString = cvString;
    }

    /**
     * Fetches the profile and, on status 1, stores the returned user model in prefs. A failure is
     * ignored without a message.
     */
    private void getProfileData() {
        new VolleyHelper.Builder(ctx)
                .setUrl(APIs.getProfileDataURL())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        RegisterResponseModel regResModel = new Gson().fromJson(response, RegisterResponseModel.class);

                        if (regResModel.getStatus() == 1) {
                            UserModel um = regResModel.getPayload().getUserModel();
                            Constants.getPrefs().setUserModel(um);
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
     * Switches from the empty brochure card to the uploaded-file card and shows the chosen file's
     * name.
     */
    private void file(String fileName) {
        brochureCv.setVisibility(View.GONE);
        brochureUpCv.setVisibility(View.VISIBLE);
        fileNameTv.setText(fileName);
    }

}
