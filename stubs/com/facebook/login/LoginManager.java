// Stand-in for the Facebook Android SDK's LoginManager, which can't be had here: the Facebook SDK is not part of this
// project. It has no sign-in of its own. As the real SDK does, logInWithReadPermissions starts the login activity for
// a result (action ACTION_LOGIN, request code REQUEST_CODE) and records a pending login; the answer comes back through
// the activity's onActivityResult -> CallbackManager.onActivityResult: RESULT_OK with extras EXTRA_USER_ID and
// EXTRA_TOKEN -> onSuccess; an EXTRA_ERROR message -> onError (FacebookAuthorizationException); RESULT_CANCELED -> onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    /** Request code of the login activity (the real SDK's 0xface). */
    public static final int REQUEST_CODE = 0xface;
    /** Action of the Intent the login is started with. */
    public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
    /** Extra of the started Intent: the requested permissions (ArrayList<String>). */
    public static final String EXTRA_PERMISSIONS = "permissions";
    /** Extras of the result Intent. */
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_ERROR = "error";

    private static LoginManager instance;

    private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private FacebookCallback<LoginResult> callback;
    private boolean loginPending;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return LoginManager.this.onActivityResult(resultCode, data, callback);
            }
        });
    }

    public DefaultAudience getDefaultAudience() {
        return defaultAudience;
    }

    public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
        return this;
    }

    public LoginBehavior getLoginBehavior() {
        return loginBehavior;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    /** True between logInWithReadPermissions and the result reaching the callback. */
    public boolean isLoginPending() {
        return loginPending;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        loginPending = true;
        Intent intent = new Intent(ACTION_LOGIN)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (RuntimeException e) {
            loginPending = false;
            if (callback != null) {
                callback.onError(new FacebookException("Log in attempt failed: login activity could not be started"));
            }
        }
    }

    public void logOut() {
        loginPending = false;
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (!loginPending) {
            return false;
        }
        loginPending = false;
        if (callback == null) {
            return true;
        }
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        if (error != null) {
            callback.onError(new FacebookAuthorizationException(error));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && userId != null && token != null) {
            callback.onSuccess(new LoginResult(new AccessToken(token, userId)));
        } else {
            callback.onError(new FacebookException("Unexpected call to LoginManager.onActivityResult"));
        }
        return true;
    }
}
