/*
 * Thread that shows the dialog returned by the GUI's eMailDialog; the dialog handles the input.
 */
package edu.prinotra.vmodel.controllers.classic;

final class EMailThread extends Thread {
    public void run() {
	//prompt for email address
	gui.eMailDialog().show();
    }

    private final VModelGUI gui;
    EMailThread(VModelGUI gui) {
	super();
	this.gui = gui;
    }


}
