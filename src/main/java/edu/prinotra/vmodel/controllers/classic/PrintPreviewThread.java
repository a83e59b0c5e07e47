/*
 * Thread that shows the component returned by the GUI's printPreview.
 */
package edu.prinotra.vmodel.controllers.classic;

final class PrintPreviewThread extends Thread {
    public void run() {
	gui.printPreview().show();
    }

    private final VModelGUI gui;

    PrintPreviewThread(VModelGUI gui) {
	super();
	this.gui = gui;
    }
}
