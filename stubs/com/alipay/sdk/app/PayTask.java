// Stand-in for the Alipay SDK's PayTask: no payment is made; payV2 answers "6001" (cancelled, unpaid). Only a test
// may make the next payment succeed, with setNextResultStatus("9000").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class PayTask {

    private static final AtomicReference<String> NEXT_RESULT_STATUS = new AtomicReference<String>();

    public PayTask(Activity activity) {
    }

    /** For tests only: the result status of the next payV2 call (e.g. "9000" paid); later calls are unpaid again. */
    public static void setNextResultStatus(String resultStatus) {
        NEXT_RESULT_STATUS.set(resultStatus);
    }

    /**
     * Answers resultStatus, result and memo. Unpaid by default ("6001", empty result); when a test set "9000",
     * the result is the order string that was paid.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Alipay's payV2 blocks while the user pays; this returns at once and pays nothing.
        String status = NEXT_RESULT_STATUS.getAndSet(null);
        Map<String, String> result = new HashMap<String, String>();
        if (status == null) {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户取消");
        } else {
            result.put("resultStatus", status);
            result.put("result", "9000".equals(status) ? orderInfo : "");
            result.put("memo", "");
        }
        return result;
    }

    public String getVersion() {
        return "stand-in";
    }
}
