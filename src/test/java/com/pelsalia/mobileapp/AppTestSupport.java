package com.pelsalia.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.google.zxing.client.android.Intents;
import com.pelsalia.mobileapp.activities.Home;
import com.pelsalia.mobileapp.activities.Login;
import com.pelsalia.mobileapp.activities.PreRegister;
import com.pelsalia.mobileapp.activities.Register;
import com.pelsalia.mobileapp.activities.Scanner;
import com.pelsalia.mobileapp.activities.Splash;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Drives the app's own screens under Robolectric against the stand-in server. */
public final class AppTestSupport {
    public static final String PASSWORD = "secret123";
    private static final AtomicInteger SEQ = new AtomicInteger();

    private AppTestSupport() {
    }

    /** A fresh e-mail address: the stand-in server keeps its accounts for its whole run. */
    public static String newEmail(String who) {
        // The counter keeps two calls within the same nanosecond distinct.
        return who + "." + System.nanoTime() + "." + SEQ.incrementAndGet() + "@example.org";
    }

    /** Runs the main looper until the condition holds (the server answers on Volley's threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Fails after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs what Volley posted to the main looper, where its answers are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Gives the background threads time between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Waits until Volley's threads are idle and their answers handled. An answer that arrives after a test reaches
     * the next one, and it can overwrite or clear that test's session.
     */
    public static void requestsAnswered() {
        int[] quiet = {0}; // a thread just handed a request may not have woken yet, so the quiet must hold a while
        waitFor("the open requests' answers", () -> {
            boolean idle = Thread.getAllStackTraces().keySet().stream()
                    .filter(t -> t instanceof NetworkDispatcher || t instanceof CacheDispatcher)
                    .allMatch(t -> t.getState() == Thread.State.WAITING) && shadowOf(Looper.getMainLooper()).isIdle();
            // Any busy check resets the count; three idle checks in a row (about 60 ms) are
            // needed.
            quiet[0] = idle ? quiet[0] + 1 : 0;
            return quiet[0] > 2;
        });
    }

    /** What the stand-in server serves at a URL the app was given. */
    public static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream; 0 only comes for an empty buffer.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Starts the manifest's launcher activity and returns the screen it opens. */
    public static Activity launch() {
        // setup runs the activity up to resume; Splash then starts Login or Home from the stored
        // session.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        return next(splash);
    }

    /** Builds the activity that {@code from} started last and shows it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // Consumes the intent, so each started activity is built once; the waits only peek.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // The intent is passed on, so its extras reach the new screen.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs the work the click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the app's last toast (Constants shows it in layout_toast). */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        TextView tv = toast.getView() == null ? null : toast.getView().findViewById(R.id.tv);
        // Falls back to the plain toast text when the toast has no custom view with this id.
        return tv != null ? tv.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    public static void waitForToast(String text) {
        waitFor("toast \"" + text + "\" (last: " + lastToast() + ")", () -> text.equals(lastToast()));
    }

    /** A scan result as the QR scanner hands it back: Aadhaar print-letter XML. */
    public static String aadhaarXml(String uid, String name) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PrintLetterBarcodeData uid=\"" + uid + "\" name=\"" + name
                + "\" gender=\"M\" yob=\"1990\" street=\"Main Road\" lm=\"Near School\" loc=\"Ward 4\" vtc=\"Rampur\""
                + " subdist=\"Sadar\" dist=\"Patna\" state=\"Bihar\" pc=\"800001\"/>";
    }

    /** Hands the scanner screen the result of the camera's part (zxing's capture screen). */
    public static void scan(Scanner scanner, String contents) {
        // The capture screen is started for a result.
        Intent capture = shadowOf(scanner).getNextStartedActivityForResult().intent;
        // The same request is also in the plain started list; dropping it lets next(scanner)
        // return the screen after.
        shadowOf(scanner).getNextStartedActivity();
        Intent result = new Intent();
        // A null scan is returned as cancelled, with no extras.
        if (contents != null) {
            result.putExtra(Intents.Scan.RESULT, contents);
            result.putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE");
        }
        shadowOf(scanner).receiveResult(capture, contents == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
    }

    /** Checks the pre-register radio button with this label. */
    public static void chooseUserType(PreRegister pre, String label) {
        RadioGroup group = pre.findViewById(R.id.rdoGrpId);
        for (RadioButton rb : viewsOf(group, RadioButton.class)) {
            if (rb.getText().toString().equals(label)) {
                group.check(rb.getId());
                return;
            }
        }
        // A missing label fails the test instead of going on with no type chosen.
        fail("no user type " + label);
    }

    /**
     * Registers through the app, as a user would: Login, Register, PreRegister, Scanner, Register; returns Home.
     */
    public static Home register(String userTypeLabel, String name, String email, String referralCode) {
        return register(userTypeLabel, name, email, referralCode, null);
    }

    /** The same, with a scanned Aadhaar QR that carries this uid (null: a fresh 12-digit one). */
    public static Home register(String userTypeLabel, String name, String email, String referralCode, String uid) {
        Login login = (Login) launch();
        click(login, R.id.registerBtn);
        PreRegister pre = next(login);
        chooseUserType(pre, userTypeLabel);
        click(pre, R.id.proceedBtn);
        Scanner scanner = next(pre);
        // 100000000000 plus the counter stays 12 digits, e.g. 100000000005.
        scan(scanner, aadhaarXml(uid != null ? uid : String.valueOf(100000000000L + SEQ.incrementAndGet()), name));
        click(scanner, R.id.nxtBtn);
        Register reg = next(scanner);
        type(reg, R.id.emailEt, email);
        // Every account gets the same phone; only the email has to differ.
        type(reg, R.id.mobEt, "9876543210");
        type(reg, R.id.pwsEt, PASSWORD);
        type(reg, R.id.cnfrmPwsEt, PASSWORD);
        if (referralCode != null) {
            type(reg, R.id.refByEt, referralCode);
        }
        click(reg, R.id.saveBtn);
        waitFor("sign-up", () -> shadowOf(reg).peekNextStartedActivity() != null);
        return next(reg);
    }

    /** Logs in through the Login screen that the launcher opens; returns Home. */
    public static Home login(String email, String password) {
        Login login = (Login) launch();
        type(login, R.id.usernameEt, email);
        type(login, R.id.passwordEt, password);
        click(login, R.id.loginBtn);
        waitFor("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    /** Taps a drawer entry of Home and returns the fragment it opens. */
    public static Fragment openFromDrawer(Home home, int id) {
        click(home, R.id.menuIv);
        click(home, id);
        return current(home);
    }

    public static Fragment current(FragmentActivity a) {
        // Runs a just-committed fragment transaction so the new fragment is found.
        a.getSupportFragmentManager().executePendingTransactions();
        return a.getSupportFragmentManager().findFragmentById(R.id.fragContainer);
    }

    public static void assertText(String expected, View root, int id) {
        assertEquals(expected, ((TextView) root.findViewById(id)).getText().toString());
    }

    /** Every view of a class under root, depth first. */
    public static <V extends View> List<V> viewsOf(View root, Class<V> cls) {
        List<V> out = new ArrayList<>();
        // The root itself is included when it matches.
        if (cls.isInstance(root)) {
            out.add(cls.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.addAll(viewsOf(g.getChildAt(i), cls));
            }
        }
        return out;
    }

    /** The texts of the shown TextViews (buttons included) under root, in order. */
    public static List<String> shownTexts(View root) {
        List<String> out = new ArrayList<>();
        for (TextView tv : viewsOf(root, TextView.class)) {
            // isShown also leaves out views under a hidden parent; empty texts are skipped.
            if (tv.isShown() && tv.getText().length() > 0) {
                out.add(tv.getText().toString());
            }
        }
        return out;
    }
}
