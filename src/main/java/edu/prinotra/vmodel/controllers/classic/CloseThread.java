/*
 * Thread whose run only calls the GUI's close method.
 */
package edu.prinotra.vmodel.controllers.classic;

final class CloseThread extends Thread {
    public void run() {
	gui.close();
    }

     private final VModelGUI gui;

     CloseThread(VModelGUI gui) {
	 super();
	 this.gui = gui;
     }
}
