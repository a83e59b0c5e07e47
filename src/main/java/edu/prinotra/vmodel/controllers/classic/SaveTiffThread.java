/*
 * Thread that calls the GUI's saveImage with the format name TIFF.
 */
package edu.prinotra.vmodel.controllers.classic;

final class SaveTiffThread extends Thread {
    public void run() {
	gui.saveImage("TIFF");
    }

    private final VModelGUI gui;

    SaveTiffThread(VModelGUI gui) {
	super();
	this.gui = gui;
    }
}
