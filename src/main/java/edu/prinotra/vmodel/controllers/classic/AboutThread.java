/*
 * Thread that titles the GUI's shared browser, sizes it to 340 by 400, places it where
 * QRGutils.center puts that size, then loads about.html from the help resources.
 */
package edu.prinotra.vmodel.controllers.classic;

final class AboutThread extends Thread {
    public void run() {
	//launch about box
	gui.browser().setTitle("About VModel v0.54");
	gui.browser().setSize(340,400);
	gui.browser().setLocation(QRGutils.center(gui.browser().getSize()));
	gui.browser().gotoPage(new StringBuffer(String.valueOf(QRGutils.QRGroot())).append("resources2/help/").toString(), "about.html");
    }

    private final VModelGUI gui;

    AboutThread(VModelGUI gui) {
	super();
	this.gui = gui;
    }


}
