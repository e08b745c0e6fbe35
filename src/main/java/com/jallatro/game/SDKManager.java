/*
 * Routes every SDK request from the game and every Activity lifecycle event to one SDKWrapper
 * subclass. That subclass is loaded by class name through reflection when the lazily created
 * singleton is first built. onCreate must run first: it stores the AppActivity that later calls
 * use to post SDK work onto the UI thread, and it hands the same activity to the wrapper. Calls
 * that expect an answer register an int Lua function reference with the wrapper before posting the
 * request, so the wrapper's result callbacks can find it. The share helpers build send intents
 * aimed at one app package and fall back to a toast or a web page when that fails.
 */
package com.jallatro.game;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.jallatro.game.util.FileUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lua.AppActivity;

public class SDKManager {
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static SDKManager instance = null;
    /**
     * Null until onCreate runs; every method that posts to the UI thread, builds an intent or
     * shows a toast needs it set.
     */
    private AppActivity mActivity = null;
    /**
     * Every SDK operation and lifecycle event is forwarded here; it stays null if the reflective
     * load in the constructor fails.
     */
    private SDKWrapper mSDKWrapper = null;

    public SDKManager() {
        try {
            // The concrete wrapper is picked by its fully qualified name at run time, so this
            // class never refers to it at compile time; newInstance needs a no-argument
            // constructor that is accessible from here.
            mSDKWrapper = (SDKWrapper)(Class.forName("com.jallatro.game.YGSDKWrapper").newInstance());
        }
        catch (Exception e) {
            // On any load failure only the stack trace is printed, so mSDKWrapper stays null and
            // each delegating call would then throw NullPointerException.
            e.printStackTrace();
        }
    }

    static public SDKManager getInstance() {
        // Lazy creation without synchronization; the first caller builds the instance and, with
        // it, the wrapper.
        if (instance == null)
            instance = new SDKManager();
        return instance;
    }

    public String getChannelName() {
        return mSDKWrapper.getChannelName();
    }

    /**
     * The Lua callback is registered on the calling thread before init is posted, so onInitResult
     * already sees it when the SDK answers; init itself runs on the UI thread.
     */
    public void initSDK(final int func) {
        mSDKWrapper.setInitHandler(func);
		mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKWrapper.init();
            }
        });
    }

	/**
	 * The handler is registered synchronously, then the SDK login is posted to the UI thread; the
	 * outcome returns through SDKWrapper.onLoginResult.
	 */
	public void login(final int func, final int type) {
        setLoginHandler(func);
		mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKWrapper.login();
            }
        });
    }

	public void logout() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKWrapper.logout();
            }
        });
	}

    /**
     * Only registers the Lua callback and sends no request; the callback fires when the wrapper
     * reports a switch through onSwitchAccountResult.
     */
    public void switchAccount(final int func) {
        setSwitchAccountHandler(func);
    }

	/**
	 * The role data string is handed to the wrapper unparsed, on the UI thread.
	 */
	public void setGameRoleInfo(final String strRoleInfo) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKWrapper.setGameRoleInfo(strRoleInfo);
            }
        });
    }

    /**
     * The exit callback is set before posting so a result from the wrapper's exit flow can reach
     * Lua; the base exit builds a dialog, which is why it runs on the UI thread.
     */
    public void exit(final int func) {
        setExitHandler(func);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKWrapper.exit();
            }
        });
    }

    /**
     * The user and order strings pass through untouched; the pay handler is registered first so
     * onPayResult can deliver the outcome.
     */
    public void pay(final String strUserInfo, final String strOrderInfo, final int func) {
        setPayHandler(func);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKWrapper.pay(strUserInfo, strOrderInfo);
            }
        });
    }

    /**
     * These setters pass the int straight through; the wrapper releases any reference it held in
     * that slot and retains the new one.
     */
    public void setLoginHandler(final int loginHandler) {
        mSDKWrapper.setLoginHandler(loginHandler);
    }

    public void setLogoutHandler(final int logoutHandler) {
        mSDKWrapper.setLogoutHandler(logoutHandler);
    }

    public void setInitHandler(final int initHandler) {
        mSDKWrapper.setInitHandler(initHandler);
    }

    public void setSwitchAccountHandler(final int switchHandler) {
        mSDKWrapper.setSwitchAccountHandler(switchHandler);
    }

    public void setExitHandler(final int exitHandler) {
        mSDKWrapper.setExitHandler(exitHandler);
    }

    public void setPayHandler(final int payHandler) {
        mSDKWrapper.setPayHandler(payHandler);
    }

    /**
     * Must be the first call: it stores the activity here and in the wrapper, and UI posting, GL
     * posting and dialogs all rely on it later.
     */
    public void onCreate(AppActivity activity) {
        mActivity = activity;

        mSDKWrapper.onCreate(activity);
    }

    /**
     * The lifecycle methods below only forward; the host activity must call each one from its own
     * matching callback for the SDK to see it.
     */
    public void onStart() {
        mSDKWrapper.onStart();
    }

    public void onRestart() {
        mSDKWrapper.onRestart();
    }

    public void onPause() {
        mSDKWrapper.onPause();
    }

    public void onResume() {
        mSDKWrapper.onResume();
    }

    public void onStop() {
        mSDKWrapper.onStop();
    }

    public void onDestroy() {
        mSDKWrapper.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        mSDKWrapper.onNewIntent(intent);
    }

    /**
     * Returns the wrapper's answer unchanged; the base wrapper answers true.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return mSDKWrapper.onActivityResult(requestCode, resultCode, data);
    }

    public void finish() {
        mSDKWrapper.finish();
    }

    public void onBackPressed() {
        mSDKWrapper.onBackPressed();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mSDKWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        mSDKWrapper.onConfigurationChanged(newConfig);
    }

	public void onSaveInstanceState(Bundle outState) {
        mSDKWrapper.onSaveInstanceState(outState);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
        mSDKWrapper.onRestoreInstanceState(savedInstanceState);
	}

    public void onWindowFocusChanged(boolean hasFocus) {
        mSDKWrapper.onWindowFocusChanged(hasFocus);
    }

    /**
     * The base wrapper returns false for both dispatch methods.
     */
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return mSDKWrapper.dispatchKeyEvent(keyEvent);
    }

    public  boolean dispatchTouchEvent(MotionEvent ev){
        return  mSDKWrapper.dispatchTouchEvent(ev);
    }

    /**
     * Unlike login or pay, the function reference goes directly to the wrapper, which decides
     * whether to retain it.
     */
    public void bindFB(final int func) {
        mSDKWrapper.bindFB(func);
    }

    public void showUserCenter() {
        mSDKWrapper.showUserCenter();
    }

    public void showCustomerService() {
        mSDKWrapper.showCustomerService();
    }

    public void gotoWeChat(String path) {
        try{
            // Builds an ACTION_SEND intent limited to one package, carrying the image at path as
            // its stream.
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage("com.tencent.mm");
            shareIntent.setType("image/*");
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {   // 7.0
                uri = FileProvider.getUriForFile(mActivity, "com.shiling.gpgat.provider", new File(path));
            }
            else{
                uri = Uri.fromFile(new File(path));
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            mActivity.startActivity(shareIntent);
        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(mActivity, "not install wechat", Toast.LENGTH_SHORT).show();
        }
    }

    public void gotoQQ(String path){
        // The installed package list is scanned by name and the image is not attached: it is saved
        // to the gallery and the app is only launched.
        boolean isInstalledQQ = false;
        PackageManager packageManager = mActivity.getPackageManager();
        List<PackageInfo> list = packageManager.getInstalledPackages(0);
        if(list != null)
        {
            for (int i = 0; i<list.size(); ++i)
            {
                PackageInfo packageInfo = list.get(i);
                if (packageInfo.packageName.equals("com.tencent.mobileqq"))
                {
                    isInstalledQQ = true;
                }
            }
        }

        if(isInstalledQQ)
        {
            FileUtil.saveImageToGallery(mActivity, path);
            Intent it = mActivity.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
            mActivity.startActivity(it);
        }
        else
        {
            Toast.makeText(mActivity, "not install qq", Toast.LENGTH_SHORT).show();
        }
    }

    public void gotoFacebook(String path) {
        try{
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage("com.facebook.katana");
            shareIntent.setType("image/*");
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {   // 7.0
                uri = FileProvider.getUriForFile(mActivity, "com.shiling.gpgat.provider", new File(path));
            }
            else{
                uri = Uri.fromFile(new File(path));
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            mActivity.startActivity(shareIntent);
        }catch(Exception e){
            // Falls back to opening the public web page through ACTION_VIEW instead of showing a
            // toast.
            e.printStackTrace();
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com")));
        }
    }

    /**
     * Same send flow as gotoFacebook, with a different package and fallback page.
     */
    public void gotoLine(String path) {
        try{
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage("jp.naver.line.android");
            shareIntent.setType("image/*");
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {   // 7.0
                uri = FileProvider.getUriForFile(mActivity, "com.shiling.gpgat.provider", new File(path));
            }
            else{
                uri = Uri.fromFile(new File(path));
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            mActivity.startActivity(shareIntent);
        }catch(Exception e){
            e.printStackTrace();
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://line.me/R/nv/chat")));
        }
    }

    /**
     * Only copies the image into the gallery through FileUtil; nothing is shared.
     */
    public void saveToImg(String path){
        FileUtil.saveImageToGallery(mActivity, path);
    }

    /**
     * Logs the device language and returns nothing to the caller.
     */
    public void getLanguage() {
        Locale locale;
        // Before API 24 there is a single default locale; from API 24 the first LocaleList entry
        // is the user's top preference, so a list zh_CN,en_US yields language zh.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // 7.0前
            locale = Locale.getDefault();
        } else {
            LocaleList localeList = LocaleList.getDefault();
            locale = localeList.get(0);
        }
        String language = locale.getLanguage();
        //日志输出
        System.out.println("language is "+language);
    }

    /**
     * The remaining methods forward to wrapper hooks that do nothing in the base class unless the
     * loaded subclass overrides them.
     */
    public void authName(int type, int func) {
        mSDKWrapper.authName(type, func);
    }

    public void getCpChannelID(int func) {
        mSDKWrapper.getCpChannelID(func);
    }

    public void setThinkingData(String content) {
        mSDKWrapper.setThinkingData(content);
    }

    public void gotoForum() {
        mSDKWrapper.gotoForum();
    }

    public void showAgreement(String url) {
        mSDKWrapper.showAgreement(url);
    }

    public void setHwEvent(String name, String content) {
        mSDKWrapper.setHwEvent(name, content);
    }

	public void gotoWebPay(String url, int func){
		mSDKWrapper.gotoRatingApp(url, func);
    }

	public void evaluation(int func) {
		mSDKWrapper.evaluation(func);
	}
}
