/*
 * Package-specific entry activity inheriting all behavior from WXCommonEntryActivity.
 */
package com.priberel.ckhd.wxapi;

import com.ck.sdk.account.activity.WXCommonEntryActivity;

public class WXEntryActivity extends WXCommonEntryActivity {

}
