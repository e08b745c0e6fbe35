/*
 * Ends the game for the exit dialog and for the dialog shown when a required permission is denied.
 */
package com.jallatro.game;

import android.os.Process;

public class PlatformHandler {
    public static void exit() {
        Process.killProcess(Process.myPid());
    }
}
