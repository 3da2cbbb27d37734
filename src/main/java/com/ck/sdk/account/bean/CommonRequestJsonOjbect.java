package com.ck.sdk.account.bean;

import org.json.JSONObject;

public class CommonRequestJsonOjbect extends JSONObject{

}
