/*
 * Intro carousel of three drawables in an ImageIndicatorView; tapping the last page opens
 * MainActivity and closes this screen.
 */
package com.alvatix.susannursing;

import android.content.Intent;
import android.view.View;

import com.allthelucky.common.view.ImageIndicatorView;
import com.lidroid.xutils.view.annotation.ViewInject;

public class FirstActivity extends BaseActivity {
	
	@ViewInject(R.id.view)
	private ImageIndicatorView view ;

	public FirstActivity() {
		activity = this;
		R_layout_id = R.layout.activity_first;
	}
	
	@Override
	protected void initData() {
		// Order matters: index 2 is page2, the image whose click leaves the carousel.
		Integer[] resArray = { R.drawable.page1, R.drawable.page3,R.drawable.page2};
		
			view.setupLayoutByDrawable(resArray);
			
		view.setIndicateStyle(1);
		view.setGoneSpot(true);		
		view.show();
		
		//设置监听
		view.setOnItemChangeListener(new ImageIndicatorView.OnItemChangeListener() {
			@Override
			public void onPosition(int postion, int total) {
				System.out.println(">>"+ postion);
			}
		});
		
		view.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
			@Override
			public void OnItemClick(View v, int postion) {
				// Only the third image, index 2, leads on; clicks on the others do nothing.
				if (postion == 2) {
					Intent it = new Intent(FirstActivity.this, MainActivity.class);
					startActivity(it);
					finish();
				}
			}
		});
	}

}
