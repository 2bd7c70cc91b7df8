/*
 * Stand-in for the cocos2d-x engine's Lua bridge: there is no Lua VM here, so it keeps each call
 * of a Lua global function, as "name(value)", for a run to show.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
	public static final List<String> calls = new ArrayList<String>();

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		calls.add(luaFunctionName + "(" + value + ")");
		System.out.println("lua: " + luaFunctionName + "(" + value + ")");
		return 0;
	}
}
