package com.syvitia.bzbee.magiccarddeluxe.utils;

import java.io.File;

public class StringUtil {

	/**
	 * Creates the folder and its parents; a null path does nothing.
	 */
	public static void mkdir(String path) {
		if (path == null) {
			return;
		}
		new File(path).mkdirs();
	}
}
