/*
 * Builds and posts JSON requests for an account service: login, registration, password reset and
 * change, email and phone binding, verification codes, identity check and logout. Each static
 * method fills nested "user", "verify", "session" and "version" objects and sends them to one
 * fixed endpoint URL. The endpoint URLs, and the app id, sub app id, channel, IMEI and version
 * values, are all computed once when the class loads, from CKSDK and CKAccountCenter, so whatever
 * those objects hold at that moment is used by every later request. Each request goes through
 * OkHttpUtils, and its outcome reaches the caller only through the Callback passed in. getErrorMsg
 * turns a failure code into localized text.
 */
package com.ck.sdk.account.http;

import android.content.Context;
import android.text.TextUtils;

import com.ck.sdk.CKSDK;
import com.ck.sdk.account.CKAccountCenter;
import com.ck.sdk.account.bean.CommonRequestJsonObject;
import com.ck.sdk.account.http.okhttp.OkHttpUtils;
import com.ck.sdk.account.http.okhttp.callback.Callback;
import com.ck.sdk.account.utils.AppUtil;
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    /**
     * Read once at class load. It is public and not final, but reassigning it later leaves
     * BASE_URL and every URL_ constant unchanged, because they were already built from the old
     * value.
     */
    public static  String HOST = CKSDK.getInstance().getSdkSwichUrl();
    /**
     * Each endpoint is this prefix plus a path: for a host value H, URL_LOGIN becomes
     * H/ck/user/app/1/0/0 and URL_LOGOUT becomes H/ck/user/app/11/0/0.
     */
    private static final String BASE_URL = HOST + "/ck/user/app/";
    public static final String URL_LOGIN = BASE_URL + "1/0/0";
    public static final String URL_SEND_EMAIL_PHONE_CODE = BASE_URL + "4/0/0";
    public static final String URL_QUICK_REGISTER = BASE_URL + "5/0/0";
    public static final String URL_CHANGE_PASSWORD = BASE_URL + "6/0/0";
    public static final String URL_MODIFY_PASSWORD = BASE_URL + "7/0/0";
    public static final String URL_BIND_EMAIL = BASE_URL + "8/0/0";
    public static final String URL_UNBIND_EMAIL = BASE_URL + "9/0/0";
    public static final String URL_LOGOUT = BASE_URL + "11/0/0";
    public static final String URL_GET_BIND_INFORMATION = BASE_URL + "13/0/0";
    public static final String URL_GET_BIND_EMAIL = BASE_URL + "15/0/0";
    public static final String URL_CHECK_IMAGE_CODE = BASE_URL + "14/0/0";
    public static final String URL_GET_QUICK_REGISTER_INFO = BASE_URL + "16/0/0";

    public static final String URL_ONE_REGISTER = BASE_URL + "17/0/0";
    public static final String URL_ONE_REGISTERANDLOGIN= BASE_URL + "18/0/0";

    public static final String URL_IDCard = BASE_URL + "19/0/0";
    /**
     * Unlike the numbered paths, this one ends in a fixed word; getVerificationCode is the method
     * here that posts to it.
     */
    public static final  String URL_VERIFICATION_CODE=BASE_URL+"vcImage";//验证码的请求

    /**
     * Starts as 1.3.0, then the static block replaces it with the AccountURlVersion SDK parameter,
     * falling back to 1.3.0 when that parameter is null or empty. Every request sends it as
     * version.a.
     */
    private static String VersionName = "1.3.0";
    /**
     * These four are final and assigned only in the static block below, so they keep their
     * class-load values for the life of the process.
     */
    private static final String CkAppId;
    private static final String CkSubAppId;
    private static final String CkChannel;
    private static final String IMEI;

    /**
     * getErrorMsg has no case for 2000, so passing this value there yields the generic
     * request-failure text.
     */
    public static final int SUCCESS_CODE = 2000;

    /**
     * Numeric operation codes sent under user.f. The builders read index directly, so changing a
     * number here changes what the server receives for every method using that constant; for
     * example, ModifyPassword is shared by both reset methods and by changePassword.
     */
    private enum Operate {
        Register(1), // 注册
        ModifyPassword(2), // 修改密码
        BindEmail(3), // 绑定邮箱
        UnBindEmail(4), // 解绑邮箱
        OneRegister(5);//一键注册

        private int index;

        Operate(int index) {
            this.index = index;
        }
    }

    /**
     * Numeric verification kinds, sent under verify.b next to the code under verify.a.
     * checkImageCode and getBindInformation send Image (3), the email methods send Email (2), and
     * modifyPasswordByPhone and bindPhone send Phone (1).
     */
    private enum VerifyType {
        Phone(1),
        Email(2),
        Image(3);

        private int index;

        VerifyType(int index) {
            this.index = index;
        }
    }

    static {
        // Runs once, on first use of ApiClient, after the field initializers above it in source
        // order. Any exception thrown here makes class initialization fail, and every later use of
        // ApiClient then fails as well.
        CkAppId = CKAccountCenter.getInstance().getInitParam().getCkAppId();
        CkSubAppId = CKAccountCenter.getInstance().getInitParam().getCkSubAppId();
        CkChannel = CKAccountCenter.getInstance().getInitParam().getCkChannel();
        // The device id is read through the account center's current activity at class load. Only
        // oneQuickRegister and login send it, as version.c.
        IMEI = AppUtil.getIMEI(CKAccountCenter.getInstance().getActivity());

        // Overwrites the 1.3.0 initializer; the check below restores that value when the parameter
        // is missing.
        VersionName=CKSDK.getInstance().getSDKParams().getString("AccountURlVersion");
        if(TextUtils.isEmpty(VersionName)){
            VersionName="1.3.0";
        }

    }

    /**
     * Posts the given password under user.b with the Register operation code and the app id.
     * Unlike login, the version object carries only the version name, with no sub app id, IMEI or
     * channel.
     */
    public static void qucikRegister(String pwd, Callback callback) {
        JSONObject jobj = new CommonRequestJsonObject();
        try {
            JSONObject user = new JSONObject();
            user.put("b", pwd); // 密码
            user.put("f", Operate.Register.index);
            user.put("h", CkAppId);

            JSONObject version = new JSONObject();
            version.put("a", VersionName);

            jobj.put("user", user);
            jobj.put("version", version);
        } catch (JSONException e) {
            // On a JSONException only the stack trace is printed, and the partly filled object is
            // still posted below; every builder in this class follows the same pattern.
            e.printStackTrace();
        }

        // The body is the JSON text of jobj. The method returns nothing, so success or failure
        // reaches the caller only through callback.
        OkHttpUtils.postString().url(URL_QUICK_REGISTER).content(jobj.toString())
                .build()
                .execute(callback);
    }

    /**
     * Same shape as qucikRegister but with no password and the OneRegister operation code; the
     * user object holds only f and h.
     */
    public static void getQuickRegisterInfo(Callback callback) {
        JSONObject jobj = new CommonRequestJsonObject();
        try {
            JSONObject user = new JSONObject();
            user.put("f", Operate.OneRegister.index);
            user.put("h", CkAppId);

            JSONObject version = new JSONObject();
            version.put("a", VersionName);

            jobj.put("user", user);
            jobj.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils.postString().url(URL_GET_QUICK_REGISTER_INFO).content(jobj.toString())
                .build()
                .execute(callback);
    }


    /**
     * 一键注册
     * @param userID
     * @param md5pwd md5加密后的密码
     * @param callback
     */
    public static void oneQuickRegister(String userID, String md5pwd, Callback callback) {
        // Posts the user id, the already hashed password and the OneRegister code, plus the full
        // version object with sub app id (e), IMEI (c) and channel (f). The password is sent
        // exactly as given; nothing is hashed here.
        JSONObject jobj = new CommonRequestJsonObject();
        try {
            JSONObject user = new JSONObject();
            user.put("a", userID);
            user.put("b", md5pwd); // 密码
            user.put("f", Operate.OneRegister.index);
            user.put("h", CkAppId);

            JSONObject version = new JSONObject();
            version.put("a", VersionName);
            version.put("e", CkSubAppId);
            version.put("c", IMEI);
            version.put("f", CkChannel);

            jobj.put("user", user);
            jobj.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.postString().url(URL_ONE_REGISTER).content(jobj.toString())
                .build()
                .execute(callback);
    }

    /**
     * Sends the user name and password under a and b as given, with the app id under h and the
     * full version object. All response handling is left to callback.
     */
    public static void login(String userName, String password, Callback callback) {
        JSONObject jobj = new CommonRequestJsonObject();
        try {
            JSONObject user = new JSONObject();
            user.put("a", userName);
            user.put("b", password);
            user.put("h", CkAppId);

            JSONObject version = new JSONObject();
            version.put("a", VersionName);
            version.put("e", CkSubAppId);
            version.put("c", IMEI);
            version.put("f", CkChannel);

            jobj.put("user", user);
            jobj.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.postString().url(URL_LOGIN).content(jobj.toString())
                .build()
                .execute(callback);
    }

    /**
     * 一键注册并登陆接口
     * @param userID
     * @param md5pwd
     * @param callback
     */
    public static void registerAndLogin(String userID, String md5pwd, Callback callback) {
        // Sends the same user fields as login (a, b, h), but with no operation code and only the
        // version name in the version object.
        JSONObject jobj = new CommonRequestJsonObject();
        try {
            JSONObject user = new JSONObject();

            user.put("a", userID);
            user.put("b", md5pwd); // 密码
            user.put("h", CkAppId);

            JSONObject version = new JSONObject();
            version.put("a", VersionName);

            jobj.put("user", user);
            jobj.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.postString().url(URL_ONE_REGISTERANDLOGIN).content(jobj.toString())
                .build()
                .execute(callback);
    }

    /**
     * Here the outer object is a plain JSONObject and CommonRequestJsonObject is used for the user
     * object; sendEmail is built the same way. The body also carries a time object with the
     * formatted current time.
     */
    public static void getVerificationCode(String userID, Callback callback) {
        JSONObject jobj = new JSONObject();
        try {
            JSONObject user = new CommonRequestJsonObject();
            user.put("a", userID);

            JSONObject time=new JSONObject();
            // A SimpleDateFormat built from a pattern alone uses the device's default time zone
            // and locale, so the same instant is sent as different wall-clock text on devices in
            // different zones. A new formatter is created on each call, so no instance is shared
            // between threads.
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            time.put("time",sdf.format(new Date()));
            JSONObject version = new JSONObject();
            version.put("a", VersionName);

            jobj.put("user", user);
            jobj.put("time", time);
            jobj.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.postString().url(URL_VERIFICATION_CODE).content(jobj.toString())
                .build()
                .execute(callback);
    }


    /**
     * Sends the typed image code under verify.a, VerifyType.Image (3) under verify.b, and the user
     * id under user.a.
     */
    public static void checkImageCode(String userId, String imgCode, Callback callback) {
        JSONObject jobj = new CommonRequestJsonObject();

        try {
            JSONObject user = new JSONObject();
            user.put("a", userId);

            JSONObject verify = new JSONObject();
            verify.put("a", imgCode); // 验证码
            verify.put("b", VerifyType.Image.index); // 验证哪种验证码

            JSONObject version = new JSONObject();
            version.put("a", VersionName);

            jobj.put("user", user);
            jobj.put("verify", verify);
            jobj.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils.postString().url(URL_CHECK_IMAGE_CODE).content(jobj.toString())
                .build()
                .execute(callback);
    }


    /**
     * 获取绑定信息（附带图形验证码）
     * @param userId
     * @param imgCode
     * @param callback
     */
    public static void getBindInformation(String userId, String imgCode, Callback callback) {
        // Builds exactly the same body as checkImageCode (user id, image code and Image type) and
        // differs only in the endpoint it posts to.
        JSONObject jobj = new CommonRequestJsonObject();
        try {
            JSONObject user = new JSONObject();
            user.put("a", userId);

            JSONObject verify = new JSONObject();
            verify.put("a", imgCode); // 验证码
            verify.put("b", VerifyType.Image.index); // 验证哪种验证码

            JSONObject version = new JSONObject();
            version.put("a", VersionName);

            jobj.put("user", user);
            jobj.put("verify", verify);
            jobj.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils.postString().url(URL_GET_BIND_INFORMATION).content(jobj.toString())
                .build()
                .execute(callback);
    }


    /**
     * 发送邮箱验证码
     * @param email
     * @param callback
     */
    public static void sendEmail(String email, Callback callback) {
        // As in getVerificationCode, the outer object is plain and the user object is a
        // CommonRequestJsonObject.
        JSONObject jobj = new JSONObject();
        try {
            JSONObject user = new CommonRequestJsonObject();
            // The kind is the string "2", not an int, so the JSON carries it quoted. sendPhone
            // sends "1" the same way. Both post to the one shared send-code endpoint, with the
            // address under d for email and e for phone.
            user.put("c", "2"); // 验证哪一种  邮箱
            user.put("d", email); // 邮箱地址

            JSONObject version = new JSONObject();
            version.put("a", VersionName);

            jobj.put("user", user);
            jobj.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils.postString().url(URL_SEND_EMAIL_PHONE_CODE).content(jobj.toString())
                .build()
                .execute(callback);
    }

    /**
     * 发送手机验证码
     * @param phone
     * @param callback
     */
    public static void sendPhone(String phone, Callback callback) {
        // Phone counterpart of sendEmail: the number goes under user.e with kind "1", and here
        // CommonRequestJsonObject is the outer object.
        JSONObject jobj = new CommonRequestJsonObject();

        try {
            JSONObject user = new JSONObject();
            user.put("c", "1"); // 验证哪一种
            user.put("e", phone); // 电话号码

            JSONObject version = new JSONObject();
            version.put("a", VersionName);

            jobj.put("user", user);
            jobj.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils.postString().url(URL_SEND_EMAIL_PHONE_CODE).content(jobj.toString())
                .build()
                .execute(callback);
    }

    /**
     * 邮箱找回密码
     * @param userID
     * @param email
     * @param authcode
     * @param password
     * @param callback
     */
    public static void modifyPasswordByEmail(String userID, String email, String authcode, String password, Callback callback) {
        // Resets a password with an emailed code. The user id, new password, ModifyPassword code
        // and email go under user, and the code with VerifyType.Email goes under verify. Unlike
        // changePassword, no session object is sent.
        JSONObject jobj = new CommonRequestJsonObject();

        try {
            JSONObject user = new JSONObject();
            user.put("a", userID);
            user.put("b", password);
            user.put("f", Operate.ModifyPassword.index);
            user.put("d", email);

            JSONObject verify = new JSONObject();
            verify.put("a", authcode); // 验证码
            verify.put("b", VerifyType.Email.index); // 验证哪种验证码

            JSONObject version = new JSONObject();
            version.put("a", VersionName);

            jobj.put("user", user);
            jobj.put("verify", verify);
            jobj.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils.postString().url(URL_MODIFY_PASSWORD).content(jobj.toString())
                .build()
                .execute(callback);
    }

    /**
     * Phone variant of modifyPasswordByEmail, posting to the same endpoint. It differs only in
     * putting the phone under user.e instead of d and sending VerifyType.Phone (1).
     */
    public static void modifyPasswordByPhone(String userID, String phone, String code, String password, Callback callback) {
        JSONObject jobj = new CommonRequestJsonObject();

        try {
            JSONObject user = new JSONObject();
            user.put("a", userID);
            user.put("b", password);
            user.put("f", Operate.ModifyPassword.index);
            user.put("e", phone);

            JSONObject verify = new JSONObject();
            verify.put("a", code); // 验证码
            verify.put("b", VerifyType.Phone.index); // 验证哪种验证码

            JSONObject version = new JSONObject();
            version.put("a", VersionName);

            jobj.put("user", user);
            jobj.put("verify", verify);
            jobj.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils.postString().url(URL_MODIFY_PASSWORD).content(jobj.toString())
                .build()
                .execute(callback);
    }

    /**
     * Sends the login token under session.a alongside the user id. bindEmail, unbindEmail,
     * bindPhone, changePassword and logout use the same session layout.
     */
    public static void getBindEmail(String userID, String token, Callback callback) {
        JSONObject jobj = new CommonRequestJsonObject();

        try {
            JSONObject user = new JSONObject();
            user.put("a", userID);

            JSONObject session = new JSONObject();
            session.put("a", token);

            JSONObject version = new JSONObject();
            version.put("a", VersionName);

            jobj.put("user", user);
            jobj.put("session", session);
            jobj.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils.postString().url(URL_GET_BIND_EMAIL).content(jobj.toString())
                .build()
                .execute(callback);
    }


    /**
     * Fills all four sections: user (id, email, BindEmail code), verify (code with Email type),
     * the session token, and version.
     */
    public static void bindEmail(String userID, String token, String email, String authcode, Callback callback) {
        JSONObject jobj = new CommonRequestJsonObject();

        try {
            JSONObject user = new JSONObject();
            user.put("a", userID);
            user.put("d", email);
            user.put("f", Operate.BindEmail.index);

            JSONObject verify = new JSONObject();
            verify.put("a", authcode); // 验证码
            verify.put("b", VerifyType.Email.index); // 验证哪种验证码

            JSONObject session = new JSONObject();
            session.put("a", token);

            JSONObject version = new JSONObject();
            version.put("a", VersionName);

            jobj.put("user", user);
            jobj.put("verify", verify);
            jobj.put("session", session);
            jobj.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils.postString().url(URL_BIND_EMAIL).content(jobj.toString())
                .build()
                .execute(callback);
    }


    /**
     * Identical to bindEmail except for the UnBindEmail operation code (4) and the endpoint.
     */
    public static void unbindEmail(String userID, String token, String email, String authcode, Callback callback) {
        JSONObject jobj = new CommonRequestJsonObject();

        try {
            JSONObject user = new JSONObject();
            user.put("a", userID);
            user.put("d", email);
            user.put("f", Operate.UnBindEmail.index);

            JSONObject verify = new JSONObject();
            verify.put("a", authcode); // 验证码
            verify.put("b", VerifyType.Email.index); // 验证哪种验证码

            JSONObject session = new JSONObject();
            session.put("a", token);

            JSONObject version = new JSONObject();
            version.put("a", VersionName);

            jobj.put("user", user);
            jobj.put("verify", verify);
            jobj.put("session", session);
            jobj.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils.postString().url(URL_UNBIND_EMAIL).content(jobj.toString())
                .build()
                .execute(callback);
    }


    /**
     * Same four sections as bindEmail, but the phone goes under user.e instead of an email under
     * d, and the verify type is Phone (1).
     */
    public static void bindPhone(String userID, String token, String phone, String bindCode, Callback callback) {
        JSONObject jobj = new CommonRequestJsonObject();

        try {
            JSONObject user = new JSONObject();
            user.put("a", userID);
            user.put("e", phone);
            user.put("f", Operate.BindEmail.index);

            JSONObject verify = new JSONObject();
            verify.put("a", bindCode); // 验证码
            verify.put("b", VerifyType.Phone.index); // 验证哪种验证码

            JSONObject session = new JSONObject();
            session.put("a", token);

            JSONObject version = new JSONObject();
            version.put("a", VersionName);

            jobj.put("user", user);
            jobj.put("verify", verify);
            jobj.put("session", session);
            jobj.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils.postString().url(URL_BIND_EMAIL).content(jobj.toString())
                .build()
                .execute(callback);
    }



    /**
     * The new password goes under user.b, the field the other password requests use, and the old
     * one under user.g, with the session token under session.a.
     */
    public static void changePassword(String userID, String oldPassword, String newPassword, String token, Callback callback) {
        JSONObject jobj = new CommonRequestJsonObject();

        try {
            JSONObject user = new JSONObject();

            user.put("a", userID);
            user.put("b", newPassword);
            user.put("f", Operate.ModifyPassword.index);
            user.put("g", oldPassword);

            JSONObject session = new JSONObject();

            session.put("a", token);

            JSONObject version = new JSONObject();
            version.put("a", VersionName);

            jobj.put("user", user);
            jobj.put("session", session);
            jobj.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils.postString().url(URL_CHANGE_PASSWORD).content(jobj.toString())
                .build()
                .execute(callback);
    }

    /**
     * @param userId
     * @param name
     * @param idcard
     * @param callback
     */
    public static void verifydCard(String userId, String name, String idcard, Callback callback) {
        // Sends the user id with the name under user.l and the ID number under user.m; only the
        // version name is added.
        JSONObject jobj = new CommonRequestJsonObject();

        try {
            JSONObject user = new JSONObject();
            user.put("a", userId);
            user.put("l", name);
            user.put("m", idcard);
            JSONObject version = new JSONObject();
            version.put("a", VersionName);

            jobj.put("user", user);
            jobj.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs only the user id, not the name or the ID number.
        LogUtil.iT("实名认证请求", userId);

        OkHttpUtils.postString().url(URL_IDCard).content(jobj.toString())
                .build()
                .execute(callback);
    }

    /**
     * Sends just the user id and session token with the version name; no local state is cleared
     * here.
     */
    public static void logout(String userID, String token, Callback callback) {
        JSONObject jobj = new CommonRequestJsonObject();

        try {
            JSONObject user = new JSONObject();
            user.put("a", userID);

            JSONObject session = new JSONObject();
            session.put("a", token);

            JSONObject version = new JSONObject();
            version.put("a", VersionName);

            jobj.put("user", user);
            jobj.put("session", session);
            jobj.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils.postString().url(URL_LOGOUT).content(jobj.toString())
                .build()
                .execute(callback);
    }


    /**
     * 返回错误信息
     *
     * @param context
     * @param errorCode
     * @return
     */
    public static String getErrorMsg(Context context, int errorCode) {
        // Maps a server error code to a string resource by name, so 2001 gives
        // ck_account_error_2001. Codes not listed, such as 2000, 2005 or 2011, fall to
        // ck_account_request_fail.
        String errorMsg = null;
        switch (errorCode) {
            case 2001:
                errorMsg = getString(context, "ck_account_error_2001");
                break;
            case 2002:
                errorMsg = getString(context, "ck_account_error_2002");
                break;
            case 2003:
                errorMsg = getString(context, "ck_account_error_2003");
                break;
            case 2004:
                errorMsg = getString(context, "ck_account_error_2004");
                break;
            case 2006:
                errorMsg = getString(context, "ck_account_error_2006");
                break;
            case 2008:
                errorMsg = getString(context, "ck_account_error_2008");
                break;
            case 2009:
                errorMsg = getString(context, "ck_account_error_2009");
                break;
            case 2010:
                errorMsg = getString(context, "ck_account_error_2010");
                break;
            // 2013 has no resource of its own and shows the same text as 2001.
            case 2013:
                errorMsg = getString(context, "ck_account_error_2001");
                break;
            case 2016:
                errorMsg = getString(context, "ck_account_error_2016");
                break;
            case 2017:
                errorMsg = getString(context, "ck_account_error_2017");
                break;
            case 2020:
                errorMsg = getString(context, "ck_account_error_2020");
                break;
            default:
                errorMsg = getString(context, "ck_account_request_fail");
                break;
        }

        return errorMsg;
    }

    /**
     * Turns a resource name into an id through ResourceUtils, then reads the text from the
     * context's resources, so the app must ship a string resource with exactly that name.
     */
    private static String getString(Context context, String rId) {
        return context.getResources().getString(ResourceUtils.getStringId(context, rId));
    }

    /**
     * This is an instance method, so it needs an ApiClient object even though every request method
     * is static. It passes the tag straight to OkHttpUtils.cancelTag.
     */
    public void cancelTag(Object tag) {
        OkHttpUtils.getInstance().cancelTag(tag);
    }
}
