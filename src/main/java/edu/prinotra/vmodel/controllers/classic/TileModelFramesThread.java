/*
 * Thread whose run only hands the work to the GUI's tileModelFrames.
 */
package edu.prinotra.vmodel.controllers.classic;

final class TileModelFramesThread extends Thread {

    public void run() {
	gui.tileModelFrames();
    }

    private final VModelGUI gui;

    TileModelFramesThread(VModelGUI gui) {
	super();
	this.gui = gui;
    }


}
