/*
 * Thread that shows the component returned by the GUI's modelOverview.
 */
package edu.prinotra.vmodel.controllers.classic;

final class ModelOverviewThread extends Thread {

    public void run() {
	gui.modelOverview().show();
    }

    private final VModelGUI gui;

    ModelOverviewThread(VModelGUI gui) {
	super();
	this.gui = gui;
    }


}
