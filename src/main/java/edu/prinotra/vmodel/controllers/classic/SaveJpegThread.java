/*
 * Thread that calls the GUI's saveImage with the format name JPEG.
 */
package edu.prinotra.vmodel.controllers.classic;

final class SaveJpegThread extends Thread {
    public void run() {
	gui.saveImage("JPEG");
    }

    private final VModelGUI gui;
    SaveJpegThread(VModelGUI gui) {
	super();
	this.gui = gui;
    }
}
