// Stand-in for the game player engine's version: the engine version this player runs, which a game's Mainframe.json
// (usesSdk) must allow.
package org.cocos2dx.lib;

public final class VersionCode {
    private VersionCode() {
    }

    public static int getVersion() {
        return 1;
    }
}
