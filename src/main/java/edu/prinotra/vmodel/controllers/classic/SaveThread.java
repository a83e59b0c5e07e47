/*
 * Thread whose run only calls the GUI's save with no argument.
 */
package edu.prinotra.vmodel.controllers.classic;

final class SaveThread extends Thread {
    public void run() {
	gui.save();
    }

    private final VModelGUI gui;

    SaveThread(VModelGUI gui) {
	super();
	this.gui = gui;
    }
}
