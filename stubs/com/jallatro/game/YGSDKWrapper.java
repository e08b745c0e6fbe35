/*
 * Stand-in for the YG channel's adapter. The channel's sign-in and billing SDK can't be had, so
 * this signs in a guest, keeps the role info and answers every payment unpaid, reporting through
 * the base's on*Result methods.
 */
package com.jallatro.game;

import java.util.UUID;

public class YGSDKWrapper extends SDKWrapper {
    @Override
    public String getChannelName() {
        return "YG";
    }

    @Override
    public void init() {
        mIsIniting = true;
        mInitResult = "success";
        mInitMessage = "";
        mInitTrace = "";
        if (checkAndRequestPermission()) {
            onInitResult(mInitResult, mInitMessage, mInitTrace);
        }
    }

    @Override
    public void login() {
        mLoginUID = "guest-" + UUID.randomUUID();
        mIsLogined = true;
        mIsLogouted = false;
        onLoginResult("success", "", "", "{\"uid\":\"" + mLoginUID + "\"}");
    }

    @Override
    public void logout() {
        mLoginUID = "";
        mIsLogined = false;
        mIsLogouted = true;
        onLogoutResult("success", "", "");
    }

    @Override
    public void setGameRoleInfo(final String strRoleInfo) {
        mLastRoleInfo = strRoleInfo;
    }

    @Override
    public void pay(final String strUserInfo, final String strOrderInfo) {
        onPayResult("fail", "unpaid", "", "");
    }
}
