/*
 * Adds nothing to JSONObject; instances behave as plain JSON objects.
 */
package com.ck.sdk.account.bean;

import org.json.JSONObject;

public class CommonRequestJsonObject extends JSONObject{

}
