/*
 * Screen whose constructor fills inherited BaseActivity fields: itself as activity,
 * activity_check_order_detail as the layout id, and request_login set to true.
 */
package com.alvatix.susannursing.checkreport;

import android.view.View;

import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.R;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class CheckOrderDetailActivity extends BaseActivity {
    public CheckOrderDetailActivity(){
        activity=this;
        R_layout_id=R.layout.activity_check_order_detail;
        request_login=true;
    }

    @Override
    protected void initData() {

    }
    @OnClick(R.id.receive)
    public void receiveOnClick(View v){


    }
}
