/*
 * Stand-in for the cocos2d-x Lua bridge, which is not rebuilt here. It stands for the Lua state:
 * it counts the retains of each Lua function reference and logs every retain, release and call,
 * with the text that a call hands to Lua.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";
    private static final Map<Integer, Integer> sRetainCounts = new HashMap<Integer, Integer>();

    public static int retainLuaFunction(int luaFunctionId) {
        Integer count = sRetainCounts.get(luaFunctionId);
        int retained = count == null ? 1 : count + 1;
        sRetainCounts.put(luaFunctionId, retained);
        Log.i(TAG, "retain " + luaFunctionId + " (" + retained + ")");
        return retained;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Integer count = sRetainCounts.get(luaFunctionId);
        int retained = count == null ? 0 : count - 1;
        if (retained > 0) sRetainCounts.put(luaFunctionId, retained);
        else sRetainCounts.remove(luaFunctionId);
        Log.i(TAG, "release " + luaFunctionId + " (" + retained + ")");
        return retained;
    }

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, "call " + luaFunctionId + ": " + value);
        return 0;
    }
}
