// Stand-in for the cocos2d-x game player screen (landscape games): see BaseGamePlayerActivity.
package com.ralnoro.zalvovex.iwawainstant.game.ui;

import com.ralnoro.game.BaseGamePlayerActivity;

public class GamePlayerActivity extends BaseGamePlayerActivity {
}
