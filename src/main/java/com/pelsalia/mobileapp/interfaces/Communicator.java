/*
 * Callbacks a host activity offers its fragments: action-bar setup, page titles, toasts, fragment
 * navigation, and single- or two-button dialogs. Fragments obtain it by casting the Context given
 * to onAttach.
 */
package com.pelsalia.mobileapp.interfaces;

import androidx.fragment.app.Fragment;

public interface Communicator {

    void setPageTitle(String title);

    void setPageTitle(int resource);

    void setActionbarType(int actionbarType);

    void adjustActionBar(String backTitle);

    void updateProfileData();

    void showToastShort(String message);

    void showToastShort(int resource);

    void showToastLong(String message);

    void showToastLong(int resource);

    /**
     * Checked before showing a dialog, so nothing is shown on a closing activity.
     */
    boolean isActivityFinishing();

    void openFragment(Fragment frag, String fragTag);

    void goBackToHome();

    void goBack();

    void showSingleActionDialog(int iconRes, String title, String msg, DialogEventHelper helper);

    void showSingleActionDialog(int iconRes, int title, int msg, DialogEventHelper helper);

    void showDoubleActionDialog(int iconRes, String title, String msg, String negBtnText, DialogEventHelper helper);

    void showDoubleActionDialog(int iconRes, int title, int msg, int negBtnText, DialogEventHelper helper);
}
