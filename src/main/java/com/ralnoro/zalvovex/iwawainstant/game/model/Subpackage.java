package com.ralnoro.zalvovex.iwawainstant.game.model;

/**
 * A part of a game that is loaded when the game asks for it, installed in the folder root inside the game's.
 */
public class Subpackage {
    private String name;
    private String root;

    public String getName() {
        return name;
    }

    public String getRoot() {
        return root;
    }
}
