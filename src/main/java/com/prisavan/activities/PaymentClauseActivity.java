/*
 * Shows the fixed payment-terms layout, adding no behavior beyond the base activity.
 */
package com.prisavan.activities;

import android.os.Bundle;

import cn.talnono.R;

public class PaymentClauseActivity extends BaseApiActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_clause);
    }
}
