/*
 * User adapter that stores its activity and otherwise inherits CKUserAdapter's behavior unchanged.
 */
package com.ck.sdk;

import android.app.Activity;

public class UPMPUser extends CKUserAdapter {
	
	private Activity context;

	public UPMPUser(Activity context) {
		this.context = context;
	}

}
