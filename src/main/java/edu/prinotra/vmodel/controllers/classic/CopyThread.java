/*
 * Thread that calls the GUI's copy only when a model is selected.
 */
package edu.prinotra.vmodel.controllers.classic;

final class CopyThread extends Thread {
    public void run() {
	if (gui.selectedModel()!=null)
	    gui.copy();
    }

    private final VModelGUI gui;

    CopyThread(VModelGUI gui) {
	super();
	this.gui = gui;
    }
}
