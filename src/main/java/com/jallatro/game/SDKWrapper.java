/*
 * Base for channel SDK adapters: subclasses implement the channel operations and call the
 * on*Result methods when their SDK reports back. Each result method packs its strings into JSON
 * object text and posts it to the GL thread, where it invokes the Lua function reference stored
 * for that operation. A stored value of 0 means nothing is registered, and the result is then
 * dropped. The handler setters keep those references retained on the Lua bridge. onCreate must
 * supply the activity before any dialog, permission request or callback, and optional features and
 * lifecycle hooks default to no-ops so a subclass overrides only what it needs.
 */
package com.jallatro.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SDKWrapper {
    /**
     * Base request code for permission requests; checkAndRequestPermission adds
     * mRequestPermissionsCount to it, while onRequestPermissionsResult acts only on this exact
     * value, that is, the request made when the counter was 0.
     */
    protected static final int CODE_FOR_WRITE_PERMISSION = 9527;
    /**
     * Lua function references, one per operation; 0 means none, and a non-zero value stays
     * retained on the bridge until its setter replaces it.
     */
    protected int mInitHandler = 0;
    protected int mLoginHandler = 0;
    protected int mLogoutHandler = 0;
    protected int mSwitchAccountHandler = 0;
    protected int mExitHandler = 0;
    protected int mPayHandler = 0;
    protected int mLastLevel = 0;
    /**
     * Incremented after each permission request, so successive requests get codes 9527, 9528, and
     * so on.
     */
    protected int mRequestPermissionsCount = 0;
    protected String mLoginUID = "";
    /**
     * Saved init outcome that onRequestPermissionsResult replays through onInitResult once every
     * required permission is granted; the replay carries whatever these hold at that moment.
     */
    protected String mInitResult = "";
    protected String mInitMessage = "";
    protected String mInitTrace = "";
    protected String mOppoSource = "";
    protected String mUserName = "";
    /**
     * Overwritten with the raw info string on every successful login.
     */
    protected String mLastLoginedInfo = "";
    protected String mLastRoleInfo = "";
    protected boolean mIsLogined = false;
    protected boolean mIsLogouted = false;
    /**
     * onInitResult clears mIsIniting and sets mIsInited whatever the result was.
     */
    protected boolean mIsIniting = false;
    protected boolean mIsInited = false;
    protected AppActivity mActivity = null;

    /**
     * Package-private, so only classes in this package can extend it; that includes the class
     * SDKManager loads by name.
     */
    SDKWrapper() {}

    /**
     * Channel operations every subclass must supply; SDKManager posts init, login, pay, role info
     * and logout to the UI thread.
     */
    public abstract String getChannelName();
    public abstract void init();
    public abstract void login();
    public abstract void pay(final String strUserInfo, final String strOrderInfo);
    public abstract void setGameRoleInfo(final String strRoleInfo);
    public abstract void logout();

    /**
     * Optional features default to doing nothing; a function reference passed to these is neither
     * retained nor called unless a subclass does so.
     */
    public void showCustomerService() { }
    public void showUserCenter() { 
    }
    public void setHwEvent(String type, String info) { 
    }
    public void showAgreement(String url) { 
    }
    public void setThinkingData(String info) { 
    }
    public void gotoForum() {}
    public void authName(int type, int func) { 
    }
    public void getCpChannelID(int func) {
    }
    public void gotoRatingApp(String url, int func){
	}
	public void evaluation1(){
	}

	public void evaluation(int func){
	}

    public void bindFB(int func) {
    }

    /**
     * Default exit confirmation, which must be built on the UI thread as SDKManager.exit arranges.
     * Any button closes the dialog; only the neutral one goes on to PlatformHandler.exit, while
     * the positive button or a cancel leaves the game running. No path here calls onExitResult, so
     * the Lua exit handler is not invoked by this flow.
     */
    public void exit(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("退出确认");
        builder.setMessage("现在还早，要不要再玩一会？");
        builder.setCancelable(true);
        builder.setPositiveButton("好吧",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setNeutralButton("一会再玩",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PlatformHandler.exit();
                    }
                });

        builder.show();
    }

    /**
     * Returns true when nothing needs asking, either below API 23 or with an empty list. Otherwise
     * it starts an asynchronous request and returns false, and the caller must wait for
     * onRequestPermissionsResult.
     */
    public boolean checkAndRequestPermission(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Vector<String> permissionList = new Vector<String>();
            // The array is sized from the list before copying, so requestPermissions receives
            // exactly the collected names.
            String[] permissions = new String[permissionList.size()];
            for (int index = 0; index < permissionList.size(); ++index) {
                permissions[index] = permissionList.get(index);
            }

            if (permissionList.size() > 0) {
                //请求权限方法
                mActivity.requestPermissions(permissions, CODE_FOR_WRITE_PERMISSION + mRequestPermissionsCount);
                ++mRequestPermissionsCount;
                return false;
            }
        }

        return true;
    }

    /**
     * The old reference is released only when one is set, then the new one is retained, so the
     * bridge holds one reference per slot; the same pattern repeats in every setter below.
     */
    public void setLoginHandler(final int loginHandler) {
        if (mLoginHandler != 0) Cocos2dxLuaJavaBridge.releaseLuaFunction(mLoginHandler);
        mLoginHandler = loginHandler;
        Cocos2dxLuaJavaBridge.retainLuaFunction(loginHandler);
    }

    public void setLogoutHandler(final int logoutHandler) {
        if (mLogoutHandler != 0) Cocos2dxLuaJavaBridge.releaseLuaFunction(mLogoutHandler);
        mLogoutHandler = logoutHandler;
        Cocos2dxLuaJavaBridge.retainLuaFunction(logoutHandler);
    }

    public void setInitHandler(final int initHandler) {
        if (mInitHandler != 0) Cocos2dxLuaJavaBridge.releaseLuaFunction(mInitHandler);
        mInitHandler = initHandler;
        Cocos2dxLuaJavaBridge.retainLuaFunction(initHandler);
    }

    public void setSwitchAccountHandler(final int switchHandler) {
        if (mSwitchAccountHandler != 0) Cocos2dxLuaJavaBridge.releaseLuaFunction(mSwitchAccountHandler);
        mSwitchAccountHandler = switchHandler;
        Cocos2dxLuaJavaBridge.retainLuaFunction(switchHandler);
    }

    public void setExitHandler(final int exitHandler) {
        if (mExitHandler != 0) Cocos2dxLuaJavaBridge.releaseLuaFunction(mExitHandler);
        mExitHandler = exitHandler;
        Cocos2dxLuaJavaBridge.retainLuaFunction(exitHandler);
    }

    public void setPayHandler(final int payHandler) {
        if (mPayHandler != 0) Cocos2dxLuaJavaBridge.releaseLuaFunction(mPayHandler);
        mPayHandler = payHandler;
        Cocos2dxLuaJavaBridge.retainLuaFunction(payHandler);
    }

    /**
     * Runs on whatever thread the SDK reports from; UI work and the Lua call are each posted to
     * their own thread.
     */
    public void onInitResult(final String result, final String message, final String trace) {
        mIsIniting = false;
        mIsInited = true;

        Log.e("SDKManager", "onInitResult -- result: " + result + "  message: " + message + "  trace: " + trace + "_____" + mInitHandler);
        // On a fail result a dialog is shown on the UI thread; it offers one button that triggers
        // nothing, and the Lua handler is still notified below.
        if(result.equals("fail")){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(mActivity) .setTitle("初始化")
                            .setMessage("游戏初始化失败！")
                            .setPositiveButton("重试", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();

                }
            });
        }

        // Checked here to avoid posting, and checked again on the GL thread because the field is
        // read when the runnable runs, not when it is posted.
        if (mInitHandler == 0) return;

        // Lua functions are invoked on the GL thread, where the cocos2d-x Lua state is used; an
        // example payload is {"result":"success","message":"","trace":""}.
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
				if (mInitHandler == 0) return;
                try {
                    JSONObject jsonRS = new JSONObject();
                    jsonRS.put("result", result);
                    jsonRS.put("message", message);
                    jsonRS.put("trace", trace);
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mInitHandler, jsonRS.toString());
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Info is recorded on success before posting, so mLastLoginedInfo is current even when no
     * handler is registered.
     */
    public void onLoginResult(final String result, final String message, final String trace, final String info) {
        Log.e("SDKManager", "onLoginResult -- result: " + result + "  message: " + message + "  trace: " + trace + "  info: " + info + "_____" + mLoginHandler);
        if (result.equals("success")) {
            mLastLoginedInfo = info;
        }

        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                if (mLoginHandler == 0) return;

                try {
                    JSONObject jsonRS = new JSONObject();
                    jsonRS.put("result", result);
                    // A non-empty info must be JSON object text and is embedded as a nested
                    // object: info {"uid":"1"} gives {"result":"success","info":{"uid":"1"},...}.
                    // If it does not parse, the JSONException skips the Lua call entirely.
                    if (!info.equals(""))
                        jsonRS.put("info", new JSONObject(info));
                    jsonRS.put("message", message);
                    jsonRS.put("trace", trace);
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLoginHandler, jsonRS.toString());
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same shape as onInitResult but without info or any UI; with no logout handler the result is
     * dropped on the GL thread.
     */
    public void onLogoutResult(final String result, final String message, final String trace) {
        Log.e("SDKManager", "onLogoutResult -- result: " + result + "  message: " + message + "  trace: " + trace + "_____" + mLogoutHandler);
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (mLogoutHandler == 0) return;

                try {
                    JSONObject jsonRS = new JSONObject();
                    jsonRS.put("result", result);
                    jsonRS.put("message", message);
                    jsonRS.put("trace", trace);
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLogoutHandler, jsonRS.toString());
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Works like onLoginResult but stores nothing; an info string that does not parse again means
     * Lua gets no call.
     */
    public void onSwitchAccountResult(final String result, final String message, final String trace, final String info) {
        Log.e("SDKManager", "onSwitchAccountResult -- result: " + result + "  message: " + message + "  trace: " + trace + "  info: " + info + "_____" + mSwitchAccountHandler);

        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                if (mSwitchAccountHandler == 0) return;

                try {
                    JSONObject jsonRS = new JSONObject();
                    jsonRS.put("result", result);
                    if (!info.equals(""))
                        jsonRS.put("info", new JSONObject(info));
                    jsonRS.put("message", message);
                    jsonRS.put("trace", trace);
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mSwitchAccountHandler, jsonRS.toString());
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }



    /**
     * Delivers the pay outcome to Lua; the built JSON, including any nested info, is logged just
     * before the call.
     */
    public void onPayResult(final String result, final String message, final String trace, final String info) {
        Log.e("SDKManager", "onPayResult -- result: " + result + "  message: " + message + "  trace: " + trace + "  info: " + info + "_____" + mPayHandler);

        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                if (mPayHandler == 0) return;

                try {
                    JSONObject jsonRS = new JSONObject();
                    jsonRS.put("result", result);
                    if (!info.equals(""))
                        jsonRS.put("info", new JSONObject(info));
                    jsonRS.put("message", message);
                    jsonRS.put("trace", trace);
                    Log.e("SDKManager", jsonRS.toString());
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mPayHandler, jsonRS.toString());
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void onExitResult(final String result, final String message, final String trace) {
        Log.e("SDKManager", "onExitResult -- result: " + result + "  message: " + message + "  trace: " + trace + "_____" + mExitHandler);

        // A fail result is only logged; Lua's exit handler is called only for other results.
        if (result.equals("fail"))
        {
            return;
        }

        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (mExitHandler == 0) return;
                try {
                    JSONObject jsonRS = new JSONObject();
                    jsonRS.put("result", result);
                    jsonRS.put("message", message);
                    jsonRS.put("trace", trace);
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mExitHandler, jsonRS.toString());
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Lifecycle hooks default to nothing; SDKManager forwards each one, and subclasses override
     * those their SDK needs.
     */
    public void finish() {
    }

    /**
     * A subclass overriding onCreate must still set mActivity, for example by calling this method,
     * because dialogs, permission requests and runOnGLThread all use it.
     */
    public void onCreate(AppActivity activity) {
        mActivity = activity;
    }

    public void onStart() {

    }

    public void onRestart() {

    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onStop() {

    }

    public void onDestroy() {

    }

    public void onNewIntent(Intent intent) {

    }

    /**
     * Returns true by default; SDKManager hands the value back to the activity unchanged.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only the base request code; results with an offset code fall through with no
        // action.
        if (requestCode == CODE_FOR_WRITE_PERMISSION) {
            boolean reqStatus = true;
            for(int i = 0; i < permissions.length; ++i) {
                // READ_PHONE_NUMBERS is not required to enter the game
                if(permissions[i].equals("android.permission.READ_PHONE_NUMBERS") || grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    continue;
                }
                reqStatus = false;
                break;
            }
            // When all required grants are present, the saved init outcome is replayed, so the Lua
            // init handler fires only after permissions are settled.
            if (reqStatus)
            {
                onInitResult(mInitResult, mInitMessage, mInitTrace);
            }
            else
            {
                // A denial shows a dialog that cannot be cancelled and whose only button leads to
                // PlatformHandler.exit, so the game cannot continue past it.
                new AlertDialog.Builder(mActivity)
                        .setTitle("系统提示")
                        .setMessage("游戏缺少必要的权限，无法正常进入游戏，点击确定退出游戏.")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        PlatformHandler.exit();
                                    }
                                }).setCancelable(false).show();
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

	public void onSaveInstanceState(Bundle outState) {
	
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {

	}

    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * Both dispatch hooks return false unless a subclass overrides them to consume the event.
     */
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return false;
    }

    public  boolean dispatchTouchEvent(MotionEvent ev){
        return  false;
    }

    public void onBackPressed() { }
}
