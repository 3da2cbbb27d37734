/*
 * Empty launch activity that only runs the default activity creation.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;

public class FlashActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
