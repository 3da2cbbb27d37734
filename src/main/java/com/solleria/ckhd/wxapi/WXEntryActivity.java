/*
 * Package-specific entry activity that adds nothing to WXCommonEntryActivity.
 */
package com.solleria.ckhd.wxapi;

import com.ck.sdk.account.activity.WXCommonEntryActivity;

public class WXEntryActivity extends WXCommonEntryActivity {

}
