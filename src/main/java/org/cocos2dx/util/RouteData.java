package org.cocos2dx.util;

/**
 * Where the game's files are kept.
 */
public class RouteData {
	/** The save folder under external storage; file names are appended to it directly. */
	public static final String SAVE_ROUTE = "/fkdyj/save/";
}
