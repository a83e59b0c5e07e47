/*
 * Thread whose run only hands the work to the GUI's cascadeModelFrames.
 */
package edu.prinotra.vmodel.controllers.classic;

final class CascadeModelFramesThread extends Thread {
    public void run() {
	gui.cascadeModelFrames();
    }

    private final VModelGUI gui;

    CascadeModelFramesThread(VModelGUI gui) {
	super();
	this.gui = gui;
    }
}
