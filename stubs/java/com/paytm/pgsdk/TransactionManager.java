// Stand-in for the Paytm All-in-One SDK's TransactionManager (com.paytm.pgsdk). No payment is made:
// startTransaction opens the stand-in PaytmPGActivity, which answers at once that the transaction was
// not completed (unpaid), unless a test has called setTestResult.
package com.paytm.pgsdk;

import android.app.Activity;
import android.content.Intent;

public class TransactionManager {

    // Kept static so PaytmPGActivity can reach the order and the callback of the last transaction.
    static PaytmOrder order;
    static PaytmPaymentTransactionCallback callback;

    // The next answer; reset to "not completed" after each use.
    static int nextResultCode = Activity.RESULT_CANCELED;
    static String nextStatus = "TXN_FAILURE";

    private final PaytmOrder paytmOrder;
    private final PaytmPaymentTransactionCallback transactionCallback;

    public TransactionManager(PaytmOrder paytmOrder, PaytmPaymentTransactionCallback callback) {
        this.paytmOrder = paytmOrder;
        this.transactionCallback = callback;
    }

    public void setAppInvokeEnabled(boolean enabled) {
        // No Paytm app to switch to here; the stand-in screen answers either way.
    }

    public void startTransaction(Activity activity, int requestCode) {
        order = paytmOrder;
        callback = transactionCallback;
        activity.startActivityForResult(new Intent(activity, PaytmPGActivity.class), requestCode);
    }

    /**
     * Test-only: sets the next answer of PaytmPGActivity, e.g. (Activity.RESULT_OK, "TXN_SUCCESS").
     * It applies to one transaction only. Nothing in the app calls it.
     */
    public static void setTestResult(int resultCode, String status) {
        nextResultCode = resultCode;
        nextStatus = status;
    }
}
