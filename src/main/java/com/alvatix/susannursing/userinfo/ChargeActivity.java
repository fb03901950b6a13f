/*
 * Shows the billing and balance screen from activity_charge without requiring login; initData adds
 * no behaviour of its own.
 */
package com.alvatix.susannursing.userinfo;

import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.R;

/**
 * 总账单  余额
 */
public class ChargeActivity extends BaseActivity {
    public ChargeActivity(){
        request_login = false;
        activity = this;
        R_layout_id = R.layout.activity_charge;
    }
    @Override
    protected void initData() {
    }
}
