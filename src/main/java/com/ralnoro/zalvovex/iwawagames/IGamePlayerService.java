package com.ralnoro.zalvovex.iwawagames;

import android.os.Binder;

/** What the game player's service answers to a bound client: its process, and the game it runs. */
public interface IGamePlayerService {
    int getPid();

    void finishGamePlayer();

    String getRunningGamePackage();

    String getRunningGamePath();

    /** The binder the service hands out, answering in its own process. */
    abstract class GamePlayerStub extends Binder implements IGamePlayerService {
    }
}
