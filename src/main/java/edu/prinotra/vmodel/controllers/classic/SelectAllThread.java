/*
 * Thread that selects every element in the selected model's pane, but only when the selected
 * model, its model element and that element's peer all exist.
 */
package edu.prinotra.vmodel.controllers.classic;

final class SelectAllThread extends Thread {
    public void run() {
	   // select all elements in cad pane
	if ((gui.selectedModel() != null) && (gui.selectedModel().modelElement() != null) && (gui.selectedModel().modelElement().peer() != null))
	    VModelPeerElement.selectAll(gui.selectedModel());
    }

    private final VModelGUI gui;

    SelectAllThread(VModelGUI gui) {
	super();
	this.gui = gui;
    }
}
