/*
 * Runs SDKManager under Robolectric with a fresh singleton for each test. It checks the JSON text
 * each registered Lua function receives, and also the dialogs, the process kill, the started
 * Intents and the gallery copy. Tests reach the wrapper by reflection, either to fire its
 * on*Result methods as the channel would or to read the state it keeps. They then compare the
 * bridge's log lines in order: "retain id (count)", "release id (count)" and "call id: json". A
 * kill is only recorded, so a test keeps running after it.
 */
package com.jallatro.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockingDetails;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.invocation.Invocation;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Drives SDKManager as the game does, reading what reaches Lua from the bridge stand-in's log. */
@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {
    /**
     * These are arbitrary bytes written as the test image; the gallery test compares the copy
     * against them byte for byte.
     */
    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2};
    private AppActivity activity;
    private SDKManager sdk;

    @Before
    public void launch() throws Exception {
        // Clears SDKManager's static singleton. Without this, getInstance would return the
        // previous test's manager, still holding the old Activity and handlers.
        field("instance").set(null, null);
        // setupActivity runs create, start and resume, so AppActivity.onCreate has already handed
        // this Activity to the fresh manager.
        activity = Robolectric.setupActivity(AppActivity.class);
        sdk = SDKManager.getInstance();
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field field = SDKManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private SDKWrapper wrapper() throws Exception {
        return (SDKWrapper) field("mSDKWrapper").get(sdk);
    }

    private static List<String> bridge() {
        List<String> messages = new ArrayList<String>();
        // Messages come back in logging order, which lets tests compare whole sequences.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) messages.add(item.msg);
        return messages;
    }

    private static List<String> calls() {
        List<String> calls = new ArrayList<String>();
        // Drops retain and release lines, so registering a handler alone leaves this list empty.
        for (String message : bridge()) if (message.startsWith("call ")) calls.add(message);
        return calls;
    }

    private static void idle() {
        // Runs work posted to the main looper; a dialog click's effect shows only after this,
        // which is why each click is followed by idle().
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean killed() {
        // killProcess on our own pid is only recorded by the shadow, so the test can ask
        // afterwards whether it was requested.
        return ShadowProcess.wasKilled(Process.myPid());
    }

    private static String writeImage(File dir) throws IOException {
        // The name matters: both the gallery copy and the shared content URI end in shot.png.
        File image = new File(dir, "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(IMAGE);
        }
        return image.getPath();
    }

    @Test
    public void startHandsTheActivityToTheYGWrapper() throws Exception {
        assertEquals("YG", sdk.getChannelName());
        assertSame(activity, wrapper().mActivity);
    }

    @Test
    public void initResultReachesLuaAndAFailAlsoShowsTheRetryDialog() throws Exception {
        sdk.initSDK(11);
        assertEquals(List.of("call 11: {\"result\":\"success\",\"message\":\"\",\"trace\":\"\"}"), calls());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A fail fired as the channel would sends a second call carrying its text, and it also
        // shows the retry dialog.
        wrapper().onInitResult("fail", "offline", "t");
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("call 11: {\"result\":\"fail\",\"message\":\"offline\",\"trace\":\"t\"}", calls().get(1));
    }

    @Test
    public void permissionResultReplaysInitWhenGrantedElseItsDialogEndsTheGame() throws Exception {
        sdk.setInitHandler(11);
        // setInitHandler only registers function 11, so the stored result is set by hand to give a
        // replay something to send.
        wrapper().mInitResult = "success";
        // A request code other than 9527 is ignored: there is no Lua call and no dialog.
        activity.onRequestPermissionsResult(9528, new String[] {"android.permission.CAMERA"}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(), calls());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With CAMERA granted, the result counts as granted even though the second permission is
        // denied, so the stored init result is replayed to 11.
        activity.onRequestPermissionsResult(9527, new String[] {"android.permission.CAMERA", "android.permission.READ_PHONE_NUMBERS"},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("call 11: {\"result\":\"success\",\"message\":\"\",\"trace\":\"\"}"), calls());

        // When every permission is denied, a non-cancelable dialog appears. The kill comes only
        // after its positive button is clicked and the looper idles, and still no further Lua call
        // is made.
        activity.onRequestPermissionsResult(9527, new String[] {"android.permission.CAMERA"}, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(killed());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(killed());
        assertEquals(1, calls().size());
    }

    @Test
    public void loginResultNestsTheInfo() throws Exception {
        sdk.login(12, 0);
        String call = calls().get(0);
        assertTrue(call, call.startsWith("call 12: "));
        // The text after the prefix is parsed to show that info is nested as an object carrying
        // the uid the wrapper generated.
        JSONObject result = new JSONObject(call.substring("call 12: ".length()));
        assertEquals("success", result.getString("result"));
        assertEquals(wrapper().mLoginUID, result.getJSONObject("info").getString("uid"));
    }

    @Test
    public void infoThatIsNotJsonObjectTextMeansNoLuaCall() throws Exception {
        sdk.setLoginHandler(12);
        sdk.switchAccount(14);
        sdk.setPayHandler(15);
        // None of these parses as a JSON object (plain text, an array, a bare word), so no handler
        // is called.
        wrapper().onLoginResult("success", "", "", "uid=1");
        wrapper().onSwitchAccountResult("success", "", "", "[1]");
        wrapper().onPayResult("success", "", "", "paid");
        assertEquals(List.of(), calls());
    }

    @Test
    public void logoutResultReachesTheLogoutHandlerAndIsDroppedWithoutOne() {
        // With no logout handler, the result is dropped; once 13 is registered, the same logout
        // produces one call.
        sdk.logout();
        assertEquals(List.of(), calls());
        sdk.setLogoutHandler(13);
        sdk.logout();
        assertEquals(List.of("call 13: {\"result\":\"success\",\"message\":\"\",\"trace\":\"\"}"), calls());
    }

    @Test
    public void switchAccountResultReachesTheRegisteredFunction() throws Exception {
        sdk.switchAccount(14);
        wrapper().onSwitchAccountResult("success", "", "", "{\"uid\":\"2\"}");
        // info sits between result and message as an object built from the channel's JSON text.
        assertEquals(List.of("call 14: {\"result\":\"success\",\"info\":{\"uid\":\"2\"},\"message\":\"\",\"trace\":\"\"}"), calls());
    }

    @Test
    public void roleInfoReachesTheWrapperUnparsed() throws Exception {
        String role = "{\"roleId\": \"7\", \"level\": 3}";
        sdk.setGameRoleInfo(role);
        // assertSame shows that the String is passed on as is, not parsed and rebuilt.
        assertSame(role, wrapper().mLastRoleInfo);
    }

    @Test
    public void payAnswersUnpaid() {
        sdk.pay("{\"uid\":\"1\"}", "{\"orderId\":\"42\"}", 15);
        assertEquals(List.of("call 15: {\"result\":\"fail\",\"message\":\"unpaid\",\"trace\":\"\"}"), calls());
    }

    @Test
    public void exitDialogEndsTheGameOnlyByItsNeutralButton() {
        // Neither the positive button nor a cancel kills the process; only the neutral button
        // does, and the dialog sends nothing to Lua.
        sdk.exit(16);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        sdk.exit(16);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertFalse(killed());
        sdk.exit(16);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(killed());
        assertEquals(List.of(), calls());
    }

    @Test
    public void exitResultReachesLuaUnlessItFailed() throws Exception {
        sdk.setExitHandler(16);
        // A fail exit result is not forwarded; only success reaches function 16.
        wrapper().onExitResult("fail", "", "");
        assertEquals(List.of(), calls());
        wrapper().onExitResult("success", "", "");
        assertEquals(List.of("call 16: {\"result\":\"success\",\"message\":\"\",\"trace\":\"\"}"), calls());
    }

    @Test
    public void setterReleasesTheHeldReferenceAndRetainsTheNewOne() {
        sdk.setPayHandler(20);
        sdk.setPayHandler(21);
        // setPayHandler(20) retains 20 to count 1. Then setPayHandler(21) releases 20 to 0 and
        // retains 21 to 1, so a setter never leaves the old reference retained.
        assertEquals(List.of("retain 20 (1)", "release 20 (0)", "retain 21 (1)"), bridge());
    }

    @Test
    public void everyActivityCallbackReachesTheWrapper() throws Exception {
        SDKWrapper wrapper = mock(SDKWrapper.class);
        // The mock replaces the wrapper inside the singleton from launch. The second Activity
        // built next uses that same manager, so every forwarded callback lands on the mock.
        field("mSDKWrapper").set(sdk, wrapper);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity app = controller.get();
        controller.pause().stop().restart().resume().newIntent(new Intent())
                .saveInstanceState(new Bundle()).restoreInstanceState(new Bundle()).windowFocusChanged(true);
        app.onConfigurationChanged(app.getResources().getConfiguration());
        shadowOf(app).callOnActivityResult(1, 2, null);
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // The mock returns false for both dispatch methods, so these events also pass through the
        // Activity's own dispatch.
        app.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        app.onRequestPermissionsResult(9527, new String[0], new int[0]);
        app.onBackPressed();
        app.finish();
        controller.destroy();

        Set<String> reached = new HashSet<String>();
        // Only method names are collected. This proves that each callback reaches a wrapper method
        // of the same name, but not the arguments or the order.
        for (Invocation invocation : mockingDetails(wrapper).getInvocations()) reached.add(invocation.getMethod().getName());
        assertEquals(Set.of("onCreate", "onStart", "onRestart", "onResume", "onPause", "onStop", "onDestroy",
                "onNewIntent", "onActivityResult", "finish", "onBackPressed", "onRequestPermissionsResult",
                "onConfigurationChanged", "onSaveInstanceState", "onRestoreInstanceState", "onWindowFocusChanged",
                "dispatchKeyEvent", "dispatchTouchEvent"), reached);
    }

    @Test
    public void sharesSendTheImageThroughTheFileProviderElseFallBack() throws Exception {
        // A file in the files directory can be turned into a content URI, so each goto method
        // sends ACTION_SEND with that URI to its app's package.
        String image = writeImage(activity.getFilesDir());
        sdk.gotoWeChat(image);
        sdk.gotoFacebook(image);
        sdk.gotoLine(image);
        for (String app : new String[] {"jp.naver.line.android", "com.facebook.katana", "com.tencent.mm"}) { // latest first
            Intent share = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(app, share.getPackage());
            assertEquals("image/*", share.getType());
            assertEquals(Uri.parse("content://com.shiling.gpgat.provider/files/shot.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        }

        // The cache directory lies outside what the provider serves, so each method falls back.
        // gotoWeChat only shows a toast, gotoFacebook and gotoLine each open a web address, and
        // nothing else starts.
        String outside = writeImage(activity.getCacheDir());
        sdk.gotoWeChat(outside);
        assertEquals("not install wechat", ShadowToast.getTextOfLatestToast());
        sdk.gotoFacebook(outside);
        assertEquals("http://www.facebook.com", shadowOf(activity).getNextStartedActivity().getDataString());
        sdk.gotoLine(outside);
        assertEquals("http://line.me/R/nv/chat", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void gotoQQSavesTheImageAndLaunchesQQOnlyWhenInstalled() throws Exception {
        String image = writeImage(activity.getFilesDir());
        // When the package is not installed, there is a toast and no broadcast, so the image is
        // not copied to the gallery either.
        sdk.gotoQQ(image);
        assertEquals("not install qq", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), shadowOf(activity.getApplication()).getBroadcastIntents());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = qq.packageName;
        launcher.activityInfo.name = "SplashActivity";
        shadowOf(activity.getPackageManager()).installPackage(qq);
        // A launcher entry is registered so the package manager can resolve a launch Intent for
        // the package.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(qq.packageName), launcher);
        sdk.gotoQQ(image);
        // Now the image is saved, which sends one media scan broadcast, and the package's launcher
        // activity is started.
        assertEquals(1, shadowOf(activity.getApplication()).getBroadcastIntents().size());
        assertEquals(qq.packageName, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void saveToImgCopiesTheImageIntoTheGalleryAndLogsAMissingFile() throws Exception {
        sdk.saveToImg(writeImage(activity.getFilesDir()));
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shot.png");
        assertArrayEquals(IMAGE, Files.readAllBytes(copy.toPath()));
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(copy), scan.getData());

        // A missing source fails inside FileUtil's try block. The error is logged once and the
        // method returns before broadcasting, so the count stays at one.
        sdk.saveToImg(new File(activity.getFilesDir(), "missing.png").getPath());
        assertEquals(1, shadowOf(activity.getApplication()).getBroadcastIntents().size());
        assertEquals(1, ShadowLog.getLogsForTag("FileUtil").size());
    }

    @Test
    public void getLanguagePrintsTheFirstPreferredLanguage() {
        // Simplified Chinese is listed first, and only its language code is printed.
        LocaleList.setDefault(new LocaleList(Locale.SIMPLIFIED_CHINESE, Locale.US));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // getLanguage writes to System.out, so its output is captured here. The finally block
        // restores the real stream even if the call throws.
        System.setOut(new PrintStream(printed));
        try {
            sdk.getLanguage();
        } finally {
            System.setOut(out);
        }
        assertEquals("language is zh", printed.toString().trim());
    }
}
