/*
 * Static helpers shared across the app: a process-wide Prefs holder, action-bar type codes, custom
 * toasts, dp/px conversion and keyboard hiding. They also cover focus hopping across a row of
 * single-character EditTexts, prebuilt dialogs, a millisecond-to-clock formatter and a
 * business-details completeness check. The Prefs reference is static and stays unset until
 * setPrefs runs. Every getPrefs caller, including checkBusinessDetails, depends on that call
 * having happened first.
 */
package com.pelsalia.mobileapp.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.interfaces.DialogEventHelper;
import com.pelsalia.mobileapp.models.BusinessDetailsResponseModel;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Constants {

    private static final String TAG = "Constants";

    /**
     * Action-bar modes passed to Communicator.setActionbarType; the qualification screen uses
     * AB_NO_MENU_BACK.
     */
    public static final int AB_MENU_NO_BACK = 0;
    public static final int AB_NO_MENU_BACK = 1;



    public static final String PROFILE_DATA_UPDATED = "PROFILE_DATA_UPDATED";

    public static final String COMMON_FRAG = "PELSALIA";
    /**
     * Mutable and shared across the whole process; it starts as COMMON_FRAG.
     */
    public static String CURRENT_FRAG = COMMON_FRAG;

    public static final String SEND_OTP_TYPE_REGISTER = "register";
    public static final String SEND_OTP_TYPE_RESEND = "resend";
    public static final String SEND_OTP_TYPE_LOGIN = "login";

    private static boolean appInBackground = false;

    private static Prefs prefs;

    public static Prefs getPrefs() {
        return prefs;
    }

    public static void setPrefs(Prefs prefs) {
        Constants.prefs = prefs;
    }

    public static boolean isAppInBackground() {
        return appInBackground;
    }

    public static void setAppInBackground(boolean appInBackground) {
        Constants.appInBackground = appInBackground;
    }

    public static void showToastShort(Context ctx, String msg) {
        showCustomToast(ctx, msg, Toast.LENGTH_SHORT);
    }

    private static void showCustomToast(Context ctx, String msg, int duration) {
        @SuppressLint("InflateParams")
        View layout = LayoutInflater.from(ctx).inflate(R.layout.layout_toast, null, false);
        TextView tv = layout.findViewById(R.id.tv);
        tv.setText(msg);
        Toast toast = new Toast(ctx);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi divided by 160 gives the scale factor, e.g. at 480 dpi, 10 dp becomes 30 px;
        // convertPixelsToDp divides by the same factor.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    public static void closeKeyboard(Context ctx, View view) {
        // A null view is ignored; otherwise its window token tells the input method which window's
        // keyboard to hide.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Chains the given fields in order: typing one character jumps to the next field, and delete
     * in an empty field jumps back. With four boxes, typing in box 0 focuses box 1, and delete in
     * an empty box 2 focuses box 1.
     */
    public static void setupAutoCursorMovement(EditText... editTexts) {
        List<EditText> ets = Arrays.asList(editTexts);
        for (int i = 0; i < ets.size(); i++) {
            // Captured per iteration, so each watcher knows its own successor; for the last field
            // nextIndex equals the size, and the check below skips the jump.
            int nextIndex = i + 1;
            ets.get(i).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (nextIndex < ets.size()) {
                        // Fires only when the field's whole text is one character; if the next
                        // field already holds one character, the cursor goes after it.
                        if (s.toString().length() == 1) {
                            ets.get(nextIndex).requestFocus();
                            if (ets.get(nextIndex).getText().toString().trim().length() == 1) {
                                ets.get(nextIndex).setSelection(1);
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // The first field has no predecessor, so it gets no delete listener.
            if (i > 0) {
                int finalI = i;
                ets.get(i).setOnKeyListener((v, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (ets.get(finalI).getText().toString().trim().length() == 0) {
                            ets.get(finalI - 1).requestFocus();
                            if (ets.get(finalI - 1).getText().toString().trim().length() == 1) {
                                ets.get(finalI - 1).setSelection(1);
                            }
                        }
                    }
                    // Returning false leaves the key event unconsumed, so normal key handling
                    // still runs.
                    return false;
                });
            }
        }
    }

    public static Dialog getProgressDialog(Context ctx) {
        Dialog dialog = new Dialog(ctx);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_transparent);
        }
        dialog.setContentView(R.layout.layout_dialog_progress);
        // Neither back press nor an outside touch closes it, so the caller must dismiss it, as the
        // qualification screen does in both callbacks.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Same layout and non-cancellable settings as getDialogDoubleAction, but no text or button
     * listeners are bound.
     */
    public static Dialog getConfirmationDialog(Context ctx) {
        Dialog dialog = new Dialog(ctx);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_transparent);
        }
        dialog.setContentView(R.layout.layout_dialog_double_action);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static Dialog getDialogDoubleAction(Context ctx, String title, String msg, String negBtnTxt, String posBtnTxt, DialogEventHelper helper) {
        Dialog dialog = new Dialog(ctx);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_transparent);
        }
        dialog.setContentView(R.layout.layout_dialog_double_action);
        TextView titleTv = dialog.findViewById(R.id.titleTv);
        TextView msgTv = dialog.findViewById(R.id.msgTv);
        Button negBtn = dialog.findViewById(R.id.negBtn);
        Button posBtn = dialog.findViewById(R.id.posBtn);
        // A null title or button text keeps whatever the layout defines; msg is always set.
        if (title != null) {
            titleTv.setText(title);
        }
        if (negBtnTxt != null) {
            negBtn.setText(negBtnTxt);
        }
        if (posBtnTxt != null) {
            posBtn.setText(posBtnTxt);
        }
        msgTv.setText(msg);
        // The buttons only forward the dialog to the helper; neither dismisses it here, so closing
        // it is the helper's job.
        negBtn.setOnClickListener(v -> helper.onNegativeBtnClicked(dialog));
        posBtn.setOnClickListener(v -> helper.onPositiveBtnClicked(dialog));
        return dialog;
    }

    /**
     * Takes milliseconds despite the name and leaves out empty leading units. For example,
     * 3,725,000 ms is 3725 s and gives "01h 02m 05s", while 90,061,000 ms gives "01d 01h 01m 01s".
     * Under an hour, only minutes and seconds appear.
     */
    public static String convertSecondsToHMmSs(long millis) {
        long seconds = millis / 1000;
        long second = seconds % 60;
        long minute = (seconds / 60) % 60;
        long hour = (seconds / (60 * 60)) % 24;
        long day = (seconds / (60 * 60 * 24)) % 24;
        return (day > 0 ? (String.format(Locale.ENGLISH, "%02dd %02dh %02dm %02ds", day, hour, minute, second))
                : hour > 0 ? (String.format(Locale.ENGLISH, "%02dh %02dm %02ds", hour, minute, second)) : (String.format(Locale.ENGLISH, "%02dm %02ds", minute, second)));
    }


    /**
     * True only when name, phone, address and email are all non-empty and none equals "NA".
     */
    public static boolean checkBusinessDetails() {
        BusinessDetailsResponseModel.Payload.BusinessDetails businessDetail = getPrefs().getBusinessDetail();

        return !businessDetail.getBusinessName().isEmpty() && !businessDetail.getBusinessName().equals("NA") &&
                !businessDetail.getPhone().isEmpty() && !businessDetail.getPhone().equals("NA") &&
                !businessDetail.getAddress().isEmpty() && !businessDetail.getAddress().equals("NA") &&
                !businessDetail.getEmail().isEmpty() && !businessDetail.getEmail().equals("NA");
    }
}
