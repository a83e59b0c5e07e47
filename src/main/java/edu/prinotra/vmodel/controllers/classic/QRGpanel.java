/*
 * A BorderLayout JPanel whose print draws its own background only when opaque, and otherwise only
 * its children.
 */
package edu.prinotra.vmodel.controllers.classic;

import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.JPanel;

public class QRGpanel extends JPanel {

	public void print(Graphics g) {
	if(isOpaque())
	    super.print(g);
	else
	    printComponents(g);
	} // print(Graphics)

	public QRGpanel() {
	super(new BorderLayout());
	} // QRGpanel() constructor

} // QRGpanel class
