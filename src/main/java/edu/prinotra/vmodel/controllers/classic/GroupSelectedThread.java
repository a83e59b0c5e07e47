/*
 * Thread that groups the selected elements of the selected model; it needs a selected model whose
 * model element's peer is a VModelPeerModel.
 */
package edu.prinotra.vmodel.controllers.classic;

final class GroupSelectedThread extends Thread {
    public void run() {
	   ((VModelPeerModel) gui.selectedModel().modelElement().peer()).groupSelected();
    }

    private final VModelGUI gui;

    GroupSelectedThread(VModelGUI gui) {
	super();
	this.gui = gui;
    }
}
