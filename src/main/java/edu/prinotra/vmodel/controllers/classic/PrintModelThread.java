/*
 * Thread whose run only calls the GUI's printModel.
 */
package edu.prinotra.vmodel.controllers.classic;

final class PrintModelThread extends Thread {
    public void run() {
	gui.printModel();
    }

    private final VModelGUI gui;

    PrintModelThread(VModelGUI gui) {
	super();
	this.gui = gui;
    }
}
