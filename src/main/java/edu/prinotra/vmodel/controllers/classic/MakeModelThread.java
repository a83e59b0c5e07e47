/*
 * Thread whose run only calls the GUI's makeModel.
 */
package edu.prinotra.vmodel.controllers.classic;

final class MakeModelThread extends Thread {

    public void run() {
	gui.makeModel();
    }

    private final VModelGUI gui;
    MakeModelThread(VModelGUI gui) {
	super();
	this.gui = gui;
    }
}
