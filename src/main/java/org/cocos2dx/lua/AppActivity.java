/*
 * The game's launcher Activity. It hands itself to SDKManager in onCreate and calls SDKManager's
 * matching method from each Activity callback, keeping the Activity's own behaviour.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.jallatro.game.SDKManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Each callback runs the Activity's own handling first and then SDKManager's. The exceptions are
 * finish and onBackPressed, which let SDKManager act before the Activity does, and the two
 * dispatch methods, which ask SDKManager first.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, so SDKManager receives an Activity that is already
        // created. The tests check that this same reference becomes the wrapper's mActivity.
        SDKManager.getInstance().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKManager.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKManager.getInstance().onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKManager.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKManager.getInstance().onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKManager.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKManager.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKManager.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // SDKManager is told before super.finish, while the Activity has not yet started
        // finishing.
        SDKManager.getInstance().finish();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // This comes before super because the default back handling finishes the Activity, and
        // SDKManager should see the press first.
        SDKManager.getInstance().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SDKManager.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        SDKManager.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SDKManager.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // SDKManager sees the key first. Because || short-circuits, a true from it consumes the
        // event and super.dispatchKeyEvent is skipped, while false lets normal dispatch run.
        return SDKManager.getInstance().dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches follow the same rule: if SDKManager returns true, the event never reaches the
        // Activity's views.
        return SDKManager.getInstance().dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }
}
