/*
 * Robolectric tests drive the app from a newly registered account through the drawer pages, the
 * notification bell, push messages, membership and donation. Each test compares what the screens
 * show with the JSON data file that serverData reads from disk. Accounts, navigation, clicks,
 * waits and toast checks come from the statically imported AppTestSupport helpers. Shared state is
 * the process-wide prefs singleton: it is cleared before every test, and some tests clear it again
 * mid-way to switch users. Push tests skip messaging and hand an intent straight to FcmService,
 * then inspect the shadow NotificationManager.
 */
package com.pelsalia.mobileapp;

import static com.pelsalia.mobileapp.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.paytm.pgsdk.PaytmPGActivity;
import com.pelsalia.mobileapp.activities.Home;
import com.pelsalia.mobileapp.activities.Splash;
import com.pelsalia.mobileapp.fragments.About;
import com.pelsalia.mobileapp.fragments.ContactUs;
import com.pelsalia.mobileapp.fragments.DonationFrag;
import com.pelsalia.mobileapp.fragments.FAQ;
import com.pelsalia.mobileapp.fragments.Feedback;
import com.pelsalia.mobileapp.fragments.MembershipCreditFrag;
import com.pelsalia.mobileapp.fragments.MembershipFrag;
import com.pelsalia.mobileapp.fragments.NotificationFrag;
import com.pelsalia.mobileapp.fragments.PrivacyPolicy;
import com.pelsalia.mobileapp.fragments.Terms;
import com.pelsalia.mobileapp.models.UserModel;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.FcmService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Help pages, feedback, notifications, membership and donation, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    /**
     * JUnit runs this after each test, whether the test passed or failed, so the end-of-test check
     * in requestsAnswered is applied to every scenario in the class.
     */
    @After
    public void answered() {
        requestsAnswered();
    }

    /**
     * JUnit runs this before each test, so no test starts with a login left behind by an earlier
     * one.
     */
    @Before
    public void signedOut() {
        // Prefs is a process-wide singleton, so a session can outlive a test; start each one signed out.
        Constants.getPrefs().clearPrefs();
    }

    // Job 1: About, Privacy Policy and Terms show the text the server holds.
    @Test
    public void aboutPrivacyAndTermsShowTheServersText() {
        Home home = newUser("reader");
        // Each page is compared with the data file entry named by the last argument: aboutUs,
        // privacyPolicy and termsCondition.
        assertPage(home, R.id.aboutTvD, About.class, R.id.aboutTv, "aboutUs");
        // Back is pressed between pages so each drawer item is opened from the same Home screen
        // instead of from the previous page.
        home.onBackPressed();
        assertPage(home, R.id.privacyTvD, PrivacyPolicy.class, R.id.privacyTv, "privacyPolicy");
        home.onBackPressed();
        assertPage(home, R.id.termsTvD, Terms.class, R.id.termsTv, "termsCondition");
    }

    // Job 2: Help lists the questions; tapping one opens its answer under it, tapping again closes it.
    @Test
    public void helpOpensEachAnswerUnderItsQuestion() {
        Home home = newUser("helped");
        Fragment faq = openFromDrawer(home, R.id.helpTvD);
        assertTrue(faq instanceof FAQ);
        RecyclerView rv = faq.requireView().findViewById(R.id.rv);
        // The list is filled only after the FAQ data arrives, so the wait needs both an adapter
        // and at least one laid-out row.
        waitFor("FAQ list", () -> rv.getAdapter() != null && rv.getChildCount() > 0);
        List<JsonElement> expected = new ArrayList<>();
        serverData().getAsJsonArray("faq").forEach(expected::add);
        // One row per element of the data file's faq array, in the same order.
        assertEquals(expected.size(), rv.getAdapter().getItemCount());
        for (int i = 0; i < expected.size(); i++) {
            // findViewHolderForAdapterPosition returns null for rows that are not laid out, so
            // this loop needs every FAQ row to fit on the test screen.
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            JsonObject qa = expected.get(i).getAsJsonObject();
            assertText(qa.get("question").getAsString(), row, R.id.qusTv);
            // Every answer starts hidden; only the question text is visible.
            assertEquals(View.GONE, row.findViewById(R.id.ansTv).getVisibility());
        }
        View second = rv.findViewHolderForAdapterPosition(1).itemView;
        click(second, R.id.qusTv);
        assertEquals(View.VISIBLE, second.findViewById(R.id.ansTv).getVisibility());
        assertText(expected.get(1).getAsJsonObject().get("answer").getAsString(), second, R.id.ansTv);
        // Opening the second answer leaves the first row closed, so expansion belongs to the
        // tapped row alone.
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ansTv).getVisibility());
        // A row view that is reused shows the state of the question bound to it, open or closed.
        RecyclerView.Adapter a = rv.getAdapter();
        // A fresh holder, bound first to the open position 1 and then to the closed position 0,
        // shows that the open state is stored per position and not in the view.
        RecyclerView.ViewHolder reused = a.createViewHolder(rv, a.getItemViewType(1));
        a.bindViewHolder(reused, 1);
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.ansTv).getVisibility());
        a.bindViewHolder(reused, 0);
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.ansTv).getVisibility());
        // A second tap on the same question hides its answer again.
        click(second, R.id.qusTv);
        assertEquals(View.GONE, second.findViewById(R.id.ansTv).getVisibility());
    }

    // Job 3: Contact us shows the address, mail and phone the screen sets.
    @Test
    public void contactUsShowsAddressMailAndPhone() {
        Home home = newUser("contact");
        Fragment contact = openFromDrawer(home, R.id.contactUsTvD);
        assertTrue(contact instanceof ContactUs);
        View v = contact.requireView();
        // These values are fixed strings on the screen, not server data, so they are written out
        // here.
        assertText("EXAMPLE COMPANY PRIVATE LIMITED, 1 SAMPLE STREET, SAMPLE CITY, 000000", v, R.id.adressTv);
        assertText("contact@company.example", v, R.id.mailTv);
        assertText("+00 00000 00000", v, R.id.contactTv);
        // The drawer header title is replaced with the name of the opened page.
        assertText("Contact Us", home.getWindow().getDecorView(), R.id.titleTvD);
    }

    // Job 4: a written feedback is sent and stored; the field is cleared.
    @Test
    public void feedbackIsSentAndStored() {
        Home home = newUser("feedback");
        Fragment feedback = openFromDrawer(home, R.id.feedbackTvD);
        assertTrue(feedback instanceof Feedback);
        View v = feedback.requireView();
        // Surrounding spaces are typed on purpose; the test checks only the success toast and the
        // cleared field, not what text was stored.
        type(v, R.id.feedbackEt, "  Very useful for our village market.  ");
        click(v, R.id.submitBtn);
        waitForToast("Thank you for your feedback");
        assertText("", v, R.id.feedbackEt);
    }

    // Rule: an empty (or blank) feedback is refused with the server's message.
    @Test
    public void emptyFeedbackIsRefused() {
        Home home = newUser("blank");
        View v = openFromDrawer(home, R.id.feedbackTvD).requireView();
        click(v, R.id.submitBtn);
        waitForToast("Please write your feedback first");
        // Toasts shown so far are cleared so the second wait cannot be satisfied by the first
        // refusal.
        ShadowToast.reset();
        // Spaces alone count as blank and get the same refusal as an empty field.
        type(v, R.id.feedbackEt, "   ");
        click(v, R.id.submitBtn);
        waitForToast("Please write your feedback first");
    }

    // Job 5: the bell lists the account's notifications; a push for this user shows one that opens the app.
    @Test
    public void notificationsFromTheBellAndFromAPush() {
        Home home = newUser("notified");
        click(home, R.id.notificationIv);
        Fragment noti = current(home);
        assertTrue(noti instanceof NotificationFrag);
        RecyclerView rv = noti.requireView().findViewById(R.id.rv);
        waitFor("notification list", () -> rv.getAdapter() != null && rv.getChildCount() > 0);
        // The first entry of the data file's notifications array is expected as row 0 of the new
        // account's list.
        JsonObject welcome = serverData().getAsJsonArray("notifications").get(0).getAsJsonObject();
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertText(welcome.get("title").getAsString(), row, R.id.titleTv);
        assertText(welcome.get("msg").getAsString(), row, R.id.descTv);
        // The date column must read as a four-digit year, two-digit month and day, a space, then
        // hours and minutes.
        assertTrue(((TextView) row.findViewById(R.id.dateTv)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        // The id is turned into a string because push extras carry userId as text.
        String me = String.valueOf(Constants.getPrefs().getUserModel().getUserId());
        push(me, "Team request", "Ravi wants to join your team");
        List<Notification> shown = shadowOf(notificationManager()).getAllNotifications();
        // Exactly one notification means the push was shown once and nothing else was posted.
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Team request", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ravi wants to join your team", n.extras.getString(Notification.EXTRA_TEXT));
        // The tap action must be an activity PendingIntent whose saved intent targets Splash, so
        // tapping starts the app from its first screen.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        assertEquals(Splash.class.getName(), opens.getComponent().getClassName());
    }

    // Job 5, paged: more notifications than a page load page by page in the same list; pulling down reloads the first page.
    @Test
    public void notificationsLoadPageByPageAndRefresh() {
        // The new account owns the team that the ten joiners below will ask to join.
        newUser("popular");
        UserModel owner = Constants.getPrefs().getUserModel();
        for (int i = 0; i < 10; i++) { // with the welcome notification, eleven: more than the server's page of ten
            Constants.getPrefs().clearPrefs();
            // Each joiner is a separate new account, registered right after prefs are cleared, so
            // every request comes from a different user.
            View search = openFromDrawer(register("Member", "Ravi " + i, newEmail("joiner"), null), R.id.searchTeamTvD).requireView();
            // The search key is the owner's referral code, which finds the owner's team.
            type(search, R.id.keyEt, owner.getReferralCode());
            click(search, R.id.keySearchIv);
            waitFor("search result", () -> search.findViewById(R.id.searchDataLL).isShown());
            click(search, R.id.joinReqBtn);
            waitForToast("Request sent");
        }
        // Clearing prefs logs the last joiner out before the owner logs back in.
        Constants.getPrefs().clearPrefs();
        Home home = login(owner.getEmail(), PASSWORD);
        click(home, R.id.notificationIv);
        View v = current(home).requireView();
        RecyclerView rv = v.findViewById(R.id.rv);
        waitFor("notification list", () -> rv.getAdapter() != null && rv.getChildCount() > 0);
        RecyclerView.Adapter<?> adapter = rv.getAdapter();
        // The first load holds ten items, although eleven exist.
        assertEquals(10, adapter.getItemCount());

        // Scrolling to the last loaded row is what asks for the next page.
        rv.smoothScrollToPosition(9);
        // Each poll advances the main looper clock by 50 ms so the smooth scroll can animate,
        // settle, and trigger the page load.
        waitFor("the next page", () -> { // the clock moves, so the scroll runs and comes to rest at the end
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return adapter.getItemCount() == 11;
        });
        // The same adapter object means the second page was appended to the existing list, not
        // shown in a rebuilt one.
        assertSame(adapter, rv.getAdapter());
        // The first visible position above zero confirms the list really scrolled rather than
        // staying at the top.
        assertTrue(((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition() > 0);

        SwipeRefreshLayout refresh = v.findViewById(R.id.refreshLayout);
        // setRefreshing only changes the spinner and does not notify the listener, so the screen's
        // refresh listener is fetched by reflection and called directly below.
        refresh.setRefreshing(true);
        try {
            // The private field name mListener belongs to SwipeRefreshLayout itself; if the
            // library renames it, the lookup throws and the test fails here.
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(refresh)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The refresh must both reset the list to one page of ten and stop the spinner.
        waitFor("the first page again", () -> adapter.getItemCount() == 10 && !refresh.isRefreshing());
    }

    // Rule: a push is shown only for the logged-in user: another user's, one without a user and one after logout are dropped.
    @Test
    public void pushForAnyoneElseIsDropped() {
        newUser("pushed");
        int me = Constants.getPrefs().getUserModel().getUserId();
        // One above the current id names another member; the null call sends a push with no userId
        // extra at all.
        push(String.valueOf(me + 1), "Not yours", "For another member");
        push(null, "No user", "Nobody's");
        assertEquals(0, shadowOf(notificationManager()).getAllNotifications().size());
        Constants.getPrefs().clearPrefs();
        // The id is now the one that was logged in, but with prefs cleared no user is logged in,
        // so it must also be dropped.
        push(String.valueOf(me), "Logged out", "After logout");
        assertEquals(0, shadowOf(notificationManager()).getAllNotifications().size());
    }

    // Job 6: choosing a card checks its radio button; Submit opens the credit screen for it.
    @Test
    public void membershipChoiceIsSubmitted() {
        Home home = newUser("member");
        View v = openMembership(home);
        // The gold card is the second card and checks the second radio button.
        click(v, R.id.goldCard);
        assertTrue(((RadioButton) v.findViewById(R.id.membershipRb2)).isChecked());
        click(v, R.id.submitBtn);
        Fragment credit = current(home);
        assertTrue(credit instanceof MembershipCreditFrag);
        // The credit message contains a line break, so the exact text is compared.
        assertEquals("Your MEMBERSHIP \nhas been Credited",
                ((TextView) credit.requireView().findViewById(R.id.textTv)).getText().toString());
        // The chosen radio button's view id is passed to the credit screen as the rbId argument.
        assertEquals(R.id.membershipRb2, credit.requireArguments().getInt("rbId"));
        // The name and helper lines must be both visible and non-empty, without checking their
        // exact wording.
        for (int id : new int[]{R.id.nameTv, R.id.helperTv}) {
            TextView t = credit.requireView().findViewById(id);
            assertTrue(t.isShown() && t.getText().length() > 0);
        }
    }

    // Rule: Submit without a choice is refused; each card checks only its own radio button.
    @Test
    public void membershipNeedsOneChoice() {
        Home home = newUser("undecided");
        View v = openMembership(home);
        click(v, R.id.submitBtn);
        // The toast is read right after the click with no wait, and the membership screen stays
        // current.
        assertEquals("Please select a membership type", lastToast());
        assertTrue(current(home) instanceof MembershipFrag);
        // The two arrays are parallel: card c goes with radio c.
        int[] cards = {R.id.platinumCard, R.id.goldCard, R.id.silverCard};
        int[] radios = {R.id.membershipRb1, R.id.membershipRb2, R.id.membershipRb3};
        for (int c = 0; c < cards.length; c++) {
            click(v, cards[c]);
            for (int r = 0; r < radios.length; r++) {
                // After each click only the matching radio is checked, so choosing a new card also
                // clears the card chosen before.
                assertEquals("card " + c + " radio " + r, c == r, ((RadioButton) v.findViewById(radios[r])).isChecked());
            }
        }
    }

    // Job 7: the donation text and amounts; an amount chosen makes an order, and the unpaid answer reaches the user.
    @Test
    public void donationReachesPaytmAndTheAnswerIsShown() throws Exception {
        Home home = newUser("donor");
        click(openMembership(home), R.id.donateBtn);
        Fragment donation = current(home);
        assertTrue(donation instanceof DonationFrag);
        View v = donation.requireView();
        Spinner amounts = v.findViewById(R.id.amtSp);
        // The spinner gets an adapter only once the donation content has loaded.
        waitFor("donation content", () -> amounts.getAdapter() != null);
        JsonObject content = serverData().getAsJsonObject("donation");
        List<String> shownAmounts = new ArrayList<>();
        for (int i = 0; i < amounts.getAdapter().getCount(); i++) {
            shownAmounts.add(amounts.getAdapter().getItem(i).toString());
        }
        // The amounts list is fixed here, while the description texts come from the data file's
        // donation object.
        assertEquals(Arrays.asList("100", "500", "1000"), shownAmounts);
        String policy = ((TextView) v.findViewById(R.id.policyTv)).getText().toString();
        // Both descriptions are converted from HTML first, and each only has to appear somewhere
        // in the shown policy text.
        assertTrue(policy, policy.contains(html(content.get("donationDescription").getAsString())));
        assertTrue(policy, policy.contains(html(content.get("templeKitchenDescription").getAsString())));

        // Position 1 is 500, which reappears as TXNAMOUNT 500.00 in the answer checked below.
        amounts.setSelection(1);
        click(v, R.id.proceedBtn);
        // A one-element array lets the lambda keep the found intent between polls.
        ShadowActivity.IntentForResult[] paytm = {null};
        waitFor("Paytm screen", () -> {
            // earlier screens' starts may still be listed before it
            for (ShadowActivity.IntentForResult next; paytm[0] == null
                    && (next = shadowOf(home).getNextStartedActivityForResult()) != null; ) {
                // Each queued start-for-result intent is taken off the queue; the loop stops at
                // the first one whose target is the payment activity.
                if (PaytmPGActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                    paytm[0] = next;
                }
            }
            return paytm[0] != null;
        });
        ShadowActivity.IntentForResult started = paytm[0];
        // The payment activity is created from the exact intent the app sent; the next line
        // asserts that it finishes during create.
        PaytmPGActivity pg = Robolectric.buildActivity(PaytmPGActivity.class, started.intent).create().get();
        assertTrue(pg.isFinishing());
        // Its result code and result intent are passed back to Home as that request's activity
        // result, which is how the app gets the payment answer.
        shadowOf(home).receiveResult(started.intent, shadowOf(pg).getResultCode(), shadowOf(pg).getResultIntent());

        String toast = lastToast();
        assertNotNull("no answer shown", toast);
        // The toast is the fixed prefix followed by a JSON object, so parsing starts at the first
        // brace.
        assertTrue(toast, toast.startsWith("Transaction not completed{"));
        JsonObject answer = JsonParser.parseString(toast.substring(toast.indexOf('{'))).getAsJsonObject();
        assertEquals("TXN_FAILURE", answer.get("STATUS").getAsString());
        assertEquals("500.00", answer.get("TXNAMOUNT").getAsString());
        // The order id must be ORDER followed only by digits, for example ORDER123.
        assertTrue(answer.get("ORDERID").getAsString().matches("ORDER\\d+"));
    }

    // Rule: proceed before the amounts have loaded (offline) is refused with a message.
    @Test
    public void donationWithoutAmountsIsRefused() {
        Home home = newUser("early");
        // The current network is saved so it can be restored once the donation screen has opened
        // with no network.
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the donation screen opens without loading its amounts.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(openMembership(home), R.id.donateBtn);
        // The network is back before proceed is tapped, so the refusal shown comes from the
        // missing amounts and not from the network check.
        shadowOf(cm).setActiveNetworkInfo(online);
        click(current(home).requireView(), R.id.proceedBtn);
        assertEquals("Select an amount", lastToast());
        // After the refusal the donation screen stays current.
        assertTrue(current(home) instanceof DonationFrag);
    }

    /**
     * Every account made this way has the Farmer role and the same name; only the email, built
     * from the given word, differs.
     */
    private static Home newUser(String who) {
        return register("Farmer", "Meena Kumari", newEmail(who), null);
    }

    /**
     * Opens My Membership from the drawer, checks its type, and returns its root view for clicks.
     */
    private static View openMembership(Home home) {
        Fragment f = openFromDrawer(home, R.id.myMembershipTvD);
        assertTrue(f instanceof MembershipFrag);
        return f.requireView();
    }

    /**
     * The expected text is computed before the wait, and the wait ends at the first non-empty
     * text, so a partly set text would fail the comparison.
     */
    private static void assertPage(Home home, int drawerId, Class<?> cls, int textId, String dataKey) {
        Fragment f = openFromDrawer(home, drawerId);
        assertTrue(cls.isInstance(f));
        TextView tv = f.requireView().findViewById(textId);
        String expected = html(serverData().get(dataKey).getAsString());
        waitFor(dataKey, () -> tv.getText().length() > 0);
        assertEquals(expected, tv.getText().toString());
        // Guards against a data key whose text is empty after HTML conversion, which would leave
        // nothing meaningful to compare.
        assertFalse(expected.isEmpty());
    }

    private static String html(String s) {
        // Legacy mode turns server HTML into the plain text a TextView shows; for example,
        // "<b>Hi</b>" gives "Hi".
        return Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    /** What the stand-in server holds: its data file. */
    private static JsonObject serverData() {
        // The path is relative to the working directory, and the file is read again on each call.
        try (Reader r = new FileReader("stubs/server/data.json")) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            // A read failure becomes an AssertionError so callers need no throws clause and the
            // test fails at this point.
            throw new AssertionError(e);
        }
    }

    /** A push message as the Firebase stand-in delivers it to the app's service. */
    private static void push(String userId, String title, String msg) {
        // This action is the one Firebase uses to deliver messages to a messaging service.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // The userId extra is left out entirely when null, which is the no-user case tested above.
        if (userId != null) {
            intent.putExtra("userId", userId);
        }
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        // create followed by startCommand hands the intent to the service on the test thread, so
        // any notification exists when this returns.
        Robolectric.buildService(FcmService.class, intent).create().startCommand(0, 1);
    }

    private static NotificationManager notificationManager() {
        // The application's manager is the one whose shadow records every posted notification.
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
