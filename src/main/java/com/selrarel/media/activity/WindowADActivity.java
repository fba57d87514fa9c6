/*
 * Shows a window ad view chosen by the "showType" extra and filled with the "dataList" ads. The
 * view's dismiss cancels its show animation and finishes this activity. When no view can be built,
 * the activity finishes right away. A back key press is swallowed on key down.
 */
package com.selrarel.media.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.selrarel.media.Bean.ADBean;
import com.selrarel.media.Bean.SHOW_TYPE;
import com.selrarel.media.view.BaseADview;
import com.selrarel.media.view.InWindow;
import com.selrarel.media.view.OutWindow;

import java.util.List;

public class WindowADActivity extends Activity{
	private List<ADBean> adList;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		if(intent != null){
			adList = (List<ADBean>) this.intent.getSerializableExtra("dataList");
			if(adList != null && adList.size() > 0){
				String showType = this.intent.getStringExtra("showType");
				BaseADview adView = null;
				// INAPP uses InWindow and OUTAPP uses OutWindow. Any other value, or a null or
				// empty list, finishes the activity.
				if (SHOW_TYPE.INAPP.equals(showType)) {
					// Both views are built with the application context. Their dismiss is
					// overridden so that closing the view also ends this activity.
					adView = new InWindow(getApplicationContext()) {
						@Override
						protected void dismiss() {
							this.showAnimation.cancel();
							WindowADActivity.this.finish();
						}
					};
				} else if (SHOW_TYPE.OUTAPP.equals(showType)) {
					adView = new OutWindow(getApplicationContext()) {
						@Override
						protected void dismiss() {
							this.showAnimation.cancel();
							WindowADActivity.this.finish();
						}
					};
				}
				if(adView != null){
					adView.setData(adList);
					setContentView(adView);
					// Returning here skips the finish at the end of onCreate, which runs only when
					// no view was set.
					return;
				}
			}
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of back is consumed. Every other key event is passed to the default
        // handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction()== KeyEvent.ACTION_DOWN){    
            return true;  
        }else {   
            return super.onKeyDown(keyCode,event);  
        }  
	}

}
