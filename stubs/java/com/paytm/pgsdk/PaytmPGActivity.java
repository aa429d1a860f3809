// Stand-in for the Paytm All-in-One SDK's payment screen (com.paytm.pgsdk). It shows nothing: in onCreate
// it finishes at once with the answer TransactionManager holds (by default RESULT_CANCELED, STATUS
// "TXN_FAILURE", "Transaction not completed") and tells the transaction's callback.
package com.paytm.pgsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PaytmPGActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int resultCode = TransactionManager.nextResultCode;
        String status = TransactionManager.nextStatus;
        TransactionManager.nextResultCode = Activity.RESULT_CANCELED;
        TransactionManager.nextStatus = "TXN_FAILURE";

        PaytmOrder order = TransactionManager.order;
        String orderId = order != null ? order.orderId : "";
        String amount = order != null ? order.amount : "";
        boolean success = resultCode == Activity.RESULT_OK && "TXN_SUCCESS".equals(status);
        String message = success ? "Transaction completed" : "Transaction not completed";

        Bundle bundle = new Bundle();
        bundle.putString("ORDERID", orderId);
        bundle.putString("TXNAMOUNT", amount);
        bundle.putString("STATUS", status);
        // These response codes are fixed here, while the real SDK hands on the codes that Paytm's
        // server returns for the transaction.
        bundle.putString("RESPCODE", success ? "01" : "141");
        bundle.putString("RESPMSG", message);

        JSONObject response = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                response.put(key, bundle.getString(key));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        Intent data = new Intent();
        data.putExtra("nativeSdkForMerchantMessage", message);
        data.putExtra("response", response.toString());
        setResult(resultCode, data);

        PaytmPaymentTransactionCallback callback = TransactionManager.callback;
        TransactionManager.callback = null;
        if (callback != null) {
            if (resultCode == Activity.RESULT_OK) {
                callback.onTransactionResponse(bundle);
            } else {
                callback.onTransactionCancel(message, bundle);
            }
        }
        finish();
    }
}
