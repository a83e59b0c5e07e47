/*
 * Thread that calls the GUI's cut only when a model is selected, otherwise nothing.
 */
package edu.prinotra.vmodel.controllers.classic;

final class CutThread extends Thread {
    public void run() {	  
	  if (gui.selectedModel()!=null) 	     
	    gui.cut();
    }

    private final VModelGUI gui;

    CutThread(VModelGUI gui) {
	super();
	this.gui = gui;
    }
}
