/*
 * Shows the signed-in user's qualification, passing year and key skills in three editable fields,
 * and sends edits back to the server. The host activity, reached through Communicator after
 * onAttach, sets up the action bar, guards the progress dialog and handles going back.
 * onCreateView builds the view once and fills it from the cached UserModel in Prefs. onClick
 * validates the fields, then saveQualification posts a JSON body. On a status of 1, it writes the
 * same three values into the cached UserModel.
 */
package com.pelsalia.mobileapp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.CommonResponseModel;
import com.pelsalia.mobileapp.models.UserModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;

import org.json.JSONObject;

public class UpdateQualificationDetailsFrag extends Fragment implements View.OnClickListener {

    /**
     * Label handed to adjustActionBar; the page title set in onCreateView is a separate string.
     */
    private final String fragname = "Qualification Details";
    private View view;
    private Context ctx;
    private Communicator comm;
    private EditText qualificationEt;
    private EditText passYearEt;
    private EditText keySkillsEt;
    private Button saveBtn;

    public UpdateQualificationDetailsFrag() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.ctx = context;
        // Throws ClassCastException if the host activity does not implement Communicator; every
        // later comm call relies on this cast.
        comm = (Communicator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment returns from the back stack, the cached view is reused, so unsaved
        // edits stay and the fields are not refilled from Prefs; the action bar calls below still
        // run every time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_update_qualification_details, container, false);
            initViews();
            initClicks();
            // Must follow initViews, which assigns the EditText fields this method writes to.
            getQualificationInfo();
        }
        comm.adjustActionBar(fragname);
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle("Qualification Detalis");
        return view;
    }

    /**
     * Qualification and passing year are copied as stored, with a stored "NA" showing as "NA";
     * empty key skills show as "NA". The placeholder is real text, so saving an untouched field
     * sends "NA" rather than failing the empty check.
     */
    private void getQualificationInfo() {
        qualificationEt.setText(Constants.getPrefs().getUserModel().getQualification().equals("NA") ? "NA" : Constants.getPrefs().getUserModel().getQualification());
        passYearEt.setText(Constants.getPrefs().getUserModel().getPassingYear().equals("NA") ? "NA" : Constants.getPrefs().getUserModel().getPassingYear());
        keySkillsEt.setText(!Constants.getPrefs().getUserModel().getKeySkills().equals("") ? Constants.getPrefs().getUserModel().getKeySkills() : "NA");
    }

    private void initClicks() {
        saveBtn.setOnClickListener(this);
    }

    private void initViews() {
        qualificationEt = view.findViewById(R.id.qualificationEt);
        passYearEt = view.findViewById(R.id.passYearEt);
        keySkillsEt = view.findViewById(R.id.keySkillsEt);
        saveBtn = view.findViewById(R.id.saveBtn);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(saveBtn)) {
            String qualification = qualificationEt.getText().toString();
            String passYear = passYearEt.getText().toString();
            String keySkills = keySkillsEt.getText().toString();
            // Fields are checked in screen order, and only the first empty one is reported and
            // focused; isEmpty does not trim, so a field holding only spaces passes.
            if (qualification.isEmpty()) {
                Constants.showToastShort(ctx, "Qualification can not be empty");
                qualificationEt.requestFocus();
            } else if (passYear.isEmpty()) {
                Constants.showToastShort(ctx, "Passing year can not be empty");
                passYearEt.requestFocus();
            } else if (keySkills.isEmpty()) {
                Constants.showToastShort(ctx, "Key Skills can not be empty");
                keySkillsEt.requestFocus();
            } else {
                saveQualification(qualification, passYear, keySkills);
            }
        }
    }

    private void saveQualification(String qualification, String passYear, String keySkills) {
        Dialog dialog = Constants.getProgressDialog(ctx);
        // The dialog is shown only while the activity is alive; both callbacks below dismiss it
        // only if it is showing, so a skipped show causes no error there.
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }
        // values are quoted and escaped so user input cannot break the JSON body
        String data = "{\n" +
                "\"keySkills\":" + JSONObject.quote(keySkills) + ",\n" +
                "\"qualification\":" + JSONObject.quote(qualification) + ",\n" +
                "\"passingYear\":" + JSONObject.quote(passYear) + "\n" +
                "}";
        new VolleyHelper.Builder(ctx).setMethod(Request.Method.POST).setDataString(data).setUrl(APIs.getSaveJobSeekerSkillUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // A status of 1 counts as success; any other value leaves the cache
                        // untouched, shows the server message and keeps the user on this screen.
                        CommonResponseModel model = new Gson().fromJson(response, CommonResponseModel.class);
                        if (model.getStatus() == 1) {
                            // The cached model gets the values that were sent, not values read
                            // from the response, and is then written back through setUserModel
                            // before leaving the screen.
                            UserModel userModel = Constants.getPrefs().getUserModel();
                            userModel.setQualification(qualification);
                            userModel.setPassingYear(passYear);
                            userModel.setKeySkills(keySkills);
                            Constants.getPrefs().setUserModel(userModel);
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
                        // Network or server failures show the error string VolleyHelper passes in.
                        Constants.showToastShort(ctx, error);
                    }
                }).build().execute();
    }
}
