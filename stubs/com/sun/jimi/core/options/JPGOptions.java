/*
 * Stand-in for com.sun.jimi.core.options.JPGOptions, an outside image library not to be had for
 * JDK 17. Written from its callers (saveJPEG in Classroom, MacClassroom and the classic VModelGUI),
 * with only the member they use: the JPEG quality, 0 to 100, that the JimiWriter stand-in writes at.
 */
package com.sun.jimi.core.options;

public class JPGOptions {

	protected int quality = 75;

	public void setQuality(int quality) {
		this.quality = quality;
	}

	/**
	 * The quality set, 0 to 100; the JimiWriter stand-in reads it.
	 */
	public int getQuality() {
		return quality;
	}
}
