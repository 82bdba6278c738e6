// Stand-in for the Alibaba number-authentication SDK (com.mobile.auth.gatewayauth, not served): the click
// callback of a view added to the sign-in page.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}
