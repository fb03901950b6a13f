/*
 * Collects a nurse's registration details and checks them in a fixed order, showing a toast for
 * the first field that fails. The hospital comes from SelectHospitalActivity through
 * onActivityResult. When every check passes, nextPage forwards all values to ScreenSetPsdActivity.
 */
package com.alvatix.susannursing.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.util.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 
 *  填写信息的页面
 *
 */
public class RegisterActivity extends BaseActivity{
	/**
	 * An empty string means no hospital has been chosen yet, which registerBtn rejects. Only a
	 * successful result from the hospital picker fills it.
	 */
	private String hospitalid = "";
	@ViewInject(R.id.name)
	EditText nameEdit;
	@ViewInject(R.id.cardid)
	EditText cardidEdit;
	@ViewInject(R.id.phone)
	EditText phoneEdit;
	@ViewInject(R.id.password)
	EditText passEdit;
	@ViewInject(R.id.confirmpassword)
	EditText surePassEdit;
	@ViewInject(R.id.hospital)
	TextView hospitalEdit;
	
	public RegisterActivity() {
		activity = this;
		R_layout_id = R.layout.activity_register;
	}
	@Override
	protected void initData() {
		
	}
    @OnClick(R.id.back)
	public void backOnClick(View v){
		finish();
	}
    
    /**
     * Request code 1 is the code onActivityResult matches to read the chosen hospital's id and
     * name.
     */
    @OnClick(R.id.relativelayout2)
    public void selectHospital(View v){
    	Intent intent = new Intent();
    	intent.setClass(activity, SelectHospitalActivity.class);
    	startActivityForResult(intent, 1);
    }
    
    @OnClick(R.id.register)
    public void registerBtn(View v){
    	// Checks run in this order: name, card number, phone format via Tools.isMobile, both
    	// passwords non-empty, passwords equal, hospital chosen. Only the first failure is
    	// reported.
    	if(!nameEdit.getText().toString().equals("")){
    		if(!cardidEdit.getText().toString().equals("")){
    			if(Tools.isMobile(phoneEdit.getText().toString())){
    				if(!passEdit.getText().toString().equals("")&&!surePassEdit.getText().toString().equals("")){
    					if(passEdit.getText().toString().equals(surePassEdit.getText().toString())){
    						if(hospitalid.equals(""))
    							Toast.makeText(activity, "请选择医院", Toast.LENGTH_SHORT).show();
    						else
	    						nextPage();
    					}else{
    						Toast.makeText(activity, "密码不一致", Toast.LENGTH_SHORT).show();
    					}
    				}else{
    					Toast.makeText(activity, "密码不能为空", Toast.LENGTH_SHORT).show();
    				}
    			}else{
    				Toast.makeText(activity, "手机格式填写不正确", Toast.LENGTH_SHORT).show();
    			}
    		}else{
    			Toast.makeText(activity, "护士证号不能为空", Toast.LENGTH_SHORT).show();
    		}
    	}else{
    		Toast.makeText(activity, "姓名不能为空", Toast.LENGTH_SHORT).show();
    	}
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A cancelled picker leaves the previous hospital selection unchanged.
    	if(resultCode==RESULT_OK){
    		switch (requestCode) {
			case 1:
				hospitalid = data.getExtras().getString("hospitalid");
				hospitalEdit.setText(data.getExtras().getString("hospitalname"));
				break;

			default:
				break;
			}
    	}
    }
    
    /**
     * 进入下一页
     */
    private void nextPage(){
    	// The "hospital" key carries the hospital id, not the displayed name. The confirmation
    	// password is not forwarded because it equals the password.
    	Intent intent = new Intent();
    	intent.setClass(activity, ScreenSetPsdActivity.class);
    	Bundle bundle = new Bundle();
    	bundle.putString("name", nameEdit.getText().toString());
    	bundle.putString("cardid", cardidEdit.getText().toString());
    	bundle.putString("phone", phoneEdit.getText().toString());
    	bundle.putString("password", passEdit.getText().toString());
    	bundle.putString("hospital", hospitalid);
    	intent.putExtras(bundle);
    	startActivity(intent);
    }
	
}
