/*
 * Thread that opens index.htm from the help resources in the shared browser at 800 by 600; the
 * size is set before centring, so QRGutils.center works from the new size.
 */
package edu.prinotra.vmodel.controllers.classic;

final class HelpThread extends Thread {
    
    public void run() {
	//launch help browser
	gui.browser().setTitle("VModel Help");
	gui.browser().setSize(800,600);
	gui.browser().setLocation(QRGutils.center(gui.browser().getSize()));
	gui.browser().gotoPage(new StringBuffer(String.valueOf(QRGutils.QRGroot())).append("resources2/help/").toString(), "index.htm");
    }

    private final VModelGUI gui;
    HelpThread(VModelGUI gui) {
	super();
	this.gui = gui;
    }
}
