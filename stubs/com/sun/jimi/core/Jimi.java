/*
 * Stand-in for com.sun.jimi.core.Jimi, an outside image library not to be had for JDK 17.
 * Written from its callers (saveJPEG/saveBMP in Classroom, MacClassroom and the classic
 * VModelGUI), with only the member they use: createJimiWriter(filename) gives a JimiWriter that
 * writes the image through javax.imageio in the format named by the file's suffix.
 */
package com.sun.jimi.core;

import java.io.IOException;

public class Jimi {

	/**
	 * A writer for the file; its suffix (jpg, jpeg, bmp, ...) chooses the format.
	 * @throws IOException if javax.imageio has no writer for the suffix.
	 */
	public static JimiWriter createJimiWriter(String filename) throws IOException {
		int dot = filename.lastIndexOf('.');
		String suffix = dot < 0 ? "" : filename.substring(dot + 1).toLowerCase();
		return new JimiWriter(suffix);
	}
}
