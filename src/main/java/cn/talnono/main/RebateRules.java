/*
 * Displays the static rebate-rules layout, with no data loading or input handling of its own.
 */
package cn.talnono.main;

import android.os.Bundle;

import cn.talnono.R;

public class RebateRules extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rebate_rules);
    }

}
