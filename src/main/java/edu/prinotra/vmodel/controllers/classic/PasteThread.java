/*
 * Thread that calls the GUI's paste only when a model is selected.
 */
package edu.prinotra.vmodel.controllers.classic;

final class PasteThread extends Thread {
    public void run() {
	if (gui.selectedModel()!=null)
	    gui.paste();
    }

    private final VModelGUI gui;

    PasteThread(VModelGUI gui) {
	super();
	this.gui = gui;
    }
}
