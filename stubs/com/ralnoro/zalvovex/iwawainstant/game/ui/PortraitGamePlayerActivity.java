// Stand-in for the cocos2d-x game player screen for portrait games: see BaseGamePlayerActivity.
package com.ralnoro.zalvovex.iwawainstant.game.ui;

import com.ralnoro.game.BaseGamePlayerActivity;

public class PortraitGamePlayerActivity extends BaseGamePlayerActivity {
}
