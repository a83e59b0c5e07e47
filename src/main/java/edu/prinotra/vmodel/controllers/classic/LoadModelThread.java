/*
 * Thread whose run only calls the GUI's loadModel.
 */
package edu.prinotra.vmodel.controllers.classic;

final class LoadModelThread extends Thread {
    public void run() {
	gui.loadModel();
    }

    private final VModelGUI gui;

    LoadModelThread(VModelGUI gui) {
	super();
	this.gui = gui;
    }
}
