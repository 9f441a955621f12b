package com.minetix.zhaofei.miniqupaiplus;

/** The recorder's settings. */
public class CameraUtils {
	/** Shortest and longest recording, in ms. */
	public static int mMinDuration = 2000;
	public static int mMaxDuration = 15000;
	public static boolean isBackCamera = true;
	/** The recordings' folder; its parent is the device storage that imageSelect saves into too. */
	public static String cachePath = "/sdcard/miniqupaiplus/";
}
