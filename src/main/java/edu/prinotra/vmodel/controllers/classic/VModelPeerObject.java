/*
 * Swing view for a model element that shows it in one of two layouts. The object layout is a
 * bordered text field over a colored strip of type name and links. The box layout holds the same
 * parts inside an image-drawn box. Each pane is built once on first request from the element's
 * LABEL, TYPE, COLOR, XOFFSET and YOFFSET, then cached until cleared through its one-argument
 * setter. displayMode puts the chosen pane in the center, with an optional image above it, and
 * points the shared label at that pane's text field. The popup menu adds items chosen by the
 * element's flags, children and connections.
 */
package edu.prinotra.vmodel.controllers.classic;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
* <p> VModelPeerObject - A VModelPeerElement which represents a VModel Object (OModel)
*</p>
*/
public class VModelPeerObject extends VModelPeerElement implements 
		VModelConstants  {

	/**
	 * Optional icon image shown above the object, with its label
	 */
	protected ImageIcon image = null;
	/**
	 * On first read with no image set, question.gif is loaded and stored in the field.
	 */
	public ImageIcon image() {
		if (image==null) 
			image(gui().getImage("question.gif"));
		return image; }
	public ImageIcon image(ImageIcon i) { 
		image = i; return i; }

	protected JLabel imageLabel = null;
	/**
	 * The label is built once from the field value at that moment, so a later image(ImageIcon)
	 * call does not change its icon.
	 */
	public JLabel imageLabel() {
		if (imageLabel==null) imageLabel(new JLabel(image));
		return imageLabel; }
	public JLabel imageLabel(JLabel l) { 
		imageLabel = l; return l; }

        
        /**
	 * For Object display mode 1 we have a bordered pane with a 
	 * label and a links panel
	 */
	protected VModelPanel objectPane = null;
	/**
	 * Builds the mode 1 pane. labela gets this object as focus listener and a TextKeyAdapter, so
	 * label edits flow back here.
	 */
	public VModelPanel objectPane() {
		if (objectPane==null) {
			this.labela  = new JTextField(peer().getString("LABEL"));
			JLabel typelabel  = new JLabel( peer().getString("TYPE") );
			VModelPanel lpanel = makeLinksPanel(gui());
			objectPane(new VModelPanel(gui()));
			typelabel.setForeground(QRGconstants.WHITE);
			lpanel.setBackground(peer().getColor("COLOR"));
			// The strip is sized to type label width plus links width, 18 pixels high. Inserting
			// the type label at index 0 puts it before the links.
			lpanel.setSize(
				typelabel.getPreferredSize().width+lpanel.getPreferredSize().width, 
				18);
			lpanel.add(typelabel, 0);
			lpanel.revalidate();
			labela.setBorder(new LineBorder(peer().getColor("COLOR"), 2));
			labela.addFocusListener(this);
                        labela.addKeyListener(new TextKeyAdapter(this));
			objectPane.setBackground(peer().getColor("COLOR"));
			objectPane.add(labela, BorderLayout.CENTER);
			objectPane.add(lpanel, BorderLayout.SOUTH);
			objectPane.revalidate();
			objectPane.validate();
			// Placed at the element's stored offsets, so a rebuilt pane returns to the same spot.
			objectPane.setLocation(
				peer().getInt("XOFFSET"),
				peer().getInt("YOFFSET"));
			// Width comes from the links strip and height from the pane's own layout, so the pane
			// is as wide as the type-plus-links strip.
			objectPane.setSize(
			    lpanel.getPreferredSize().width,
			    objectPane.getPreferredSize().height);
			objectPane.revalidate();
			objectPane.validate();
			}
		return objectPane; }
	public VModelPanel objectPane(VModelPanel p) {
		objectPane = p; return p; }

	/**
	 * For Object display mode 2 we have an image box holding a
	 * label pane and a links panel.
	 */
	protected VModelPanel boxPane = null;
	/**
	 * Builds the mode 2 pane on a BoxPane drawn with box.gif. The type label and links strip are
	 * left transparent, and labelb is wired the same way as labela.
	 */
	public VModelPanel boxPane(){
		if(boxPane==null){
			this.labelb  = new JTextField(peer().getString("LABEL"));
                        JLabel typelabel  = new JLabel( peer().getString("TYPE") );
                        VModelPanel lpanel = makeLinksPanel(gui());
                        boxPane(new BoxPane(this,gui(),gui().getImage("box.gif")));
                        typelabel.setForeground(QRGconstants.WHITE);
                        typelabel.setOpaque(false);
                        lpanel.setOpaque(false);
                        lpanel.setSize(
                        lpanel.getPreferredSize().width, 18);
                        lpanel.setSize(
                        typelabel.getPreferredSize().width+lpanel.getPreferredSize().width, 
                                18);
                        lpanel.add(typelabel, 0);
                        lpanel.revalidate();
                        lpanel.validate();
                        labelb.setBorder(new EmptyBorder(1,1,1,1));
                        labelb.addFocusListener(this);
                        labelb.addKeyListener(new TextKeyAdapter(this));

                        // The spacer images pad the north, east and west edges around the center
                        // panel. The west spacer's preferred size is pinned to 2 by 2.
                        boxPane.add(new JLabel(gui().getImage("spacer5x5.gif")),BorderLayout.NORTH);
                        boxPane.add(new JLabel(gui().getImage("spacer.gif")),BorderLayout.EAST);
                        JLabel westSpacer=(new JLabel(gui().getImage("spacer5x5.gif")));
                        westSpacer.setSize(2,2);
                        westSpacer.setPreferredSize(westSpacer.getSize());
                        boxPane.add(westSpacer,BorderLayout.WEST);
                        // The center panel carries the element's COLOR behind the text field and
                        // links strip.
                        VModelPanel centerPanel=new VModelPanel(gui());
                            centerPanel.setBackground(peer().getColor("COLOR"));
                            centerPanel.add(labelb, BorderLayout.CENTER);
                            centerPanel.add(lpanel, BorderLayout.SOUTH);
                        boxPane.add(centerPanel,BorderLayout.CENTER);
                        boxPane.setOpaque(true);
                        boxPane.revalidate();
                        boxPane.validate();
                        boxPane.setLocation(
                                            peer().getInt("XOFFSET"),
                                            peer().getInt("YOFFSET"));
                        boxPane.setSize(
                                        Math.max(lpanel.getPreferredSize().width, 
                                                 lpanel.getPreferredSize().width),
                                        boxPane.getPreferredSize().height);
                        boxPane.revalidate();
                        boxPane.validate();
                }
		return boxPane;
	}
	public VModelPanel boxPane(VModelPanel p){
		boxPane=p; return p;
	}
        
	protected JMenuItem menuitemSubtype = null;
	/**
	 * Built once and cached. Each click starts a new AddToLibraryThread bound to this object.
	 */
	public JMenuItem menuitemSubtype() { if (menuitemSubtype==null) { 
		menuitemSubtype(new JMenuItem("Add To Library")); 
		menuitemSubtype.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
                            try{
                                // adding to the library runs off the event thread
                                Thread t=new AddToLibraryThread(VModelPeerObject.this);
                                t.start();
                            }
                            catch(Exception e1){}
                        }
                });
	} return menuitemSubtype; }
	public JMenuItem menuitemSubtype(JMenuItem m) { menuitemSubtype=m; return m; }


	/**
	* Make Popup Menu for Object Peer Element
	* 
	*/
	public void makePopupMenu() {
		// Adds items to the base menu in a fixed order: library, variable or unvariable by
		// VARIABLE, unbind only when BOUND, skin or unskin by SKINNED, skin color, then grouping
		// items only with children and disconnect items only with connections.
		super.makePopupMenu();
		menu().addSeparator();
		menu().add(menuitemSubtype());
		if (!peer().getBoolean("VARIABLE")) 
			menu().add(menuitemVariablize());
		else menu().add(menuitemUnVariablize());
		if (peer().getBoolean("BOUND")) menu().add(menuitemUnBind());
		menu().addSeparator();
		if (!peer().getBoolean("SKINNED")) menu().add(menuitemSkin());
		else menu().add(menuitemUnSkin());
		menu().add(menuitemSkinColor());
		if (!peer().elements().isEmpty()) {
			menu().addSeparator();
			menu().add(menuitemExtendOne());
			menu().add(menuitemExtendAll());
			menu().add(menuitemContractAll());
			menu().addSeparator();
			menu().add(menuitemSelectGrouped());
			}
		if (!peer().connections().isEmpty()) {
			menu().addSeparator();
			menu().add(menuitemDisconnectAll());
			menu().add(menuitemDisconnectConnections());
			}
		}

	public void showPopupMenu(int x, int y) {
		super.showPopupMenu(x, y);
		}

	/**
	 * Set display mode to object pane (1) or box pane (2).  Any other value
	 * sets display mode to object pane if object has no children, and to
	 * box pane otherwise.  Returns the current peer displaymode.
	 * @return int mode
	 */
	public int displayMode(int m) {
		// The previous focuslock value is saved and restored at the end. In auto mode the nested
		// call restores true, and the outer call then restores the caller's value.
		boolean lock = focuslock; focuslock = true;
		// DISPLAY_MODE is set to the requested mode here; auto mode then overwrites it in its recursive call.
		peer().set("DISPLAY_MODE", m);
		// Clears the previously shown pane and image label so that only the parts for the new mode
		// are added.
		removeAll();
		// If image is to be displayed at all
		if (peer().getBoolean("DISPLAY-IMAGE")) {
			// When IMAGE names a file, the icon field is reloaded from it on every call.
			if (peer().get("IMAGE")!=null)
				image(gui().getImage(peer().getString("IMAGE")));

			add(imageLabel(), BorderLayout.NORTH);
			imageLabel().setVisible(true);
			}
		switch (m) {
			// object mode
			case 1: {
					add(objectPane(), BorderLayout.CENTER);
					objectPane().setVisible(true);
				// objectPane() fills labela on its first build, so the shared label always refers
				// to the field of the pane now shown.
				label(labela);
					break; }
			// box mode
			case 2: {
				add(boxPane(), BorderLayout.CENTER);
				boxPane().setVisible(true);
				label(labelb);
				break;
				
			}
			//   auto mode
			default: {
				// Example: displayMode(0) on an element with no children calls displayMode(1).
				// That call stores DISPLAY_MODE 1, so 1 is returned. With children the result is
				// 2.
				if (peer().elements().isEmpty()) { 
					displayMode(1); } 
				else displayMode(2);
				break; }
			}
		focuslock = lock;
		// Returns the stored mode, not m, so auto mode reports the layout it actually picked.
		return peer().getInt("DISPLAY_MODE"); }

	/**
	* Construct view for VModelPeerObject, that is 
	* given view, model, and an element.
	*/
	public VModelPeerObject(VModelGUI gui, VModelModel model, VModelElement peer) {
		super(gui, model, peer);
		// A GROUPCOLOR equal to QRGconstants.BLACK is replaced by the GUI's group color, stored as
		// an RGB int.
		if (peer().getColor("GROUPCOLOR")==QRGconstants.BLACK) 
			peer().set("GROUPCOLOR", gui().groupColor().getRGB());
		setSize(getPreferredSize().width, getPreferredSize().width);
		validate(); }

}
