/*
 * Thread that shows the dialog returned by the GUI's preferencesDialog.
 */
package edu.prinotra.vmodel.controllers.classic;

final class PreferencesThread extends Thread {
    public void run() {
	gui.preferencesDialog().show();
    }

    private final VModelGUI gui;

    PreferencesThread(VModelGUI gui) {
	super();
	this.gui = gui;
    }
}
