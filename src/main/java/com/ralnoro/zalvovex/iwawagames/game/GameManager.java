package com.ralnoro.zalvovex.iwawagames.game;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.ralnoro.zalvovex.iwawagames.util.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The installed games: one folder a game under the install path (default <external files>/.games), named by its
 * package and holding its manifest, Mainframe.json.
 */
public class GameManager {
    private final String installPath;
    private final Map<String, GameInfo> games = new LinkedHashMap<>();
    private volatile boolean scanned;

    public GameManager(Context context) {
        this(context, context.getExternalFilesDir(null).getAbsolutePath() + File.separator + ".games");
    }

    public GameManager(Context context, String path) {
        installPath = path;
    }

    public String getGamesInstallPath() {
        return installPath;
    }

    public synchronized void scanGames() {
        games.clear();
        File[] folders = new File(installPath).listFiles();
        if (folders != null) {
            for (File folder : folders) {
                addGame(folder.getName());
            }
        }
        scanned = true;
    }

    public boolean isScanned() {
        return scanned;
    }

    public synchronized List<GameInfo> getInstalledGames() {
        return new ArrayList<>(games.values());
    }

    public synchronized GameInfo getGameInfo(String packageName) {
        return games.get(packageName);
    }

    /** Reads the game's manifest from its folder; a folder without a readable one is no game. */
    public synchronized void addGame(String packageName) {
        String path = installPath + File.separator + packageName + File.separator;
        String json = FileHelper.readFileToString(new File(path, "Mainframe.json"));
        GameInfo game = json == null ? null : JSON.parseObject(json, GameInfo.class);
        if (game != null && packageName.equals(game.getPackageName())) {
            game.setInstallPath(path);
            games.put(packageName, game);
        }
    }

    public synchronized void removeGame(String packageName) {
        games.remove(packageName);
    }
}
