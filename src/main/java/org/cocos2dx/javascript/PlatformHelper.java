/*
 * Bridges calls between the game's JavaScript layer and the Android activity behind the static
 * AppActivity.app. JavaScript calls sendToSDK with a type code and a JSON string: action codes are
 * posted to the UI thread, while query and data codes are handled at once on the calling thread.
 * Replies go back through sendToJs, which builds a JS call and evaluates it on the GL thread. The
 * WX_LOGIN path runs through all of these: it parses the input, shows a dialog, and on OK echoes
 * the escaped JSON back to JavaScript.
 */
package org.cocos2dx.javascript;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformHelper {

    /**
     * WX_LOGIN_BACK shares the value 0 with WX_LOGIN, so JavaScript gets the login reply under the
     * same type code it sent.
     */
    public static final int WX_LOGIN = 0;
    public static final int WX_LOGIN_BACK = 0;
    public static final int WX_SHARE = 1;
    public static final int WX_IMAGE_SHARE = 2;


    public static final int CK_LOGIN = 10;
    public static final int CK_EXIT = 11;
    public static final int CK_IS_SHOW_CENTER = 12;
    public static final int CK_IS_SHOW_LOGOUT = 13;
    public static final int CK_CENTER = 14;
    public static final int CK_LOGOUT = 15;
    public static final int CK = 16;
    public static final int CK_EXTRADATA = 17;
    public static final int CK_PAY = 18;

    // Escapes a string so it can be embedded in a double-quoted JS string literal
    public static String replaceJsonStr(String str) {
        String ret;
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again; {"back":"a"} becomes {\"back\":\"a\"}.
        ret = str.replace("\\", "\\\\").replace("\"", "\\\"");
        return ret;
    }

    /**
     * The caller must pass code already escaped, because it is placed inside a double-quoted JS
     * literal; typeCode 0 with abc evaluates sendToJs(0,"abc");.
     */
    public static void sendToJs(int typeCode, final String code) {
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.e("list", "sendMsgToJs..typeCode = " + typeCode);
                Log.e("list", "sendMsgToJs..code = " + code);
                String str = String.format("sendToJs(%d,\"%s\");", typeCode, code);
                Log.e("list", "方法名 2 " + str);
                Cocos2dxJavascriptJavaBridge.evalString(str);
            }
        });

    }

    public static boolean sendToSDK(int typeCode, final String code) {
        // Only the action codes match in this switch; the others do nothing here, and these
        // actions run after sendToSDK has already returned.
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (typeCode) {
                    case WX_LOGIN:
                        Log.e("Mogen", "WX_LOGIN");
                        JSONObject jsonObj0;
                        try {
                            // A missing "test" key or invalid JSON throws JSONException, which is
                            // printed, and no dialog is shown.
                            jsonObj0 = new JSONObject(code);
                            String test = jsonObj0.getString("test");
                            Log.e("Mogen", "jsonObj test = " + test);
                            JSONObject jsonRet = new JSONObject();
                            jsonRet.put("back", test);
                            // For input {"test":"hi"} this yields {\"back\":\"hi\"}, which is
                            // ready for sendToJs.
                            String ret = replaceJsonStr(jsonRet.toString());
                            Log.e("Mogen", "测试 = " + ret);
                            showDialog(ret);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case WX_SHARE:
                        Log.e("Mogen", "WX_SHARE");

                        break;

                    case WX_IMAGE_SHARE:
                        Log.e("Mogen", "WX_IMAGE_SHARE");

                        break;
                    case CK_LOGIN:
                        Log.e("Mogen", "CK_LOGIN");

                        AppActivity.app.doLogin();
                        break;
                    case CK_EXIT:
                        Log.e("Mogen", "CK_EXIT");

                        AppActivity.app.exit();
                        break;
                    case CK_CENTER:
                        Log.e("Mogen", "CK_CENTER");

                        AppActivity.app.showAccountCenter();
                        break;
                    case CK_LOGOUT:
                        Log.e("Mogen", "CK_LOGOUT");

                        AppActivity.app.logout();
                        break;
                }
            }
        });

        // This second switch runs on the caller's thread, so only the two query codes return a
        // real answer; every other code returns true.
        switch (typeCode) {
            case CK_IS_SHOW_CENTER:
                Log.e("Mogen", "CK_IS_SHOW_CENTER");

                return AppActivity.app.isSupportAccountCenter();
            case CK_IS_SHOW_LOGOUT:
                Log.e("Mogen", "CK_IS_SHOW_LOGOUT");

                return AppActivity.app.isSupportLogout();
            case CK:
                Log.e("Mogen", "CK");

                return true;
            case CK_EXTRADATA:
                Log.e("Mogen", "CK_EXTRADATA");

                try {
                    JSONObject jsonObj = new JSONObject(code);
                    // getInt throws if "callType" is missing or not numeric; then submitExtraData
                    // is skipped and the method still returns true.
                    int extraType = jsonObj.getInt("callType");
                    jsonObj.getString("callType");
                    Log.e("Mogen", "extraType = " + extraType);

                    AppActivity.app.submitExtraData(extraType, jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case CK_PAY:
                Log.e("Mogen", "CK_EXTRADATA");
                try {
                    JSONObject jsonObj0 = new JSONObject(code);
                    Log.e("Mogen", "CKPAY code = " + code);
                    AppActivity.app.onStartPay(jsonObj0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

        return true;
    }



    /**
     * The message shown is the escaped string, backslashes included; the same string is sent back
     * to JavaScript only when OK is pressed.
     */
    public static void showDialog(final String str) {
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog;
                alertDialog = new AlertDialog.Builder(AppActivity.app).create();
                alertDialog.setTitle("提示");
                alertDialog.setMessage(str);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Log.e("Mogen", "showDialog.." + str);
                        // sendToJs moves to the GL thread, so this click handler on the UI thread
                        // does not run the JS itself.
                        sendToJs(WX_LOGIN_BACK, str);
                    }
                });

                alertDialog.show();
            }
        });
    }


}
