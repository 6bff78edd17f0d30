package com.velvalia.hcicloudsdk.api;

/**
 * Stand-in for the engine SDK's HciLibPath, which can't be had here: the absolute file names of the
 * engine's native libraries when an app keeps them outside the library path. The game gives none,
 * so HciCloudTts loads them by name from the library path.
 */
public class HciLibPath {

	private static String[] ttsLibPath;

	public static String[] getTtsLibPath() {
		return ttsLibPath;
	}
}
