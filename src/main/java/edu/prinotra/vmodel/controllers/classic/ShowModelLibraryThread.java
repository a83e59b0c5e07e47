/*
 * Thread that shows or hides the model library to match the check state of the GUI's library menu
 * item.
 */
package edu.prinotra.vmodel.controllers.classic;

final class ShowModelLibraryThread extends Thread {
    public void run() {
	gui.showModelLibrary(gui.menuWindowLibrary().getState());
    }

    private final VModelGUI gui;

    ShowModelLibraryThread(VModelGUI gui) {
	super();
	this.gui = gui;
    }
}
