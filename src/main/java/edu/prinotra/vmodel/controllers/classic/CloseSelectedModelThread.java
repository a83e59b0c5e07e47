/*
 * Thread that closes the GUI's selected model, and does nothing when no model is selected.
 */
package edu.prinotra.vmodel.controllers.classic;

final class CloseSelectedModelThread extends Thread {
    public void run() {
	if (gui.selectedModel()!=null)
	    gui.closeModel(gui.selectedModel());
    }

    private final VModelGUI gui;

    CloseSelectedModelThread(VModelGUI gui) {
	super();
	this.gui = gui;
    }
}
