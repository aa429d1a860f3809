/*
 * Shows a form for saving or updating the user's business details: name, phone, email, address,
 * state, district, pincode and a logo image. The "BUSINESS_DETAILS" argument picks the mode:
 * "FULL" loads the stored record and later posts an update with its id, while any other value
 * prefills contact fields from the saved user profile and later posts a new record. The state and
 * district spinners load from the server through a chain of calls: the state list arrives, a saved
 * state is selected, the selection handler fetches that state's districts, and a saved district is
 * then selected. Each request shows a progress dialog, parses the reply with Gson and acts only
 * when the status is 1. Logo picking goes through PhotoPickOrTakeHelper, which reports back
 * through the callback methods near the end.
 */
package com.pelsalia.mobileapp.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.interfaces.DialogEventHelper;
import com.pelsalia.mobileapp.models.BusinessDetailsResponseModel;
import com.pelsalia.mobileapp.models.CommonResponseModel;
import com.pelsalia.mobileapp.models.DistrictListModel;
import com.pelsalia.mobileapp.models.StateListModel;
import com.pelsalia.mobileapp.models.UserModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.PhotoPickOrTakeHelper;
import com.pelsalia.mobileapp.utils.VolleyHelper;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click, photo-result and spinner-selection listener, so the state spinner, the
 * button, the add-photo image and the photo helper all call back into this one instance.
 */
public class UpdateBusinessDetailsFrag extends Fragment implements View.OnClickListener, PhotoPickOrTakeHelper.OnResultHelper, AdapterView.OnItemSelectedListener {

    /**
     * Passed to comm.adjustActionBar as this screen's key.
     */
    private static final String TAG = "UpdateBusinessD";
    private Context ctx;
    private Communicator comm;
    private View view;
    private PhotoPickOrTakeHelper photoPickOrTakeHelper;
    private EditText businessNameEt, phoneNoEt, emailEt, addressdEt, pincodeEt;
    private Spinner stateSp, districtSp;
    private ImageView addPhotoIv, companyLogoIv;
    private Button button;
    /**
     * BUSINESS_DETAILS holds the mode taken from the arguments ("FULL", "EMPTY" or empty when no
     * arguments were given), and encodedImageString stays empty until a photo result arrives.
     */
    private String BUSINESS_DETAILS = "", encodedImageString = "";
    /**
     * Stays 0 until getBusinessDetailsData succeeds, and it is sent as businessDetailsId in the
     * update body.
     */
    private int businessDetailsId = 0;
    /**
     * Index 0 is always the "SELECT A STATE" placeholder once loaded, and the state spinner's
     * positions index straight into this list. The same holds for dList with "SELECT A DISTRICT".
     */
    private final List<StateListModel.Payload.StateModel> sList = new ArrayList<>();
    private final List<DistrictListModel.Payload.DistrictModel> dList = new ArrayList<>();

    /**
     * The host activity must implement Communicator, or the cast throws ClassCastException when
     * the fragment attaches.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
        comm = (Communicator) context;
    }

    /**
     * Inflates the layout and reads the arguments only the first time, then keeps the view for
     * later calls. The state list request, the profile prefill and the action bar setup run on
     * every call.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_update_business_details, container, false);
            // Builds the helper with 640 px landscape and 480 px portrait widths and with cropping
            // disabled, and registers this fragment for its results.
            photoPickOrTakeHelper = new PhotoPickOrTakeHelper.Builder(this)
                    .setLandscapeWidth(640)
                    .setPortraitWidth(480)
                    .setEnableCropper(false)
                    .build(this);
            initViews(view);
            initClicks();
            Bundle extra = getArguments();
            if (extra != null) {
                BUSINESS_DETAILS = extra.getString("BUSINESS_DETAILS");
                // In "FULL" mode the stored record is fetched to fill the form, and every other
                // mode only labels the button "SAVE".
                if (BUSINESS_DETAILS.equals("FULL")) {
                    button.setText("UPADTE");
                    getBusinessDetailsData();
                } else {
                    button.setText("SAVE");
                }
            }
        }
        // Runs every time the view is created. The list is refilled only in the response callback,
        // so the loops below see whatever sList and dList held when this line ran.
        getStateList();
        UserModel pref;
        // When not in "FULL" mode the contact fields are prefilled from the stored user profile,
        // so a new record starts from the user's own details.
        if (!BUSINESS_DETAILS.equals("FULL")) {
            pref = Constants.getPrefs().getUserModel();
            phoneNoEt.setText(pref.getPhone());
            emailEt.setText(pref.getEmail());
            addressdEt.setText(pref.getAddress());
            pincodeEt.setText(pref.getPincode());
            // id stays -1 when no entry matches and is then passed on to getDistrict unchanged.
            int id = -1;
            for (int i = 0; i < sList.size(); i++) {
                if (sList.get(i).equals(pref.getState())) {
                    stateSp.setSelection(i);
                    id = i;
                }
            }
            // Asks for the district list with the matched index turned into text, unlike
            // onItemSelected, which sends the state name.
            getDistrict(id);
            for (int i = 0; i < dList.size(); i++) {
                if (dList.get(i).equals(pref.getDistrict()))
                    districtSp.setSelection(i);
            }
        }

        // Sets up the action bar after any data requests have been started, using a back-only bar
        // with no menu.
        comm.adjustActionBar(TAG);
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle("Business Details");

        return view;
    }

    private void initClicks() {
        button.setOnClickListener(this);
        addPhotoIv.setOnClickListener(this);
        // Only the state spinner gets a listener. The district spinner is read only when the
        // button is pressed.
        stateSp.setOnItemSelectedListener(this);
    }

    private void initViews(View v) {
        button = v.findViewById(R.id.Btn);
        businessNameEt = v.findViewById(R.id.businessNameEt);
        phoneNoEt = v.findViewById(R.id.phoneNoEt);
        emailEt = v.findViewById(R.id.emailEt);
        addressdEt = v.findViewById(R.id.addressEt);
        stateSp = v.findViewById(R.id.stateSp);
        districtSp = v.findViewById(R.id.districtSp);
        pincodeEt = v.findViewById(R.id.pincodeEt);
        addPhotoIv = v.findViewById(R.id.addPhotoIv);
        companyLogoIv = v.findViewById(R.id.companyLogoIv);
    }

    /**
     * Fetches all states and rebuilds sList with the placeholder at index 0, then binds the names
     * to the state spinner. If a saved business detail has a state, that state is selected, and
     * the selection handler then loads its districts.
     */
    private void getStateList() {

        Dialog dialog = Constants.getProgressDialog(ctx);
        // The dialog is shown only while the activity is alive, and the callbacks dismiss it only
        // if it is showing.
        if (!comm.isActivityFinishing())
            dialog.show();

        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getStateListUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {

                        if (dialog.isShowing())
                            dialog.dismiss();

                        Gson gson = new Gson();
                        StateListModel obj = gson.fromJson(response, StateListModel.class);
                        // Any status other than 1 leaves sList and the spinner as they were and
                        // shows no message.
                        if (obj.getStatus() == 1) {
                            sList.clear();
                            // The placeholder sits at index 0, so the server's states start at
                            // position 1. For example, a reply of [A, B] gives sList [SELECT A
                            // STATE, A, B], and choosing B selects position 2.
                            StateListModel.Payload.StateModel model = new StateListModel.Payload.StateModel();
                            model.setState("SELECT A STATE");
                            sList.add(model);
                            sList.addAll(obj.getPayload().getList());
                            List<String> stateNames = new ArrayList<String>();
                            for (int i = 0; i < sList.size(); i++) {
                                stateNames.add(sList.get(i).getState());
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, R.layout.simple_spinner_item, stateNames);
                            adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                            stateSp.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                            // The match ignores case, and position stays -1 when no entry matches,
                            // so the spinner keeps the placeholder.
                            if (!Constants.getPrefs().getBusinessDetail().getState().equals("")) {
                                int position = -1;
                                for (int i = 0; i < sList.size(); i++) {
                                    if (sList.get(i).getState().equalsIgnoreCase(Constants.getPrefs().getBusinessDetail().getState())) {
                                        position = i;
                                        break;
                                    }
                                }
                                if (position > -1 && position < sList.size())
                                    stateSp.setSelection(position);
                            }
                        }
                    }

                    // On a network or server error the dialog closes and the error text is shown.
                    // The lists are not touched.
                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build()
                .execute();
    }

    /**
     * The button acts only in "FULL" mode (update, no field check) or "EMPTY" mode (validate, then
     * save). With any other mode value a press does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.equals(button)) {
            if (BUSINESS_DETAILS.equals("FULL") && !BUSINESS_DETAILS.equals("")) {
                //Call update API
                updateBusinessDetails();
            }
            if (BUSINESS_DETAILS.equals("EMPTY") && !BUSINESS_DETAILS.equals("")) {
                //call Save API
                if (validate(
                        businessNameEt.getText().toString(),
                        phoneNoEt.getText().toString(),
                        emailEt.getText().toString(),
                        addressdEt.getText().toString(),
                        pincodeEt.getText().toString())) {
                    saveBusinessDetails();
                }
            }
        }

        if (view.equals(addPhotoIv)) {
            showPhotoPickerDialog();
        }
    }

    /**
     * Checks the fields in order and stops at the first empty one, showing a toast and focusing
     * that field. Only emptiness is tested, and text made only of spaces passes.
     */
    private boolean validate(String businessName, String phoneNo, String email, String address, String pincode) {

        if (businessName.isEmpty()) {
            Constants.showToastShort(ctx, "Business name can not be empty");
            businessNameEt.requestFocus();
            return false;
        }
        if (phoneNo.isEmpty()) {
            Constants.showToastShort(ctx, "Phone Number can not be empty");
            phoneNoEt.requestFocus();
            return false;
        }
        if (email.isEmpty()) {
            Constants.showToastShort(ctx, "Email address can not be empty");
            emailEt.requestFocus();
            return false;
        }

        if (address.isEmpty()) {
            Constants.showToastShort(ctx, "Address can not be empty");
            addressdEt.requestFocus();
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
     * Loads the stored business record and fills the text fields and the logo. The state and
     * district are not set here, because the spinners get their saved selection when their lists
     * load.
     */
    private void getBusinessDetailsData() {

        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing())
            dialog.show();

        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getBusinessDetailsUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {

                        if (dialog.isShowing())
                            dialog.dismiss();
                        Gson gson = new Gson();
                        BusinessDetailsResponseModel obj = gson.fromJson(response, BusinessDetailsResponseModel.class);
                        if (obj.getStatus() == 1) {
                            // This local copy shadows the field of the same name, so the field is
                            // set through UpdateBusinessDetailsFrag.this further down.
                            int businessDetailsId = obj.getPayload().getBusinessDetails().getBusinessDetailsId();
                            String businessName = obj.getPayload().getBusinessDetails().getBusinessName();
                            String address = obj.getPayload().getBusinessDetails().getAddress();
                            String phone = obj.getPayload().getBusinessDetails().getPhone();
                            String email = obj.getPayload().getBusinessDetails().getEmail();
                            String pincode = obj.getPayload().getBusinessDetails().getPincode();
                            // An empty image path is replaced with "NA" before it is passed to
                            // Picasso.
                            String companyImageUrl = obj.getPayload().getBusinessDetails().getImage().isEmpty() ? "NA" : obj.getPayload().getBusinessDetails().getImage();

                            Picasso.get().load(companyImageUrl).noPlaceholder().into(companyLogoIv);
                            businessNameEt.setText(businessName);
                            phoneNoEt.setText(phone);
                            emailEt.setText(email);
                            addressdEt.setText(address);
                            pincodeEt.setText(pincode);
                            // The id is kept for updateBusinessDetails, which sends it so the
                            // server knows which record to change.
                            UpdateBusinessDetailsFrag.this.businessDetailsId = businessDetailsId;
                        } else {
                            Constants.showToastShort(ctx, obj.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build()
                .execute();
    }

    // Escapes text for use inside a JSON string literal, without the surrounding quotes
    private static String escapeJson(CharSequence text) {
        // JSONObject.quote returns the text wrapped in double quotes with special characters
        // escaped, and the substring drops those outer quotes. For example, a"b quotes to "a\"b"
        // and comes back as a\"b.
        String quoted = JSONObject.quote(text.toString());
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Validates the spinner choices, then posts a new record built by hand as JSON. On status 1 it
     * shows the server message and goes back, and any other status only shows the message.
     */
    private void saveBusinessDetails() {

        // The selected positions index straight into the lists. This relies on the adapters having
        // been built from sList and dList. A spinner whose list has not loaded has no selection
        // (-1), which counts as no choice.
        if (stateSp.getSelectedItemPosition() < 0 || districtSp.getSelectedItemPosition() < 0) {
            Constants.showToastShort(ctx, "poperly select STATE & DISTRICT");
            return;
        }
        // A position of 0 picks the placeholder, which the next check rejects.
        String state = sList.get(stateSp.getSelectedItemPosition()).getState();
        String district = dList.get(districtSp.getSelectedItemPosition()).getDistrict();

        // Rejects both an empty name and the placeholder text, so the user must pick a real state
        // and district.
        if (state.equals("") || state.equals("SELECT A STATE") || district.equals("") || district.equals("SELECT A DISTRICT")) {
            Constants.showToastShort(ctx, "poperly select STATE & DISTRICT");
            return;
        }

        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing())
            dialog.show();

        // Each text value goes through escapeJson so quotes and backslashes keep the JSON valid.
        // The encoded image is inserted as is and is empty when no photo was picked.
        String body = "{\n" +
                " \"businessName\" : \"" +
                escapeJson(businessNameEt.getText()) +
                "\",\n" +
                " \"address\" :  \"" +
                escapeJson(addressdEt.getText()) +
                "\",\n" +
                " \"phone\" :  \"" +
                escapeJson(phoneNoEt.getText()) +
                "\",\n" +
                " \"email\" :  \"" +
                escapeJson(emailEt.getText()) +
                "\",\n" +
                " \"state\" :  \"" +
                (state.equals("") ? "NA" : escapeJson(state)) +
                "\",\n" +
                " \"district\" :  \"" +
                (district.equals("") ? "NA" : escapeJson(district)) +
                "\",\n" +
                " \"pincode\" :  \"" +
                escapeJson(pincodeEt.getText()) +
                "\",\n" +
                " \"image\":\"" +
                encodedImageString +
                "\"\n" +
                "}";

        // The body is sent as a raw string, and the reply is parsed as a CommonResponseModel
        // carrying a status and a message.
        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.POST)
                .setDataString(body)
                .setUrl(APIs.getSaveBusinessDetailsUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {

                        if (dialog.isShowing())
                            dialog.dismiss();

                        Gson gson = new Gson();
                        CommonResponseModel obj = gson.fromJson(response, CommonResponseModel.class);
                        // On success the screen closes through the host, and the message is shown
                        // in both branches.
                        if (obj.getStatus() == 1) {
                            Constants.showToastShort(ctx, obj.getMsg());
                            comm.goBack();
                        } else {
                            Constants.showToastShort(ctx, obj.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build()
                .execute();
    }

    /**
     * Does the same selection checks and request flow as saveBusinessDetails, but posts to the
     * update URL and adds businessDetailsId. The text fields are not passed through validate
     * first.
     */
    private void updateBusinessDetails() {

        if (stateSp.getSelectedItemPosition() < 0 || districtSp.getSelectedItemPosition() < 0) {
            Constants.showToastShort(ctx, "poperly select STATE & DISTRICT");
            return;
        }
        String state = sList.get(stateSp.getSelectedItemPosition()).getState();
        String district = dList.get(districtSp.getSelectedItemPosition()).getDistrict();

        if (state.equals("") || state.equals("SELECT A STATE") || district.equals("") || district.equals("SELECT A DISTRICT")) {
            Constants.showToastShort(ctx, "poperly select STATE & DISTRICT");
            return;
        }

        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing())
            dialog.show();

        // businessDetailsId is written as a bare number, and it is 0 if the stored record never
        // loaded.
        String body = "{\n" +
                " \"businessDetailsId\":" +
                businessDetailsId +
                ",\n" +
                " \"businessName\":\"" +
                escapeJson(businessNameEt.getText()) +
                "\",\n" +
                " \"address\":\"" +
                escapeJson(addressdEt.getText()) +
                "\",\n" +
                " \"phone\":\"" +
                escapeJson(phoneNoEt.getText()) +
                "\",\n" +
                " \"email\":\"" +
                escapeJson(emailEt.getText()) +
                "\",\n" +
                " \"state\":\"" +
                (state.equals("") ? "NA" : escapeJson(state)) +
                "\",\n" +
                " \"district\":\"" +
                (district.equals("") ? "NA" : escapeJson(district)) +
                "\",\n"+
                " \"pincode\" :  \"" +
                escapeJson(pincodeEt.getText()) +
                "\",\n" +
                " \"image\":\"" +
                encodedImageString +
                "\" \n" +
                "}";

        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.POST)
                .setDataString(body)
                .setUrl(APIs.getUpdateBusinessDetailsUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {

                        if (dialog.isShowing())
                            dialog.dismiss();

                        Gson gson = new Gson();
                        CommonResponseModel obj = gson.fromJson(response, CommonResponseModel.class);
                        if (obj.getStatus() == 1) {
                            Constants.showToastShort(ctx, obj.getMsg());
                            comm.goBack();
                        } else {
                            Constants.showToastShort(ctx, obj.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build()
                .execute();
    }

    /**
     * Opens a small dialog to choose between camera and gallery. Each choice closes the dialog
     * before handing over to the photo helper, whose result comes back through onSuccess or
     * onFailure.
     */
    private void showPhotoPickerDialog() {
        Dialog dialog = new Dialog(ctx);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_transparent);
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

        if (!comm.isActivityFinishing())
            dialog.show();
    }

    /**
     * Shows the chosen image at once and keeps its encoded form for the next save or update body.
     */
    @Override
    public void onSuccess(PhotoPickOrTakeHelper.Result result) {
        // A null result leaves the previous image and encoded string unchanged.
        if (result != null) {
            companyLogoIv.setImageURI(result.getUri());
            encodedImageString = result.getEncodedString();
        }
    }

    @Override
    public void onFailure() {
        Constants.showToastShort(ctx, ctx.getString(R.string.something_went_wrong));
    }

    /**
     * Explains why storage access is needed. "Grant Permission" retries the action named by
     * requestType, camera for RC_OPEN_CAMERA and gallery for any other value.
     */
    @Override
    public void onPermissionDenied(int requestType) {
        if (!comm.isActivityFinishing()) {
            Dialog dialog = Constants.getDialogDoubleAction(ctx, null, "We need permission to read the device storage in order to upload product image. Please grant permission.", "Cancel", "Grant Permission", new DialogEventHelper() {
                @Override
                public void onPositiveBtnClicked(Dialog dialog) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    if (requestType == PhotoPickOrTakeHelper.RC_OPEN_CAMERA) {
                        photoPickOrTakeHelper.openCamera();
                    } else {
                        photoPickOrTakeHelper.openExplorer();
                    }

                }

                @Override
                public void onNegativeBtnClicked(Dialog dialog) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called once the user has blocked further permission prompts. Only the app's system settings
     * page can then grant access, so the positive button opens it.
     */
    @Override
    public void onNeverAskPermissionChecked(int requestType) {
        if (!comm.isActivityFinishing()) {
            Dialog dialog = Constants.getDialogDoubleAction(ctx, null, "Looks like you denied Storage permission multiple times and selected no to ask again. Now, if you want to upload product photo then you need grant us permisssion manually from the app info. Please grant permission.", "Cancel", "App Info", new DialogEventHelper() {
                @Override
                public void onPositiveBtnClicked(Dialog dialog) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    openAppInfoPage();
                }

                @Override
                public void onNegativeBtnClicked(Dialog dialog) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Opens the system App Info screen for this app's package, where permissions can be changed by
     * hand.
     */
    private void openAppInfoPage() {
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.parse("package:" + ctx.getPackageName()));
        startActivity(i);
    }

    /**
     * Forwards the permission outcome to the photo helper before the default handling, so the
     * helper can continue or report a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        photoPickOrTakeHelper.onRequestPermissionsResult(requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Camera and gallery results arrive here and are passed to the helper along with this fragment
     * as the result listener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        photoPickOrTakeHelper.onActivityResult(requestCode, resultCode, data, this);
    }

    /**
     * Fires for user picks and for setSelection calls made in getStateList. It reads the position
     * from stateSp and not from the argument, and it fetches that state's districts by name.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The placeholder at index 0 starts no request, so districts load only for a real state.
        if (!sList.get(stateSp.getSelectedItemPosition()).getState().equals("SELECT A STATE")) {
            Dialog dialog = Constants.getProgressDialog(ctx);
            if (!comm.isActivityFinishing())
                dialog.show();

            new VolleyHelper.Builder(ctx)
                    .setMethod(Request.Method.GET)
                    .setUrl(APIs.getStateWiseDistrictList(sList.get(stateSp.getSelectedItemPosition()).getState()))
                    .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                        @Override
                        public void onSuccess(String response) {
                            if (dialog.isShowing())
                                dialog.dismiss();

                            Gson gson = new Gson();
                            DistrictListModel obj = gson.fromJson(response, DistrictListModel.class);
                            if (obj.getStatus() == 1) {
                                dList.clear();
                                // Rebuilds dList with "SELECT A DISTRICT" at index 0, so district
                                // positions line up with dList just as state positions line up
                                // with sList.
                                DistrictListModel.Payload.DistrictModel model = new DistrictListModel.Payload.DistrictModel();
                                model.setDistrict("SELECT A DISTRICT");
                                dList.add(model);
                                dList.addAll(obj.getPayload().getList());
                                List<String> districtNames = new ArrayList<>();
                                for (int i = 0; i < dList.size(); i++) {
                                    districtNames.add(dList.get(i).getDistrict());
                                }
                                ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx, R.layout.simple_spinner_item, districtNames);
                                adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                                districtSp.setAdapter(adapter);
                                adapter.notifyDataSetChanged();

                                // The saved district is matched ignoring case, and if nothing
                                // matches the spinner stays on the placeholder.
                                if (!Constants.getPrefs().getBusinessDetail().getDistrict().equals("")) {
                                    int pos = -1;
                                    for (int i = 0; i < dList.size(); i++) {
                                        if (dList.get(i).getDistrict().equalsIgnoreCase(Constants.getPrefs().getBusinessDetail().getDistrict())) {
                                            pos = i;
                                            break;
                                        }
                                    }
                                    if (pos > -1 && pos < dList.size())
                                        districtSp.setSelection(pos);
                                }
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            if (dialog.isShowing())
                                dialog.dismiss();

                            Constants.showToastShort(ctx, error);
                        }
                    })
                    .build()
                    .execute();
        }
    }

    /**
     * Needed by the listener interface, and left empty on purpose.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Loads districts much like onItemSelected, but shows no progress dialog and takes a list
     * index instead of a state name. On failure only the error text is shown.
     */
    private void getDistrict(int position) {

        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getStateWiseDistrictList(String.valueOf(position)))
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {

                        Gson gson = new Gson();
                        DistrictListModel obj = gson.fromJson(response, DistrictListModel.class);
                        if (obj.getStatus() == 1) {
                            dList.clear();
                            DistrictListModel.Payload.DistrictModel model = new DistrictListModel.Payload.DistrictModel();
                            model.setDistrict("SELECT A DISTRICT");
                            dList.add(model);
                            dList.addAll(obj.getPayload().getList());
                            List<String> districtNames = new ArrayList<String>();
                            for (int i = 0; i < dList.size(); i++) {
                                districtNames.add(dList.get(i).getDistrict());
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, R.layout.simple_spinner_item, districtNames);
                            adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                            districtSp.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                            // Uses the same saved-district preselection as the selection handler,
                            // so the chosen district is restored whichever request fills the list.
                            if (!Constants.getPrefs().getBusinessDetail().getDistrict().equals("")) {
                                int pos = -1;
                                for (int i = 0; i < dList.size(); i++) {
                                    if (dList.get(i).getDistrict().equalsIgnoreCase(Constants.getPrefs().getBusinessDetail().getDistrict())) {
                                        pos = i;
                                        break;
                                    }
                                }
                                if (pos > -1 && pos < dList.size())
                                    districtSp.setSelection(pos);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build()
                .execute();
    }
}
