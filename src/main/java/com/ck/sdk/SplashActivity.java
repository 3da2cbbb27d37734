/*
 * Full-screen splash that shows the ck_splash drawable if the package has one, then opens the
 * activity named in activityName and finishes itself.
 */
package com.ck.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

public class SplashActivity extends Activity{
	private String activityName;
	private final static String TAG = SplashActivity.class.getSimpleName();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		appendAnimation();
	}
	
	 @Override
	protected void onResume() {
		super.onResume();
	}
	
	private void appendAnimation(){
		ImageView image = new ImageView(this);
		Handler handler = new Handler(getMainLooper());
		int idSplash = getResources().getIdentifier("ck_splash", "drawable", getPackageName());
		this.showSplashImage(image, idSplash);
		activityName = "org.cocos2dx.javascript.AppActivity";
		// With no ck_splash drawable the next activity is posted at once, otherwise after 2000 ms.
		if(idSplash == 0){
			handler.post(runnable);
		}else{
			handler.postDelayed(runnable, 2000);
		}
	}
	private void showSplashImage(ImageView image, int idSplash){
		if(idSplash != 0){
			Drawable d = getResources().getDrawable(idSplash);
			image.setScaleType(ScaleType.FIT_XY);
			image.setImageDrawable(d);
			this.setContentView(image);
		}
	}
	/**
	 * Left empty so Back cannot close the splash before the next activity opens.
	 */
	public void onBackPressed(){
		
	}
	/**跳转入主页**/
	private void startNextActivity(){
		// If the class cannot be loaded or started, the exception is only printed and the splash
		// stays on screen.
		try {
			Class<?> claz = Class.forName(activityName);
			Intent intent = new Intent(this, claz);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	Runnable runnable = new Runnable() {
		public void run() {
			startNextActivity();
		}
	};
}
