/*
 * Starts a ZXing QR scan as soon as the screen is created and expects the XML text printed on an
 * Aadhar card QR code. onActivityResult checks the result and passes it to getAadharData. That
 * method splits the attributes into fields by plain string operations and shows them in the text
 * views. The Next button forwards the parsed values, plus the userType from this screen's own
 * Intent, to Register in a Bundle. A cancelled scan or content without "uid=" shows a toast and
 * goes back. The fields start as empty strings, so Next before a successful scan sends blanks.
 */
package com.pelsalia.mobileapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.utils.Constants;

public class Scanner extends AppCompatActivity implements View.OnClickListener {

    private ImageView backIv;
    private TextView uidTv, nameTv, genderTv, yobTv, adddressTv;
    private EditText mobEt, emailEt;
    private Button nxtBtn;

    private final String dob = "";
    /**
     * Defaults of "" let trim and the address concatenation run without null checks. others starts
     * with a space and collects any attribute piece no branch recognises.
     */
    private String aadharRawData = "", aadharActualData = "", uid = "", name = "", gender = "",
            yob = "", address = "", street = "", lm = "", loc = "",
            vtc = "", subdist = "", dist = "", state = "", pc = "", others = " ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);

        initViews();
        initClicks();
        backIv.setOnClickListener(v -> onBackPressed());

        // The scan is launched immediately, limited to QR codes, on camera 0, with no beep and no
        // saved barcode image. Its result comes back through onActivityResult.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setPrompt("Scan Your Aadhar Card QR Code");
        integrator.setCameraId(0);
        integrator.setBeepEnabled(false);
        integrator.setBarcodeImageEnabled(false);
        integrator.initiateScan();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nxtBtn) {
            Intent intent = new Intent(this, Register.class);
            Bundle bundle = new Bundle();
            // userType is relayed unchanged from the Intent that opened this screen. Register
            // upper-cases it.
            bundle.putString("userType", getIntent().getStringExtra("userType"));
            bundle.putString("uid", uid.trim());
            bundle.putString("name", name.trim());
            bundle.putString("gender", gender.trim());
            // dob is taken from yobTv's displayed text, so it holds whichever of yob or dob was
            // parsed. gender is sent raw, and Register maps "M" to MALE.
            bundle.putString("dob", yobTv.getText().toString().trim());
            bundle.putString("adrs", address.trim());
            bundle.putString("dist", dist.trim());
            bundle.putString("state", state.trim());
            // pc travels under the key "pin", which Register sends as "pincode".
            bundle.putString("pin", pc.trim());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that are not from the scanner, and those go
        // to the superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Null contents means the scan produced nothing, such as when it was cancelled. The
            // screen then leaves instead of showing empty fields.
            if (result.getContents() == null) {
                Constants.showToastShort(this, "Not Scanned Aaadhar Card");
                onBackPressed();
            } else {
                if (validate(result.getContents())) {
                    getAadharData(result.getContents());
                } else {
                    Constants.showToastShort(this, "Please Scan Your Aadhar Card");
                    onBackPressed();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initViews() {
        backIv = findViewById(R.id.backIv);
        uidTv = findViewById(R.id.uidTv);
        nameTv = findViewById(R.id.nameTv);
        genderTv = findViewById(R.id.genderTv);
        yobTv = findViewById(R.id.yobTv);
        adddressTv = findViewById(R.id.addressTv);
        mobEt = findViewById(R.id.mobEt);
        emailEt = findViewById(R.id.emailEt);
        nxtBtn = findViewById(R.id.nxtBtn);
    }

    private void initClicks() {
        nxtBtn.setOnClickListener(this);
    }

    private boolean validate(String aadharInfo) {
        // Only the substring "uid=" is checked, so any QR text containing it is accepted and
        // parsed.
        return aadharInfo.contains("uid=");
    }

    private void getAadharData(String adhrData) {
        aadharRawData = adhrData;
        // The non-greedy pattern removes each XML declaration up to its first "?>". The next line
        // strips the opening element name and the closing quote-slash-bracket, leaving only the
        // attribute list.
        aadharActualData = adhrData.replaceAll("(<\\?xml.*?\\?>)", "");  // remove xml declaration
        aadharActualData = aadharActualData.replace("<PrintLetterBarcodeData ", "").replace("\"/>", "");

        // Line breaks and tabs are removed, then the text is split on quote-space. For example,
        // uid="1234" name="A B" gender="M becomes the pieces uid="1234, name="A B and gender="M.
        // Each piece keeps its leading name=" prefix, which the branches below strip.
        String[] strings = aadharActualData.replace("\r", "")
                .replace("\n", "").replace("\t", "").split("\" ");
        for (int i = 0; i < strings.length; i++) {
            // uid uses contains rather than startsWith, so it still matches if leftover text
            // precedes it in the piece.
            if (strings[i].contains("uid=\"")) {
                uid = strings[i].replace("uid=\"", "");
            } else if (strings[i].startsWith("name=\"")) {
                name = strings[i].replace("name=\"", "");
            } else if (strings[i].startsWith("gender=\"")) {
                gender = strings[i].replace("gender=\"", "");
            } else if (strings[i].startsWith("yob=\"")) {
                yob = strings[i].replace("yob=\"", "");
            } else if (strings[i].startsWith("dob=\"")) {
                // dob is stored into yob as well, so if both are present the one appearing later
                // in the data wins.
                yob = strings[i].replace("dob=\"", "");
            } else if (strings[i].startsWith("street=\"")) {
                street = strings[i].replace("street=\"", "");
            } else if (strings[i].startsWith("lm=\"")) {
                lm = strings[i].replace("lm=\"", "");
            } else if (strings[i].startsWith("loc=\"")) {
                loc = strings[i].replace("loc=\"", "");
            } else if (strings[i].startsWith("vtc=\"")) {
                vtc = strings[i].replace("vtc=\"", "");
            } else if (strings[i].startsWith("subdist=\"")) {
                subdist = strings[i].replace("subdist=\"", "");
            } else if (strings[i].startsWith("dist=\"")) {
                dist = strings[i].replace("dist=\"", "");
            } else if (strings[i].startsWith("state=\"")) {
                state = strings[i].replace("state=\"", "");
            } else if (strings[i].startsWith("pc=\"")) {
                pc = strings[i].replace("pc=\"", "");
            } else {
                // Unrecognised pieces are appended with a trailing space and are not used
                // elsewhere on this screen.
                others = others + strings[i] + " ";
            }
        }
        // Empty parts still contribute their separating spaces. For example, street "S", loc "L",
        // dist "D", pc "123" and state "X", with the rest blank, give " S  L   D-123 X ". Only the
        // outer spaces are trimmed for display and forwarding.
        address = " " + street + " " + lm + " " + loc + " " + vtc + " " + subdist + " " + dist + "-" + pc + " " + state + " ";
        //set data to fields
        uidTv.setText(uid.trim());
        nameTv.setText(name);
        genderTv.setText(gender);
        if (!yob.equals("")) {
            yobTv.setText(yob);
        } else {
            yobTv.setText("");
        }
        adddressTv.setText(address.trim());
    }

}
