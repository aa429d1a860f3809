/*
 * Runs the team flows end to end under Robolectric, using only the app's own screens. Each test
 * registers owner and member accounts, switches between them by logging out and back in, and
 * checks what each side's drawer lists show after searches, join requests, accepts, rejects and
 * leaves. Acct carries the login email and, for owners, the referral code read back from My
 * Profile, so later steps can search for that team or log in as that account. The helpers chain
 * together: as() calls loggedOut() and then login, open() waits for a screen's list adapter, and
 * rows() lays that list out and reads each row's name and status.
 */
package com.pelsalia.mobileapp;

import static com.pelsalia.mobileapp.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelsalia.mobileapp.activities.Home;
import com.pelsalia.mobileapp.fragments.IntroduceMemberFrag;
import com.pelsalia.mobileapp.fragments.IntroducedMemberProfileFrag;
import com.pelsalia.mobileapp.fragments.MyTeamMemeberFrag;
import com.pelsalia.mobileapp.fragments.RequestStatusFrag;
import com.pelsalia.mobileapp.fragments.SearchTeamFrag;
import com.pelsalia.mobileapp.fragments.TeamJoinRequestFrag;
import com.pelsalia.mobileapp.fragments.TeamMemberJoinedFrag;
import com.pelsalia.mobileapp.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Teams and members, each job run with accounts registered through the app. */
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest {

    /**
     * Runs after every test, as loggedOut() also does before each logout, so no test ends with a
     * request the shared support class still expects to see answered.
     */
    @After
    public void answered() {
        requestsAnswered();
    }

    /** An account registered through the app; code is its referral code as My Profile shows it (owners only). */
    private static final class Acct {
        /**
         * The display name that rows() results are compared against.
         */
        final String name;
        /**
         * The login key as() uses; newEmail gives each account its own address.
         */
        final String email;
        /**
         * Set only by owner(); it stays null for accounts made by member().
         */
        String code;

        Acct(String name, String email) {
            this.name = name;
            this.email = email;
        }
    }

    @Test
    public void memberSearchesTeamAndSendsJoinRequest() {
        Acct owner = owner("Farmer", "Ravi Kumar");
        Acct shortNo = owner("Reseller", "Asha Kulkarni", "1234567");
        Acct member = member("Meena Rao", null);
        Home home = as(member);
        Fragment search = openFromDrawer(home, R.id.searchTeamTvD);
        assertTrue(search instanceof SearchTeamFrag);
        View v = search.requireView();

        // Blank input counts as no code: the toast is read at once, with no wait for a reply.
        type(v, R.id.keyEt, "   ");
        click(v, R.id.keySearchIv);
        assertEquals("You have not given any Refferal Code", lastToast());

        // The code is typed with surrounding spaces and must still find the owner.
        type(v, R.id.keyEt, " " + owner.code + " ");
        click(v, R.id.keySearchIv);
        waitFor("search result", () -> v.findViewById(R.id.searchDataLL).isShown());
        assertText(owner.name, v, R.id.userNameTv);
        assertText("FARMER", v, R.id.userTypeTv);
        assertText(owner.code, v, R.id.refCodeTv);
        // Only the mask prefix is checked, because the remaining characters come from the
        // generated uid.
        assertTrue(text(v, R.id.aadharTv).startsWith("XXXXXXXX"));
        assertText("NA", v, R.id.businessNameTv);

        // Clearing earlier toasts stops waitForToast from matching a message left over from the
        // searches.
        ShadowToast.reset();
        click(v, R.id.joinReqBtn);
        waitForToast("Request sent");

        // An owner whose Aadhaar number is shorter than 8 characters: the card shows the mask only.
        type(v, R.id.keyEt, shortNo.code);
        click(v, R.id.keySearchIv);
        waitFor("second search result", () -> shortNo.name.equals(text(v, R.id.userNameTv)));
        assertText("XXXXXXXX", v, R.id.aadharTv);

        // Only one row is expected: the second search for shortNo was never followed by a join.
        assertEquals(Collections.singletonList(owner.name + " PENDING"), rows(open(home, R.id.reqStatTvD)));
    }

    @Test
    public void requestStatusListsEachSentRequestWithItsStatus() {
        Acct a = owner("Manufacturer", "Anil Mehta");
        Acct b = owner("Reseller", "Bina Shah");
        Acct member = member("Mohan Das", null);
        request(member, a);
        request(member, b);

        Fragment status = open(as(member), R.id.reqStatTvD);
        assertTrue(status instanceof RequestStatusFrag);
        List<String> rows = rows(status);
        assertEquals(2, rows.size());
        assertTrue(rows.containsAll(Arrays.asList(a.name + " PENDING", b.name + " PENDING")));

        // Pulling the list down reloads it from page 1 and stops the spinner.
        SwipeRefreshLayout layout = status.requireView().findViewById(R.id.refreshLayout);
        // Refresh is triggered through the screen's own listener, because setRefreshing alone
        // shows the spinner without notifying anyone.
        pullToRefresh(layout);
        waitFor("the refreshed list", () -> !layout.isRefreshing());
        // Equal lists in the same order show that reloading from page 1 replaces the rows rather
        // than appending duplicates.
        assertEquals(rows, rows(status));
    }

    @Test
    public void ownerAcceptsJoinRequestAndMembersStatusFollows() {
        Acct owner = owner("Service Provider", "Suresh Nair");
        Acct member = member("Kavita Joshi", null);
        request(member, owner);

        Fragment joinReq = open(as(owner), R.id.joinReqTvD);
        assertTrue(joinReq instanceof TeamJoinRequestFrag);
        assertEquals(Collections.singletonList(member.name), rows(joinReq));
        // decide() returns only after the list shrinks and a toast exists, so lastToast() below is
        // already set.
        decide(joinReq, 0, R.id.acceptBtn);
        assertEquals("Request accepted", lastToast());
        assertEquals(Collections.emptyList(), rows(joinReq));

        assertEquals(Collections.singletonList(owner.name + " ACCEPTED"), rows(open(as(member), R.id.reqStatTvD)));
    }

    @Test
    public void myTeamShowsAcceptedMembers() {
        Acct owner = owner("Farmer", "Gopal Singh");
        Acct m1 = member("Lata Iyer", null);
        Acct m2 = member("Nikhil Roy", null);
        request(m1, owner);
        request(m2, owner);
        // Both pending requests are accepted before My Team is opened.
        answerAll(owner, R.id.acceptBtn);

        Fragment team = open(as(owner), R.id.myteamTvD);
        assertTrue(team instanceof MyTeamMemeberFrag);
        List<String> rows = rows(team);
        assertEquals(2, rows.size());
        assertTrue(rows.containsAll(Arrays.asList(m1.name, m2.name)));
    }

    @Test
    public void memberLeavesJoinedTeamAndOwnersTeamFollows() {
        Acct a = owner("Reseller", "Farah Khan");
        Acct b = owner("Farmer", "Vijay Patil");
        Acct member = member("Pooja Sen", null);
        request(member, a);
        request(member, b);
        answerAll(a, R.id.acceptBtn);
        answerAll(b, R.id.acceptBtn);

        Fragment joined = open(as(member), R.id.joinTeamTvD);
        assertTrue(joined instanceof TeamMemberJoinedFrag);
        List<String> rows = rows(joined);
        assertEquals(2, rows.size());
        // The position is looked up by name because the order of the two teams is not asserted.
        int i = rows.indexOf(a.name);
        // A reload is detected by a new adapter instance, since the toast can arrive before the
        // list is rebuilt.
        RecyclerView.Adapter<?> before = adapterOf(joined);
        ShadowToast.reset();
        rowViews(joined).get(i).findViewById(R.id.leaveBtn).performClick();
        waitForToast("You left the team");
        waitFor("reload", () -> adapterOf(joined) != before);
        assertEquals(Collections.singletonList(b.name), rows(joined));

        // Leaving empties the first owner's team and leaves the second owner's team unchanged.
        assertEquals(Collections.emptyList(), rows(open(as(a), R.id.myteamTvD)));
        assertEquals(Collections.singletonList(member.name), rows(open(as(b), R.id.myteamTvD)));
    }

    @Test
    public void introducedMembersAreTheAccountsRegisteredWithTheCode() {
        Acct owner = owner("Manufacturer", "Hari Prasad");
        Acct other = owner("Farmer", "Usha Pillai");
        // Of three members, only m1 registers with this owner's code, so the list must hold
        // exactly one row.
        Acct m1 = member("Deepa Menon", owner.code);
        member("Imran Ali", other.code);
        member("Rekha Bose", null);

        Home home = as(owner);
        // Cv6 is the Home card that opens the introduced members list.
        click(current(home).requireView(), R.id.Cv6);
        Fragment list = current(home);
        assertTrue(list instanceof IntroduceMemberFrag);
        waitFor("introduced members", () -> adapterOf(list) != null);
        assertEquals(Collections.singletonList(m1.name), rows(list));
        assertText("MEMBER", rowViews(list).get(0), R.id.userTypeTv);

        click(rowViews(list).get(0), R.id.profileBtn);
        Fragment profile = current(home);
        assertTrue(profile instanceof IntroducedMemberProfileFrag);
        View v = profile.requireView();
        assertText(m1.name, v, R.id.userNameTv);
        assertText(m1.email, v, R.id.personalEmailTv);
        assertText(owner.code, v, R.id.refByTv);
        assertText("MEMBER", v, R.id.userTypeTv);
    }

    @Test
    public void introducedMembersLoadTheNextPageBelowTheFirst() {
        Acct owner = owner("Farmer", "Mala Reddy");
        // Eleven members is one more than the ten rows the first load is expected to hold.
        for (int i = 1; i <= 11; i++) {
            member("Introduced " + i, owner.code);
        }
        Home home = as(owner);
        click(current(home).requireView(), R.id.Cv6);
        Fragment list = current(home);
        waitFor("introduced members", () -> adapterOf(list) != null);
        RecyclerView rv = list.requireView().findViewById(R.id.rv);
        // Advances the main looper so pending posts and layout run before the count is read.
        idleFor(100);
        assertEquals(10, rv.getAdapter().getItemCount());

        scrollToEnd(rv);
        waitFor("the next page", () -> rv.getAdapter().getItemCount() > 10);
        idleFor(100);
        assertEquals(11, rv.getAdapter().getItemCount());
        // A first visible position above 0 shows the list was not reset to the top when page two
        // was appended.
        int first = ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
        assertTrue("first row shown: " + first, first > 0);
    }

    @Test
    public void acceptAndRejectChangeBothSidesDifferently() {
        Acct owner = owner("Farmer", "Kiran Rao");
        Acct yes = member("Arjun Das", null);
        Acct no = member("Sita Verma", null);
        request(yes, owner);
        request(no, owner);

        Fragment joinReq = open(as(owner), R.id.joinReqTvD);
        List<String> rows = rows(joinReq);
        // The rejected row is found by name, since the list order is not fixed.
        decide(joinReq, rows.indexOf(no.name), R.id.rejectBtn);
        assertEquals("Request rejected", lastToast());
        assertEquals(Collections.singletonList(yes.name), rows(joinReq));
        // Once the rejected row is removed, yes is the only row left, at index 0.
        decide(joinReq, 0, R.id.acceptBtn);
        assertEquals(Collections.emptyList(), rows(joinReq));
        assertEquals(Collections.singletonList(yes.name), rows(open(as(owner), R.id.myteamTvD)));

        Home home = as(no);
        assertEquals(Collections.singletonList(owner.name + " REJECTED"), rows(open(home, R.id.reqStatTvD)));
        assertEquals(Collections.emptyList(), rows(open(home, R.id.joinTeamTvD)));
        // A rejected member may ask again; the new request is pending.
        request(no, owner);
        // The new request is listed above the rejected one, which remains in the history.
        assertEquals(Arrays.asList(owner.name + " PENDING", owner.name + " REJECTED"),
                rows(open(as(no), R.id.reqStatTvD)));
        assertEquals(Collections.singletonList(owner.name), rows(open(as(yes), R.id.joinTeamTvD)));
        // A member already in the team gets a refusal toast instead of "Request sent".
        request(yes, owner, "You are already in this team");
    }

    @Test
    public void eachSideSeesOnlyItsOwnRequests() {
        Acct a = owner("Farmer", "Ramesh Gupta");
        Acct b = owner("Manufacturer", "Neha Kapoor");
        Acct m1 = member("Tarun Jain", null);
        Acct m2 = member("Priya Nanda", null);
        request(m1, a);
        request(m2, b);

        assertEquals(Collections.singletonList(m1.name), rows(open(as(a), R.id.joinReqTvD)));
        assertEquals(Collections.singletonList(m2.name), rows(open(as(b), R.id.joinReqTvD)));
        assertEquals(Collections.singletonList(a.name + " PENDING"), rows(open(as(m1), R.id.reqStatTvD)));
        assertEquals(Collections.singletonList(b.name + " PENDING"), rows(open(as(m2), R.id.reqStatTvD)));
    }

    @Test
    public void refusedSearchesAndRequests() {
        Acct owner = owner("Reseller", "Ajay Thakur");
        // A member's own code (its Home card "My Profile") names no team: only owners have one.
        Home home = as(member("Geeta Paul", null));
        // Cv5 is the Home card that opens My Profile, where refCodeTv holds the member's own code.
        click(current(home).requireView(), R.id.Cv5);
        String memberCode = text(current(home).requireView(), R.id.refCodeTv);
        // Lets the profile request finish before the next account replaces this session.
        settle();
        home = as(member("Sunil Yadav", null));
        View v = openFromDrawer(home, R.id.searchTeamTvD).requireView();
        type(v, R.id.keyEt, memberCode);
        click(v, R.id.keySearchIv);
        waitForToast("No team found with this referral code");
        // When no team is found the result card stays hidden, not just empty.
        assertEquals(View.GONE, v.findViewById(R.id.searchDataLL).getVisibility());

        // Joining before any team was found sends id 0.
        click(v, R.id.joinReqBtn);
        waitForToast("Search a team first");

        type(v, R.id.keyEt, owner.code);
        click(v, R.id.keySearchIv);
        waitFor("search result", () -> v.findViewById(R.id.searchDataLL).isShown());
        click(v, R.id.joinReqBtn);
        waitForToast("Request sent");
        ShadowToast.reset();
        // A second tap on the same result must be refused while the first request is still
        // pending.
        click(v, R.id.joinReqBtn);
        waitForToast("Your request is already pending");
        assertEquals(Collections.singletonList(owner.name + " PENDING"), rows(open(home, R.id.reqStatTvD)));
    }

    // ---- helpers

    /** Registers an owner through the app and reads its referral code from My Profile. */
    private static Acct owner(String typeLabel, String name) {
        // A null uid asks for a freshly generated Aadhaar number.
        return owner(typeLabel, name, null);
    }

    /** Registers an owner through the app with a scanned Aadhaar QR that carries this uid (null: a fresh one). */
    private static Acct owner(String typeLabel, String name, String uid) {
        Acct a = new Acct(name, newEmail("owner"));
        loggedOut();
        // The null argument is the referral code: owners register without one.
        Home home = register(typeLabel, name, a.email, null, uid);
        a.code = text(openFromDrawer(home, R.id.myProfileTvD).requireView(), R.id.refCodeTv);
        // The read code is the assertion message, so a failure shows what was read.
        assertTrue(a.code, !a.code.isEmpty());
        settle();
        return a;
    }

    private static Acct member(String name, String referralCode) {
        // The referral code is passed through unchanged; null registers the member without one.
        Acct a = new Acct(name, newEmail("member"));
        loggedOut();
        register("Member", name, a.email, referralCode);
        settle();
        return a;
    }

    /** Logs this account in through the app (logging out whoever is in first). */
    private static Home as(Acct a) {
        loggedOut();
        Home home = login(a.email, PASSWORD);
        settle();
        return home;
    }

    /** Logs out through the drawer and its confirmation dialog when a session is stored. */
    private static void loggedOut() {
        // With no stored session, for example before the first account of a test, there is nothing
        // to log out.
        if (!Constants.getPrefs().isLoggedIn()) {
            return;
        }
        // The cast relies on a stored session launching straight into Home.
        Home home = (Home) launch();
        settle();
        requestsAnswered(); // a user logs out once Home has loaded: an answer still due would end the next session
        openFromDrawer(home, R.id.LogoutTvD);
        // posBtn is the confirming button of the logout dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.posBtn).performClick();
        waitFor("logout", () -> !Constants.getPrefs().isLoggedIn());
        // The app opens Login itself; the next account starts from the launcher instead.
        while (shadowOf(home).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** The member searches the owner's code and sends a join request. */
    private static void request(Acct member, Acct owner) {
        request(member, owner, "Request sent");
    }

    private static void request(Acct member, Acct owner, String expectedToast) {
        // as() logs the member in first, so the search runs in the member's session.
        View v = openFromDrawer(as(member), R.id.searchTeamTvD).requireView();
        type(v, R.id.keyEt, owner.code);
        click(v, R.id.keySearchIv);
        waitFor("search result", () -> v.findViewById(R.id.searchDataLL).isShown());
        // Clearing toasts here keeps waitForToast from matching the search's own messages.
        ShadowToast.reset();
        click(v, R.id.joinReqBtn);
        waitForToast(expectedToast);
    }

    /** The owner answers every pending join request with this button. */
    private static void answerAll(Acct owner, int buttonId) {
        // Row 0 is always answered, because decide() waits until that row has left the list; the
        // loop stops once the list is empty.
        Fragment joinReq = open(as(owner), R.id.joinReqTvD);
        while (!rows(joinReq).isEmpty()) {
            decide(joinReq, 0, buttonId);
        }
    }

    /** Taps accept or reject on a join request row and waits for the reloaded list, which no longer holds it. */
    private static void decide(Fragment joinReq, int row, int buttonId) {
        // The count is taken before the tap so the wait below can recognise the reloaded, shorter
        // list.
        int before = adapterOf(joinReq).getItemCount();
        ShadowToast.reset();
        rowViews(joinReq).get(row).findViewById(buttonId).performClick();
        // Waiting on both the count and the toast lets callers read lastToast() straight after.
        waitFor("reload", () -> adapterOf(joinReq).getItemCount() < before && lastToast() != null);
    }

    /** Opens a drawer entry and waits for its list to load. */
    private static Fragment open(Home home, int drawerId) {
        Fragment f = openFromDrawer(home, drawerId);
        // The adapter is null until the screen has loaded its data, so a non-null adapter marks
        // the list as ready.
        waitFor("list of " + f.getClass().getSimpleName(), () -> adapterOf(f) != null);
        return f;
    }

    private static RecyclerView.Adapter<?> adapterOf(Fragment f) {
        // Assumes every list screen tested here has its RecyclerView under the id rv.
        return ((RecyclerView) f.requireView().findViewById(R.id.rv)).getAdapter();
    }

    /** The rows the list shows, laid out on a phone-sized screen. */
    private static List<View> rowViews(Fragment f) {
        RecyclerView rv = f.requireView().findViewById(R.id.rv);
        // The RecyclerView creates row views only after measure and layout; at 1080 by 1920 it
        // creates just the rows that fit, so rowViews() and rows() see no rows below that height.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(rv.getChildAt(i));
        }
        return out;
    }

    /** Each row's name, followed by its status where the row has one. */
    private static List<String> rows(Fragment f) {
        List<String> out = new ArrayList<>();
        for (View row : rowViews(f)) {
            // The row layouts differ: some name the account in cnameTv, others in userNameTv.
            TextView name = row.findViewById(R.id.cnameTv);
            if (name == null) {
                name = row.findViewById(R.id.userNameTv);
            }
            // Only rows with a status field get one appended, for example "Name PENDING"; other
            // rows give the name alone.
            TextView status = row.findViewById(R.id.statusTv);
            out.add(name.getText() + (status == null ? "" : " " + status.getText()));
        }
        return out;
    }

    /** A fling to the end of the list: the list scrolls and comes to rest on its last row. */
    private static void scrollToEnd(RecyclerView rv) {
        // The target is the last index: with 11 items, position 10.
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        // Waits up to 100 steps of 50 ms of looper time for the scroll to stop, so a scroll that
        // never settles cannot hang the test.
        for (int i = 0; i < 100 && rv.getScrollState() != RecyclerView.SCROLL_STATE_IDLE; i++) {
            idleFor(50);
        }
        // One more idle lets work posted at the end of the scroll, such as a next-page request,
        // run.
        idleFor(50);
    }

    /** The user pulls the list down: the layout shows its spinner and tells the screen's listener. */
    private static void pullToRefresh(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        try {
            // The listener is held in a private field, so reflection is the only way to reach the
            // instance the screen registered.
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            SwipeRefreshLayout.OnRefreshListener listener = (SwipeRefreshLayout.OnRefreshListener) f.get(layout);
            assertNotNull("no refresh listener", listener);
            listener.onRefresh();
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field becomes a test failure, not a checked exception.
            throw new AssertionError(e);
        }
    }

    private static void idleFor(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View root, int id) {
        // Assumes the id names a TextView; any other view type throws a ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the screen's progress dialog is gone (its request answered). */
    private static void settle() {
        // Passes when no dialog was ever shown (the latest is null) or the latest one has been
        // dismissed.
        waitFor("progress dialog to close", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d == null || !d.isShowing();
        });
    }
}
