/* Stand-in for the cocos2d-x engine native library libgame.so: empty, so that System.loadLibrary("game") succeeds. */
