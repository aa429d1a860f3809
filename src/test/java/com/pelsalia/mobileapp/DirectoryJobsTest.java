/*
 * Robolectric tests that drive the Home activity through the app's real screens. Each test
 * registers fresh accounts of chosen user types and creates their data (business details,
 * products, services, qualifications, picked documents) through the app's own edit screens. It
 * then signs in as another member to browse directories, search by keyword, place and category,
 * open profiles, rate, download brochures and resumes, and page through lists. Tests share three
 * things: the SEQ counter behind unique names, the Documents provider's FILES map, and the app's
 * session, which survives between tests, so member() signs out first. Time helpers mix
 * paused-looper idling with real sleeps, because server answers arrive in wall-clock time.
 */
package com.pelsalia.mobileapp;

import static com.pelsalia.mobileapp.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelsalia.mobileapp.activities.Home;
import com.pelsalia.mobileapp.fragments.CommonProfileFrag;
import com.pelsalia.mobileapp.fragments.FarmerFrag;
import com.pelsalia.mobileapp.fragments.HomeFrag;
import com.pelsalia.mobileapp.fragments.IntroduceMemberFrag;
import com.pelsalia.mobileapp.fragments.JobSeekerFrag;
import com.pelsalia.mobileapp.fragments.ManufracturarFrag;
import com.pelsalia.mobileapp.fragments.MyProductsEditFrag;
import com.pelsalia.mobileapp.fragments.MyProductsFrag;
import com.pelsalia.mobileapp.fragments.MyServicesEditFrag;
import com.pelsalia.mobileapp.fragments.ProductsOthersFrag;
import com.pelsalia.mobileapp.fragments.ProductsOthersInfoFrag;
import com.pelsalia.mobileapp.fragments.ProfileJobSeekerOthersFrag;
import com.pelsalia.mobileapp.fragments.ResellerFrag;
import com.pelsalia.mobileapp.fragments.ServiceOthersFrag;
import com.pelsalia.mobileapp.fragments.ServiceOthersInfoFrag;
import com.pelsalia.mobileapp.fragments.ServiceProviderFrag;
import com.pelsalia.mobileapp.fragments.UpdateBusinessDetailsFrag;
import com.pelsalia.mobileapp.fragments.UpdateQualificationDetailsFrag;
import com.pelsalia.mobileapp.fragments.myProfileFrag;
import com.pelsalia.mobileapp.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Home, and browsing the members, their products, services and profiles. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryJobsTest {

    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @After
    public void answered() {
        requestsAnswered();
    }

    /**
     * Process-wide counter added to every unique() name, so two names made from the same nanoTime
     * reading still differ. It is never reset.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    /** The drawer entries, in the drawer's order, with their labels. */
    private static final int[] DRAWER = {R.id.homeTvD, R.id.myProfileTvD, R.id.myProductsTvD, R.id.myServicesTvD,
            R.id.myteamTvD, R.id.joinReqTvD, R.id.joinTeamTvD, R.id.searchTeamTvD, R.id.reqStatTvD,
            R.id.myMembershipTvD, R.id.aboutTvD, R.id.contactUsTvD, R.id.feedbackTvD, R.id.helpTvD, R.id.termsTvD,
            R.id.privacyTvD, R.id.LogoutTvD};
    /**
     * The eight entries every user type shows after its own ones. Tests append this list to the
     * type's own entries and compare with drawerShown, so its order must match DRAWER order.
     */
    private static final List<String> SHARED = Arrays.asList("Membership", "About", "Contact Us", "Feedback", "Help",
            "Terms & Conditions", "Privacy Policy", "Logout");
    /**
     * The six home cards, indexed 0..5 as openCard takes them. CARD_TEXTS holds each card's label
     * at the same index, so the two arrays must stay aligned.
     */
    private static final int[] CARDS = {R.id.Cv1, R.id.Cv2, R.id.Cv3, R.id.Cv4, R.id.Cv5, R.id.Cv6};
    private static final int[] CARD_TEXTS = {R.id.itemTv1, R.id.itemTv2, R.id.itemTv3, R.id.itemTv4, R.id.itemTv5,
            R.id.itemTv6};

    /**
     * Runs before each test: grants storage permissions and attaches the Documents provider that
     * serves the picked files' names and sizes.
     */
    @Before
    public void setUp() {
        // The user lets the app read and write the device storage (document picker, downloads).
        Application app = RuntimeEnvironment.getApplication();
        // Granting both permissions through the shadow application lets the app's permission
        // checks pass with no permission dialog to answer.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Documents.class, Documents.AUTHORITY);
    }

    // ---- job 1: Home

    @Test
    public void homeDrawerEntriesSliderAndCardsOpenTheirScreens() {
        // Card order and titles below belong to a Manufacturer's home screen.
        Home home = member("Manufacturer", unique("Meera"));
        // current(home) is the fragment now shown; right after sign-up this is the home screen
        // with the slider and cards.
        View frag = current(home).requireView();

        RecyclerView slider = frag.findViewById(R.id.rv);
        // The slider holds three items.
        assertEquals(3, slider.getAdapter().getItemCount());
        LinearLayoutManager llm = (LinearLayoutManager) slider.getLayoutManager();
        // Lets the first layout happen. Before layout, findLastCompletelyVisibleItemPosition has
        // no position to report.
        settle();
        assertEquals(0, llm.findLastCompletelyVisibleItemPosition());
        // Moving the looper clock 3.5 s moves the slider from item 0 to item 1. Two further 10 s
        // waits bring item 2 and then wrap back to item 0, so the test proves the slider cycles.
        idleFor(3500);
        assertEquals(1, llm.findLastCompletelyVisibleItemPosition());
        idleFor(10000);
        assertEquals(2, llm.findLastCompletelyVisibleItemPosition());
        idleFor(10000);
        assertEquals(0, llm.findLastCompletelyVisibleItemPosition());

        // A Manufacturer's own drawer entries come first, then the shared ones.
        List<String> entries = new ArrayList<>(Arrays.asList("Home", "My Profile", "My Products", "Team Members",
                "Join Request"));
        entries.addAll(SHARED);
        assertEquals(entries, drawerShown(home));
        // Each pair is a drawer label and the title bar text expected once it opens. Home comes
        // last so the card loop below starts from the home screen.
        String[][] drawer = {
                {"My Profile", "My Profile"}, {"My Products", "My Products"}, {"Team Members", "Team Members"},
                {"Join Request", "Join Request"}, {"Membership", "MEMBERSHIP"}, {"About", "About Us"},
                {"Contact Us", "Contact Us"}, {"Feedback", "Feedback"}, {"Help", "Help"},
                {"Terms & Conditions", "Terms and Conditions"}, {"Privacy Policy", "Privacy policy"},
                {"Home", "PELSALIA"}};
        // Entries open one after another from whatever screen the previous one left; no back step
        // is taken between them.
        for (String[] entry : drawer) {
            openFromDrawer(home, drawerEntry(home, entry[0]));
            settle();
            // entry[0] is the failure message, naming the entry whose title was wrong.
            assertEquals(entry[0], entry[1], title(home));
        }
        assertTrue(current(home) instanceof HomeFrag);

        // Label shown on each card and the title of the screen it opens. The sixth label really
        // contains a newline between its words.
        String[][] cards = {{"Farmer", "Farmer"}, {"Reseller", "Reseller"}, {"Job Seeker", "Job Seeker"},
                {"Service Provider", "Service Provider"}, {"Other Manufacturer", "Manufacturer"},
                {"Introduce New \n Members", "Members"}};
        for (int i = 0; i < 6; i++) {
            assertText(cards[i][0], current(home).requireView(), CARD_TEXTS[i]);
            openCard(home, i);
            assertEquals(cards[i][1], title(home));
            // Returning after each card puts the home fragment back, so the next iteration finds
            // the cards in current(home)'s view.
            back(home);
        }
    }

    // ---- job 2: the directories, a member's profile and its rating

    @Test
    public void browseFarmersByPlaceCategoryAndKeywordThenRateOne() {
        // The token of this unique name is also used in the business and product titles, so
        // searches match only this run's farmer.
        String farmerName = unique("Gopal");
        Home farmer = member("Farmer", farmerName);
        // State and district make the farmer findable by place.
        saveBusinessDetails(farmer, "Green Acres " + token(farmerName), "Karnataka", "Mysuru");
        // A null brochure makes addProduct skip the document picker.
        addProduct(farmer, "Vegetables", "Okra " + token(farmerName), null);

        Home viewer = member("Manufacturer", unique("Vimal"));
        // For a Manufacturer, card 0 is the Farmer directory.
        FarmerFrag list = (FarmerFrag) openCard(viewer, 0);
        View v = list.requireView();
        // The spinners fill from the server, so the test polls. The district spinner first lists
        // Bihar's districts, Bihar being the first state.
        await("productsCategorySp list",
                () -> items(v, R.id.productsCategorySp).equals(Arrays.asList("Grains", "Vegetables", "Fruits")));
        await("stateSp list",
                () -> items(v, R.id.stateSp).equals(Arrays.asList("Bihar", "Karnataka", "Maharashtra", "Kerala", "Odisha")));
        await("Bihar's districts", () -> items(v, R.id.districtSp).equals(Arrays.asList("Patna", "Gaya", "Bhagalpur")));

        type(v, R.id.keyEt, token(farmerName));
        // With only the keyword typed, the keyword search icon gives no rows for a farmer. The
        // place-and-category search below also gives none until a category is chosen as well.
        assertEquals(0, search(v, R.id.keySearchIv).size());
        choose(v, R.id.stateSp, "Karnataka");
        await("Karnataka's districts", () -> items(v, R.id.districtSp).equals(Arrays.asList("Bengaluru", "Mysuru", "Belagavi")));
        choose(v, R.id.districtSp, "Mysuru");
        assertEquals(0, search(v, R.id.searchIv).size());
        choose(v, R.id.productsCategorySp, "Vegetables");
        List<View> rows = search(v, R.id.searchIv);
        assertEquals(1, rows.size());
        assertText("Green Acres " + token(farmerName), rows.get(0), R.id.companyNameTv);
        assertText(farmerName, rows.get(0), R.id.consernPersonTv);
        // A farmer nobody has rated yet shows zero stars in its row.
        assertEquals(0f, ((RatingBar) rows.get(0).findViewById(R.id.rb)).getRating(), 0f);

        // Tapping a row opens the shared profile screen. For a farmer its second card reads
        // Products.
        CommonProfileFrag profile = (CommonProfileFrag) tap(viewer, rows.get(0));
        View p = profile.requireView();
        assertEquals("Profile details", title(viewer));
        assertText(farmerName, p, R.id.userNameTv);
        assertText("Green Acres " + token(farmerName), p, R.id.businessNameTv);
        assertText("Products", p, R.id.itemTv2);
        // Gives four stars through the rating dialog; the toast confirms the save.
        rate(p, 4);
        waitForToast("Rating saved");

        // Searching again reloads the rows, so the four stars come from the server's stored
        // rating, not from the dialog.
        back(viewer);
        rows = search(v, R.id.searchIv);
        assertEquals(4f, ((RatingBar) rows.get(0).findViewById(R.id.rb)).getRating(), 0f);
        profile = (CommonProfileFrag) tap(viewer, rows.get(0));
        assertEquals(4f, ((RatingBar) profile.requireView().findViewById(R.id.rb)).getRating(), 0f);
    }

    @Test
    public void aSearchAfterScrollingShowsOnlyItsOwnResults() {
        // Eleven job seekers fill more than the server's page of ten; the last one gets its own qualification.
        String last = null;
        Home seeker = null;
        for (int i = 0; i < 11; i++) {
            last = unique("Seeker");
            seeker = member("Job Seeker", last);
        }
        // Only the last seeker gets a qualification, so the qualification search below can match
        // just one row.
        saveQualification(seeker, "Diploma " + token(last), "2019", "Plumbing");

        Home viewer = member("Manufacturer", unique("Vikram"));
        JobSeekerFrag list = (JobSeekerFrag) openCard(viewer, 2);
        View v = list.requireView();
        RecyclerView rv = v.findViewById(R.id.rv);
        // The adapter is set only once the first page arrives.
        await("the first page", () -> rv.getAdapter() != null);
        // A first page holds ten rows.
        assertEquals(10, rv.getAdapter().getItemCount());

        scrollToEnd(rv);
        await("the next page", () -> rv.getAdapter().getItemCount() > 10);
        // The total after scrolling is not fixed, so only "more than ten" is checked. Its value is
        // kept to compare with the list after the refresh.
        int shown = rv.getAdapter().getItemCount();
        assertTrue("rows after scrolling: " + shown, shown > 10);

        // Pull to refresh starts again from the first page.
        pullToRefresh(v);
        // The refresh counts as done once the count changes from the scrolled total. It must fall
        // back to a single page of ten.
        await("the refreshed list", () -> rv.getAdapter().getItemCount() != shown);
        assertEquals(10, rv.getAdapter().getItemCount());

        scrollToEnd(rv);
        await("the next page again", () -> rv.getAdapter().getItemCount() > 10);
        // Scrolling again must reach the same total as before the refresh, with the second page
        // neither lost nor added twice.
        assertEquals(shown, rv.getAdapter().getItemCount());
        // Typed in lower case although saved as "Diploma …", so the qualification search must
        // ignore case.
        type(v, R.id.qualificationEt, "diploma " + token(last));
        List<View> rows = search(v, R.id.searchIv);
        // One row only: the search replaces the scrolled list instead of adding to it.
        assertEquals(1, rows.size());
        assertText(last, rows.get(0), R.id.jobSeekerNameTv);
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void theNextPageComesBelowTheRowsShownAndTheListStaysWhereItWas() {
        for (int i = 0; i < 11; i++) {
            member("Job Seeker", unique("Pager"));
        }
        Home viewer = member("Manufacturer", unique("Varun"));
        RecyclerView rv = openCard(viewer, 2).requireView().findViewById(R.id.rv);
        await("the first page", () -> rv.getAdapter() != null);
        // A raw Adapter lets the test call createViewHolder and bindViewHolder without knowing the
        // adapter's holder type, hence the rawtypes suppression.
        RecyclerView.Adapter a = rv.getAdapter();
        // A row bound while it is not laid out (as during a pending change) shows its own entry.
        RecyclerView.ViewHolder fresh = a.createViewHolder(rv, a.getItemViewType(0));
        a.bindViewHolder(fresh, 0);
        // seekerNames scrolls through every row, so the names read there are the reference for
        // position 0.
        List<String> page1 = seekerNames(rv);
        assertEquals(page1.get(0), text(fresh.itemView, R.id.jobSeekerNameTv));

        // Back to the top before flinging, so the first visible position can show whether the list
        // jumped after the next page arrived.
        rv.scrollToPosition(0);
        settle();
        scrollToEnd(rv);
        await("the next page", () -> rv.getAdapter().getItemCount() > 10);
        // A first visible position above 0 means the list stayed where it was scrolled and did not
        // reset to the top.
        assertTrue(((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        // The same adapter instance means the new page was appended to it, not swapped in as a new
        // adapter.
        assertSame(a, rv.getAdapter());
        List<String> shown = seekerNames(rv);
        // The first ten names keep their places, so the new rows come after them.
        assertEquals(page1, shown.subList(0, 10));
        // Putting the names into a set finds duplicates: equal sizes mean each seeker appears
        // once.
        assertEquals(shown.size(), new java.util.HashSet<>(shown).size());
    }

    @Test
    public void aSearchWithoutTheCategoriesAsksForACategory() {
        Home viewer = member("Manufacturer", unique("Vinod"));
        // The network the test runs with is kept here so it can be restored.
        ConnectivityManager cm = (ConnectivityManager) viewer.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the directory opens as offline and never loads its category
        // list. The network comes back right afterwards so later requests go through.
        shadowOf(cm).setActiveNetworkInfo(null);
        View v = openCard(viewer, 0).requireView();
        shadowOf(cm).setActiveNetworkInfo(online);
        // The category spinner stays empty.
        assertEquals(0, items(v, R.id.productsCategorySp).size());
        click(v, R.id.searchIv);
        // Searching without a category only shows this toast.
        assertEquals("Select a category", lastToast());
        // No adapter means no result list was built.
        assertNull(((RecyclerView) v.findViewById(R.id.rv)).getAdapter());
    }

    // ---- job 3: a company's products, their details and brochure; a reseller adds one to its list

    @Test
    public void aResellerBrowsesAManufacturersProductsDownloadsTheBrochureAndAddsOne() {
        String makerName = unique("Kiran");
        Home maker = member("Manufacturer", makerName);
        String product = "Plough " + token(makerName);
        // pdf(2000) makes a brochure of about 2 KB that addProduct picks through the document
        // picker.
        addProduct(maker, "Farm Tools", product, pdf(2000));

        String resellerName = unique("Rohan");
        Home reseller = member("Reseller", resellerName);
        // For a Reseller, card 0 is the Manufacturer directory.
        ManufracturarFrag makers = (ManufracturarFrag) openCard(reseller, 0);
        View v = makers.requireView();
        // Patna appearing shows the district list has loaded.
        await("the lists", () -> items(v, R.id.districtSp).contains("Patna"));
        await("productsCategorySp list",
                () -> items(v, R.id.productsCategorySp).equals(Arrays.asList("Farm Tools", "Fertilisers", "Packaged Food")));
        // A keyword that matches nobody returns zero rows from the place search.
        type(v, R.id.keyEt, "Nobody" + token(makerName));
        assertEquals(0, search(v, R.id.searchIv).size());
        type(v, R.id.keyEt, token(makerName));
        // Here the keyword search alone finds the maker, and names() shows it finds only the
        // maker.
        List<View> rows = search(v, R.id.keySearchIv);
        assertEquals(Arrays.asList(makerName), names(rows));

        View p = tap(reseller, rows.get(0)).requireView();
        assertText("Products", p, R.id.itemTv2);
        // The profile's second card, labelled Products, opens the company's product list.
        click(p, R.id.Cv2);
        ProductsOthersFrag products = (ProductsOthersFrag) current(reseller);
        RecyclerView prv = products.requireView().findViewById(R.id.rv);
        await("the products", () -> prv.getAdapter() != null);
        List<View> productRows = rows(prv);
        assertEquals(1, productRows.size());
        assertText(product, productRows.get(0), R.id.productsNameTv);
        // A reseller looking at a manufacturer's product sees the add button.
        assertEquals(View.VISIBLE, productRows.get(0).findViewById(R.id.addProductsBtn).getVisibility());

        ProductsOthersInfoFrag info = (ProductsOthersInfoFrag) tap(reseller, productRows.get(0));
        View d = info.requireView();
        // The details load after the screen opens, so the test waits for the title.
        await("the product details", () -> text(d, R.id.productsTitleTv).equals(product));
        // The quantity, dispatch days and description come from addProduct's fixed inputs (25, 3
        // and the plough text).
        assertText("(Only 25 left)", d, R.id.qtyTv);
        assertText("Dispatch within 3 Days", d, R.id.dispatchTv);
        assertText("Hand plough of forged steel", d, R.id.productsDescTv);
        // Downloads the brochure through the file name view. The returned URL must be a file on
        // the API server.
        String brochure = downloadAndCheck(reseller, d, R.id.fNameTv, ".pdf");
        assertTrue(brochure, brochure.startsWith("https://api-server.example/files/"));

        back(reseller);
        // The list's rows are read again after returning, because the row views may have been
        // rebuilt.
        View row = rows(prv).get(0);
        click(row, R.id.addProductsBtn);
        waitForToast("Product added to your list");

        // The reseller's own list now holds the product, and other members see it under the reseller.
        back(reseller);
        back(reseller);
        back(reseller);
        MyProductsFrag mine = (MyProductsFrag) openFromDrawer(reseller, R.id.myProductsTvD);
        RecyclerView mrv = mine.requireView().findViewById(R.id.rv);
        // A new reseller has no products of its own, so exactly one row means the added product.
        await("the reseller's products", () -> mrv.getAdapter() != null && mrv.getAdapter().getItemCount() == 1);
        assertTrue(shownTexts(mrv).contains(product));

        Home farmer = member("Farmer", unique("Fatima"));
        // For a Farmer, card 1 is the Reseller directory.
        ResellerFrag resellers = (ResellerFrag) openCard(farmer, 1);
        View r = resellers.requireView();
        await("the districts", () -> items(r, R.id.districtSp).contains("Patna"));
        type(r, R.id.keyEt, token(resellerName));
        // The keyword alone finds no reseller. With Farm Tools chosen, the category of the added
        // product, the reseller appears.
        assertEquals(0, search(r, R.id.keySearchIv).size());
        choose(r, R.id.productsCategorySp, "Farm Tools");
        rows = search(r, R.id.keySearchIv);
        assertEquals(Arrays.asList(resellerName), names(rows));
        click(tap(farmer, rows.get(0)).requireView(), R.id.Cv2);
        RecyclerView rrv = current(farmer).requireView().findViewById(R.id.rv);
        await("the reseller's products", () -> rrv.getAdapter() != null);
        assertEquals(1, rows(rrv).size());
        assertText(product, rows(rrv).get(0), R.id.productsNameTv);
        // A farmer looking at a reseller's products does not get the add button.
        assertEquals(View.GONE, rows(rrv).get(0).findViewById(R.id.addProductsBtn).getVisibility());
    }

    // ---- job 4: a provider's services, their details and brochure

    @Test
    public void browseAServiceProvidersServicesAndDownloadTheBrochure() {
        String providerName = unique("Sunil");
        Home provider = member("Service Provider", providerName);
        String service = "Cold storage " + token(providerName);
        // Services always take a PDF brochure; here it is about 1.5 KB.
        addService(provider, "Storage", service, pdf(1500));

        Home farmer = member("Farmer", unique("Lata"));
        // For a Farmer, card 3 is the Service Provider directory.
        ServiceProviderFrag providers = (ServiceProviderFrag) openCard(farmer, 3);
        View v = providers.requireView();
        await("the districts", () -> items(v, R.id.districtSp).contains("Patna"));
        await("productsCategorySp list",
                () -> items(v, R.id.productsCategorySp).equals(Arrays.asList("Transport", "Repairs", "Storage")));
        type(v, R.id.keyEt, token(providerName));
        // As with resellers, the keyword gives no rows until the category is chosen.
        assertEquals(0, search(v, R.id.keySearchIv).size());
        choose(v, R.id.productsCategorySp, "Storage");
        List<View> rows = search(v, R.id.keySearchIv);
        assertEquals(Arrays.asList(providerName), names(rows));

        View p = tap(farmer, rows.get(0)).requireView();
        assertText("Services", p, R.id.itemTv2);
        // For a provider, the second card reads Services and opens its service list.
        click(p, R.id.Cv2);
        ServiceOthersFrag services = (ServiceOthersFrag) current(farmer);
        RecyclerView srv = services.requireView().findViewById(R.id.rv);
        await("the services", () -> srv.getAdapter() != null);
        assertEquals(1, rows(srv).size());
        assertTrue(shownTexts(rows(srv).get(0)).contains(service));

        ServiceOthersInfoFrag info = (ServiceOthersInfoFrag) tap(farmer, rows(srv).get(0));
        View d = info.requireView();
        // Details arrive after the screen opens. The description is addService's fixed text.
        await("the service details", () -> text(d, R.id.productsNameTv).equals(service));
        assertText("Chilled rooms for fruit and vegetables", d, R.id.productsDescTv);
        // The service details screen downloads through dnIv.
        String brochure = downloadAndCheck(farmer, d, R.id.dnIv, ".pdf");
        assertTrue(brochure, brochure.startsWith("https://api-server.example/files/"));
    }

    // ---- job 5: a job seeker's profile and resume

    @Test
    public void viewAJobSeekersProfileAndDownloadTheirResume() {
        String seekerName = unique("Anita");
        Home seeker = member("Job Seeker", seekerName);
        // saveQualification leaves My Profile on screen, so current(seeker) is that screen.
        saveQualification(seeker, "B.Sc Agriculture", "2018", "Soil testing " + token(seekerName));
        myProfileFrag profile = (myProfileFrag) current(seeker);
        View mp = profile.requireView();
        // The upload card starts the document picker, which pickDocument answers with a 3 KB PDF.
        click(mp, R.id.docUploadCv);
        pickDocument(seeker, "anita-cv.pdf", pdf(3000));
        waitForToast("Resume uploaded");
        back(seeker);
        // For a job seeker, card 4 reopens My Profile, where fileNameTv now shows the uploaded
        // resume's URL.
        String resume = text(openCard(seeker, 4).requireView(), R.id.fileNameTv);
        assertTrue(resume, resume.startsWith("https://api-server.example/files/") && resume.endsWith(".pdf"));

        Home viewer = member("Manufacturer", unique("Mohan"));
        JobSeekerFrag list = (JobSeekerFrag) openCard(viewer, 2);
        View v = list.requireView();
        RecyclerView rv = v.findViewById(R.id.rv);
        await("the job seekers", () -> rv.getAdapter() != null);
        // The skill is typed in lower case although saved as "Soil testing …", so the skill search
        // must ignore case.
        type(v, R.id.skillEt, "soil testing " + token(seekerName));
        List<View> rows = search(v, R.id.searchIv);
        assertEquals(1, rows.size());
        assertText(seekerName, rows.get(0), R.id.jobSeekerNameTv);
        assertText("B.Sc Agriculture", rows.get(0), R.id.qualificationTv);

        ProfileJobSeekerOthersFrag other = (ProfileJobSeekerOthersFrag) tap(viewer, rows.get(0));
        View p = other.requireView();
        assertText(seekerName, p, R.id.userNameTv);
        // The profile shows the user type in its stored upper-case form.
        assertText("JOB_SEEKER", p, R.id.userTypeTv);
        assertText("B.Sc Agriculture", p, R.id.qualificationTv);
        assertText("2018", p, R.id.passYearTv);
        assertText("Soil testing " + token(seekerName), p, R.id.skillsTv);
        // The aadharTv text is masked: two groups of XXXX, then four digits.
        assertTrue(text(p, R.id.aadharTv).matches("XXXX XXXX \\d{4}"));
        // The viewer's download uses the exact URL the seeker uploaded.
        assertEquals(resume, downloadAndCheck(viewer, p, R.id.downloadIv, ".pdf"));
    }

    // ---- jobs 3 and 4 with more than a page: the next page loads below the first, where the user scrolled

    @Test
    public void aCompanysProductsLoadPageByPageAndEachRowShowsItsOwnPicture() throws IOException {
        String makerName = unique("Ravi");
        Home maker = member("Manufacturer", makerName);
        // Ten products without pictures, then one with a picture added last. Newest first gives
        // Scythe at row 0, Sickle 9 to Sickle 1 at rows 1 to 9 (the first page), and Sickle 0
        // alone on the second page at row 10.
        for (int i = 0; i < 10; i++) {
            addProduct(maker, "Farm Tools", "Sickle " + i + " " + token(makerName), null);
        }
        addProductWithPicture(maker, "Scythe " + token(makerName)); // the newest: the first row

        Home farmer = member("Farmer", unique("Usha"));
        // For a Farmer, card 0 is the Manufacturer directory.
        RecyclerView rv = companyList(farmer, 0, token(makerName), "Farm Tools");
        RecyclerView.Adapter a = rv.getAdapter();
        assertEquals(10, a.getItemCount());
        // a row view bound again to another row (as when it is recycled) shows that row's picture
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(0));
        ImageView iv = h.itemView.findViewById(R.id.productsPicIv);
        a.bindViewHolder(h, 0);
        // Row 0's picture loads asynchronously and shows as a BitmapDrawable once decoded.
        await("the first row's picture", () -> iv.getDrawable() instanceof BitmapDrawable);
        a.bindViewHolder(h, 1);
        // Rebinding to a row without a picture must drop the previous bitmap rather than keep
        // showing it.
        await("the default picture of a row without one", () -> !(iv.getDrawable() instanceof BitmapDrawable));

        scrollToEnd(rv);
        // Exactly eleven: the maker owns only these products, so the second page adds one row.
        await("the next page", () -> rv.getAdapter().getItemCount() == 11);
        assertTrue("the list stays where it was scrolled",
                ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        assertText("Sickle 0 " + token(makerName), rows(rv).get(10), R.id.productsNameTv);
    }

    @Test
    public void aProvidersServicesLoadPageByPage() {
        String providerName = unique("Arun");
        Home provider = member("Service Provider", providerName);
        // Eleven services, so the second page holds exactly one: Cold room 0, the oldest, at row
        // 10.
        for (int i = 0; i < 11; i++) {
            addService(provider, "Storage", "Cold room " + i + " " + token(providerName), pdf(300));
        }

        Home farmer = member("Farmer", unique("Devi"));
        // For a Farmer, card 3 is the Service Provider directory.
        RecyclerView rv = companyList(farmer, 3, token(providerName), "Storage");
        assertEquals(10, rv.getAdapter().getItemCount());
        scrollToEnd(rv);
        await("the next page", () -> rv.getAdapter().getItemCount() == 11);
        assertTrue("the list stays where it was scrolled",
                ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        assertTrue(shownTexts(rows(rv).get(10)).contains("Cold room 0 " + token(providerName)));
    }

    /** A home card's directory, a keyword search in a category, the one company's profile and its list (Cv2). */
    private static RecyclerView companyList(Home viewer, int card, String keyword, String category) {
        View v = openCard(viewer, card).requireView();
        // Patna appearing signals that the directory's lists have loaded.
        await("the districts", () -> items(v, R.id.districtSp).contains("Patna"));
        choose(v, R.id.productsCategorySp, category);
        type(v, R.id.keyEt, keyword);
        List<View> rows = search(v, R.id.keySearchIv);
        // The keyword must match exactly one company; otherwise the helper fails here.
        assertEquals(1, rows.size());
        click(tap(viewer, rows.get(0)).requireView(), R.id.Cv2);
        RecyclerView rv = current(viewer).requireView().findViewById(R.id.rv);
        // Waits until the company's list shows at least one row, and returns with the first page
        // loaded.
        await("the first page", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    /** addProduct's fields, and a picture the device's gallery hands back. */
    private static void addProductWithPicture(Home home, String title) throws IOException {
        MyProductsFrag list = (MyProductsFrag) openFromDrawer(home, R.id.myProductsTvD);
        click(list.requireView(), R.id.fab);
        View v = ((MyProductsEditFrag) current(home)).requireView();
        // ImageIO writes a 60 by 40 black PNG to a temporary file, the picture the gallery
        // returns.
        File f = File.createTempFile("pic", ".png");
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", f);
        // The URI is named after the temp file. The FILES entry lets Documents report its name and
        // size, while the shadow content resolver serves its bytes.
        Uri uri = Uri.parse("content://" + Documents.AUTHORITY + "/" + f.getName());
        Documents.FILES.put(f.getName(), f);
        shadowOf(home.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(f);
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        // The photo icon opens a choice dialog; its gallery option starts the picker activity.
        click(v, R.id.addPhotoIv);
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryTv).performClick();
        // Takes the gallery's start-for-result record, which must be ACTION_GET_CONTENT.
        Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
        // The same start is also recorded as a plain started activity; taking it empties that
        // queue.
        shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Answers as the gallery would: RESULT_OK with the picture's URI as data.
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        choose(v, R.id.productsCategorySp, "Farm Tools");
        type(v, R.id.productsTitleEt, title);
        // Quantity 5 and dispatch 2 differ from addProduct's values.
        type(v, R.id.productsQtyEt, "5");
        type(v, R.id.dispatchEt, "2");
        type(v, R.id.productDescdEt, "Curved blade");
        type(v, R.id.addressEt, "Plot 7, Industrial Area");
        type(v, R.id.contactEt, "9876501234");
        type(v, R.id.emailEt, "sales@example.org");
        type(v, R.id.pincodeEt, "800001");
        choose(v, R.id.stateSp, "Bihar");
        choose(v, R.id.districtSp, "Patna");
        click(v, R.id.saveBtn);
        waitForToast("Product saved");
        back(home);
    }

    // ---- rules: the drawer and the home cards follow the user type

    @Test
    @SuppressWarnings("unchecked")
    public void drawerEntriesAndHomeCardsFollowTheUserType() {
        Object[][] types = {
                {"Farmer", Arrays.asList("Home", "My Profile", "My Products", "Team Members", "Join Request"),
                        new String[]{"Manufacturer", "Reseller", "Job Seeker", "Service Provider", "Other Farmer"},
                        new Class<?>[]{ManufracturarFrag.class, ResellerFrag.class, JobSeekerFrag.class,
                                ServiceProviderFrag.class, FarmerFrag.class}},
                {"Reseller", Arrays.asList("Home", "My Profile", "My Products", "Team Members", "Join Request"),
                        new String[]{"Manufacturer", "Farmer", "Service Provider", "Job Seeker", "Other Reseller"},
                        new Class<?>[]{ManufracturarFrag.class, FarmerFrag.class, ServiceProviderFrag.class,
                                JobSeekerFrag.class, ResellerFrag.class}},
                {"Service Provider", Arrays.asList("Home", "My Profile", "My Services", "Team Members", "Join Request"),
                        new String[]{"Manufacturer", "Farmer", "Reseller", "Job Seeker", "Other \n Service Provider"},
                        new Class<?>[]{ManufracturarFrag.class, FarmerFrag.class, ResellerFrag.class,
                                JobSeekerFrag.class, ServiceProviderFrag.class}},
                {"Job Seeker", Arrays.asList("Home"),
                        new String[]{"Manufacturer", "Farmer", "Reseller", "Service Provider", "My Profile"},
                        new Class<?>[]{ManufracturarFrag.class, FarmerFrag.class, ResellerFrag.class,
                                ServiceProviderFrag.class, myProfileFrag.class}},
                {"Member", Arrays.asList("Home", "Team Joined", "Search Team", "Request Status"),
                        new String[]{"Manufacturer", "Farmer", "Reseller", "Service Provider", "My Profile"},
                        new Class<?>[]{ManufracturarFrag.class, FarmerFrag.class, ResellerFrag.class,
                                ServiceProviderFrag.class, myProfileFrag.class}},
        };
        for (Object[] t : types) {
            String label = (String) t[0];
            Home home = member(label, unique("Type"));
            List<String> expected = new ArrayList<>((List<String>) t[1]);
            expected.addAll(SHARED);
            assertEquals(label, expected, drawerShown(home));
            String[] texts = (String[]) t[2];
            Class<?>[] targets = (Class<?>[]) t[3];
            for (int i = 0; i < 6; i++) {
                String text = i < 5 ? texts[i] : "Introduce New \n Members";
                assertText(text, current(home).requireView(), CARD_TEXTS[i]);
                Fragment opened = openCard(home, i);
                Class<?> target = i < 5 ? targets[i] : IntroduceMemberFrag.class;
                assertEquals(label + " card " + (i + 1), target, opened.getClass());
                back(home);
            }
        }
    }

    // ---- helpers: data created through the app's own screens

    /**
     * A new account of this type, registered through the app; whoever is signed in (the app keeps
     * its session from test to test) signs out through the drawer first.
     */
    private static Home member(String userType, String name) {
        // launch() starts the app. A Home activity means an earlier test's session is still signed
        // in.
        Activity first = launch();
        if (first instanceof Home) {
            Home home = (Home) first;
            // Logout asks for confirmation; its positive button signs out.
            click(home, R.id.LogoutTvD);
            ShadowDialog.getLatestDialog().findViewById(R.id.posBtn).performClick();
            // The sign-out completes once the stored prefs report no login.
            await("the sign-out", () -> !Constants.getPrefs().isLoggedIn());
            // Empties the queue of started activities, so later checks see only what the new
            // account starts.
            while (shadowOf(home).getNextStartedActivity() != null) {
                // the screens the old session started (Login after the sign-out) are not needed
            }
        }
        // The email is built from the user type with spaces removed and in lower case, for example
        // "Job Seeker" gives "jobseeker".
        return register(userType, name, newEmail(userType.replace(" ", "").toLowerCase()), null);
    }

    /** My Profile, then its business details screen: a new business in this state and district. */
    private static void saveBusinessDetails(Home home, String businessName, String state, String district) {
        myProfileFrag profile = (myProfileFrag) openFromDrawer(home, R.id.myProfileTvD);
        // Lets My Profile load before its business edit link is tapped.
        settle();
        click(profile.requireView(), R.id.businessEditTv);
        View v = ((UpdateBusinessDetailsFrag) current(home)).requireView();
        type(v, R.id.businessNameEt, businessName);
        choose(v, R.id.stateSp, state);
        choose(v, R.id.districtSp, district);
        // Saving confirms with a toast; back then returns to the previous screen.
        click(v, R.id.Btn);
        waitForToast("Business details saved");
        back(home);
    }

    /** My Products, its add button, and the add screen; brochure is the PDF picked, or none. */
    private static void addProduct(Home home, String category, String title, byte[] brochure) {
        // Opens My Products, whose floating button opens the add screen.
        MyProductsFrag list = (MyProductsFrag) openFromDrawer(home, R.id.myProductsTvD);
        click(list.requireView(), R.id.fab);
        View v = ((MyProductsEditFrag) current(home)).requireView();
        choose(v, R.id.productsCategorySp, category);
        type(v, R.id.productsTitleEt, title);
        type(v, R.id.productsQtyEt, "25");
        type(v, R.id.dispatchEt, "3");
        type(v, R.id.productDescdEt, "Hand plough of forged steel");
        type(v, R.id.addressEt, "Plot 7, Industrial Area");
        type(v, R.id.contactEt, "9876501234");
        type(v, R.id.emailEt, "sales@example.org");
        type(v, R.id.pincodeEt, "800001");
        choose(v, R.id.stateSp, "Bihar");
        choose(v, R.id.districtSp, "Patna");
        // With a null brochure the picker is never opened.
        if (brochure != null) {
            click(v, R.id.brochureCv);
            pickDocument(home, "brochure.pdf", brochure);
        }
        click(v, R.id.saveBtn);
        waitForToast("Product saved");
        back(home);
    }

    /** My Services, its add button, and the add screen with a picked PDF brochure. */
    private static void addService(Home home, String category, String title, byte[] brochure) {
        // Only the list's add button is used, so no cast to the list's class is needed.
        Fragment list = openFromDrawer(home, R.id.myServicesTvD);
        click(list.requireView(), R.id.fab);
        View v = ((MyServicesEditFrag) current(home)).requireView();
        choose(v, R.id.productsCategorySp, category);
        type(v, R.id.productsTitleEt, title);
        type(v, R.id.productsDescdEt, "Chilled rooms for fruit and vegetables");
        type(v, R.id.addressEt, "Godown 3, Station Road");
        type(v, R.id.contactEt, "9876505678");
        type(v, R.id.emailEt, "store@example.org");
        type(v, R.id.pincodeEt, "800001");
        choose(v, R.id.stateSp, "Bihar");
        choose(v, R.id.districtSp, "Patna");
        // Services always pick a brochure, so brochure must not be null here.
        click(v, R.id.brochureCv);
        pickDocument(home, "services.pdf", brochure);
        click(v, R.id.saveBtn);
        waitForToast("Service saved");
        back(home);
    }

    /** A job seeker's home card "My Profile", then its qualification screen; leaves My Profile shown. */
    private static void saveQualification(Home home, String qualification, String year, String skills) {
        // For a job seeker, card 4 is My Profile, whose qualification link opens the edit screen.
        openCard(home, 4);
        click(current(home).requireView(), R.id.qualificationEditTv);
        View v = ((UpdateQualificationDetailsFrag) current(home)).requireView();
        type(v, R.id.qualificationEt, qualification);
        type(v, R.id.passYearEt, year);
        type(v, R.id.keySkillsEt, skills);
        click(v, R.id.saveBtn);
        waitForToast("Qualification details saved");
        // No back step follows, so My Profile stays on screen.
        settle();
    }

    // ---- helpers: the user's gestures and what the screen shows

    private static String unique(String first) {
        // Example: with SEQ at 3 and nanoTime mod 100000000 equal to 12345678, base 36 gives
        // "7clzi", and unique("Meera") returns "Meera Q7clzi3". The part after the space has no
        // spaces, so token() can take it back out.
        return first + " Q" + Long.toString(System.nanoTime() % 100000000L, 36) + SEQ.incrementAndGet();
    }

    /** The unique word of a name made by unique(). */
    private static String token(String name) {
        // Takes the text after the last space: "Meera Q7clzi3" gives "Q7clzi3", and so does "Green
        // Acres Q7clzi3". A name with no space comes back whole, since lastIndexOf returns -1.
        return name.substring(name.lastIndexOf(' ') + 1);
    }

    private static String title(Home home) {
        // The title bar's text view, which changes with the screen shown.
        return ((TextView) home.findViewById(R.id.titleTvD)).getText().toString();
    }

    private static String text(View root, int id) {
        // The view must be a TextView; any other kind fails the cast.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Finds the first drawer id whose text equals the label, whether or not the entry is visible.
     */
    private static int drawerEntry(Home home, String label) {
        for (int id : DRAWER) {
            if (text(home.getWindow().getDecorView(), id).equals(label)) {
                return id;
            }
        }
        // No drawer entry carries this label.
        throw new AssertionError("no drawer entry " + label);
    }

    /**
     * Collects only the visible entries' labels, in DRAWER order, so the result can be compared
     * with an ordered list.
     */
    private static List<String> drawerShown(Home home) {
        List<String> out = new ArrayList<>();
        for (int id : DRAWER) {
            if (home.findViewById(id).getVisibility() == View.VISIBLE) {
                out.add(text(home.getWindow().getDecorView(), id));
            }
        }
        return out;
    }

    /** Taps a home card (0..5) and returns the screen it opens. */
    private static Fragment openCard(Home home, int index) {
        // The cards are looked up in the current fragment, so the home screen must be showing.
        click(current(home).requireView(), CARDS[index]);
        settle();
        return current(home);
    }

    private static void back(Home home) {
        // Goes back with the title bar's back icon, not the system back key.
        click(home, R.id.backIv);
        settle();
    }

    private static Fragment tap(Home home, View row) {
        // Clicks a list row and returns whichever fragment the click put on screen.
        row.performClick();
        settle();
        return current(home);
    }

    /** The entries of a spinner, once it has some. */
    private static List<String> items(View root, int spinnerId) {
        // Gives an empty list until the spinner has an adapter, so await conditions can poll it
        // before the server answers. String.valueOf turns items that are not strings into text.
        Spinner sp = root.findViewById(spinnerId);
        List<String> out = new ArrayList<>();
        if (sp.getAdapter() != null) {
            for (int i = 0; i < sp.getAdapter().getCount(); i++) {
                out.add(String.valueOf(sp.getAdapter().getItem(i)));
            }
        }
        return out;
    }

    /**
     * Picks an entry of a spinner once it is loaded, and again if a late answer to one of the
     * screen's earlier requests reloads the spinner (the add-service screen asks for the states twice).
     */
    private static void choose(View root, int spinnerId, String entry) {
        // Up to five tries. Each waits for the entry, selects its index, lets layouts run, then
        // pauses 300 ms of real time so a late reload can land. Only a selection that survives the
        // pause counts.
        Spinner sp = root.findViewById(spinnerId);
        for (int attempt = 0; attempt < 5; attempt++) {
            await("\"" + entry + "\" in the spinner", () -> items(root, spinnerId).contains(entry));
            sp.setSelection(items(root, spinnerId).indexOf(entry));
            settle();
            pause(300);
            if (entry.equals(String.valueOf(sp.getSelectedItem()))) {
                return;
            }
        }
        // Reached only after five failed tries; reports the entry expected and the item selected.
        assertEquals(entry, String.valueOf(sp.getSelectedItem()));
    }

    /** Taps a search icon of a directory and returns the rows of the answer, once its progress dialog closes. */
    private static List<View> search(View root, int iconId) {
        // The progress dialog is taken right after the tap. The answer counts as in once that
        // dialog is hidden and the list has an adapter.
        RecyclerView rv = root.findViewById(R.id.rv);
        click(root, iconId);
        Dialog progress = ShadowDialog.getLatestDialog();
        await("the search's answer", () -> !progress.isShowing() && rv.getAdapter() != null);
        return rows(rv);
    }

    /** The rows a list shows (all of them: the lists here are short or checked by count). */
    private static List<View> rows(RecyclerView rv) {
        // A row not yet laid out has no holder, so the list is scrolled to it and laid out again.
        settle();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            if (h == null) {
                rv.scrollToPosition(i);
                settle();
                h = rv.findViewHolderForAdapterPosition(i);
            }
            // Fails with the row's position if even scrolling produced no holder.
            assertNotNull("row " + i, h);
            out.add(h.itemView);
        }
        return out;
    }

    /** The contact person shown in each company row. */
    private static List<String> names(List<View> rows) {
        // Reads each row's contact person, in row order.
        List<String> out = new ArrayList<>();
        for (View row : rows) {
            out.add(text(row, R.id.consernPersonTv));
        }
        return out;
    }

    /** The job seeker shown in each row, read as the list scrolls to it (a row's view is reused further on). */
    private static List<String> seekerNames(RecyclerView rv) {
        // Each row is read right after scrolling to it, before its view can be reused further on.
        // Afterwards the list is left at its end.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            settle();
            out.add(text(rv.findViewHolderForAdapterPosition(i).itemView, R.id.jobSeekerNameTv));
        }
        return out;
    }

    /** The profile's rating button, the dialog's stars and its submit button. */
    private static void rate(View profile, int stars) {
        // The rating button opens a dialog. Its stars are set directly, then its positive button
        // submits.
        click(profile, R.id.ratingBtn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rb)).setRating(stars);
        dialog.findViewById(R.id.posBtn).performClick();
    }

    /** A fling to the end of the list: the list scrolls and comes to rest on its last row. */
    private static void scrollToEnd(RecyclerView rv) {
        // Polls at most 100 times 50 ms, 5 s of looper time, until scrolling stops. The last idle
        // gives the app's scroll listener time to ask for the next page.
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        for (int i = 0; i < 100 && rv.getScrollState() != RecyclerView.SCROLL_STATE_IDLE; i++) {
            idleFor(50);
        }
        idleFor(50);
    }

    /** The user pulls the list down: the layout shows its spinner and tells the screen's listener. */
    private static void pullToRefresh(View root) {
        ((RecyclerView) root.findViewById(R.id.rv)).scrollToPosition(0); // a pull starts at the top of the list
        // Lays out the list at the top before the pull begins.
        settle();
        SwipeRefreshLayout layout = root.findViewById(R.id.refreshLayout);
        // Calling setRefreshing shows the spinner but does not call the listener, so the listener
        // is called through reflection below.
        layout.setRefreshing(true);
        try {
            // mListener is a private field of SwipeRefreshLayout. If it is missing, the error
            // becomes an AssertionError.
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Lets the refresh request's effects reach the screen.
        settle();
    }

    /**
     * Taps a download view; checks the toasts, that the device's download manager got the file's URL
     * for Download/Resume/NAME.EXT, and finishes the download as the device would. Returns the URL.
     */
    private static String downloadAndCheck(Home home, View screen, int viewId, String ext) {
        // Robolectric's shadow of the download manager records each enqueued request.
        DownloadManager dm = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager sdm = shadowOf(dm);
        int before = sdm.getRequestCount();
        click(screen, viewId);
        // The tap must enqueue exactly one request and show the start toast.
        assertEquals(before + 1, sdm.getRequestCount());
        assertEquals("Download started", lastToast());
        // Example: with three requests recorded, the newest one has id 2.
        long id = sdm.getRequestCount() - 1; // the device numbers each test's downloads from 0
        DownloadManager.Request request = sdm.getRequest(id);
        ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(request);
        String url = shadow.getUri().toString();
        // The file name is the URL's last path segment; it must end with the expected extension.
        String file = Uri.parse(url).getLastPathSegment();
        assertTrue(file, file.endsWith(ext));
        // The destination must be Download/Resume/ followed by that same file name.
        String destination = new File(shadow.getDestination().getPath()).getPath();
        assertTrue(destination, destination.endsWith("/Download/Resume/" + file));
        // Marks the download successful and broadcasts completion with its id, as the device
        // would, so the app's receiver shows its toast.
        shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        home.getApplicationContext().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        settle();
        assertEquals("Download completed", lastToast());
        return url;
    }

    /** A PDF of about this many bytes. */
    private static byte[] pdf(int size) {
        // Example: pdf(2000) starts with a 15-character header and adds 35-character filler lines
        // until at least 1994 characters, which takes 57 lines for 2010. The 6-character end
        // marker then gives 2016 bytes, so the result is never smaller than the size asked for.
        StringBuilder sb = new StringBuilder("%PDF-1.4\n%test\n");
        while (sb.length() < size - 6) {
            sb.append("% filler line of the test document\n");
        }
        sb.append("%%EOF\n");
        // US-ASCII gives one byte per character, so the byte count equals the character count.
        return sb.toString().getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    /** The device's document picker hands back this file for the app's last pick request. */
    private static void pickDocument(Home home, String name, byte[] bytes) {
        File f;
        try {
            // Writes the bytes to a temporary file, which the resolver later streams back to the
            // app.
            f = File.createTempFile("doc", ".pdf");
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(bytes);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // The URI carries the given display name, so Documents.query reports it, for example
        // "anita-cv.pdf", with the file's length. A later pick with the same name replaces the
        // FILES entry.
        Uri uri = Uri.parse("content://" + Documents.AUTHORITY + "/" + name);
        Documents.FILES.put(name, f);
        shadowOf(home.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(f);
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        // The app's pick request must be ACTION_OPEN_DOCUMENT. Its copy in the plain start queue
        // is taken too, and the picked URI comes back with RESULT_OK.
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        settle();
    }

    // ---- helpers: time

    /** Lets the main looper run, with the clock moving a little, so layouts and selections happen. */
    private static void settle() {
        // Five steps of 20 ms give 100 ms of looper time and no real time.
        for (int i = 0; i < 5; i++) {
            idleFor(20);
        }
    }

    /** Real time for the server's answers to arrive, with the main looper running meanwhile. */
    private static void pause(long ms) {
        // Wall-clock wait. Each 20 ms step of looper time is followed by a 20 ms real sleep, so
        // answers coming from other threads can be posted and handled.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idleFor(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        settle();
    }

    private static void idleFor(long ms) {
        // Moves the paused main looper's clock forward and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Like AppTestSupport.waitFor, with the clock moving so layouts happen while waiting. */
    private static void await(String what, BooleanSupplier condition) {
        // Gives up after 15 s of real time. After a success it settles so layouts catch up before
        // the caller reads the screen.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idleFor(20);
            if (condition.getAsBoolean()) {
                settle();
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The message names the awaited thing, for example "timed out waiting for the next page".
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The device's documents provider: the name and size of each picked file (the resolver serves its bytes). */
    public static final class Documents extends ContentProvider {
        /**
         * Must match the authority in the content URIs the pick helpers build; setUp registers the
         * provider under it.
         */
        static final String AUTHORITY = "com.pelsalia.mobileapp.test.documents";
        /**
         * Static, so entries remain from test to test. Keyed by a URI's last path segment.
         */
        static final Map<String, File> FILES = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The file is looked up by the URI's last path segment, the name given when it was
            // picked.
            File f = FILES.get(uri.getLastPathSegment());
            // Answers with one row of display name and size, the columns read for a picked file.
            // The projection and selection are ignored.
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[]{uri.getLastPathSegment(), f.length()});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Reports the same type for every URI, the PNG picture included.
            return "application/pdf";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is written through this provider: insert returns null, and delete and update
            // report zero rows.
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
}
