// Stand-in for the cocos2d-x engine's JS bridge: there is no JS engine; scripts sent to the game are kept in order.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> evaluated = new ArrayList<>();

    public static int evalString(String script) {
        evaluated.add(script);
        return 0;
    }
}
