/*
 * Robolectric tests that drive the account screens as a user would, through AppTestSupport's
 * launch, next, type, click and wait helpers, against a server reached over HTTP. Each test begins
 * with an empty Prefs and ends only after Volley's threads have gone quiet, so no session or late
 * answer carries over into the next test. Checks read four things: toasts, the activity a screen
 * started, what Prefs holds, and the server's log file or mail outbox. Checks done on the phone
 * show their toast at once, so they are read directly; answers from the server come on Volley's
 * threads and need waitFor or waitForToast.
 */
package com.pelsalia.mobileapp;

import static com.pelsalia.mobileapp.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.android.volley.NetworkDispatcher;
import com.android.volley.Request;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelsalia.mobileapp.activities.ForgotPassword;
import com.pelsalia.mobileapp.activities.Home;
import com.pelsalia.mobileapp.activities.Login;
import com.pelsalia.mobileapp.activities.OTP;
import com.pelsalia.mobileapp.activities.PreRegister;
import com.pelsalia.mobileapp.activities.Register;
import com.pelsalia.mobileapp.activities.ResetOtp;
import com.pelsalia.mobileapp.activities.Scanner;
import com.pelsalia.mobileapp.models.UserModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.FcmService;
import com.pelsalia.mobileapp.utils.VolleyHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The account jobs: register, log in, reset password, log out, device token, expired session. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @After
    public void answered() {
        // Without this wait, an answer arriving after the test's last assertion could write or
        // clear the session that the next test relies on.
        requestsAnswered();
    }

    @Before
    public void freshDevice() {
        // Prefs is a process-wide singleton, so a session can outlive a test; start each one signed out.
        Constants.getPrefs().clearPrefs();
    }

    // ---- jobs ----

    @Test
    public void registerOpensHomeForTheChosenUserType() {
        // The uid is "4321" followed by nanoTime modulo 100,000,000, so it changes from run to
        // run. A remainder of 12345678 gives "432112345678"; a small remainder such as 5 gives the
        // shorter "43215".
        String uid = "4321" + (System.nanoTime() % 100000000L);
        Scanner scanner = scanAs("Service Provider", aadhaarXml(uid, "Ravi Kumar"));
        // The scanner screen shows the uid and name it parsed from the scanned XML.
        assertText(uid, scanner.getWindow().getDecorView(), R.id.uidTv);
        assertText("Ravi Kumar", scanner.getWindow().getDecorView(), R.id.nameTv);
        click(scanner, R.id.nxtBtn);
        Register reg = next(scanner);
        Home home = submit(reg, "9876543210", newEmail("provider"), PASSWORD, PASSWORD);

        assertText("Ravi Kumar", home.getWindow().getDecorView(), R.id.nameTvD);
        // A service provider sees My Services but not My Products; AppStartTest checks the reverse
        // for a farmer.
        assertEquals(View.VISIBLE, home.findViewById(R.id.myServicesTvD).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.myProductsTvD).getVisibility());
        // The stored user type is the server's code, which differs from the radio button's label.
        assertEquals("SERVICE_PROVIDER", Constants.getPrefs().getUserModel().getUserType());
    }

    @Test
    public void loginOpensHomeAndTheSessionOpensHomeOnTheNextStart() {
        String email = newEmail("login");
        register("Manufacturer", "Meena Shah", email, null);
        // register leaves a stored session, so clearing it here makes the following login start
        // signed out.
        freshDevice();

        Home home = login(email, PASSWORD);
        assertText("Meena Shah", home.getWindow().getDecorView(), R.id.nameTvD);
        assertTrue(Constants.getPrefs().getAuthToken().startsWith("Bearer "));
        // launch starts Splash again; with the session from the login still in Prefs, it opens
        // Home without asking for a password.
        Activity again = launch();
        assertTrue(again instanceof Home);
        assertText("Meena Shah", again.getWindow().getDecorView(), R.id.nameTvD);
    }

    @Test
    public void forgotPasswordResetsThePassword() {
        String email = newEmail("forgot");
        register("Reseller", "Kiran Rao", email, null);
        freshDevice();

        OTP otp = requestOtp(email);
        // The code is taken from the mail the server sent, not from the app.
        String code = mailedOtp(email);
        // the code is only mailed and checked by the server: the screen does not show it
        assertFalse(shownTexts(otp.getWindow().getDecorView()).toString().contains(code));
        ResetOtp reset = enterOtp(otp, code);
        type(reset, R.id.newPassEt, "newSecret99");
        type(reset, R.id.cnfPassEt, "newSecret99");
        click(reset, R.id.submitBtn);
        // The reset answer comes from the server, so the test waits for the next screen instead of
        // checking at once.
        waitFor("reset", () -> shadowOf(reset).peekNextStartedActivity() != null);
        assertEquals("Password reset successfully", lastToast());
        Login login = next(reset);

        // After the reset, the old password must be refused and only the new one accepted.
        tryLogin(login, email, PASSWORD);
        waitForToast("Wrong password");
        tryLogin(login, email, "newSecret99");
        waitFor("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(next(login) instanceof Home);
    }

    @Test
    public void logoutEndsTheSession() {
        Home home = register("Farmer", "Sunil Patel", newEmail("logout"), null);
        Dialog confirm = openLogout(home);
        assertText("Are you sure want to Logout ?", confirm.getWindow().getDecorView(), R.id.msgTv);
        confirm.findViewById(R.id.posBtn).performClick();
        waitFor("logout", () -> shadowOf(home).peekNextStartedActivity() != null);

        assertEquals("Logged out successfully", lastToast());
        assertTrue(next(home) instanceof Login);
        assertFalse(Constants.getPrefs().isLoggedIn());
        // Logout leaves the token as an empty string, not null.
        assertEquals("", Constants.getPrefs().getAuthToken());
        assertTrue(launch() instanceof Login);
    }

    @Test
    public void deviceTokenReachesTheServerFromHomeAndFromFcmService() {
        // Only log lines written after this point count, so lines left by earlier tests cannot
        // satisfy the waits below.
        int before = serverLog().size();
        register("Job Seeker", "Pooja Nair", newEmail("device"), null);
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // Home sends the token that FirebaseMessaging reports, and the server must have answered
        // with status 1.
        waitForServerLog(before, "updateDeviceToken", token);

        String refreshed = "refreshed-" + System.nanoTime();
        FcmService service = Robolectric.buildService(FcmService.class).create().get();
        // onNewToken is called directly on the built service, as the messaging library would call
        // it after a token refresh.
        service.onNewToken(refreshed);
        // The search still starts at before, but it now needs a line carrying the new token, so
        // only the service's own call matches.
        waitForServerLog(before, "updateDeviceToken", refreshed);
        assertEquals(refreshed, Constants.getPrefs().getFcmToken());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsIsCleared() {
        Home home = register("Member", "Anil Verma", newEmail("expired"), null);
        String token = Constants.getPrefs().getAuthToken();
        UserModel user = Constants.getPrefs().getUserModel();
        openLogout(home).findViewById(R.id.posBtn).performClick();
        // Logout goes through the server, so the test waits until Prefs shows the session as
        // ended.
        waitFor("logout", () -> !Constants.getPrefs().isLoggedIn());

        // the session saved before the logout comes back (e.g. restored app data), stored as Login stores it
        Constants.getPrefs().setLoggedIn(true);
        Constants.getPrefs().setUserModel(user);
        Constants.getPrefs().setAuthToken(token);
        // Prefs claims a session, so Splash opens Home, whose server calls are then refused
        // because logout ended that token.
        Home stale = (Home) launch();
        waitFor("session cleared", () -> !Constants.getPrefs().isLoggedIn());
        assertEquals("", Constants.getPrefs().getAuthToken());
        // Once the session is cleared, a further server call from the old Home screen is refused
        // with the Unauthorized toast.
        click(stale, R.id.notificationIv);
        waitForToast("Unauthorized. Please login again");
        assertTrue(launch() instanceof Login);
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void loginRefusesBadInput() {
        String email = newEmail("refuse");
        register("Farmer", "Latha Reddy", email, null);
        freshDevice();
        Login login = (Login) launch();

        // The three checks done on the phone show their toasts at once, so lastToast is read right
        // after each click.
        tryLogin(login, "", PASSWORD);
        assertEquals("Email Id can not be Empty", lastToast());
        tryLogin(login, email, "");
        assertEquals("Password can not be Empty", lastToast());
        tryLogin(login, "not-an-email", PASSWORD);
        assertEquals("Invalid email address", lastToast());
        // Wrong password and unknown email are decided by the server, so these two cases wait for
        // their toasts.
        tryLogin(login, email, "wrongPass1");
        waitForToast("Wrong password");
        tryLogin(login, newEmail("nobody"), PASSWORD);
        waitForToast("No account with this email");
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(Constants.getPrefs().isLoggedIn());
    }

    @Test
    public void registrationChecksTypeScanAndFields() {
        String taken = newEmail("taken");
        register("Farmer", "First Owner", taken, null);
        freshDevice();
        Login login = (Login) launch();
        click(login, R.id.registerBtn);
        PreRegister pre = next(login);
        // Proceeding with no user type chosen shows a toast and opens nothing.
        click(pre, R.id.proceedBtn);
        assertEquals("Please select user type", lastToast());
        assertNull(shadowOf(pre).peekNextStartedActivity());

        // XML without a uid attribute is refused, and the scanner screen finishes itself.
        Scanner noUid = scanAs("Farmer", "<PrintLetterBarcodeData name=\"Someone\" gender=\"M\"/>");
        assertEquals("Please Scan Your Aadhar Card", lastToast());
        assertTrue(noUid.isFinishing());

        Scanner scanner = scanAs("Farmer", aadhaarXml("555566667777", "Gita Das"));
        click(scanner, R.id.nxtBtn);
        Register reg = next(scanner);
        String email = newEmail("fields");
        // Each row fills all four fields and breaks one rule, with every earlier field valid, so
        // the expected toast is that of the first failing check. For example, "98765" has only 5
        // digits, and "abc12" is 5 characters, one short of the 6 that sign-up requires.
        String[][] cases = {
                {"", email, PASSWORD, PASSWORD, "Phone number can not be Empty"},
                {"98765", email, PASSWORD, PASSWORD, "Less than 10 digits are entered"},
                {"phone12345", email, PASSWORD, PASSWORD, "Invalid phone number"},
                {"9876543210", "", PASSWORD, PASSWORD, "Email address can not be Empty"},
                {"9876543210", "gita@", PASSWORD, PASSWORD, "Invalid email address"},
                {"9876543210", email, "", "", "Password can not be Empty"},
                {"9876543210", email, "abc12", "abc12", "Password must be Atleast 6 characters"},
                {"9876543210", email, PASSWORD, "other123", "Confirm password is not matched"},
        };
        // These toasts come from checks on the phone, so each row is checked directly, without
        // waiting.
        for (String[] c : cases) {
            fill(reg, c[0], c[1], c[2], c[3]);
            click(reg, R.id.saveBtn);
            assertEquals(c[4], lastToast());
        }
        // The form passes the phone's checks, but the server refuses an email that already has an
        // account.
        fill(reg, "9876543210", taken, PASSWORD, PASSWORD);
        click(reg, R.id.saveBtn);
        waitForToast("This email is already registered");
        assertNull(shadowOf(reg).peekNextStartedActivity());

        // a number written the way the phone check accepts it, with a country code and a space
        Home home = submit(reg, "+91 98765 43210", email, PASSWORD, PASSWORD);
        assertText("Gita Das", home.getWindow().getDecorView(), R.id.nameTvD);
        // The phone number is stored exactly as typed, spaces and country code included.
        assertEquals("+91 98765 43210", Constants.getPrefs().getUserModel().getPhone());
    }

    @Test
    public void otpAndResetScreensCheckTheirInput() {
        String email = newEmail("otp");
        register("Manufacturer", "Ramesh Iyer", email, null);
        freshDevice();
        Login login = (Login) launch();
        click(login, R.id.forgotTv);
        ForgotPassword forgot = next(login);
        // Each pair is an email and the toast it should produce on the forgot-password screen.
        String[][] cases = {{"", "Email address can not be empty"}, {"ramesh@", "Invalid email address"}};
        for (String[] c : cases) {
            type(forgot, R.id.emailEt, c[0]);
            click(forgot, R.id.submitBtn);
            assertEquals(c[1], lastToast());
        }
        type(forgot, R.id.emailEt, newEmail("unknown"));
        click(forgot, R.id.submitBtn);
        waitForToast("No account with this email");
        assertNull(shadowOf(forgot).peekNextStartedActivity());

        OTP otp = requestOtp(email);
        String first = mailedOtp(email);
        // The wrong code is the mailed code plus one, with 999999 wrapping to 100000 so it stays
        // six digits: 123456 gives 123457.
        String wrong = String.valueOf(Integer.parseInt(first) == 999999 ? 100000 : Integer.parseInt(first) + 1);
        typeOtp(otp, wrong);
        click(otp, R.id.submitBtn);
        waitForToast("Invalid OTP");
        assertNull(shadowOf(otp).peekNextStartedActivity());

        // The earlier "OTP generated" toast is cleared, so the wait below can succeed only on the
        // toast from the resend.
        ShadowToast.reset();
        click(otp, R.id.resendOTP);
        waitFor("new OTP", () -> "OTP generated".equals(lastToast()));
        String second = mailedOtp(email);
        // The resend may mail the same code again; only when the code changed can the test check
        // that the first code is refused.
        if (!second.equals(first)) {
            typeOtp(otp, first);
            click(otp, R.id.submitBtn);
            waitForToast("Invalid OTP");
            assertNull(shadowOf(otp).peekNextStartedActivity());
        }
        ResetOtp reset = enterOtp(otp, second);
        assertEquals("OTP Verified", lastToast());

        // The reset screen requires 8 characters where sign-up requires 6, so "short7", at 6
        // characters, fails here.
        String[][] resetCases = {
                {"", "", "New password can not be Empty"},
                {"short7", "short7", "New password must be atleast 8 characters"},
                {"longEnough1", "longEnough2", "Confirm password is not matched"},
        };
        for (String[] c : resetCases) {
            type(reset, R.id.newPassEt, c[0]);
            type(reset, R.id.cnfPassEt, c[1]);
            click(reset, R.id.submitBtn);
            assertEquals(c[2], lastToast());
        }
        assertNull(shadowOf(reset).peekNextStartedActivity());
    }

    @Test
    public void offlineRequestFailsAtOnceWithoutReachingTheServer() {
        Login login = (Login) launch();
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the request is refused on the phone, so the toast is already
        // there right after the click.
        shadowOf(cm).setActiveNetworkInfo(null);
        String email = newEmail("offline");
        tryLogin(login, email, PASSWORD);
        assertEquals(login.getString(R.string.error_internet_unavailable), lastToast());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void volleyHelperTurnsErrorBodiesIntoMessages() {
        Context ctx = RuntimeEnvironment.getApplication();
        // a 422 validation reply: its payload's verrors text is the message
        assertEquals("Email and password are required", failureOf(ctx, APIs.getSignUpUrl(), "{\"name\":\"No Email\"}"));
        // The count is taken after a first request, so the app's request queue and its dispatcher
        // threads already exist.
        long dispatchers = networkDispatchers();
        // an error reply with neither verrors nor Unauthenticated: the generic message
        assertEquals(ctx.getString(R.string.something_went_wrong),
                failureOf(ctx, "https://api-server.example/api/noSuchEndpoint", "{}"));
        // one request queue for the whole app: a further request starts no more dispatcher threads
        assertEquals(dispatchers, networkDispatchers());
    }

    // ---- helpers ----

    /** Login -> Register -> PreRegister (type chosen) -> Scanner, with the camera's scan handed back. */
    private static Scanner scanAs(String typeLabel, String scanned) {
        Login login = (Login) launch();
        click(login, R.id.registerBtn);
        PreRegister pre = next(login);
        chooseUserType(pre, typeLabel);
        click(pre, R.id.proceedBtn);
        Scanner scanner = next(pre);
        scan(scanner, scanned);
        return scanner;
    }

    /**
     * Sets all four fields on every call, so a value left from an earlier case cannot change the
     * result.
     */
    private static void fill(Register reg, String phone, String email, String password, String confirm) {
        type(reg, R.id.mobEt, phone);
        type(reg, R.id.emailEt, email);
        type(reg, R.id.pwsEt, password);
        type(reg, R.id.cnfrmPwsEt, confirm);
    }

    private static Home submit(Register reg, String phone, String email, String password, String confirm) {
        fill(reg, phone, email, password, confirm);
        click(reg, R.id.saveBtn);
        // The label is built once, right after the click, so a time-out message shows the toast
        // that was current then, such as a failed check on the phone.
        waitFor("sign-up (last toast: " + lastToast() + ")", () -> shadowOf(reg).peekNextStartedActivity() != null);
        return next(reg);
    }

    /**
     * Only types and clicks; each caller decides whether to read the toast at once or wait for the
     * server.
     */
    private static void tryLogin(Login login, String email, String password) {
        type(login, R.id.usernameEt, email);
        type(login, R.id.passwordEt, password);
        click(login, R.id.loginBtn);
    }

    /** Login -> Forgot -> ForgotPassword (email) -> the OTP screen. */
    private static OTP requestOtp(String email) {
        Login login = (Login) launch();
        click(login, R.id.forgotTv);
        ForgotPassword forgot = next(login);
        type(forgot, R.id.emailEt, email);
        click(forgot, R.id.submitBtn);
        waitFor("OTP (last toast: " + lastToast() + ")", () -> shadowOf(forgot).peekNextStartedActivity() != null);
        return next(forgot);
    }

    /** The code as the user reads it in the mail (the stand-in server's outbox). */
    private static String mailedOtp(String email) {
        try {
            String mail = new String(fetch("https://api-server.example/__mail?email=" + email), StandardCharsets.UTF_8);
            // The code is the first run of six digits in the mail text.
            Matcher m = Pattern.compile("\\d{6}").matcher(mail);
            assertTrue("no code in " + mail, m.find());
            return m.group();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void typeOtp(OTP otp, String code) {
        int[] ids = {R.id.otpEt1, R.id.otpEt2, R.id.otpEt3, R.id.otpEt4, R.id.otpEt5, R.id.otpEt6};
        for (int i = 0; i < ids.length; i++) {
            // One digit goes into each of the six boxes; a shorter code leaves the remaining boxes
            // empty, so "12345" leaves the sixth blank.
            type(otp, ids[i], i < code.length() ? code.substring(i, i + 1) : "");
        }
    }

    private static ResetOtp enterOtp(OTP otp, String code) {
        typeOtp(otp, code);
        click(otp, R.id.submitBtn);
        waitFor("OTP check (last toast: " + lastToast() + ")", () -> shadowOf(otp).peekNextStartedActivity() != null);
        return next(otp);
    }

    /** Home's drawer -> Logout; returns the confirmation dialog. */
    private static Dialog openLogout(Home home) {
        click(home, R.id.menuIv);
        click(home, R.id.LogoutTvD);
        // The dialog is not returned by the click, so it is taken from Robolectric's record of the
        // latest dialog shown.
        return ShadowDialog.getLatestDialog();
    }

    private static List<String> serverLog() {
        try {
            // The path is relative to the test's working directory; the server writes one line per
            // call to this file.
            return Files.readAllLines(Paths.get("target/stub-server/server.log"), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the server log, past its first lines, shows a successful call of the endpoint whose body holds the text. */
    private static void waitForServerLog(int from, String endpoint, String text) {
        // Math.min keeps the sublist valid when the file has fewer lines than from. A matching
        // line looks like "POST /api/updateDeviceToken 200 ", and must also contain the text and
        // reply={"status":1.
        waitFor(endpoint + " with " + text + " in the server log", () -> {
            List<String> lines = serverLog();
            for (String line : lines.subList(Math.min(from, lines.size()), lines.size())) {
                if (line.startsWith("POST /api/" + endpoint + " 200 ") && line.contains(text)
                        && line.contains("reply={\"status\":1")) {
                    return true;
                }
            }
            return false;
        });
    }

    private static long networkDispatchers() {
        // Volley's NetworkDispatcher threads are counted wherever they run, so a second request
        // queue would raise this number.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** POSTs the body through VolleyHelper and returns the message its failure callback gets. */
    private static String failureOf(Context ctx, String url, String body) {
        // A success is recorded too, with a prefix, so an unexpected success fails the message
        // comparison instead of timing out.
        AtomicReference<String> failure = new AtomicReference<>();
        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.POST)
                .setUrl(url)
                .setDataString(body)
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        failure.set("success: " + response);
                    }

                    @Override
                    public void onFailure(String msg) {
                        failure.set(msg);
                    }
                })
                .build()
                .execute();
        // Volley posts its answer to the main looper, which waitFor runs until the callback has
        // set a value.
        waitFor("reply from " + url, () -> failure.get() != null);
        return failure.get();
    }
}
