/*
 * Drives the app's catalogue screens end to end under Robolectric: each test registers a user
 * through the shared support helpers, opens a screen from Home's drawer, fills fields, plays the
 * part of the gallery, camera, document picker and cropper, and then checks toasts, list rows,
 * detail texts and the pictures shown. Pictures are real PNG or JPEG bytes whose left half is red
 * and right half green, so describe can check both the size and the orientation of what an
 * ImageView shows. Files for pickers are first written into the app's files dir, then served
 * through the app's FileProvider or through PickerProvider, which reports no size or gives no
 * cursor. freshProcess runs before each test because prefs and FileProvider's path cache outlive a
 * single test. Waiting mixes real sleeps with advancing the paused main looper, because image
 * loads and list requests finish on other threads.
 */
package com.pelsalia.mobileapp;

import static com.pelsalia.mobileapp.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsalia.mobileapp.activities.Home;
import com.pelsalia.mobileapp.fragments.MyProductsEditFrag;
import com.pelsalia.mobileapp.fragments.MyProductsFrag;
import com.pelsalia.mobileapp.fragments.MyProductsInfoFrag;
import com.pelsalia.mobileapp.fragments.MyServiceInfoFrag;
import com.pelsalia.mobileapp.fragments.MyServicesFrag;
import com.pelsalia.mobileapp.fragments.UpdateBusinessDetailsFrag;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.PhotoPickOrTakeHelper;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** My products and my services (list, add with photo and brochure, edit, view, delete) and the profile photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real image decoding, scaling and JPEG/PNG coding, as on a device
public class CatalogJobsTest {

    @After
    public void answered() {
        requestsAnswered();
    }

    /**
     * A small but complete PDF document used as every brochure. Downloads are compared byte for
     * byte against it, so a brochure that is re-encoded or cut short on the way fails
     * assertArrayEquals. PickerProvider.openFile also serves it as broken.png, which the image
     * decoder must refuse.
     */
    private static final byte[] PDF = ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type/Pages/Kids[]/Count 0>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n").getBytes();

    /**
     * A fresh start, as a new app process would have: Prefs is a process-wide singleton (a session stored by an
     * earlier test would survive), and FileProvider caches the files dir of an earlier test's app, so the
     * installed FileProvider is set up again on an empty cache.
     */
    @Before
    public void freshProcess() throws Exception {
        // Clears the process-wide prefs first, so that register in the next test does not find a
        // logged-in session left over from an earlier test.
        Constants.getPrefs().clearPrefs();
        Robolectric.setupContentProvider(PickerProvider.class, "picker.test");
        // FileProvider keeps its parsed path strategies in a static map keyed by authority, so an
        // entry built for an earlier test's application would point at that application's
        // directories; it is emptied through reflection.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The cache must be empty before attachInfo runs again below, or attachInfo would reuse
        // the stale entry instead of reading the paths for this application.
        Context app = RuntimeEnvironment.getApplication();
        // GET_META_DATA is requested because FileProvider reads its paths XML from the provider's
        // meta-data, and GET_PROVIDERS is needed to get the providers array at all.
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            // Only FileProvider entries are set up again; other providers in the manifest are left
            // as Robolectric installed them.
            if (info.name.equals(FileProvider.class.getName())) {
                // Reattaches the provider instance that the content resolver already holds for
                // this authority, so Uris made by file() and by the app resolve against the
                // current files dir.
                ShadowContentResolver.getProvider(Uri.parse("content://" + info.authority)).attachInfo(app, info);
            }
        }
    }

    /**
     * Checks the empty state first, then adds one product through addProduct. The new row shows
     * the title and the description typed there, and the empty view is hidden again.
     */
    @Test
    public void addProductWithPhotoAndBrochureShowsInList() throws Exception {
        Home home = withBusiness("Farmer");
        MyProductsFrag list = (MyProductsFrag) openFromDrawer(home, R.id.myProductsTvD);
        waitFor("empty list", () -> list.requireView().findViewById(R.id.noDataLL).getVisibility() == View.VISIBLE);
        addProduct(home, list, "Fresh Tomatoes", "Vegetables");
        RecyclerView rv = list.requireView().findViewById(R.id.rv);
        waitFor("list row", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        assertEquals("[Fresh Tomatoes, Red and ripe]", shownTexts(row(rv, 0)).toString());
        assertEquals(View.GONE, list.requireView().findViewById(R.id.noDataLL).getVisibility());
    }

    /**
     * One product goes through details, brochure download, edit with a camera photo, and delete.
     * The detail texts combine what addProduct typed with the business details saved by
     * withBusiness: quantity 40 shows as "(Only 40 left)", dispatch 2 as "Dispatch within 2 Days",
     * and the address "Market Road 4" with pincode 800001 as "Market Road 4 pincode-800001".
     */
    @Test
    public void productDetailsShowDownloadEditAndDelete() throws Exception {
        Home home = withBusiness("Manufacturer");
        MyProductsFrag list = (MyProductsFrag) openFromDrawer(home, R.id.myProductsTvD);
        addProduct(home, list, "Hand Plough", "Farm Tools");
        RecyclerView rv = list.requireView().findViewById(R.id.rv);
        waitFor("list row", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        row(rv, 0).performClick();
        MyProductsInfoFrag info = (MyProductsInfoFrag) current(home);
        View iv = info.requireView();
        waitFor("details", () -> "Hand Plough".equals(textOf(iv, R.id.productsTitleTv)));
        assertEquals("[(Only 40 left), Dispatch within 2 Days, Red and ripe, Market Road 4 pincode-800001, 9876500011,"
                + " farms@example.org]", Arrays.asList(textOf(iv, R.id.qtyTv), textOf(iv, R.id.dispatchTv),
                textOf(iv, R.id.productsDescTv), textOf(iv, R.id.addressTv), textOf(iv, R.id.contactTv),
                textOf(iv, R.id.emailTv)).toString());
        // The 60x40 gallery picture from addProduct comes back at the same size and orientation
        // after it is saved and loaded again.
        assertShows("60x40 red|green", iv.findViewById(R.id.productsPicIv));

        click(iv, R.id.fNameTv);
        // Tapping the file name hands a request to the DownloadManager; the bytes fetched from
        // that request's URL must equal PDF.
        assertArrayEquals(PDF, fetch(lastDownload(home)));

        click(iv, R.id.editIv);
        MyProductsEditFrag edit = (MyProductsEditFrag) current(home);
        View ev = edit.requireView();
        Spinner district = ev.findViewById(R.id.districtSp);
        // The edit screen must restore the district stored with the product before it is used, so
        // the test waits for Gaya instead of reading the spinner at once.
        waitFor("district of the product", () -> "Gaya".equals(String.valueOf(district.getSelectedItem())));
        assertEquals("update", ((TextView) ev.findViewById(R.id.saveBtn)).getText().toString());
        assertEquals(View.GONE, ev.findViewById(R.id.businessDetailsCb).getVisibility());
        // Opposite of the add screen, where addProduct asserts that brochureUpCv is GONE: when
        // editing, this view is shown.
        assertEquals(View.VISIBLE, ev.findViewById(R.id.brochureUpCv).getVisibility());
        assertEquals("Hand Plough", textOf(ev, R.id.productsTitleEt));
        assertEquals("Red and ripe", textOf(ev, R.id.productDescdEt));
        type(ev, R.id.productsTitleEt, "Hand Plough XL");
        type(ev, R.id.productsQtyEt, "25");
        Spinner cat = ev.findViewById(R.id.productsCategorySp);
        // The category spinner loads its items after the screen opens; four entries are expected
        // before a selection is made, because select fails on a label that is not there yet.
        waitFor("categories", () -> cat.getAdapter() != null && cat.getAdapter().getCount() == 4);
        select(cat, "Farm Tools");
        // Replaces the product picture with a 30x50 JPEG written through the camera's output Uri,
        // so the details must switch from 60x40 to 30x50.
        takePhoto(home, ev, imageBytes(30, 50, "jpg"));
        click(ev, R.id.saveBtn);
        waitForToast("Product updated");
        // iv is the details view captured before editing, so this also checks that returning from
        // the edit screen shows the updated product on that same view.
        waitFor("updated details", () -> "Hand Plough XL".equals(textOf(iv, R.id.productsTitleTv)));
        assertEquals("(Only 25 left)", textOf(iv, R.id.qtyTv));
        assertShows("30x50 red|green", iv.findViewById(R.id.productsPicIv));
        click(iv, R.id.fNameTv);
        // The brochure was not picked again during the edit, so the download must still give the
        // original PDF bytes.
        assertArrayEquals(PDF, fetch(lastDownload(home)));

        click(iv, R.id.deleteIv);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The delete button opens a confirmation dialog; only its positive button deletes, after
        // which the app returns to the list and the list is empty again.
        assertEquals("Are you sure want to delete ?", textOf(confirm.findViewById(R.id.msgTv)));
        confirm.findViewById(R.id.posBtn).performClick();
        waitForToast("Product deleted");
        assertTrue(current(home) instanceof MyProductsFrag);
        waitFor("empty list", () -> list.requireView().findViewById(R.id.noDataLL).getVisibility() == View.VISIBLE);
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    /**
     * The same add, view, edit and delete flow on the services screens. The photo comes from the
     * gallery and the brochure from a FileProvider Uri, not from PickerProvider.
     */
    @Test
    public void myServicesAddViewEditAndDelete() throws Exception {
        Home home = withBusiness("Service Provider");
        MyServicesFrag list = (MyServicesFrag) openFromDrawer(home, R.id.myServicesTvD);
        waitFor("empty list", () -> list.requireView().findViewById(R.id.noDataLL).getVisibility() == View.VISIBLE);
        click(list.requireView(), R.id.fab);
        View v = current(home).requireView();
        assertEquals("save", ((TextView) v.findViewById(R.id.saveBtn)).getText().toString());
        Spinner cat = v.findViewById(R.id.productsCategorySp);
        waitFor("categories", () -> cat.getAdapter() != null && cat.getAdapter().getCount() == 4);
        select(cat, "Transport");
        type(v, R.id.productsTitleEt, "Truck Hire");
        type(v, R.id.productsDescdEt, "Ten tonne truck");
        useBusinessDetails(v);
        // A 50x50 JPEG is picked; the details later show it as 480x480, which is the size these
        // assertions expect for a service picture loaded back after saving.
        pickGalleryImage(home, v, file(home, "truck.jpg", imageBytes(50, 50, "jpg")));
        pickBrochure(home, v, file(home, "rates.pdf", PDF));
        click(v, R.id.saveBtn);
        waitForToast("Service saved");
        RecyclerView rv = list.requireView().findViewById(R.id.rv);
        waitFor("list row", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        assertEquals("[Truck Hire, Ten tonne truck]", shownTexts(row(rv, 0)).toString());

        row(rv, 0).performClick();
        MyServiceInfoFrag info = (MyServiceInfoFrag) current(home);
        View iv = info.requireView();
        waitFor("details", () -> "Truck Hire".equals(textOf(iv, R.id.productsTitleTv)));
        assertEquals("[Ten tonne truck, Market Road 4 pincode-800001, 9876500011, farms@example.org]",
                Arrays.asList(textOf(iv, R.id.productsDescTv), textOf(iv, R.id.addressTv), textOf(iv, R.id.contactTv),
                        textOf(iv, R.id.emailTv)).toString());
        assertShows("480x480 red|green", iv.findViewById(R.id.productsPicIv));
        // On the service details the download is started from dnIv, not from the file name as on
        // the product details.
        click(iv, R.id.dnIv);
        assertArrayEquals(PDF, fetch(lastDownload(home)));

        click(iv, R.id.editIv);
        View ev = current(home).requireView();
        assertEquals("update", ((TextView) ev.findViewById(R.id.saveBtn)).getText().toString());
        assertEquals("Ten tonne truck", textOf(ev, R.id.productsDescdEt));
        Spinner district = ev.findViewById(R.id.districtSp);
        waitFor("district of the service", () -> "Gaya".equals(String.valueOf(district.getSelectedItem())));
        Spinner cat2 = ev.findViewById(R.id.productsCategorySp);
        waitFor("categories", () -> cat2.getAdapter() != null && cat2.getAdapter().getCount() == 4);
        select(cat2, "Storage");
        type(ev, R.id.productsTitleEt, "Cold Storage");
        click(ev, R.id.saveBtn);
        waitForToast("Service updated");
        waitFor("updated details", () -> "Cold Storage".equals(textOf(iv, R.id.productsTitleTv)));
        // Editing without a new photo keeps the picture, so it still shows 480x480 red|green after
        // the update.
        assertShows("480x480 red|green", iv.findViewById(R.id.productsPicIv));

        click(iv, R.id.deleteIv);
        ShadowDialog.getLatestDialog().findViewById(R.id.posBtn).performClick();
        waitForToast("Service deleted");
        assertTrue(current(home) instanceof MyServicesFrag);
        waitFor("empty list", () -> list.requireView().findViewById(R.id.noDataLL).getVisibility() == View.VISIBLE);
    }

    /**
     * A 90x60 PNG goes through gallery, cropper and upload. The drawer avatar then shows 60x60,
     * and the red and green halves at the quarter points show that the cropped picture was not
     * mirrored.
     */
    @Test
    public void profilePhotoFromHomeIsCroppedUploadedAndShown() throws Exception {
        Home home = register("Farmer", "Asha Devi", newEmail("photo"), null);
        grantPhotoPermissions(home);
        openFromDrawer(home, R.id.myProfileTvD);
        assertEquals(View.VISIBLE, home.findViewById(R.id.profileLayout).getVisibility());
        changeProfilePhoto(home, file(home, "me.png", imageBytes(90, 60, "png")));
        assertShows("60x60 red|green", home.findViewById(R.id.userIvD));

        openFromDrawer(home, R.id.homeTvD);
        openFromDrawer(home, R.id.myProfileTvD);
        // Leaving and reopening the profile must store the uploaded picture in the prefs user
        // model. launch is only called after that, so the new Home can load it.
        waitFor("new picture in the profile", () -> !Constants.getPrefs().getUserModel().getProfilePic().isEmpty());
        Home again = (Home) launch();
        // A freshly launched Home shows the stored picture, at the 480x480 these assertions expect
        // for a picture loaded back from the stored profile.
        assertShows("480x480 red|green", again.findViewById(R.id.userIvD));
    }

    // ---- rules

    @Test
    public void photoPickedOnEachScreenReachesThatScreen() throws Exception {
        Home home = register("Farmer", "Gopal Rao", newEmail("helper"), null);
        grantPhotoPermissions(home);
        MyProductsFrag list = (MyProductsFrag) openFromDrawer(home, R.id.myProductsTvD);
        click(list.requireView(), R.id.fab);
        View ev = current(home).requireView();
        pickGalleryImage(home, ev, file(home, "crate.png", imageBytes(30, 20, "png")));
        assertShows("30x20 red|green", ev.findViewById(R.id.productsPicIv));
        // Two back taps leave the add screen and the product list before the profile is opened
        // from the drawer.
        click(home, R.id.backIv);
        click(home, R.id.backIv);

        openFromDrawer(home, R.id.myProfileTvD);
        changeProfilePhoto(home, file(home, "me.png", imageBytes(40, 80, "png")));
        assertShows("40x40 red|green", home.findViewById(R.id.profileIv));
    }

    /**
     * Eleven products are saved one by one, so the list's first page holds ten rows and the
     * eleventh only comes when the list is scrolled to its end. Rows are newest first: row 0 is
     * "Wheat lot 11" and row 10 is "Wheat lot 1".
     */
    @Test
    public void myProductsLoadTheNextPageAtTheEndOfTheList() {
        Home home = register("Farmer", "Sunil Yadav", newEmail("paging"), null);
        MyProductsFrag list = (MyProductsFrag) openFromDrawer(home, R.id.myProductsTvD);
        for (int i = 1; i <= 11; i++) {
            click(list.requireView(), R.id.fab);
            View v = current(home).requireView();
            Spinner cat = v.findViewById(R.id.productsCategorySp);
            waitFor("categories", () -> cat.getAdapter() != null && cat.getAdapter().getCount() == 4);
            select(cat, "Grains");
            String[][] fields = {{"productsTitleEt", "Wheat lot " + i}, {"productsQtyEt", "5"}, {"dispatchEt", "1"},
                    {"productDescdEt", "Bag " + i}, {"addressEt", "Mill Road"}, {"contactEt", "9876500044"},
                    {"emailEt", "sunil@example.org"}, {"pincodeEt", "800003"}};
            for (String[] f : fields) {
                // Field ids are looked up by resource name at run time, which lets one table drive
                // all eight text fields; an unknown name gives id 0 and type then finds no view.
                type(v, v.getResources().getIdentifier(f[0], "id", home.getPackageName()), f[1]);
            }
            chooseStateAndDistrict(v, "Kerala", "Kochi");
            click(v, R.id.saveBtn);
            // Saving returns to the list fragment; waiting for that before the next loop keeps
            // each fab click from landing on the add screen of the previous round.
            waitFor("saved " + i, () -> current(home) == list);
        }
        RecyclerView rv = list.requireView().findViewById(R.id.rv);
        toTheSecondPage(rv);
        assertEquals("[Wheat lot 11, Bag 11]", shownTexts(row(rv, 0)).toString());
        assertEquals("[Wheat lot 1, Bag 1]", shownTexts(row(rv, 10)).toString());
    }

    @Test
    public void myServicesNameWhatIsMissingAndLoadTheNextPageAtTheEndOfTheList() {
        Home home = register("Service Provider", "Arjun Nair", newEmail("paging"), null);
        MyServicesFrag list = (MyServicesFrag) openFromDrawer(home, R.id.myServicesTvD);
        saveWithoutTheScreensLists(home, list);
        for (int i = 1; i <= 11; i++) {
            View v = addScreen(home, list, "Transport", "productsTitleEt", "Truck " + i, "productsDescdEt", "Trip " + i,
                    "addressEt", "Port Road", "contactEt", "+91 98765 00044", "emailEt", "arjun@example.org",
                    "pincodeEt", "682001");
            if (i == 1) {
                click(v, R.id.saveBtn); // no state chosen yet, so the district list is not there
                assertEquals("Select a state", lastToast());
            }
            chooseStateAndDistrict(v, "Kerala", "Kochi");
            click(v, R.id.saveBtn);
            waitFor("saved " + i, () -> current(home) == list);
        }
        RecyclerView rv = list.requireView().findViewById(R.id.rv);
        toTheSecondPage(rv);
        assertEquals("[Truck 11, Trip 11]", shownTexts(row(rv, 0)).toString());
        assertEquals("[Truck 1, Trip 1]", shownTexts(row(rv, 10)).toString());
        row(rv, 0).performClick();
        waitFor("the phone as typed", () -> "+91 98765 00044".equals(textOf(current(home).requireView(), R.id.contactTv)));
    }

    /**
     * The pincode "800 004", with a space, is accepted as typed once a state and district are
     * chosen; before that, saving names the missing state.
     */
    @Test
    public void myProductsNameWhatIsMissingAndKeepThePincodeAsTyped() {
        Home home = register("Farmer", "Lata Singh", newEmail("missing"), null);
        MyProductsFrag list = (MyProductsFrag) openFromDrawer(home, R.id.myProductsTvD);
        saveWithoutTheScreensLists(home, list);
        View v = addScreen(home, list, "Grains", "productsTitleEt", "Rice", "productsQtyEt", "8", "dispatchEt", "2",
                "productDescdEt", "Basmati", "addressEt", "Mill Road", "contactEt", "9876500055",
                "emailEt", "lata@example.org", "pincodeEt", "800 004");
        click(v, R.id.saveBtn);
        assertEquals("Select a state", lastToast());
        chooseStateAndDistrict(v, "Bihar", "Gaya");
        click(v, R.id.saveBtn);
        waitForToast("Product saved");
    }

    /**
     * Opens the add screen while offline, so its category and state lists fail to load, and saves once online
     * again: the screen asks for a category. Then goes back to the list.
     */
    private static void saveWithoutTheScreensLists(Home home, Fragment list) {
        // The current network info is kept so that it can be put back after the screen has been
        // opened without a network.
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the add screen's requests for categories and states fail, so its
        // spinners stay without their lists.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(list.requireView(), R.id.fab);
        shadowOf(cm).setActiveNetworkInfo(online);
        // Saving happens back online, but nothing loads the lists again, so the first check the
        // screen fails is the missing category.
        click(current(home).requireView(), R.id.saveBtn);
        assertEquals("Please select product category", lastToast());
        click(home, R.id.backIv);
    }

    /** Taps the list's add button, chooses the category and types each {field id name, text} pair. */
    private static View addScreen(Home home, Fragment list, String category, String... fields) {
        click(list.requireView(), R.id.fab);
        View v = current(home).requireView();
        Spinner cat = v.findViewById(R.id.productsCategorySp);
        waitFor("categories", () -> cat.getAdapter() != null && cat.getAdapter().getCount() == 4);
        select(cat, category);
        // fields holds name, text, name, text and so on; it must have an even length or fields[i +
        // 1] goes past the end.
        for (int i = 0; i < fields.length; i += 2) {
            type(v, v.getResources().getIdentifier(fields[i], "id", home.getPackageName()), fields[i + 1]);
        }
        return v;
    }

    /**
     * Flings a list of ten rows to its end until the next page has come; the list keeps its adapter and its place
     * (it does not jump back to the top).
     */
    private static void toTheSecondPage(RecyclerView rv) {
        // A page holds ten rows, so the list must show exactly ten before flinging; with eleven
        // items saved, the second page adds one.
        waitFor("first page", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10);
        RecyclerView.Adapter<?> firstPage = rv.getAdapter();
        // Flings at most 40 times and stops as soon as the count leaves 10. Each round advances
        // the paused main clock 500 ms and sleeps 50 ms of real time so the request for the next
        // page can complete.
        for (int i = 0; i < 40 && rv.getAdapter().getItemCount() == 10; i++) {
            // the user flings to the end of the list and it comes to rest there
            rv.fling(0, 20000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            sleep(50);
        }
        waitFor("second page", () -> rv.getAdapter().getItemCount() == 11);
        // Same adapter instance, and first visible position above 0: the next page was appended to
        // the same adapter, and the list was not reset to the top.
        assertTrue(rv.getAdapter() == firstPage);
        assertTrue(((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition() > 0);
    }

    /**
     * Ticking "use business details" with none saved shows a toast and leaves the address empty.
     * checkEachEmpty then empties each required field in turn and expects its own message.
     */
    @Test
    public void productChecksEachRequiredFieldAndWantsBusinessDetails() {
        Home home = register("Farmer", "Meena Devi", newEmail("checks"), null);
        MyProductsFrag list = (MyProductsFrag) openFromDrawer(home, R.id.myProductsTvD);
        click(list.requireView(), R.id.fab);
        View v = current(home).requireView();
        Spinner cat = v.findViewById(R.id.productsCategorySp);
        waitFor("categories", () -> cat.getAdapter() != null && cat.getAdapter().getCount() == 4);
        // No business details were saved for this user, unlike in withBusiness, so the checkbox
        // must refuse and leave the address field empty.
        v.findViewById(R.id.businessDetailsCb).performClick();
        assertEquals("You have not saved your Business Details", lastToast());
        assertEquals("", textOf(v, R.id.addressEt));

        select(cat, "Fruits");
        String[][] fields = {
                {"productsTitleEt", "Mangoes", "Product title can not be empty"},
                {"productsCategorySp", "Fruits", "Please select product category"},
                {"productsQtyEt", "12", "Products quantity can not be empty"},
                {"dispatchEt", "3", "Dispatch days can not be empty"},
                {"productDescdEt", "Sweet", "Products Description can not be empty"},
                {"addressEt", "Farm Lane 2", "Address can not be empty"},
                {"contactEt", "9876500022", "Phone number can not be empty"},
                {"emailEt", "meena@example.org", "Email address can not be empty"},
                {"pincodeEt", "800002", "Pincode can not be empty"}};
        checkEachEmpty(v, fields);
    }

    /**
     * Like the product checks, plus the phone and email formats: "98765" is too short, "call me
     * now" is not a number, and an email without "@" is refused.
     */
    @Test
    public void serviceChecksEachRequiredFieldAndThePhoneAndEmail() {
        Home home = register("Service Provider", "Imran Ali", newEmail("checks"), null);
        MyServicesFrag list = (MyServicesFrag) openFromDrawer(home, R.id.myServicesTvD);
        click(list.requireView(), R.id.fab);
        View v = current(home).requireView();
        Spinner cat = v.findViewById(R.id.productsCategorySp);
        waitFor("categories", () -> cat.getAdapter() != null && cat.getAdapter().getCount() == 4);
        v.findViewById(R.id.businessDetailsCb).performClick();
        assertEquals("You have not saved your Business Details", lastToast());

        select(cat, "Repairs");
        String[][] fields = {
                {"productsTitleEt", "Pump Repair", "Product title can not be empty"},
                {"productsCategorySp", "Repairs", "Please select product category"},
                {"productsDescdEt", "Any make", "Products Description can not be empty"},
                {"addressEt", "Canal Road 9", "Address can not be empty"},
                {"pincodeEt", "560001", "pincode can not be empty"},
                {"contactEt", "9876500033", "Phone number can not be empty"},
                {"emailEt", "imran@example.org", "Email address can not be empty"}};
        checkEachEmpty(v, fields);
        // Five digits give the length message; the next value, "call me now", is longer than ten
        // characters, so it reaches the number check instead.
        type(v, R.id.contactEt, "98765");
        click(v, R.id.saveBtn);
        assertEquals("Less than 10 digits are entered", lastToast());
        type(v, R.id.contactEt, "call me now");
        click(v, R.id.saveBtn);
        assertEquals("Invalid phone number", lastToast());
        // The phone is set back to a valid number first, so that only the email can be the cause
        // of the next message.
        type(v, R.id.contactEt, "9876500033");
        type(v, R.id.emailEt, "imran.example.org");
        click(v, R.id.saveBtn);
        assertEquals("Invalid email address", lastToast());
    }

    @Test
    public void photoHelperRequestCodesAndPermissionDeniedBranches() throws Exception {
        // Drives PhotoPickOrTakeHelper through the permission results by calling
        // onRequestPermissionsResult directly with the request code the app used, then checks the
        // camera and cropper request codes.
        Home home = register("Manufacturer", "Kiran Shah", newEmail("perm"), null);
        openFromDrawer(home, R.id.myProfileTvD);
        // The helper asks for both permissions together, for the camera and for the gallery alike,
        // so every simulated result below lists both.
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        // camera without permission: asked for both; a first denial explains and asks again
        chooseOnHome(home, R.id.cameraTv);
        ShadowActivity.PermissionsRequest ask = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(both, ask.requestedPermissions);
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Both denied while the rationale flag is true: the app must show its explanation dialog
        // instead of giving up.
        home.onRequestPermissionsResult(ask.requestCode, both, denied);
        Dialog why = ShadowDialog.getLatestDialog();
        assertTrue(textOf(why.findViewById(R.id.msgTv)).startsWith("We need permission"));
        assertEquals("Grant Permission", textOf(why.findViewById(R.id.posBtn)));
        why.findViewById(R.id.posBtn).performClick();
        // Pressing Grant Permission must start a new request, so the last recorded request is no
        // longer ask.
        assertTrue(shadowOf(home).getLastRequestedPermission() != ask);
        // denied with "don't ask again": only the app's settings page can grant it
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // The rationale flag is now false for the same denial, which the app treats as a permanent
        // refusal and answers with a dialog that leads to the app's settings page.
        home.onRequestPermissionsResult(ask.requestCode, both, denied);
        Dialog never = ShadowDialog.getLatestDialog();
        assertTrue(textOf(never.findViewById(R.id.msgTv)).startsWith("Looks like you denied"));
        never.findViewById(R.id.posBtn).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + home.getPackageName(), settings.getDataString());

        // gallery: a first denial of storage explains and asks again; once granted, the gallery opens
        chooseOnHome(home, R.id.galleryTv);
        ShadowActivity.PermissionsRequest askGallery = shadowOf(home).getLastRequestedPermission();
        // The gallery's request uses a different code from the camera's, which is how
        // onRequestPermissionsResult tells which action to continue.
        assertTrue(askGallery.requestCode != ask.requestCode);
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        home.onRequestPermissionsResult(askGallery.requestCode, both, denied);
        Dialog whyGallery = ShadowDialog.getLatestDialog();
        assertTrue(textOf(whyGallery.findViewById(R.id.msgTv)).startsWith("We need permission"));
        // camera granted but storage denied is a denial too: explained again, not asked again
        home.onRequestPermissionsResult(askGallery.requestCode, both,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // A mixed result still counts as denied: a new explanation dialog replaces whyGallery.
        assertTrue(ShadowDialog.getLatestDialog() != whyGallery);
        assertTrue(textOf(ShadowDialog.getLatestDialog().findViewById(R.id.msgTv)).startsWith("We need permission"));
        // Permissions are granted for real before the granted result is delivered, so the helper's
        // own permission check passes when it opens the gallery.
        grantPhotoPermissions(home);
        home.onRequestPermissionsResult(askGallery.requestCode, both,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PhotoPickOrTakeHelper.RC_OPEN_EXPLORER, gallery.requestCode);
        // backing out of the gallery changes nothing
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        ShadowActivity.IntentForResult after = shadowOf(home).getNextStartedActivityForResult();
        // After a cancelled gallery, either nothing is started or it is not the cropper; a cancel
        // must not reach the crop step.
        assertTrue(after == null || after.requestCode != CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);

        // the camera opens under its own code with a file of the app to write to; a camera that
        // returns without a picture makes the cropper fail, which the user is told
        chooseOnHome(home, R.id.cameraTv);
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PhotoPickOrTakeHelper.RC_OPEN_CAMERA, camera.requestCode);
        // The camera is given an output Uri under the app's own FileProvider authority, which is
        // the package name, as file() also uses.
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(home.getPackageName(), out.getAuthority());
        // Nothing is written to out before RESULT_OK is delivered, so the cropper gets a Uri with
        // no picture behind it.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        // Building the cropper from its intent is enough for it to finish with its error code,
        // which is then handed back to Home like a real result.
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, shadowOf(cropper).getResultCode());
        shadowOf(home).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertEquals(home.getString(R.string.something_went_wrong), lastToast());
    }

    /**
     * Covers picks whose size the provider does not report, undecodable pictures, a name without
     * an extension, a provider without a cursor, and a brochure named without an extension.
     */
    @Test
    public void productScreenTakesPicksOfUnknownSizeAndRefusesBadOnesOnce() throws Exception {
        Home home = withBusiness("Farmer");
        MyProductsFrag list = (MyProductsFrag) openFromDrawer(home, R.id.myProductsTvD);
        click(list.requireView(), R.id.fab);
        View v = current(home).requireView();
        ImageView pic = v.findViewById(R.id.productsPicIv);

        // a gallery that does not know the picture's size: the whole picture is still read
        file(home, "field.png", imageBytes(60, 40, "png"));
        // Toasts are reset so that assertNull can prove that the unknown-size pick showed no
        // error.
        ShadowToast.reset();
        pickGalleryImage(home, v, Uri.parse("content://picker.test/nosize/field.png"));
        assertShows("60x40 red|green", pic);
        assertNull(lastToast());
        // a picture that can't be decoded, or a name without an extension: told once, the picture stays
        for (Uri bad : new Uri[]{file(home, "broken.png", PDF), file(home, "field", imageBytes(40, 60, "png"))}) {
            ShadowToast.reset();
            pickGalleryImage(home, v, bad);
            assertEquals(home.getString(R.string.something_went_wrong), lastToast());
            assertShows("60x40 red|green", pic);
        }

        // a brochure whose provider gives no details, then one whose name has no extension
        file(home, "price-list.pdf", PDF);
        // Under gone/ the provider gives no cursor, so the screen gets no name or size; it must
        // stay on the edit screen instead of leaving it.
        pickBrochure(home, v, Uri.parse("content://picker.test/gone/price-list.pdf"));
        assertTrue(current(home) instanceof MyProductsEditFrag);
        click(v, R.id.unIv);
        ShadowActivity.IntentForResult again = shadowOf(home).getNextStartedActivityForResult();
        // This Uri comes from the app's FileProvider, whose name is the file's name, price-list,
        // and that name is shown without an extension.
        shadowOf(home).receiveResult(again.intent, Activity.RESULT_OK, new Intent().setData(file(home, "price-list", PDF)));
        assertText("price-list", v, R.id.fileNameTv);
    }

    /** A picker app's provider for the app's files: it reports no size (unknown); under "gone/" it gives no cursor. */
    public static class PickerProvider extends ContentProvider {
        /**
         * Returning true tells the framework that the provider was set up; it keeps no state of
         * its own.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The first path segment picks the behaviour: gone gives no cursor, and any other
            // segment, such as nosize, gives the one-row cursor below. Uris used here always have
            // at least two segments.
            if (uri.getPathSegments().get(0).equals("gone")) {
                return null;
            }
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[]{uri.getLastPathSegment(), null});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Reads from the context's files dir, the same place file() writes to, so a file
            // written there is readable under both the FileProvider Uri and a picker.test Uri.
            File f = new File(getContext().getFilesDir(), uri.getLastPathSegment());
            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported, so the app cannot learn the kind of file from the
            // provider's type.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    // ---- shared steps

    /** Registers a user of this type, grants the storage and camera permissions and saves business details. */
    private static Home withBusiness(String typeLabel) {
        // Each call registers a new user with a fresh email, so tests do not share accounts with
        // one another.
        Home home = register(typeLabel, "Ravi Kumar", newEmail("catalog"), null);
        grantPhotoPermissions(home);
        View pv = openFromDrawer(home, R.id.myProfileTvD).requireView();
        // "NA" in the business name marks a profile with no business details yet; the edit button
        // is only pressed once the section has loaded.
        waitFor("business section", () -> "NA".equals(textOf(pv, R.id.businessNameTv)));
        click(pv, R.id.businessEditTv);
        View bv = ((UpdateBusinessDetailsFrag) current(home)).requireView();
        type(bv, R.id.businessNameEt, "Ravi Farms");
        type(bv, R.id.phoneNoEt, "9876500011");
        type(bv, R.id.emailEt, "farms@example.org");
        type(bv, R.id.addressEt, "Market Road 4");
        type(bv, R.id.pincodeEt, "800001");
        // State and district are chosen last, after the text fields, and later screens expect this
        // district, Gaya, when business details are reused.
        chooseStateAndDistrict(bv, "Bihar", "Gaya");
        click(bv, R.id.Btn);
        waitForToast("Business details saved");
        // Waits until Constants.checkBusinessDetails returns true, so the product and service
        // screens find the saved details when their checkbox is ticked.
        waitFor("business details in prefs", Constants::checkBusinessDetails);
        click(home, R.id.backIv);
        return home;
    }

    /** Fills the add screen (photo from the gallery, brochure from a picker that doesn't know its size), saves it. */
    private static void addProduct(Home home, MyProductsFrag list, String name, String category) throws IOException {
        click(list.requireView(), R.id.fab);
        View v = current(home).requireView();
        assertEquals("save", ((TextView) v.findViewById(R.id.saveBtn)).getText().toString());
        // On the add screen brochureUpCv is hidden; the edit screen asserts the opposite.
        assertEquals(View.GONE, v.findViewById(R.id.brochureUpCv).getVisibility());
        Spinner cat = v.findViewById(R.id.productsCategorySp);
        waitFor("categories", () -> cat.getAdapter() != null && cat.getAdapter().getCount() == 4);
        select(cat, category);
        type(v, R.id.productsTitleEt, name);
        type(v, R.id.productsQtyEt, "40");
        type(v, R.id.dispatchEt, "2");
        type(v, R.id.productDescdEt, "Red and ripe");
        useBusinessDetails(v);
        pickGalleryImage(home, v, file(home, "crop.png", imageBytes(60, 40, "png")));
        assertShows("60x40 red|green", v.findViewById(R.id.productsPicIv));
        // Writes the brochure into the files dir so that PickerProvider can serve it under the
        // nosize path.
        file(home, "price-list.pdf", PDF);
        pickBrochure(home, v, Uri.parse("content://picker.test/nosize/price-list.pdf")); // its size is not known
        assertText("price-list.pdf", v, R.id.fileNameTv);
        click(v, R.id.saveBtn);
        waitForToast("Product saved");
        assertTrue(current(home) instanceof MyProductsFrag);
    }

    /**
     * Grants both permissions at the application level, so the photo helper finds them already
     * held and opens the camera or gallery without asking.
     */
    private static void grantPhotoPermissions(Activity a) {
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Home's photo button, then Camera or Gallery in the chooser. */
    private static void chooseOnHome(Home home, int choice) {
        click(home, R.id.addPhotoIv);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        // Idling lets the chooser's click finish its queued work, such as the permission request
        // or the started intent, before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills every field {id, value, message}, then empties each in turn (the spinner back to its placeholder):
     * saving shows that field's message.
     */
    private static void checkEachEmpty(View v, String[][] fields) {
        Context ctx = v.getContext();
        for (String[] f : fields) {
            // Field names are resolved to ids the same way as in addScreen; spinners are skipped
            // here because the caller has already selected their value.
            int id = ctx.getResources().getIdentifier(f[0], "id", ctx.getPackageName());
            if (v.findViewById(id) instanceof Spinner) {
                continue;
            }
            type(v, id, f[1]);
        }
        // Exactly one field is empty at each save, so the toast can only come from that field,
        // whatever order the screen checks its fields in.
        for (String[] f : fields) {
            int id = ctx.getResources().getIdentifier(f[0], "id", ctx.getPackageName());
            View field = v.findViewById(id);
            if (field instanceof Spinner) {
                ((Spinner) field).setSelection(0);
            } else {
                type(v, id, "");
            }
            click(v, R.id.saveBtn);
            assertEquals(f[2], lastToast());
            if (field instanceof Spinner) {
                // Each field gets its value back before the next one is emptied; without that, the
                // next save could stop at the previous field and show the previous message.
                select((Spinner) field, f[1]);
            } else {
                type(v, id, f[1]);
            }
        }
    }

    /** Home's photo button, Gallery, the picked image, then the cropper the helper starts, and the upload. */
    private static void changeProfilePhoto(Home home, Uri picked) {
        // Eight rounds of 250 ms on the main clock and 30 ms of real time: 2 s of paused time for
        // Home's first avatar loads before the photo button is used.
        for (int i = 0; i < 8; i++) {
            // lets Picasso finish Home's first (empty) avatar loads, which a user would not outrun
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            sleep(30);
        }
        click(home, R.id.addPhotoIv);
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryTv).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PhotoPickOrTakeHelper.RC_OPEN_EXPLORER, gallery.requestCode);
        // The picked Uri comes back as the intent data, the way a gallery answers
        // ACTION_GET_CONTENT.
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        // Creating the cropper activity is enough for it to produce its result code and result
        // intent, which are passed back to Home unchanged.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadowOf(home).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        waitForToast("Profile picture updated");
    }

    /** Once the states have loaded (as a user sees them), ticks "Use my business details"; waits for its district. */
    private static void useBusinessDetails(View v) {
        Spinner state = v.findViewById(R.id.stateSp);
        // More than one entry means that the states have arrived beyond the placeholder. The
        // checkbox is only ticked after that, because the saved state has to be found in the list.
        waitFor("states", () -> state.getAdapter() != null && state.getAdapter().getCount() > 1);
        v.findViewById(R.id.businessDetailsCb).performClick();
        Spinner district = v.findViewById(R.id.districtSp);
        waitFor("business district", () -> "Gaya".equals(String.valueOf(district.getSelectedItem())));
    }

    /**
     * Compares the label with each adapter item by equals, so items must be Strings. The first
     * match is selected, and the main clock is advanced 100 ms so that work posted by the
     * selection, such as loading districts, can start. A missing label fails with an
     * AssertionError.
     */
    private static void select(Spinner sp, String label) {
        for (int i = 0; i < sp.getAdapter().getCount(); i++) {
            if (label.equals(sp.getAdapter().getItem(i))) {
                sp.setSelection(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return;
            }
        }
        throw new AssertionError("no " + label + " in spinner");
    }

    /**
     * The district list depends on the chosen state, so the states are selected first and the
     * districts only once a list with more than the placeholder has come. Each list is settled
     * before selecting, so that a late replacement cannot undo the choice.
     */
    private static void chooseStateAndDistrict(View screen, String stateName, String districtName) {
        Spinner state = screen.findViewById(R.id.stateSp);
        waitFor("states", () -> state.getAdapter() != null && state.getAdapter().getCount() > 1);
        settle(state);
        select(state, stateName);
        Spinner district = screen.findViewById(R.id.districtSp);
        waitFor("districts", () -> district.getAdapter() != null && district.getAdapter().getCount() > 1);
        settle(district);
        select(district, districtName);
        assertEquals(districtName, district.getSelectedItem());
    }

    /** Waits until the spinner's list stops being replaced (the screen may ask for it more than once). */
    private static void settle(Spinner sp) {
        Object seen = null;
        // quiet counts rounds in which the adapter instance stayed the same and drops back to 0
        // when it changes; four quiet rounds of 150 ms real time plus an idle main looper are
        // needed, so at least 600 ms pass.
        for (int quiet = 0; quiet < 4; quiet = sp.getAdapter() == seen ? quiet + 1 : 0) {
            seen = sp.getAdapter();
            sleep(150);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps the photo, chooses Gallery and hands back the picked image as the gallery app would. */
    private static void pickGalleryImage(Activity host, View screen, Uri picked) {
        click(screen, R.id.addPhotoIv);
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.galleryTv).performClick();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // A gallery pick must use ACTION_GET_CONTENT, and the brochure pick below
        // ACTION_OPEN_DOCUMENT; a swap fails here.
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the brochure card and hands back a PDF as the document picker would. */
    private static void pickBrochure(Activity host, View screen, Uri picked) {
        click(screen, R.id.brochureCv);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.getAction());
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps Camera; the camera app writes its picture to the Uri the app gave it and returns OK. */
    private static void takePhoto(Activity host, View screen, byte[] picture) throws IOException {
        click(screen, R.id.addPhotoIv);
        ShadowDialog.getLatestDialog().findViewById(R.id.cameraTv).performClick();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the picture to the Uri through the content resolver, as a camera app would, so
        // the app finds the file filled when RESULT_OK arrives with no data.
        try (OutputStream o = host.getContentResolver().openOutputStream(out)) {
            o.write(picture);
        }
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row view of a list position, laid out as on a phone screen. */
    private static View row(RecyclerView rv, int pos) {
        // Measures and lays out the list at 1080x1920 exactly, so its view holders exist;
        // findViewHolderForAdapterPosition returns null for a position that was not laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Both textOf forms cast to TextView, so they fail with a ClassCastException on a view of any
     * other kind.
     */
    private static String textOf(View root, int id) {
        return textOf(root.findViewById(id));
    }

    private static String textOf(View tv) {
        return ((TextView) tv).getText().toString();
    }

    /** Waits until the image view shows a picture of this size and colours (Picasso loads on its own threads). */
    private static void assertShows(String expected, ImageView iv) {
        // At most 200 rounds of 250 ms on the main clock and 20 ms of real time, ending early as
        // soon as the description matches. The last assertEquals then reports what was actually
        // shown.
        for (int i = 0; i < 200 && !expected.equals(describe(iv)); i++) {
            // Picasso's dispatcher batches its results after a delay on the (paused) clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            sleep(20);
        }
        assertEquals(expected, describe(iv));
    }

    /**
     * An interrupt becomes an AssertionError so that callers do not need to declare
     * InterruptedException.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** "WxH left|right": the size of the shown bitmap and the colour of its left and right halves. */
    private static String describe(ImageView iv) {
        // Without a bitmap, the drawable's string form is returned, for example "null" before any
        // picture is set, so the comparison fails with a readable value.
        if (!(iv.getDrawable() instanceof BitmapDrawable)) {
            return String.valueOf(iv.getDrawable());
        }
        Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        // Samples mid-height at one quarter and three quarters of the width. A 60x40 picture gives
        // pixels (15, 20) and (45, 20), left and right of the split at x = 30, so "60x40
        // red|green" also shows that the picture was not mirrored.
        return b.getWidth() + "x" + b.getHeight() + " " + colour(b.getPixel(b.getWidth() / 4, b.getHeight() / 2))
                + "|" + colour(b.getPixel(b.getWidth() * 3 / 4, b.getHeight() / 2));
    }

    /**
     * Wide thresholds name the two test colours even after JPEG's lossy coding: 0xDD2222 has red
     * 221 and green 34, so it is "red"; 0x22BB44 has green 187 and red 34, so it is "green".
     * Anything else is printed as hex, such as "#808080".
     */
    private static String colour(int argb) {
        int r = (argb >> 16) & 0xff;
        int g = (argb >> 8) & 0xff;
        return r > 150 && g < 100 ? "red" : g > 120 && r < 100 ? "green" : String.format("#%06x", argb & 0xffffff);
    }

    /** The URL of the download the app last handed to the DownloadManager. */
    private static String lastDownload(Activity a) {
        ShadowDownloadManager dm = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));
        DownloadManager.Request last = null;
        // Scans ids 0 to 999 and keeps the last request found, so the result is the request with
        // the highest id, which is the newest one handed to the DownloadManager.
        for (long id = 0; id < 1000; id++) {
            last = dm.getRequest(id) != null ? dm.getRequest(id) : last;
        }
        return shadowOf(last).getUri().toString();
    }

    /** A real image, left half red and right half green. */
    private static byte[] imageBytes(int w, int h, String format) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Columns below w / 2 are red and the rest green; for w = 30, columns 0 to 14 are
                // red and 15 to 29 green.
                img.setRGB(x, y, x < w / 2 ? 0xDD2222 : 0x22BB44);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // format is an ImageIO format name, here png or jpg; the bytes are those of a real file
        // that the app's decoder must read.
        ImageIO.write(img, format, bytes);
        return bytes.toByteArray();
    }

    /** A file of the app's files dir, offered through its FileProvider as a picker app would. */
    private static Uri file(Context ctx, String name, byte[] content) throws IOException {
        // An existing file of the same name is overwritten, which lets tests write the same name
        // more than once, as price-list.pdf is.
        File f = new File(ctx.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content);
        }
        // The authority is the package name, the one the app's FileProvider is registered under
        // and set up again in freshProcess.
        return FileProvider.getUriForFile(ctx, ctx.getPackageName(), f);
    }

}
