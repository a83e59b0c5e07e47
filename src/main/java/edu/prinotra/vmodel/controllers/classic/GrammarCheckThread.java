/*
 * Thread whose run hands the whole check to the GUI's grammarCheck, adding nothing itself.
 */
package edu.prinotra.vmodel.controllers.classic;

final class GrammarCheckThread extends Thread {
    public void run() {
	//grammar check model elements
	gui.grammarCheck();
    }

    private final VModelGUI gui;
    GrammarCheckThread(VModelGUI gui) {
	super();
	this.gui = gui;
    }
}
