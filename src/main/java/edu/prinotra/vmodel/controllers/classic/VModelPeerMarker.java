/*
 * Draws a small fixed 25x25 marker for an element linked to a relationship display, with the
 * marker icon painted over the base component. The element's peer is pointed at the relationship,
 * not at the marker, and the marker has no popup menu.
 */
package edu.prinotra.vmodel.controllers.classic;

import java.awt.Graphics;

import javax.swing.ImageIcon;

//---------------------------------------------------------//
public class VModelPeerMarker extends VModelPeerElement
										  implements VModelConstants {
//---------------------------------------------------------//


//------------------------ image ------------------------//
protected static ImageIcon image = null;
/**
 * The image field is static, so marker2.gif is loaded once and shared by every marker, and setting
 * it changes all markers.
 */
public ImageIcon image() {
	if(image == null) { image(gui().getImage("marker2.gif")); }
	return image;
}
public ImageIcon image(ImageIcon i) {
	image = i;
	return i;
}

//---------------------- relationship ---------------------//
protected VModelPeerRelationship relationship = null;
public VModelPeerRelationship relationship() {
	return relationship;
}
public VModelPeerRelationship relationship(VModelPeerRelationship r) {
	relationship = r;
	return r;
}

//------------------------makePopupMenu------------------------//
public void makePopupMenu() { }

//------------------------showPopupMenu------------------------//
public void showPopupMenu(int x, int y) { }

//--------------------------- paint ---------------------------//
public void paint(Graphics g) {
	super.paint(g);
	// The icon is drawn at (3,2) after the base painting, so it sits on top.
	g.drawImage(image().getImage(),3,2,null);
}

//----------------------- constructor ---------------------------//
public VModelPeerMarker(VModelGUI gui,VModelModel model,
						VModelElement peer,VModelPeerRelationship relationship,int x,int y) {
	super(gui,model,peer);
	relationship(relationship);
	// The element's peer becomes the relationship, not this marker.
	peer.peer(relationship);
	setLocation(x,y);
	setSize(25,25);
} //end - constructor
//---------------------------------------------------------//
} // end VModelPeerMarker
//---------------------------------------------------------//
//---------------------------------------------------------//
