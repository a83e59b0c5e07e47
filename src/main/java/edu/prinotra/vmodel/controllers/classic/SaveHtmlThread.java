/*
 * Thread whose run only calls the GUI's saveHTML.
 */
package edu.prinotra.vmodel.controllers.classic;

final class SaveHtmlThread extends Thread {
    public void run() {
	gui.saveHTML();
    }

    private final VModelGUI gui;

    SaveHtmlThread(VModelGUI gui) {
	super();
	this.gui = gui;
    }
}
