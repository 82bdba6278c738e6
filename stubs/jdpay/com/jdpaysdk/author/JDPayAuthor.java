// Stand-in for the JD Pay SDK's JDPayAuthor (com.jdpaysdk, not served). Pay is not rebuilt: author() would
// open the JD wallet, which is not here, so no wallet opens, no payment is made and no JDP_PAY_SUCCESS
// result ever comes back to the caller (the order stays unpaid).
package com.jdpaysdk.author;

import android.app.Activity;

public class JDPayAuthor {
    public static final int JDPAY_CODE = 1024;
    public static final String JDPAY_RESULT = "jdpay_Result";

    public void author(Activity activity, String orderId, String merchant, String appKey, String signData,
                       String extraInfo) {
    }
}
