/*
 * Thread that calls the GUI's save with false, unlike SaveThread, which calls save with no
 * argument.
 */
package edu.prinotra.vmodel.controllers.classic;

final class UnpromptedSaveThread extends Thread {
    public void run() {
	gui.save(false);
    }

    private final VModelGUI gui;

    UnpromptedSaveThread(VModelGUI gui) {
	super();
	this.gui = gui;
    }
}
