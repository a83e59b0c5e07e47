/*
 * Thread whose run only calls the GUI's closeAllModels, adding no checks.
 */
package edu.prinotra.vmodel.controllers.classic;

final class CloseAllModelsThread extends Thread {
    public void run() {
	gui.closeAllModels();
    }

    private final VModelGUI gui;

    CloseAllModelsThread(VModelGUI gui) {
	super();
	this.gui = gui;
    }
}
