/*
 * Shows a group element of the model as a Swing component with two views: a compact box view (mode
 * 2) and a group pane view (mode 4). Each view is built once, on first request, from the peer's
 * LABEL, TYPE, COLOR and offset values, and is then cached in a field. displayMode clears the
 * component and adds the image label plus the chosen view. When no mode is given, it picks the
 * view from whether the group has members. The popup menu adds group actions whose items are built
 * lazily, and the library and ungroup actions do their work on new threads.
 */
package edu.prinotra.vmodel.controllers.classic;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;

//---------------------------------------------------------//
public class VModelPeerGroup extends VModelPeerElement
										  implements VModelConstants {
//---------------------------------------------------------//

//------------------------- image ------------------------//
protected ImageIcon image = null;
/**
 * Loads question.gif on the first call unless a setter has already supplied an icon.
 */
public ImageIcon image() {
	if(image == null) { image(gui().getImage("question.gif")); }
	return image;
}
public ImageIcon image(ImageIcon i) {
	image = i;
	return i;
}

//------------------------ imageLabel --------------------//
protected JLabel imageLabel = null;
public JLabel imageLabel() {
	// The label is built from the image field as it stands at that moment, not from image(). A
	// later image(...) call therefore does not change a label that already exists.
	if(imageLabel == null) { imageLabel(new JLabel(image)); }
	return imageLabel;
}
public JLabel imageLabel(JLabel l) {
	imageLabel = l;
	return l;
}

//------------------------ groupPane -------------------------//
protected VModelPanel groupPane = null;
/**
 * Builds the group-mode view once. The peer's LABEL goes in the editable labela field at the
 * centre, and the white TYPE label goes at the front of the links panel at the bottom, all on the
 * peer's COLOR.
 */
public VModelPanel groupPane() {
	if(groupPane == null) {
		// labela must exist before displayMode(4) passes it to label(...), and calling groupPane()
		// there guarantees this.
		labela = new JTextField(peer().getString("LABEL"));
		JLabel typelabel = new JLabel(peer().getString("TYPE"));
		VModelPanel  lpanel     = makeLinksPanel(gui());
		groupPane(new VModelPanel(gui()));
		typelabel.setForeground(QRGconstants.WHITE);
		lpanel.setBackground(peer().getColor("COLOR"));
		lpanel.setSize(
			typelabel.getPreferredSize().width +
			lpanel.getPreferredSize().width,18);
		// Index 0 inserts the type label ahead of the links already in the panel.
		lpanel.add(typelabel,0);
		lpanel.revalidate();
		labela.setBorder(
			new LineBorder(
				peer().getColor("COLOR"),2));
		labela.addFocusListener(this);
		labela.addKeyListener(new TextKeyAdapter(this));
		groupPane.setBackground(peer().getColor("COLOR"));
		groupPane.setBorder(
			new CompoundBorder(new EtchedBorder(),
				new EmptyBorder(1,1,1,1)));
		groupPane.add(labela,BorderLayout.CENTER);
		groupPane.add(lpanel,BorderLayout.SOUTH);
		groupPane.revalidate();
		groupPane.validate();
		// Position and size are set after validation, so the preferred height already includes the
		// label field and the links panel.
		groupPane.setLocation(
			peer().getInt("XOFFSET"),
			peer().getInt("YOFFSET"));
		// Width comes from the links panel alone, and height from the pane's validated preferred
		// height.
		groupPane.setSize(
			lpanel.getPreferredSize().width,
			groupPane.getPreferredSize().height);
		groupPane.revalidate();
		groupPane.validate();
	}
	return groupPane;
}
public VModelPanel groupPane(VModelPanel p) {
	groupPane = p;
	return p;
}

//------------------------ boxPane -------------------------//
protected VModelPanel boxPane = null;
/**
 * Builds the box-mode view once, inside a BoxPane drawn with box.gif. labelb plays the role that
 * labela plays in the group view.
 */
public VModelPanel boxPane() {
	if(boxPane == null) {
		labelb = new JTextField(peer().getString("LABEL"));
		JLabel typelabel = new JLabel(peer().getString("TYPE"));
		VModelPanel  lpanel     = makeLinksPanel(gui());
		boxPane(new BoxPane(this,gui(),gui().getImage("box.gif")));
		typelabel.setForeground(QRGconstants.WHITE);
		// The type label and links panel are non-opaque, so the coloured centre panel shows
		// through behind them.
		typelabel.setOpaque(false);
		lpanel.setOpaque(false);
		lpanel.setSize(lpanel.getPreferredSize().width,18);
		lpanel.setSize(
			typelabel.getPreferredSize().width +
			lpanel.getPreferredSize().width,18);
		lpanel.add(typelabel,0);
		lpanel.revalidate();
		lpanel.validate();
		labelb.setBorder(new EmptyBorder(1,1,1,1));
		labelb.addFocusListener(this);
		labelb.addKeyListener(new TextKeyAdapter(this));
		boxPane.add(
			new JLabel(gui().getImage("spacer5x5.gif")),
			BorderLayout.NORTH);
		boxPane.add(
			new JLabel(gui().getImage("spacer.gif")),
			BorderLayout.EAST);
		// The west spacer is forced to a 2x2 preferred size, so the left margin stays narrower
		// than the image-sized north spacer.
		JLabel westSpacer = new JLabel(gui().getImage("spacer5x5.gif"));
		westSpacer.setSize(2,2);
		westSpacer.setPreferredSize(westSpacer.getSize());
		boxPane.add(westSpacer,BorderLayout.WEST);
		// The centre panel carries the peer's COLOR, while the spacers around it leave the
		// BoxPane's own background visible as a border.
		VModelPanel centerPanel = new VModelPanel(gui());
		centerPanel.setBackground(peer().getColor("COLOR"));
		centerPanel.add(labelb,BorderLayout.CENTER);
		centerPanel.add(lpanel,BorderLayout.SOUTH);
		boxPane.add(centerPanel,BorderLayout.CENTER);
		boxPane.setOpaque(true);
		boxPane.revalidate();
		boxPane.validate();
		boxPane.setLocation(
			peer().getInt("XOFFSET"),
			peer().getInt("YOFFSET"));
		boxPane.setSize(
			Math.max(lpanel.getPreferredSize().width,lpanel.getPreferredSize().width),
			boxPane.getPreferredSize().height);
		boxPane.revalidate();
		boxPane.validate();
	}
	return boxPane;
}
public VModelPanel boxPane(VModelPanel p) {
	boxPane = p;
	return p;
}

//---------------------- menuItemSubType -----------------------//
protected JMenuItem menuitemSubtype = null;
/**
 * When the menu item is clicked, a new thread saves the peer to sampletest.vmf, prepares the
 * model, adds the peer to the library and redisplays. The surrounding try only covers creating and
 * starting the thread, not the work done in run().
 */
public JMenuItem menuitemSubtype() {
	if(menuitemSubtype == null) {
		menuitemSubtype(new JMenuItem("Add To Library"));
		menuitemSubtype.addActionListener(
			new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				ActionEvent e = ev;
				try { Thread t = new Thread() { public void run() {

					QRGutils.debug("VModelPeerGroup","menuitemSubtype");
					peer().save("sampletest.vmf");
					model().savePrep();
					model().addToLibrary(peer());
					// Nulling the cached panes makes the next groupPane() or boxPane() call build
					// fresh components from the peer's current values.
					groupPane(null);
					boxPane(null);
					groupPane(null);
					displayMode();
				}}; t.start(); }
				catch(Exception ex) {}
		}});
	}
	return menuitemSubtype;
}
public JMenuItem menuitemSubtype(JMenuItem m) {
	menuitemSubtype = m;
	return m;
}

//---------------------- menuItemUnGroup -----------------------//
protected JMenuItem menuitemUnGroup = null;
/**
 * When clicked, a new thread expands the group, moves each member out of it, then deletes the
 * group through the GUI and repaints the model's display.
 */
public JMenuItem menuitemUnGroup() {
	if(menuitemUnGroup == null) {
		menuitemUnGroup(new JMenuItem("UnGroup"));
		menuitemUnGroup.addActionListener(
			new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				ActionEvent e = ev;
				try { Thread t = new Thread() { public void run() {
					VModelElement mumbleFrotz = null;
					expandOne(peer());
					// The loop walks from the last index down to 0. If removeFromGroup shrinks the
					// elements vector, the indices still to be visited stay valid.
					for(int j = peer().elements().size()-1;j>= 0;j--) {
						mumbleFrotz = (VModelElement)peer().elements().elementAt(j);
						model().removeFromGroup(peer(),mumbleFrotz);
				}
					// Selecting only this element before gui().delete() makes the now-empty group
					// the thing that gets deleted.
					selectOne();
					gui().delete();
					((JComponent)model().peer()).repaint();
				}}; t.start(); }
				catch(Exception ex) {}
		}});
	}
	return menuitemUnGroup;
}
public JMenuItem menuitemUnGroup(JMenuItem m) {
	menuitemUnGroup = m;
	return m;
}

//------------------------makePopupMenu------------------------//
public void makePopupMenu() {
	super.makePopupMenu();
	menu().addSeparator();
	menu().add(menuitemSubtype());
	if(!peer().getBoolean("VARIABLE")) {
		menu().add(menuitemVariablize());
	}
	else {
		menu().add(menuitemUnVariablize());
	}
	if(peer().getBoolean("BOUND")) {
		menu().add(menuitemUnBind());
	}
	menu().addSeparator();
	if(!peer().getBoolean("SKINNED")) {
		menu().add(menuitemSkin());
	}
	else {
		menu().add(menuitemUnSkin());
	}
	menu().add(menuitemSkinColor());
	if(!peer().elements().isEmpty()) {
		menu().addSeparator();
		menu().add(menuitemUnGroup());
		menu().addSeparator();
		menu().add(menuitemSelectGrouped());
		menu().addSeparator();
		menu().add(menuitemExtendOne());
		menu().add(menuitemExtendAll());
		menu().add(menuitemContractAll());
	}
	if(!peer().connections().isEmpty()) {
		menu().addSeparator();
		menu().add(menuitemDisconnectAll());
		menu().add(menuitemDisconnectConnections());
	}
} //end - method

//------------------------showPopupMenu------------------------//
public void showPopupMenu(int x, int y) {
	super.showPopupMenu(x,y);
}

//----------------------- displayMode ---------------------------//
public int displayMode(int m) {
	peer().set("DISPLAY_MODE",2);
	// Clearing the children first stops a mode switch from stacking both views in the component.
	removeAll();
	// An IMAGE value replaces the default icon, but it only shows if imageLabel() has not been
	// built yet.
	if(peer().get("IMAGE") != null) {
		image(gui().getImage(peer().getString("IMAGE")));
	}
	add(imageLabel(),BorderLayout.NORTH);
	imageLabel().setVisible(true);
	switch(m) {
		case 2 :
			add(boxPane(),BorderLayout.CENTER);
			boxPane().setVisible(true);
			label(labelb);
			break;
		case 4 :
			add(groupPane(),BorderLayout.CENTER);
			groupPane().setVisible(true);
			label(labela);
			break;
		default :
			if(peer().elements().isEmpty()) {
				displayMode(4);
			}
			else {
				displayMode(2);
			}
			break;
	}
	return peer().getInt("DISPLAY_MODE");
}

//----------------------- constructor ---------------------------//
public VModelPeerGroup(VModelGUI gui,VModelModel model,VModelElement peer) {
	super(gui,model,peer);
	// The view is chosen before GROUPCOLOR gets its default.
	displayMode();
	// The comparison is by reference, so GROUPCOLOR is replaced by the GUI's group colour only
	// when getColor returns the QRGconstants.BLACK object itself.
	if(peer().getColor("GROUPCOLOR") == QRGconstants.BLACK) {
		peer().set("GROUPCOLOR",gui().groupColor().getRGB());
	}
	setSize(getPreferredSize().width,getPreferredSize().width);

} //end - constructor
//---------------------------------------------------------//
} // end VModelPeerGroup
//---------------------------------------------------------//
//---------------------------------------------------------//
