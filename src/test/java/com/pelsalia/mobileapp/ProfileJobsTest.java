/*
 * Robolectric tests that drive the signed-in Home activity through My Profile. They cover business
 * details, the contact switches, the referral code, the mobile number, the qualification, the
 * password and the resume, checking what each screen shows and which inputs it refuses. Each test
 * registers a user and opens the profile with openProfile, which routes by the stored user type.
 * It then works each form through screen, type and click, and waits on asynchronous answers with
 * waitFor or waitForToast. Picker results are handed back as content Uris. fileUri writes the
 * bytes to disk and records them in the static Documents.files map, which the Documents provider
 * reads for name, size and type.
 */
package com.pelsalia.mobileapp;

import static com.pelsalia.mobileapp.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelsalia.mobileapp.activities.Home;
import com.pelsalia.mobileapp.activities.Login;
import com.pelsalia.mobileapp.fragments.ChangePasswordFrag;
import com.pelsalia.mobileapp.fragments.MyProductsEditFrag;
import com.pelsalia.mobileapp.fragments.UpdateBusinessDetailsFrag;
import com.pelsalia.mobileapp.fragments.UpdateMobileNoFrag;
import com.pelsalia.mobileapp.fragments.UpdateQualificationDetailsFrag;
import com.pelsalia.mobileapp.fragments.myProfileFrag;
import com.pelsalia.mobileapp.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** My Profile, business details, mobile number, qualification, password and resume. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @Before
    public void signedOut() {
        // Prefs is a process-wide singleton, so a session can outlive a test; start each one signed out.
        Constants.getPrefs().clearPrefs();
    }

    /**
     * JUnit runs this after every test, including one that fails an assertion, so the shared
     * requestsAnswered check applies to each test's final state.
     */
    @After
    public void answered() {
        requestsAnswered();
    }

    // ---- jobs ----

    @Test
    public void myProfileShowsServerDataHidesContactsAndCopiesReferralCode() {
        String email = newEmail("farmer");
        Home home = register("Farmer", "Asha Devi", email, null);
        View p = openProfile(home).requireView();
        assertText("Asha Devi", p, R.id.userNameTv);
        assertText("FARMER", p, R.id.userTypeTv);
        assertText(email, p, R.id.personalEmailTv);
        // The test passes no number to register, yet the profile is expected to show 9876543210,
        // so that value comes from the registration step.
        assertText("9876543210", p, R.id.personalMobTv);
        // The Aadhaar number is checked only by shape: eight literal X characters then four
        // digits, e.g. XXXXXXXX1234.
        assertTrue(text(p, R.id.aadharTv).matches("XXXXXXXX\\d{4}"));
        // With no business record yet the name shows NA, which is non-empty and so also satisfies
        // openProfile's wait.
        assertText("NA", p, R.id.businessNameTv);

        // saveBusiness fixes the pincode, state and district itself and returns only once My
        // Profile shows this business name.
        saveBusiness(home, "Devi Farms", "9000000001", "farms@example.org", "Ward 4, Rampur");
        p = current(home).requireView();
        assertText("Devi Farms", p, R.id.businessNameTv);
        assertText("9000000001", p, R.id.phoneNoTv);
        assertText("farms@example.org", p, R.id.emailTv);
        assertText("Ward 4, Rampur", p, R.id.addressTv);

        // The phone switch starts checked and clicking it hides the number; the reopened profile
        // must show it unchecked while the email switch stays checked, so each switch is stored on
        // its own.
        Switch ph = p.findViewById(R.id.phSwitch);
        assertTrue(ph.isChecked());
        ph.performClick();
        waitForToast("Phone number hidden");
        // Leaving and reopening reloads the profile, so the assertions check the stored setting
        // rather than the click's local state.
        home.onBackPressed();
        p = openProfile(home).requireView();
        assertFalse(((Switch) p.findViewById(R.id.phSwitch)).isChecked());
        assertTrue(((Switch) p.findViewById(R.id.emailSwitch)).isChecked());

        // The clipboard's first item must equal the referral code on screen; the toast text is
        // matched exactly as the app spells it.
        click(p, R.id.copyTv);
        assertEquals("Refferal Code Copied", lastToast());
        ClipboardManager cm = home.getSystemService(ClipboardManager.class);
        String code = cm.getPrimaryClip().getItemAt(0).getText().toString();
        assertFalse(code.isEmpty());
        assertText(code, p, R.id.refCodeTv);
    }

    @Test
    public void businessDetailsAreSavedThenUpdatedAndUsedForProducts() throws IOException {
        Home home = register("Farmer", "Ravi Kumar", newEmail("farmer"), null);
        View p = openProfile(home).requireView();
        click(p, R.id.businessEditTv);
        View b = businessForm(home, "SAVE");
        assertEquals("9876543210", text(b, R.id.phoneNoEt)); // new records start from the profile
        fillBusiness(b, "Kumar Seeds", "9000000002", "seeds@example.org", "Market Road", "560001");
        choose(b.findViewById(R.id.stateSp), "Karnataka");
        choose(b.findViewById(R.id.districtSp), "Mysuru");
        // Color.rgb packs this as opaque ARGB 0xFF1E88E5; the same int is compared with a decoded
        // pixel below, so both sides must use the same packing.
        int blue = Color.rgb(30, 136, 229);
        pickLogo(home, blue);
        click(b, R.id.Btn);
        waitForToast("Business details saved");
        p = loadedProfile(home, "Kumar Seeds");
        assertText("9000000002", p, R.id.phoneNoTv);
        // Picasso hands its result over after a batching delay, so the clock has to move on
        waitFor("logo on My Profile", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Drawable logo = ((ImageView) current(home).requireView().findViewById(R.id.companyLogoIv)).getDrawable();
            // Pixel (4, 4) lies inside the 64 by 48 picked image, and a plain colour match proves
            // the shown logo is the picked file rather than a placeholder drawable.
            return logo instanceof BitmapDrawable && ((BitmapDrawable) logo).getBitmap().getPixel(4, 4) == blue;
        });

        click(p, R.id.businessEditTv);
        // The button label now reads UPADTE, which the form uses for an existing record, so this
        // also checks that the first save was stored.
        b = businessForm(home, "UPADTE");
        // b is reassigned above, so the lambdas need this effectively final copy.
        View form = b;
        // Stored values arrive after the form is shown, so the name is awaited before the other
        // fields are read.
        waitFor("stored business details", () -> text(form, R.id.businessNameEt).equals("Kumar Seeds"));
        assertEquals("560001", text(b, R.id.pincodeEt));
        // The district list only fills once the stored state's districts load, so the district is
        // awaited separately from the state.
        waitFor("stored district", () -> "Mysuru".equals(selected(form.findViewById(R.id.districtSp))));
        assertEquals("Karnataka", selected(b.findViewById(R.id.stateSp)));
        fillBusiness(b, "Kumar Seeds and Tools", "+91 90000 00003", "tools@example.org", "Station Road", "682001");
        choose(b.findViewById(R.id.stateSp), "Kerala");
        // Choosing Kerala starts a new district request; Kochi can only be chosen once it appears
        // in that list.
        waitFor("Kerala's districts", () -> indexOf(form.findViewById(R.id.districtSp), "Kochi") >= 0);
        click(b, R.id.Btn);
        assertEquals("poperly select STATE & DISTRICT", lastToast()); // the new state's district is not chosen yet
        choose(b.findViewById(R.id.districtSp), "Kochi");
        click(b, R.id.Btn);
        waitForToast("Business details updated");
        p = loadedProfile(home, "Kumar Seeds and Tools");
        assertText("+91 90000 00003", p, R.id.phoneNoTv);
        assertText("tools@example.org", p, R.id.emailTv);
        assertText("Station Road", p, R.id.addressTv);

        home.onBackPressed();
        openFromDrawer(home, R.id.myProductsTvD);
        click(current(home).requireView(), R.id.fab);
        Fragment add = current(home);
        assertTrue(add instanceof MyProductsEditFrag);
        ((CompoundButton) add.requireView().findViewById(R.id.businessDetailsCb)).performClick();
        // Ticking the business-details box copies contact and address from the updated business
        // record, not from the first save.
        assertEquals("+91 90000 00003", text(add.requireView(), R.id.contactEt));
        assertEquals("Station Road", text(add.requireView(), R.id.addressEt));
    }

    @Test
    public void mobileNumberQualificationAndPasswordChangesHold() {
        String email = newEmail("seeker");
        Home home = register("Job Seeker", "Meena Rao", email, null);
        View p = openProfile(home).requireView();

        click(p, R.id.mobEditTv);
        View m = screen(home, UpdateMobileNoFrag.class);
        type(m, R.id.phoneNoEt, "9123456780");
        click(m, R.id.submitBtn);
        waitForToast("Phone number updated");
        home.onBackPressed();
        // Back returns to My Profile, which already shows the new number without being reopened.
        assertText("9123456780", current(home).requireView(), R.id.personalMobTv);

        click(p, R.id.qualificationEditTv);
        View q = screen(home, UpdateQualificationDetailsFrag.class);
        // A user with no qualification yet sees NA prefilled in the form.
        assertEquals("NA", text(q, R.id.qualificationEt));
        saveQualification(q, "B.Sc Agriculture", "2015", "Soil testing, irrigation");
        waitForToast("Qualification details saved");
        // After the save the app returns to My Profile by itself, so no back press is needed
        // before reading it.
        p = current(home).requireView();
        assertText("B.Sc Agriculture", p, R.id.qualificationNameTv);
        assertText("2015", p, R.id.passYearTv);
        assertText("Soil testing, irrigation", p, R.id.KeySkillsTv);

        click(p, R.id.chngPassBtn);
        changePassword(home, PASSWORD, "newsecret456", "newsecret456");
        waitForToast("Password changed successfully");
        logout(home);
        // The registration password must now be refused by the server.
        tryLogin(email, PASSWORD);
        waitForToast("Wrong password");
        home = login(email, "newsecret456");
        p = openProfile(home).requireView();
        // These values come back after a fresh login, so they were stored by the server and not
        // only kept on screen.
        assertText("9123456780", p, R.id.personalMobTv);
        assertText("B.Sc Agriculture", p, R.id.qualificationNameTv);
    }

    @Test
    public void resumeIsUploadedReplacedAndDownloaded() throws IOException {
        Home home = register("Job Seeker", "Kiran Das", newEmail("seeker"), null);
        View p = openProfile(home).requireView();
        // Before any upload only the upload card is shown; the card with file name and download is
        // gone.
        assertEquals(View.VISIBLE, p.findViewById(R.id.docUploadCv).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.docUpDnCv).getVisibility());

        click(p, R.id.docUploadCv);
        pickDocument(home, "cv.pdf", pdf("Kiran Das - first resume"));
        waitForToast("Resume uploaded");
        assertEquals(View.VISIBLE, p.findViewById(R.id.docUpDnCv).getVisibility());
        // The file name view holds the uploaded file's URL, which the view intent below carries as
        // its data.
        String first = text(p, R.id.fileNameTv);
        click(p, R.id.fileNameTv);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(first, open.getDataString());

        byte[] second = pdf("Kiran Das - second resume");
        click(p, R.id.docUpDnCv);
        pickDocument(home, "cv2.pdf", second);
        // The second upload finishes asynchronously; the test waits until the shown URL differs
        // from the first one.
        waitFor("second upload", () -> !text(current(home).requireView(), R.id.fileNameTv).equals(first));
        String url = text(p, R.id.fileNameTv);
        // The new URL must sit under the server's files path and keep the .pdf extension of the
        // picked file.
        assertTrue(url, url.startsWith("https://api-server.example/files/") && url.endsWith(".pdf"));

        click(p, R.id.downloadIv);
        DownloadManager dm = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download is queued, and its Uri must be the shown URL.
        assertEquals(1, shadowOf(dm).getRequestCount());
        Uri asked = shadowOf(shadowOf(dm).getRequest(0)).getUri();
        assertEquals(url, asked.toString());
        // The downloaded bytes must equal the second PDF, which proves the replacement reached the
        // server.
        assertArrayEquals(second, fetch(asked.toString()));
    }

    // ---- rules ----

    @Test
    public void businessFormRefusesEachMissingField() {
        Home home = register("Manufacturer", "Sunil Jain", newEmail("maker"), null);
        // opened offline, the state and district lists don't load and the spinners have no selection
        View p = openProfile(home).requireView();
        // The active network is saved, removed only while the edit screen opens, then restored, so
        // later requests such as the save attempt still go out.
        ConnectivityManager cm = home.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(p, R.id.businessEditTv);
        shadowOf(cm).setActiveNetworkInfo(online);
        View unloaded = screen(home, UpdateBusinessDetailsFrag.class);
        fillBusiness(unloaded, "Jain Works", "9000000004", "works@example.org", "Plot 7", "411001");
        click(unloaded, R.id.Btn);
        // All text fields are filled, so the only refusal left is the empty state and district.
        assertEquals("poperly select STATE & DISTRICT", lastToast());
        home.onBackPressed();
        click(openProfile(home).requireView(), R.id.businessEditTv);
        View b = businessForm(home, "SAVE");
        // Five empty strings blank the form for the loop below.
        fillBusiness(b, "", "", "", "", "");
        int[] fields = {R.id.businessNameEt, R.id.phoneNoEt, R.id.emailEt, R.id.addressEt, R.id.pincodeEt};
        String[] refusals = {"Business name can not be empty", "Phone Number can not be empty",
                "Email address can not be empty", "Address can not be empty", "Pincode can not be empty"};
        String[] values = {"Jain Works", "9000000004", "works@example.org", "Plot 7", "411001"};
        // Each click reports only the first empty field in the order name, phone, email, address,
        // pincode. Typing that field moves the refusal on, e.g. once the name is typed the next
        // click refuses the phone.
        for (int i = 0; i < fields.length; i++) {
            click(b, R.id.Btn);
            assertEquals(refusals[i], lastToast());
            type(b, fields[i], values[i]);
        }
        // With every text field filled, the unchosen spinners are all that is refused.
        click(b, R.id.Btn);
        assertEquals("poperly select STATE & DISTRICT", lastToast());
        // A state alone is still refused until a district is also chosen.
        choose(b.findViewById(R.id.stateSp), "Maharashtra");
        click(b, R.id.Btn);
        assertEquals("poperly select STATE & DISTRICT", lastToast());
        home.onBackPressed();
        // None of the refused attempts saved anything, so the profile still shows NA.
        assertText("NA", loadedProfile(home, "NA"), R.id.businessNameTv);
    }

    @Test
    public void contactSwitchIsRefusedWithoutBusinessDetails() {
        Home home = register("Reseller", "Farah Khan", newEmail("reseller"), null);
        View p = openProfile(home).requireView();
        ((Switch) p.findViewById(R.id.emailSwitch)).performClick();
        waitForToast("Save your business details first");
        home.onBackPressed();
        // The refusal also leaves the stored setting alone: the reopened profile shows the email
        // switch still checked.
        assertTrue(((Switch) openProfile(home).requireView().findViewById(R.id.emailSwitch)).isChecked());
    }

    @Test
    public void mobileNumberAndQualificationChecks() {
        Home home = register("Job Seeker", "Vijay Pal", newEmail("seeker"), null);
        View p = openProfile(home).requireView();
        click(p, R.id.mobEditTv);
        View m = screen(home, UpdateMobileNoFrag.class);
        // Each row pairs an input with its toast: empty, nine digits, and ten characters
        // containing letters.
        String[][] phones = {{"", "Mobile can not be empty"}, {"912345678", "Less than 10 digits are entered"},
                {"91234abcde", "Invalid phone number"}};
        for (String[] c : phones) {
            type(m, R.id.phoneNoEt, c[0]);
            click(m, R.id.submitBtn);
            assertEquals(c[1], lastToast());
        }
        home.onBackPressed();
        // The refused inputs saved nothing, so the registration number remains.
        assertText("9876543210", current(home).requireView(), R.id.personalMobTv);
        // a number the pattern accepts reaches the server as typed, leading zero included
        click(p, R.id.mobEditTv);
        m = screen(home, UpdateMobileNoFrag.class);
        type(m, R.id.phoneNoEt, "09123456780");
        click(m, R.id.submitBtn);
        waitForToast("Phone number updated");
        home.onBackPressed();
        home.onBackPressed();
        // Reopening loads the number again, and it must keep its leading zero, 11 characters in
        // all.
        p = openProfile(home).requireView();
        assertText("09123456780", p, R.id.personalMobTv);

        click(p, R.id.qualificationEditTv);
        View q = screen(home, UpdateQualificationDetailsFrag.class);
        // Each call leaves exactly one field empty and expects that field's own refusal.
        saveQualification(q, "", "2019", "Welding");
        assertEquals("Qualification can not be empty", lastToast());
        saveQualification(q, "ITI", "", "Welding");
        assertEquals("Passing year can not be empty", lastToast());
        saveQualification(q, "ITI", "2019", "");
        assertEquals("Key Skills can not be empty", lastToast());
        // None of the refusals leave the form.
        assertTrue(current(home) instanceof UpdateQualificationDetailsFrag);
    }

    @Test
    public void passwordChecksAndWrongOldPasswordKeepTheOldOne() {
        String email = newEmail("provider");
        Home home = register("Service Provider", "Lata Singh", email, null);
        click(openProfile(home).requireView(), R.id.chngPassBtn);
        // Columns are old, new, confirm and the expected toast. They are checked in that order;
        // "short12" has 7 characters, one under the 8 required.
        String[][] cases = {
                {"", "newsecret456", "newsecret456", "Old password can not be empty"},
                {PASSWORD, "", "", "New password can not be empty"},
                {PASSWORD, "short12", "short12", "New password should be at least 8 characters"},
                {PASSWORD, "newsecret456", "", "Confirm password can not be empty"},
                {PASSWORD, "newsecret456", "newsecret457", "Confirm Password does not match"}};
        for (String[] c : cases) {
            changePassword(home, c[0], c[1], c[2]);
            assertEquals(c[3], lastToast());
        }
        // This attempt passes every local check, so the refusal comes from the server.
        changePassword(home, "wrongpass1", "newsecret456", "newsecret456");
        waitForToast("Current password is wrong");
        logout(home);
        // Login with the registration password must still succeed, showing the refused change
        // altered nothing.
        login(email, PASSWORD);
    }

    @Test
    public void resumeOfAnotherTypeIsRefused() throws IOException {
        Home home = register("Job Seeker", "Arun Roy", newEmail("seeker"), null);
        View p = openProfile(home).requireView();
        click(p, R.id.docUploadCv);
        // The document is 3000 bytes of the letter n named notes.txt; Documents.getType reports it
        // as text/plain.
        pickDocument(home, "notes.txt", new String(new char[3000]).replace('\0', 'n').getBytes(StandardCharsets.US_ASCII));
        // the refusal goes to Home's showToastShort, which shows nothing; the upload card stays
        waitFor("upload answered", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Both cards keep their first-time visibility, so nothing was uploaded.
        assertEquals(View.VISIBLE, p.findViewById(R.id.docUploadCv).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.docUpDnCv).getVisibility());
    }

    @Test
    public void uploadIconPicksAResumeAndAnInterruptedPermissionRequestIsNotAGrant() {
        Home home = register("Job Seeker", "Nisha Roy", newEmail("seeker"), null);
        View p = openProfile(home).requireView();
        click(p, R.id.onlyUploadIv); // the upload card's icon picks as the card does
        // The icon starts the document picker, and a cancelled result must leave the profile as it
        // was.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(home).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // without storage access the card asks for it; an interrupted request comes back with no results
        shadowOf(home.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(p, R.id.docUploadCv);
        int asked = shadowOf(home).getNextStartedActivityForResult().requestCode; // the permission dialog
        // Empty permission and result arrays are what an interrupted request delivers; the request
        // code is the one the permission dialog was started with.
        home.onRequestPermissionsResult(asked, new String[0], new int[0]);
        // Idling runs any work the result posted before the screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(home) instanceof myProfileFrag); // treated as not granted: the screen stays
    }

    // ---- steps ----

    /** Opens My Profile as the user type can: the drawer, or Home's "My Profile" card for job seekers and members. */
    private static myProfileFrag openProfile(Home home) {
        // the user has allowed storage access (the resume and logo pickers ask for it)
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The user type comes from the stored session that register or login filled.
        String type = Constants.getPrefs().getUserModel().getUserType();
        // Job seekers and members reach the profile through Home's Cv5 card; every other type uses
        // the drawer entry.
        if (type.equals("JOB_SEEKER") || type.equals("MEMBER")) {
            click(current(home).requireView(), R.id.Cv5);
        } else {
            openFromDrawer(home, R.id.myProfileTvD);
        }
        myProfileFrag p = (myProfileFrag) current(home);
        // An empty business name means the profile's answer has not arrived yet.
        waitFor("business details on My Profile", () -> !text(p.requireView(), R.id.businessNameTv).isEmpty());
        requestsAnswered(); // the profile's reload has no progress dialog, and its answer loads the business details again
        return p;
    }

    /** My Profile after returning to it, once it shows this business name. */
    private static View loadedProfile(Home home, String businessName) {
        // Both conditions are needed: the current fragment may not be My Profile yet, and its
        // first load may still show the old name.
        waitFor("My Profile with " + businessName, () -> current(home) instanceof myProfileFrag
                && text(current(home).requireView(), R.id.businessNameTv).equals(businessName));
        return current(home).requireView();
    }

    /** Saves business details through My Profile's edit screen; returns to My Profile. */
    private static void saveBusiness(Home home, String name, String phone, String email, String address) {
        click(current(home).requireView(), R.id.businessEditTv);
        View b = businessForm(home, "SAVE");
        // Pincode, state and district are fixed, so callers choose only name, phone, email and
        // address.
        fillBusiness(b, name, phone, email, address, "800001");
        choose(b.findViewById(R.id.stateSp), "Bihar");
        choose(b.findViewById(R.id.districtSp), "Patna");
        click(b, R.id.Btn);
        waitForToast("Business details saved");
        loadedProfile(home, name);
    }

    /** The business edit screen once its lists have loaded, in the mode its button names. */
    private static View businessForm(Home home, String button) {
        View b = screen(home, UpdateBusinessDetailsFrag.class);
        // The label tells the mode: SAVE when no record is stored, UPADTE once one is.
        assertText(button, b, R.id.Btn);
        // the screen sets a first district list by itself; a state chosen before that answer would lose its districts
        waitFor("state and district lists", () -> ((Spinner) b.findViewById(R.id.stateSp)).getCount() > 1
                && ((Spinner) b.findViewById(R.id.districtSp)).getAdapter() != null);
        return b;
    }

    /**
     * Every field is typed even when the value is empty, so empty strings are how callers blank
     * the form.
     */
    private static void fillBusiness(View b, String name, String phone, String email, String address, String pincode) {
        type(b, R.id.businessNameEt, name);
        type(b, R.id.phoneNoEt, phone);
        type(b, R.id.emailEt, email);
        type(b, R.id.addressEt, address);
        type(b, R.id.pincodeEt, pincode);
    }

    /**
     * Picks an entry of a spinner as a user would; a state then loads its districts. A district list
     * may be answered more than once, so the entry is picked again until the choice holds for a while.
     */
    private static void choose(Spinner sp, String item) {
        // An array lets the lambda keep state between polls; 0 means the item is not currently
        // selected.
        long[] heldSince = {0};
        waitFor("\"" + item + "\" selected", () -> {
            // Any poll that finds another item selected restarts the hold and selects the item
            // again, if its list has loaded.
            if (!item.equals(selected(sp))) {
                heldSince[0] = 0;
                if (indexOf(sp, item) >= 0) {
                    sp.setSelection(indexOf(sp, item));
                }
                return false;
            }
            // The first poll that sees the item starts the hold clock.
            if (heldSince[0] == 0) {
                heldSince[0] = System.currentTimeMillis();
            }
            // Success needs the choice held for over 400 ms of wall time, e.g. first seen at 1000
            // it fails at 1300 and passes at 1450. This gives a late second district answer time
            // to reset the spinner and be corrected.
            return System.currentTimeMillis() - heldSince[0] > 400;
        });
    }

    /**
     * Linear search by equality; returns -1 when the item is missing or the list is still empty.
     */
    private static int indexOf(Spinner sp, String item) {
        for (int i = 0; i < sp.getCount(); i++) {
            if (item.equals(sp.getItemAtPosition(i))) {
                return i;
            }
        }
        return -1;
    }

    private static String selected(Spinner sp) {
        // Null when nothing is selected, e.g. before an adapter is set; callers compare with
        // item.equals, which is false for null.
        return sp.getSelectedItem() == null ? null : sp.getSelectedItem().toString();
    }

    /** The logo chooser's gallery entry, then the picked PNG as the gallery hands it back. */
    private static void pickLogo(Home home, int colour) throws IOException {
        // The photo icon opens a chooser dialog, and its gallery entry starts the pick that
        // handBack answers.
        click(screen(home, UpdateBusinessDetailsFrag.class), R.id.addPhotoIv);
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.galleryTv).performClick();
        // A 64 by 48 image in one colour lets any interior pixel identify it; PNG ignores the
        // quality argument since it is lossless.
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        handBack(home, Intent.ACTION_GET_CONTENT, fileUri(home, "logo.png", png.toByteArray()));
    }

    /** The document picker's part: hands the app a picked document. */
    private static void pickDocument(Home home, String name, byte[] content) throws IOException {
        handBack(home, Intent.ACTION_OPEN_DOCUMENT, fileUri(home, name, content));
    }

    private static void handBack(Home home, String action, Uri uri) {
        // The next started-for-result intent must use the expected action, so a wrong picker fails
        // here rather than later.
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(action, asked.intent.getAction());
        // Answering with the same intent keeps its request code, so the activity routes the result
        // to the caller that asked.
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Idling runs the result handling before control returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A file the picker returns, as a content Uri of the device's documents provider. */
    private static Uri fileUri(Context ctx, String name, byte[] content) throws IOException {
        // Files live under the app's files directory in picked, and a later pick with the same
        // name overwrites the earlier file.
        File dir = new File(ctx.getFilesDir(), "picked");
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content);
        }
        // The Uri is built from the name alone, so the same name maps to the same Uri and map
        // entry.
        Uri uri = Uri.parse("content://" + Documents.AUTHORITY + "/document/" + name);
        // The map is static and never cleared, so entries remain across tests in the same run.
        Documents.files.put(uri, f);
        // Registers the provider under the authority on every call, so queries on these Uris reach
        // Documents.
        Robolectric.setupContentProvider(Documents.class, Documents.AUTHORITY);
        // Content-resolver reads of the Uri get a fresh stream over the written file on each open.
        shadowOf(ctx.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(f);
            } catch (FileNotFoundException e) {
                // The supplier cannot throw a checked exception, so a missing file becomes a test
                // failure.
                throw new AssertionError(e);
            }
        });
        return uri;
    }

    /** Stands in for the device's documents provider: the name, size and type of a picked file. */
    public static final class Documents extends ContentProvider {
        static final String AUTHORITY = "com.android.externalstorage.documents";
        static final Map<Uri, File> files = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row with name and byte size is returned whatever projection is asked. A Uri not
            // in the map makes f null, and the next line then fails.
            File f = files.get(uri);
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[]{f.getName(), f.length()});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            String name = files.get(uri).getName();
            // The type follows the extension: cv.pdf gives application/pdf, logo.png gives
            // image/png, anything else such as notes.txt gives text/plain.
            return name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".png") ? "image/png" : "text/plain";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported; insert returns null and delete and update report no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A small one-page PDF, under 1000 bytes (a size the provider reports as 0 kB). */
    private static byte[] pdf(String line) {
        // The page's only content: the line drawn in Helvetica at 14 points near the top-left of
        // the page.
        String stream = "BT /F1 14 Tf 72 720 Td (" + line + ") Tj ET\n";
        // Objects are numbered from 1 by position, so the references 2 0 R, 3 0 R, 4 0 R and 5 0 R
        // point at entries below.
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "endstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            // The text is ASCII, one byte per character, so the builder's length is each object's
            // byte offset.
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        // The table counts objects plus one, here 6, starting with the free entry for object 0.
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            // Each offset is zero-padded to ten digits, e.g. 9 becomes 0000000009.
            sb.append(String.format("%010d 00000 n \n", offset));
        }
        // startxref gives the table's byte offset, and Root names object 1, the catalog.
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }


    /**
     * The three fields are typed before saving, so an empty argument blanks that field.
     */
    private static void saveQualification(View q, String qualification, String year, String skills) {
        type(q, R.id.qualificationEt, qualification);
        type(q, R.id.passYearEt, year);
        type(q, R.id.keySkillsEt, skills);
        click(q, R.id.saveBtn);
    }

    private static void changePassword(Home home, String old, String fresh, String confirm) {
        // screen fails unless the password form is current, so a refused attempt must leave the
        // user on it.
        View c = screen(home, ChangePasswordFrag.class);
        type(c, R.id.oldPassEt, old);
        type(c, R.id.newPassEt, fresh);
        type(c, R.id.cnfPassEt, confirm);
        click(c, R.id.submitBtn);
    }

    /** The drawer's Logout, confirmed; the app then shows Login. */
    private static void logout(Home home) {
        // Logout asks for confirmation; its positive button is clicked on the newest dialog.
        click(home, R.id.LogoutTvD);
        ShadowDialog.getLatestDialog().findViewById(R.id.posBtn).performClick();
        // Waits until an activity start is recorded, then checks it is Login.
        waitFor("logout", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertTrue(next(home) instanceof Login);
    }

    /** Login from the launcher with these credentials, without expecting success. */
    private static void tryLogin(String email, String password) {
        // The launcher's first screen is expected to be Login, since the cast fails otherwise.
        Login login = (Login) launch();
        type(login, R.id.usernameEt, email);
        type(login, R.id.passwordEt, password);
        click(login, R.id.loginBtn);
    }

    /**
     * Fails with both the expected and the actual fragment named when the wrong screen is current.
     */
    private static View screen(Home home, Class<? extends Fragment> cls) {
        Fragment f = current(home);
        assertTrue("expected " + cls.getSimpleName() + " but was " + f, cls.isInstance(f));
        return f.requireView();
    }

    private static String text(View root, int id) {
        // The cast covers EditText, Button and Switch too, since each extends TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
