/*
 * The program's start: launches AppActivity under Robolectric, the Android host, then makes the
 * calls that the game's Lua scripts make, printing the log, and with it all that reaches the Lua
 * bridge. Run it with: mvn -q test -Dtest=GameStart
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jallatro.game.SDKManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        AppActivity activity = Robolectric.setupActivity(AppActivity.class);
        SDKManager sdk = SDKManager.getInstance();
        System.out.println("channel: " + sdk.getChannelName());
        sdk.initSDK(1);
        sdk.login(2, 0);
        sdk.setGameRoleInfo("{\"roleId\":\"1\",\"roleName\":\"hero\",\"level\":3}");
        sdk.pay("{\"uid\":\"1\"}", "{\"orderId\":\"42\",\"amount\":6}", 3);
        sdk.setLogoutHandler(4);
        sdk.logout();
        sdk.getLanguage();

        File image = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
        sdk.saveToImg(image.getPath());
        System.out.println("gallery scan: " + shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getData());
        sdk.gotoWeChat(image.getPath());
        Intent share = shadowOf(activity).getNextStartedActivity();
        System.out.println("share to " + share.getPackage() + ": " + share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
