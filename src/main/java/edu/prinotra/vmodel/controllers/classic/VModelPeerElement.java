/*
 * Shows one model element as a Swing panel on the modelling canvas and links the two both ways:
 * the constructor stores the element and registers itself as that element's peer. Selection is
 * kept in each peer's own flag and also in the frame's selectedElements vector, which the mouse
 * handlers walk to move, group, bind or connect all selected peers together. Static fields shared
 * by every peer hold the drag state, the focus lock and the pending start of a link, so a drag or
 * a link can span two peers. Expand and contract methods show, hide and reposition grouped
 * children, and popup menu actions run on new threads.
 */
package edu.prinotra.vmodel.controllers.classic;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Concrete element kinds are created by makePeer as VModelPeerRelationship, VModelPeerDescriber,
 * VModelPeerObject and VModelPeerGroup, all held through this type, and the paint and drop code
 * also tests peers for VModelPeerMarker.
 */
public class VModelPeerElement extends VModelPanel implements
		VModelConstants, VModelPeer, FocusListener {

	/****************** PEER FIELD ******************/

	protected VModelElement peer = null;

	// UNIFORM ACCESSOR METHODS
	public VModelElement peer() {
		return peer;
	}

	/**
	 * Only stores the reference; the constructor pairs this with peer().peer(this) so the element
	 * can find its panel again.
	 */
	public VModelElement peer(VModelElement p) {
		peer = p;
		return p;
	}

	/****************** MODEL FIELD ******************/

	protected VModelModel model = null;

	// UNIFORM ACCESSOR METHODS
	public VModelModel model() {
		return model;
	}

	public VModelModel model(VModelModel m) {
		model = m;
		return m;
	}
	/****************** MENU FIELD ******************/

	protected JPopupMenu menu = null;

	// UNIFORM ACCESSOR METHODS
	public JPopupMenu menu() {
		// Created on first use and kept; makePopupMenu empties and refills it before each show.
		if (menu == null) {
			menu(new JPopupMenu());
		}
		return menu;
	}

	public JPopupMenu menu(JPopupMenu m) {
		menu = m;
		return m;
	}
	/****************** SELECTED FIELD ******************/

	protected boolean selected = false;

	// UNIFORM ACCESSOR METHODS
	public boolean selected() {
		return selected;
	}

	//SIDE EFFECT
	public boolean selected(boolean s) {
        // Selection is held in two places that must agree: this flag and the frame's
        // selectedElements vector, which deselectAll, groupSelected and both drag handlers
        // iterate.
        Container parent = null;
		selected = s;
		// Only a visible peer joins the vector; selected(true) on an invisible peer sets the flag
		// but takes the else branch and is removed from the vector.
		if (s==true && isVisible()) {
			// The contains test stops repeated selected(true) calls, such as shift-clicks or
			// selectAll, from adding the same peer twice.
			if (!((VModelFrame) model().peer()).selectedElements().contains(this)) {
				((VModelFrame) model().peer()).selectedElements().addElement(this);
			}
			parent = getParent();
			if (parent != null) {
				// The shared focuslock is raised while focus moves and restored to its earlier
				// value, so nested calls such as selectOne into selected leave it as they found
				// it.
				boolean lock = focuslock;
				focuslock=true;
				// bring to front
				parent.remove(this);
				parent.add(this, 0);
				grabfocus();
				focuslock=lock;
			}
		} else {
			((VModelFrame) model().peer()).selectedElements()
					.removeElement(this);
		}
		((Component)(model().modelElement().peer())).repaint();
		return s;
	}

	/****************** ACTIVE FIELD ******************/

	protected boolean active = true;

	// UNIFORM ACCESSOR METHODS
	public boolean active() {
		return active;
	}

	//SIDE EFFECT
	public boolean active(boolean a) {
		// The repaint shows the change at once; the flag gates mouse selection, dragging and link
		// creation.
		active = a;
		repaint();
		return a;
	}
	/****************** SELF FIELD ******************/

	protected VModelPeerElement self = null;

	// UNIFORM ACCESSOR METHODS
	public VModelPeerElement self() {
		return self;
	}

	/**
	 * The constructor sets this to the peer itself; the nested listener and border classes reach
	 * the panel through owner.self().
	 */
	public VModelPeerElement self(VModelPeerElement s) {
		self = s;
		return s;
	}

	/****************** LABEL FIELD ******************/

	public JTextField label = null;

	// UNIFORM ACCESSOR METHODS
	public JTextField label() {
		return label;
	}

	public JTextField label(JTextField l) {
		label = l;
		return l;
	}
	// SIDE EFFECT
	public void grabfocus() {
		// Moves keyboard focus to the label field when there is one and it lacks focus, with
		// focuslock raised for the duration and then restored.
		boolean lock=focuslock;
		focuslock=true;
		if (label != null && !label.hasFocus()) {
			label.requestFocus();
		}
		focuslock=lock;
	}

	/****************** LABELA FIELD ******************/

	public JTextField labela = null;
	public JTextField labelb = null;

	/****************** LABEL KEY ADAPTER ******************/

	public static class TextKeyAdapter extends KeyAdapter {
		private final VModelPeerElement owner;
		
		/**
		 * An empty field is given a single space, so the text copied into LABEL by keyPressed is
		 * never empty after the first key.
		 */
		public void keyTyped(KeyEvent e) {
			int kcode = e.getKeyCode();
			int kmod = e.getModifiers();
			JTextField widget = (JTextField) e.getSource();
			if (widget != null && widget.getText().length()==0) {
				widget.setText(" ");
			}
			// The modifier masks are compared with ==, so only a lone Ctrl, Alt or Meta qualifies:
			// with Ctrl+Shift the combined mask differs from CTRL_MASK and falls through.
			// Qualifying keys go to the GUI's shortcut handling and are consumed so they do not
			// type into the field.
			if (kmod == InputEvent.CTRL_MASK || kmod == InputEvent.ALT_MASK
					|| kmod == InputEvent.META_MASK) {
				owner.gui().keyPressed(e);
				e.consume();
			} else if (kcode == KeyEvent.VK_TAB) {
				// Tab is consumed and focus passed to the next component instead of a tab
				// character entering the label.
				e.consume();
				widget.transferFocus();
			} 
		}
		/**
		 * Runs on every key press, before the typed character lands in the field, so LABEL
		 * receives the text as it stood at the press; the selected model is marked dirty each
		 * time.
		 */
		public void keyPressed(KeyEvent e) {
			JTextField widget = (JTextField) e.getSource();
			owner.peer().set("LABEL", widget.getText());
			owner.gui().selectedModel().dirty(true);
		}
		
		/**
		 * Fits the element's width to its preferred width with a 64 pixel floor while keeping its
		 * height: a preferred width of 40 gives 64, one of 120 gives 120.
		 */
		public void keyReleased(KeyEvent e) {
			int width = owner.self().getPreferredSize().width;
			if (width < 64)
				width = 64;
			owner.self().setSize( width , owner.self().getHeight() );
			owner.self().revalidate();
			// The parent is repainted so that area a shrinking element no longer covers is
			// redrawn.
			owner.self().getParent().repaint();
		}

		public TextKeyAdapter(VModelPeerElement owner) {
			super();
			this.owner = owner;
		}
	}

	/****************** SELECTION BORDER ******************/

	public static class ComponentLineBorder extends EmptyBorder {
		private final VModelPeerElement owner;
		public int thickness;

		/**
		 * The EmptyBorder insets of thickness on every side reserve the strip that paintBorder
		 * draws into.
		 */
		public ComponentLineBorder(VModelPeerElement owner, int thickness) {
			super(thickness, thickness, thickness, thickness);
			this.owner = owner;
			this.thickness = thickness;
		}

		/**
		 * Draws red when the owner is selected and pink when only an ancestor group is selected,
		 * else nothing. Describers get a rounded rectangle with 40 pixel arcs, markers a 24 by 24
		 * diamond through (0,12), (13,24), (24,12) and (13,0) at fixed coordinates, and everything
		 * else a plain rectangle.
		 */
		public void paintBorder(Component c, Graphics g, int x, int y,
				int width, int height) {
			// The original colour is put back at the end so later painting with the same Graphics
			// is not tinted.
			Color oldColor = g.getColor();
			if (owner.selected()) {
				// diamond outline for markers
				int[] xPoints = {0, 13, 24, 13};
				int[] yPoints = {12, 24, 12, 0};
				g.setColor(QRGconstants.RED);
				if (c instanceof VModelPeerDescriber) {
					// The outline is drawn with width - 1 and height - 1 because drawRect and
					// drawRoundRect cover one pixel more than the sizes passed.
					g.drawRoundRect(x, y, width - 1, height - 1, 40, 40);
				} else if (c instanceof VModelPeerMarker) {
					g.drawPolygon(new Polygon(xPoints, yPoints, 4));
				} else {
					g.drawRect(x, y, width - 1, height - 1);
				}
			} else if (owner.isAncestorSelected()) {
				int[] xPoints = {0, 13, 24, 13};
				int[] yPoints = {12, 24, 12, 0};
				g.setColor(QRGconstants.PINK);
				if (c instanceof VModelPeerDescriber) {
					g.drawRoundRect(x, y, width - 1, height - 1, 40, 40);
				} else if (c instanceof VModelPeerMarker) {
					g.drawPolygon(new Polygon(xPoints, yPoints, 4));
				} else {
					g.drawRect(x, y, width - 1, height - 1);
				}
			}
			g.setColor(oldColor);
		}
	}

	/****************** BOX PANE ******************/

	public static class BoxPane extends VModelPanel {
		private final VModelPeerElement owner;
		public ImageIcon boxImage = null;
		public ImageIcon openImage = null;

		/**
		 * Loads the two default pictures through the GUI by file name.
		 */
		public BoxPane(VModelPeerElement owner, VModelGUI gui) {
			super(gui);
			this.owner = owner;
			boxImage = gui.getImage("box.gif");
			openImage = gui.getImage("box2.gif");
		}

		/**
		 * With a single icon both states look the same.
		 */
		public BoxPane(VModelPeerElement owner, VModelGUI gui, ImageIcon i) {
			super(gui);
			this.owner = owner;
			boxImage = i;
			openImage = i;
		}

		public BoxPane(VModelPeerElement owner, VModelGUI gui, ImageIcon i,
				ImageIcon o) {
			super(gui);
			this.owner = owner;
			boxImage = i;
			openImage = o;
		}

		/**
		 * Picks boxImage when the owner's element has HAS-EXTENDED-ELEMENTS set and openImage
		 * otherwise, stretches it over the whole panel, then paints the children on top.
		 */
		public void paint(Graphics g) {
			if (owner.peer().getBoolean("HAS-EXTENDED-ELEMENTS")) {
				g.drawImage(boxImage.getImage(), 0, 0, getSize().width,
						getSize().height, null);
			} else {
				g.drawImage(openImage.getImage(), 0, 0, getSize().width,
						getSize().height, null);
			}
			paintChildren(g);
		}
	}

	/****************** LINK LISTENER ******************/
	public static class LinkListener extends MouseAdapter {
		private final VModelPeerElement owner;
		VModelPeerElement component;
		/**
		 * makeLinksPanel passes the same peer as both owner and component.
		 */
		public LinkListener(VModelPeerElement owner, VModelPeerElement component) {
			super();
			this.owner = owner;
			this.component = null;
			this.component = component;
		}

		/**
		 * Acts only while the ontology's current selection is a RELATIONSHIP type and the owner is
		 * active. It hands the component to owner.linkpoint, which either records the start of a
		 * link or completes it, then repaints the model's view.
		 */
		public void mousePressed(MouseEvent e) {
			if (VModelPeerOntology.selectedOntology() != null
					&& VModelPeerOntology.selectedOntology().typep("RELATIONSHIP")
					&& owner.active()) {
				owner.linkpoint(component);
				((Component)(owner.model()
						.peer())).repaint();
			} 
		}
	}

	/****************** CONNECTIONS MENU FIELD ******************/
	public static class VMenuItem extends JMenuItem implements ActionListener {

		final VModelPeerElement owner;
		/**
		 * The connection this item removes; menuitemDisconnectConnections sets it right after
		 * construction, so it must be set before the item can fire.
		 */
		public VModelElement element = null;

		public VMenuItem(VModelPeerElement owner, String s) {
			super(s);
			this.owner = owner;
		}

		/**
		 * Disconnects element from the owner's element and repaints on a new thread; an exception
		 * while creating or starting that thread is ignored.
		 */
		public void actionPerformed(ActionEvent e) {
			try {
				Thread t = new Thread () {
					public void run() {
						owner.model().disconnect(element, owner.peer());
						((Component)
								(owner.model().peer())).repaint();
					}
				} ;
				t.start();
			} catch (Exception e1) { }
		}
	}

	/****************** ANCESTRY ******************/

	public boolean isAncestorSelected() {
		// Walks up the element's parents, stopping at the model's root element, and returns true
		// as soon as one parent's peer is selected. Markers always give false, and a parent
		// without a peer ends the walk with false. Example: C in group B in group A with only A
		// selected: B is not selected, so B's own check finds A and C returns true.
		boolean result = false;
		VModelElement parent = null;
		VModelPeerElement parentPeer = null;
		if (!(self() instanceof VModelPeerMarker) && peer() != null) {
			parent = peer().parent();
			// With no model the result stays false.
			if (model() != null && parent != model().modelElement()) {
				parentPeer = (VModelPeerElement) parent.peer();
				if (parentPeer != null) {
					if (parentPeer.selected()) {
						result = true;
					} else {
						result = parentPeer.isAncestorSelected();
					}
				}
			}
		}
		return result;
	}

	/****************** EXPAND / CONTRACT ******************/

	public void expandOne(VModelElement e) {
		// Only OBJECT and GROUP elements expand, compared without regard to case; other tags, and
		// a null element, do nothing.
		if (e != null && (e.tag().equalsIgnoreCase("OBJECT")
				|| e.tag().equalsIgnoreCase("GROUP"))) {
			VModelPeerElement p = (VModelPeerElement) e.peer();
			if (p != null) {
				int newx = 0;
				int newy = 0;
				// The flags are set only when there is at least one child.
				if (!e.elements().isEmpty()) {
					e.set("HAS-EXTENDED-ELEMENTS", true);
					e.set("SKINNED", true);
				}
				VModelElement mumbleFrotz = null;
				for (int j = 0; j < e.elements().size(); j++) {
					mumbleFrotz = (VModelElement) (e.elements().elementAt(j));
					mumbleFrotz.set("EXTENDED", true);
					// place child relative to its group
					newx = mumbleFrotz.getInt("DX") + p.getLocation().x;
					newy = mumbleFrotz.getInt("DY") + p.getLocation().y;
					mumbleFrotz.set("XOFFSET", newx);
					mumbleFrotz.set("YOFFSET", newy);
					// Missing peers are made on demand; makePeer gives null for kinds without a
					// panel, and those children are skipped. Unlike expandAll this neither adds a
					// parentless peer to the canvas nor descends further.
					VModelPeerElement grumbleFrotz = (VModelPeerElement) mumbleFrotz.peer();
					if (grumbleFrotz == null) {
						grumbleFrotz = makePeer(mumbleFrotz);
					}
					if (grumbleFrotz != null) {
						grumbleFrotz.setLocation(newx, newy);
						grumbleFrotz.setVisible(true);
					}
				}
			}
		}
	}

	public void expandAll(VModelElement e) {
		if (e != null && (e.tag().equalsIgnoreCase("OBJECT")
				|| e.tag().equalsIgnoreCase("GROUP"))) {
			VModelPeerElement p = (VModelPeerElement) e.peer();
			if (p != null) {
				int newx = 0;
				int newy = 0;
				// Sets only HAS-EXTENDED-ELEMENTS here; SKINNED is left as it was.
				if (!e.elements().isEmpty()) {
					e.set("HAS-EXTENDED-ELEMENTS", true);
				}
				VModelElement mumbleFrotz = null;
				for (int j = 0; j < e.elements().size(); j++) {
					mumbleFrotz = (VModelElement) (e.elements().elementAt(j));
					mumbleFrotz.set("EXTENDED", true);
					newx = mumbleFrotz.getInt("DX") + p.getLocation().x;
					newy = mumbleFrotz.getInt("DY") + p.getLocation().y;
					mumbleFrotz.set("XOFFSET", newx);
					mumbleFrotz.set("YOFFSET", newy);
					VModelPeerElement grumbleFrotz = (VModelPeerElement) mumbleFrotz.peer();
					if (grumbleFrotz == null) {
						grumbleFrotz = makePeer(mumbleFrotz);
					}
					if (grumbleFrotz != null) {
						// A peer with no parent, such as one just made by makePeer, is added to
						// the root model peer's canvas component pane so that it can appear.
						if (grumbleFrotz.getParent() == null) {
							((VModelPeerModel) (model().modelElement().peer()))
									.cadPane().componentpane.add(grumbleFrotz);
						}
						grumbleFrotz.setLocation(newx, newy);
						grumbleFrotz.setVisible(true);
						// The peer is sized to its preferred size since a new panel may have no
						// useful size yet.
						grumbleFrotz.setSize(grumbleFrotz.getPreferredSize().width,
								grumbleFrotz.getPreferredSize().height);
					}
					// Depth-first recursion into each child; children that are neither OBJECT nor
					// GROUP return at the tag check. The child was placed just above, so its own
					// children are positioned from its new location.
					expandAll(mumbleFrotz);
				}
			}
		}
	}

	public void contractAll(VModelElement e) {
		if (e != null && (e.tag().equalsIgnoreCase("OBJECT")
				|| e.tag().equalsIgnoreCase("GROUP"))) {
			VModelPeerElement p = (VModelPeerElement) e.peer();
			if (p != null) {
				// Both flags are cleared even when the element has no children.
				e.set("HAS-EXTENDED-ELEMENTS", false);
				e.set("SKINNED", false);
				VModelElement mumbleFrotz = null;
				for (int j = 0; j < e.elements().size(); j++) {
					mumbleFrotz = (VModelElement) (e.elements().elementAt(j));
					mumbleFrotz.set("EXTENDED", false);
					// remember offset relative to its group
					mumbleFrotz.set("DX", mumbleFrotz.getInt("XOFFSET") - p.getLocation().x);
					mumbleFrotz.set("DY", mumbleFrotz.getInt("YOFFSET") - p.getLocation().y);
					// A missing peer may be created here only to be hidden straight away.
					VModelPeerElement grumbleFrotz = (VModelPeerElement) mumbleFrotz.peer();
					if (grumbleFrotz == null) {
						grumbleFrotz = makePeer(mumbleFrotz);
					}
					if (grumbleFrotz != null) {
						grumbleFrotz.setVisible(false);
					}
					// Recursion follows the hide, and each level stores offsets relative to its
					// own group's panel location, which stays valid while hidden.
					contractAll(mumbleFrotz);
				}
			}
		}
	}

	/****************** PEER FACTORY ******************/

	public VModelPeerElement makePeer(VModelElement element) {
		// An existing peer is returned unchanged, so repeated calls never create a second panel.
		// typep tests run before tag tests; MODEL is given a group peer, while HISTORY, SESSION,
		// ACTION and unknown tags return null, the last after a debug message, so every caller
		// must handle null.
		VModelPeerElement result = null;
		if (element.peer() != null) {
			result = (VModelPeerElement) element.peer();
		} else if (element.typep("RELATIONSHIP")) {
			result = new VModelPeerRelationship(gui(), model(), element);
		} else if (element.typep("ATTRIBUTE") || element.typep("DESCRIBER")) {
			result = new VModelPeerDescriber(gui(), model(), element);
		} else if (element.tag().equalsIgnoreCase("OBJECT")) {
			result = new VModelPeerObject(gui(), model(), element);
		} else if (element.tag().equalsIgnoreCase("GROUP")) {
			result = new VModelPeerGroup(gui(), model(), element);
		} else if (element.tag().equalsIgnoreCase("MODEL")) {
			result = new VModelPeerGroup(gui(), model(), element);
		} else if (element.tag().equalsIgnoreCase("HISTORY")) {
			result = null;
		} else if (element.tag().equalsIgnoreCase("SESSION")) {
			result = null;
		} else if (element.tag().equalsIgnoreCase("ACTION")) {
			result = null;
		} else {
			QRGutils.debug("VModelCAD", "makePeer element=" + element.tag());
			result = null;
		}
		return result;
	}

	/****************** GROUPING ******************/

	public boolean ancestorSelected(VModelElement e) {
		// Element-side form of isAncestorSelected, walking e's parents up to the model's root.
		// Unlike that method, a parent without a peer does not end the walk: the search carries on
		// to its parent. model() must not be null.
		boolean result = false;
		VModelElement parent = e.parent();
		if (parent != null && parent != model().modelElement()) {
			if ((VModelPeerElement) parent.peer() != null
					&& ((VModelPeerElement) parent.peer()).selected()) {
				result = true;
			} else {
				result = ancestorSelected(parent);
			}
		}
		return result;
	}

	/**
	 * Turns the group into the owner of every other top-level selected element: each gets SKINNED
	 * false, DX and DY relative to the group's location, and is added to the group in the model.
	 * The vector is walked from the end because selected(false) removes entries while the loop
	 * runs, and a backward walk keeps the remaining indices valid.
	 */
	public void groupSelected(VModelPeerElement group) {
		VModelPeerElement element = null;
		VModelElement ep = null;
		group.peer().set("HAS-EXTENDED-ELEMENTS", true);
		group.peer().set("SKINNED", true);
		for (int i = ((VModelFrame) model().peer()).selectedElements().size() - 1; i >= 0; i--) {
			element = (VModelPeerElement) (((VModelFrame) model().peer())
					.selectedElements().elementAt(i));
			ep = element.peer();
			// Elements with a selected ancestor are not added themselves; they stay under that
			// ancestor, and like the group itself they are deselected instead.
			if (element != group && !ancestorSelected(ep)) {
				ep.set("SKINNED", false);
				ep.set("DX", ep.getInt("XOFFSET") - group.getLocation().x);
				ep.set("DY", ep.getInt("YOFFSET") - group.getLocation().y);
				model().addToGroup(group.peer(), ep);
			} else {
				element.selected(false);
			}
		}
		// Mode 2 is also the default displayMode gives a GROUP or an OBJECT with children.
		group.displayMode(2);
		group.getParent().repaint();
		((VModelFrame) model().peer()).repaint();
	}

	/****************** STATIC RUNTIME LINKPOINT FIELD ******************/

	protected static VModelPeerElement linkpoint = null;

	// UNIFORM ACCESSOR METHODS
	public VModelPeerElement linkpoint() {
		return linkpoint;
	}
	// SIDE EFFECT
	public VModelPeerElement linkpoint(VModelPeerElement l) {
		// Two-click linking shared by all peers through the static linkpoint. null clears the
		// pending start; with no start pending, this peer becomes the only selection and l is
		// remembered; a different peer on the second call gets a new relationship built between
		// the two; the same peer again cancels.
		if (l == null) { // clear the pending link start
			linkpoint = null;
		} else if (linkpoint == null) {
			// selectOne itself calls linkpoint(null), so l must be stored after it; in the other
			// order the start would be wiped at once.
			selectOne();
			linkpoint = l;
		} else if (l != linkpoint) {
			// make new element
			VModelElement newElement = model()
					.makeEntity(VModelPeerOntology.selectedOntology());
			// The first peer clicked supplies the input element and this peer the output.
			VModelElement in = linkpoint.peer();
			VModelElement out = self().peer();
			// if describer, put attribute in as non-describer
			if (newElement.typep("DESCRIBER") && in.typep("ATTRIBUTE")
					&& out.typep("OBJECT")) {
				in = out;
				out = linkpoint.peer();
			}
			// predict link xoffset and yoffset
	        int x1 = ((VModelPeerElement)(in.peer())).getX();
	        int y1 = ((VModelPeerElement)(in.peer())).getY();
	        int x2 = ((VModelPeerElement)(out.peer())).getX();
	        int y2 = ((VModelPeerElement)(out.peer())).getY();   
	        int x = (x1 + x2) / 2;
	        int y = (y1 + y2) / 2;
			newElement.set("XOFFSET",x);
			newElement.set("YOFFSET",y);
			// predict link orientation
			if (Math.abs(y2-y1) > Math.abs(x2-x1)) {
				if (y2 > y1) {
					newElement.set("ORIENTATION","SOUTH");					
				} else {
					newElement.set("ORIENTATION","NORTH");
				}
			} else {
				if (x2 > x1) {
					newElement.set("ORIENTATION","EAST");									
				} else {
					newElement.set("ORIENTATION","WEST");
				}				
			}
			// add new element to grouping model_element
			model().addToGroup(
					model().modelElement(),
					newElement);
			
			// connect new element up
			model().connect(newElement, in, out);

			// make this a relationship
			Component relationshipPeer = null;
			// The relationship panel is built directly, added to the same container as this peer
			// and sized to its preferred size.
			relationshipPeer = new VModelPeerRelationship(gui(), model(),newElement);
			if (relationshipPeer != null) {
				self().getParent().add(relationshipPeer);
				relationshipPeer.setVisible(true);
				relationshipPeer.setSize(relationshipPeer.getPreferredSize().width, relationshipPeer
						.getPreferredSize().height);
				relationshipPeer.validate();
			}
			// clean up
			linkpoint.deselectAll();
			deselectAll();
			linkpoint(null);
			VModelPeerOntology.selectedTree(null);
		} else {
			// Clicking the pending start again cancels the link and clears the same state without
			// creating anything.
			VModelPeerOntology.selectedTree(null);
			linkpoint.deselectAll();
			deselectAll();
			linkpoint(null);
		}
		((Component)(model().peer())).repaint();
		// Returns the static value after the call: l after a first click, null after a completed
		// or cancelled link.
		return linkpoint;
	}

	/****************** DISPLAY MODE ******************/

	//	UNIFORM ACCESSOR METHODS
	public int displayMode() {
		// A stored DISPLAY_MODE takes precedence; otherwise a default follows the kind:
		// relationship 0, attribute or describer 6, object with children 2 or without 1, group 2,
		// model 5, anything else -1. A describer without a stored mode also has its tag rewritten
		// to ATTRIBUTE as a side effect.
		int result = -1;
		if (peer().get("DISPLAY_MODE") != null) {
			result = peer().getInt("DISPLAY_MODE");
		} else if (peer().typep("RELATIONSHIP")) {
			result=0;
		} else if (peer().typep("ATTRIBUTE") || peer().typep("DESCRIBER")) {
			// Describer is now Attribute
			peer().tag("ATTRIBUTE");
			result=6;
		} else if (peer().tag().equalsIgnoreCase("OBJECT")) {
			if (peer().elements().size() > 0) {
				result = 2;
			} else {
				result = 1;
			}
		} else if (peer().tag().equalsIgnoreCase("GROUP")) {
			result = 2;
		} else if (peer().tag().equalsIgnoreCase("MODEL")) {
			result = 5;
		}
		return result;
	}
	//	SIDE EFFECT
	public int displayMode(int m) {
		// Stores the mode in the element; the constructor's displayMode(displayMode()) leaves
		// every element with an explicit DISPLAY_MODE.
		peer().set("DISPLAY_MODE", m);
		return m;
	}

	/****************** LINKS PANEL ******************/

	public VModelPanel makeLinksPanel(VModelGUI gui) {
		// Builds a row of link icons, one for each of RELATOR, QUANTITY-RELATIONSHIP, DESCRIBER
		// and CONTROLLER that appears in ALLOWED-INPUTS or ALLOWED-OUTPUTS, and only while
		// ALLOW-CONNECTIONS is true. Listed in both gives a -both icon, in inputs only -up, in
		// outputs only -down. Each icon is edged in the element's colour and carries a
		// LinkListener, so pressing it starts or completes a link from this peer.
		VModelPanel linkpanel = new VModelPanel(gui);
		linkpanel.setLayout(new FlowLayout());
		ImageIcon chain = null;
		JLabel left = null;
		((FlowLayout) linkpanel.getLayout()).setVgap(2);
		if (peer().getBoolean("ALLOW-CONNECTIONS")) {
			if (peer().containsString("ALLOWED-INPUTS", "RELATOR")
					|| peer().containsString("ALLOWED-OUTPUTS", "RELATOR")) {
				if (peer().containsString("ALLOWED-INPUTS", "RELATOR")) {
					if (peer().containsString("ALLOWED-OUTPUTS", "RELATOR")) {
						chain = gui().getImage("black-both.gif");
					} else {
						chain = gui().getImage("black-up.gif");
					}
				} else {
					chain = gui().getImage("black-down.gif");
				}
				left = new JLabel(chain);
				left.setSize(16, 16);
				left.setBorder(new LineBorder(peer().getColor("COLOR"), 2));
				left.addMouseListener(new LinkListener(this, this));
				linkpanel.add(left);
				// After each icon the panel is sized to its preferred width plus 14 and a fixed 18
				// pixel height.
				linkpanel.setSize(linkpanel.getPreferredSize().width + 14, 18);
				linkpanel.revalidate();
			}
			if (peer().containsString("ALLOWED-INPUTS", "QUANTITY-RELATIONSHIP")
					|| peer().containsString("ALLOWED-OUTPUTS", "QUANTITY-RELATIONSHIP")) {
				if (peer().containsString("ALLOWED-INPUTS", "QUANTITY-RELATIONSHIP")) {
					if (peer().containsString("ALLOWED-OUTPUTS", "QUANTITY-RELATIONSHIP")) {
						chain = gui().getImage("blue-both.gif");
					} else {
						chain = gui().getImage("blue-up.gif");
					}
				} else {
					chain = gui().getImage("blue-down.gif");
				}
				left = new JLabel(chain);
				left.setSize(16, 16);
				left.setBorder(new LineBorder(peer().getColor("COLOR"), 2));
				left.addMouseListener(new LinkListener(this, this));
				linkpanel.add(left);
				linkpanel.setSize(linkpanel.getPreferredSize().width + 14, 18);
				linkpanel.revalidate();
			}
			if (peer().containsString("ALLOWED-INPUTS", "DESCRIBER")
					|| peer().containsString("ALLOWED-OUTPUTS", "DESCRIBER")) {
				if (peer().containsString("ALLOWED-INPUTS", "DESCRIBER")) {
					if (peer().containsString("ALLOWED-OUTPUTS", "DESCRIBER")) {
						chain = gui().getImage("turq-both.gif");
					} else {
						chain = gui().getImage("turq-up.gif");
					}
				} else {
					chain = gui().getImage("turq-down.gif");
				}
				left = new JLabel(chain);
				left.setSize(16, 16);
				left.setBorder(new LineBorder(peer().getColor("COLOR"), 2));
				left.addMouseListener(new LinkListener(this, this));
				linkpanel.add(left);
				linkpanel.setSize(linkpanel.getPreferredSize().width + 14, 18);
				linkpanel.revalidate();
			}
			if (peer().containsString("ALLOWED-INPUTS", "CONTROLLER")
					|| peer().containsString("ALLOWED-OUTPUTS", "CONTROLLER")) {
				if (peer().containsString("ALLOWED-INPUTS", "CONTROLLER")) {
					if (peer().containsString("ALLOWED-OUTPUTS", "CONTROLLER")) {
						chain = gui().getImage("dkred-both.gif");
					} else {
						chain = gui().getImage("dkred-up.gif");
					}
				} else {
					chain = gui().getImage("dkred-down.gif");
				}
				left = new JLabel(chain);
				left.setSize(16, 16);
				left.setBorder(new LineBorder(peer().getColor("COLOR"), 2));
				left.addMouseListener(new LinkListener(this, this));
				linkpanel.add(left);
				linkpanel.setSize(linkpanel.getPreferredSize().width + 14, 18);
				linkpanel.revalidate();
			}
		}
		// This final size replaces the per-icon sizing; with no icons it is the empty panel's
		// preferred width plus 2 by 20.
		linkpanel.setSize(linkpanel.getPreferredSize().width + 2, 20);
		return linkpanel;
	}

	// ELEMENT CONSTRUCTOR
	public VModelPeerElement(VModelGUI gui, VModelModel model, VModelElement peer) {
		super(gui);
		// The element must be stored first: the back link, colour, display mode and location below
		// all read it.
		peer(peer);
		// The back link makes element.peer() return this panel, which makePeer and every loop over
		// model elements depend on.
		peer().peer(this);
		self(this);
		model(model);
		setBackground(peer().getColor("COLOR"));
		setOpaque(false); //transparent
		// Two separate adapter instances serve clicks and motion; they share state only through
		// this peer and the static click, drag and grow fields.
		addMouseListener(new PeerMouseMotionAdapter());
		addMouseMotionListener(new PeerMouseMotionAdapter());
		displayMode(displayMode());
		setLocation(peer().getInt("XOFFSET"), peer().getInt("YOFFSET"));
		setSize(getSize().width+6, getSize().height+6);
		// An outer 2 pixel empty margin, then a 2 pixel strip in which ComponentLineBorder draws
		// the selection outline.
		setBorder(new CompoundBorder(new EmptyBorder(2, 2, 2, 2),
				new ComponentLineBorder(this, 2)));
		setVisible(true);
		setSize(getPreferredSize().width, getHeight());
		setAutoscrolls(true);
	}

	/**
	 * Clears every other selection and any pending link start under the focus lock, then selects
	 * only this peer and returns the result.
	 */
	public boolean selectOne() {
		boolean lock = focuslock;
		focuslock=true;
		deselectAll();
		linkpoint(null);
		focuslock=lock;
		return selected(true);
	}

	/**
	 * Selects every element that has a peer except the root and HISTORY-typed ones; this peer's
	 * own element only has to be non-null. Invisible peers get the flag but do not enter the
	 * vector.
	 */
	public void selectAll() {
		VModelElement element = null;
		if (peer() != null) {
			for (int i = 0; i < model().allElements().size(); i++) {
				element = (VModelElement) (model().allElements().elementAt(i));
				if (element != null && element.peer() != null
						&& !element.typep("HISTORY")
						&& element != model().modelElement()) {
					((VModelPeerElement)(element.peer())).selected(true);
				}
			}
		}
	}

	// STATIC UTILITY
	public static void selectAll(VModelModel model) {
		VModelElement element = null;
		for (int i = 0; i < model.allElements().size(); i++) {
			element = (VModelElement) (model.allElements().elementAt(i));
			if (element != null && element.peer() != null
					&& !element.typep("HISTORY")
					&& element != model.modelElement()) {
				((VModelPeerElement)(element.peer())).selected(true);
			}
		}
	}

	/**
	 * Walks backwards because selected(false) removes each entry from the vector. Returns this
	 * peer's flag afterwards, which stays true only if it was flagged without being in the vector,
	 * as when selected while invisible.
	 */
	public boolean deselectAll() {
		VModelPeerElement element = null;
		for (int i = ((VModelFrame) model().peer()).selectedElements().size() - 1; i >= 0; i--) {
			element = (VModelPeerElement) (((VModelFrame) model().peer())
					.selectedElements().elementAt(i));
			element.selected(false);
		}
		return selected();
	}

	/**
	 * Shared by every peer; within this class it is only saved, raised and restored around focus
	 * changes.
	 */
	public static boolean focuslock = false;

	public void focusGained(FocusEvent e) {
	}
	/**
	 * The source is cast to JTextField, so this listener may only be attached to text fields; the
	 * text left in the field is copied into LABEL when focus leaves.
	 */
	public void focusLost(FocusEvent e) {
		JTextField widget = (JTextField) e.getSource();
		if (peer() != null) {
			peer().set("LABEL", widget.getText());
		}
	}
	public class PeerMouseMotionAdapter implements MouseListener,
			MouseMotionListener {
		/**
		 * The press point becomes the drag anchor. A left press with Ctrl toggles this peer, with
		 * Shift adds it, and a plain press on an unselected peer selects only it; a plain press on
		 * a selected peer keeps the whole selection so one drag moves it all. A right press clears
		 * the selection and opens the popup. The event is consumed even when inactive.
		 */
		public void mousePressed(MouseEvent e) {
			clickX = e.getX();
			clickY = e.getY();
			if (active()) {
				if (!QRGutils.isRightClick(e)) {
					if (e.isControlDown()) {
						selected(!selected());
					} else if (e.isShiftDown()) {
						selected(true);
					} else if (!selected()) {
						selectOne();
					}
				} else {
					deselectAll();
					showPopupMenu(e.getX(), e.getY());
				}
			}
			e.consume();
		}

		public void mouseReleased(MouseEvent e) {
			VModelElement elm = null;
			VModelPeerElement elmp = null;
			// Acts only after a drag of a selected peer. Elements of the kinds listed, other than
			// the root, with visible peers are checked in model order, and the first one that
			// matches handles the drop and ends the scan.
			if (VModelPeerElement.drug && selected() && model() != null) {
				for (int j = 0; j < model().allElements().size(); j++) {
					elm = (VModelElement) (model().allElements().elementAt(j));
					if (elm != null
							&& elm != model().modelElement()
							&& (elm.typep("GROUP") || elm.typep("OBJECT")
									|| elm.typep("ATTRIBUTE") || elm
									.typep("RELATIONSHIP"))) {
						elmp = (VModelPeerElement) elm.peer();
						if (elmp != null && (elmp.isVisible())) {
							// A marker dropped over another element's non-marker panel attaches
							// that end of its relationship: the input marker connects the input,
							// otherwise the output. The marker is then cleared from the
							// relationship and removed from the canvas.
							if (self() instanceof VModelPeerMarker
									&& elmp != null
									&& !(elmp instanceof VModelPeerMarker)
									&& self().peer() != elm
									&& self().getBounds().intersects(
											elmp.getBounds())) {
								// drag a marker
								if (self() == ((VModelPeerMarker) self())
										.relationship().inputMarker()) {
									model().connectInput(peer(), elm);
									((VModelPeerMarker) self())
											.relationship().inputMarker(
													null);
									self().getParent().remove(self());
									break;
								} else {
									model().connectOutput(peer(), elm);
									((VModelPeerMarker) self())
											.relationship().outputMarker(
													null);
									self().getParent().remove(self());
									break;
								}
							}
							// now, switch on built in binding/grouping interface
							else if ( ( elm.getBoolean("VARIABLE")
									|| elm.tag().equalsIgnoreCase("GROUP") )
									&& elmp != null
									&& !elmp.selected()
									&& elmp.getBounds().contains(
											e.getX() + self().getLocation().x,
											e.getY() + self().getLocation().y)) {								

								VModelPeerElement vava = null;
								VModelElement voom = null;
								// Every selected peer first goes back to its stored XOFFSET and
								// YOFFSET, undoing the drag, so dropping onto a target does not
								// also move the dropped elements.
								for (int s = 0; s < ((VModelFrame) model()
										.peer()).selectedElements().size(); s++) {
									vava = ((VModelPeerElement) (((VModelFrame) model()
											.peer()).selectedElements()
											.elementAt(s)));
									voom = vava.peer();
									if (voom != null) {
										vava.setLocation(voom
												.getInt("XOFFSET"), voom
												.getInt("YOFFSET"));
									}
								}
								
								// A VARIABLE target is bound to each selected element except
								// relationships; any other target here is a group and takes the
								// selection through groupSelected.
								if (elm.getBoolean("VARIABLE")) {
									// try to bind
									for (int s = 0; s < ((VModelFrame) model()
											.peer()).selectedElements().size(); s++) {
										vava = ((VModelPeerElement) (((VModelFrame) model()
												.peer()).selectedElements()
												.elementAt(s)));
										voom = vava.peer();
										if (voom != null
												&& !(vava instanceof VModelPeerRelationship)) {
											model().bind(elm, voom);
										}
									}
									break;
								} else {
									// try to group
									groupSelected(elmp);
									break;
								}
							
							}
						}
					}
				}
				// Stores the final location of each visible, non-marker selected peer; after a
				// drop onto a target these equal the values just restored.
				for (int k = 0; k < ((VModelFrame) model().peer())
						.selectedElements().size(); k++) {
					elmp = (VModelPeerElement) (((VModelFrame) model()
							.peer()).selectedElements().elementAt(k));
					if (elmp != null && !(elmp instanceof VModelPeerMarker)
							&& elmp.isVisible()) {
						elm = elmp.peer();
						elm.set("XOFFSET", elmp.getLocation().x);
						elm.set("YOFFSET", elmp.getLocation().y);
					}
				}
				((VModelFrame) gui().selectedModel().peer()).dirty(true);
			}
			// Runs on every release: the drag flag is cleared, and growondragflag is raised so the
			// next drag may grow the canvas.
			drug = false;
			((Component) model().peer()).repaint();
			
			growondragflag = true;
			e.consume();
		}

		public void mouseClicked(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		public void mouseDragged(MouseEvent e) {
			// Reads the active field directly, then acts only for a selected peer.
			if (active && selected()) {
				boolean reshapeflag = false;
				int x = e.getX();
				int y = e.getY();
				// The offset is measured from the press point in this peer's own coordinates; the
				// peer moves with the mouse, so the same point stays under the cursor. Pressed at
				// (10,10) and now at (15,12) moves the selection 5 right and 2 down.
				int dx = x - clickX;
				int dy = y - clickY;
				int compx = 0;
				int compy = 0;
				int compw = 0;
				int comph = 0;
				int vieww = ((VModelPeerModel) (model().modelElement().peer()))
						.cadPane().view().getWidth();
				int viewh = ((VModelPeerModel) (model().modelElement().peer()))
						.cadPane().view().getHeight();
				int scrollx = ((VModelPeerModel) (model().modelElement().peer()))
						.cadPane().hbar().getValue();
				int scrolly = ((VModelPeerModel) (model().modelElement().peer()))
						.cadPane().vbar().getValue();
				int scrolldx = 0;
				int scrolldy = 0;
				int vw = ((VModelPeerModel) (model().modelElement().peer()))
						.cadPane().vbar().getWidth();
				int hh = ((VModelPeerModel) (model().modelElement().peer()))
						.cadPane().hbar().getHeight();
				int newx = 0;
				int newy = 0;
				VModelPeerElement c = null;
				//				NORMALIZE DRAG MOTION
				drug = true;
				for (int i = 0; i < ((VModelFrame) model().peer())
						.selectedElements().size(); i++) {
					c = (VModelPeerElement) (((VModelFrame) model().peer())
							.selectedElements().elementAt(i));
					if (c.selected()) {
						compx = c.getX();
						compy = c.getY();
						compw = c.getWidth();
						comph = c.getHeight();
						newx = compx + dx;
						newy = compy + dy;
						if (newx < 0) {
							newx = 0;
							dx = newx - compx;
						}
						if (newy < 0) {
							newy = 0;
							dy = newy - compy;
						}
						if (!growondragflag) {
							if (newx > (((VModelPeerModel) (model()
									.modelElement().peer())).cadPane()
									.modelwidth()
									- compw)) {
								newx = (((VModelPeerModel) (model()
										.modelElement().peer())).cadPane()
										.modelwidth()
										- compw);
								dx = newx - compx;
							}
							if (newy > (((VModelPeerModel) (model()
									.modelElement().peer())).cadPane()
									.modelheight()
									- comph)) {
								newy = (((VModelPeerModel) (model()
										.modelElement().peer())).cadPane()
										.modelheight()
										- comph);
								dy = newy - compy;
							}
						}
					}
				}
				//		grow the pane if needed and move
				for (int i = 0; i < ((VModelFrame) model().peer())
						.selectedElements().size(); i++) {
					c = (VModelPeerElement) (((VModelFrame) model().peer())
							.selectedElements().elementAt(i));
					if (c.selected()) {
						compx = c.getX();
						compy = c.getY();
						compw = c.getWidth();
						comph = c.getHeight();
						newx = compx + dx;
						newy = compy + dy;
						if (!reshapeflag
								&& (newx > (((VModelPeerModel) (model()
										.modelElement().peer())).cadPane()
										.modelwidth()
										- compw))) {
							((VModelPeerModel) (model().modelElement().peer()))
									.cadPane().modelwidth(
											((VModelPeerModel) (model()
													.modelElement().peer()))
													.cadPane().modelwidth()
													+ 1024);
							reshapeflag = true;
						}
						if (!reshapeflag
								&& (newy > (((VModelPeerModel) (model()
										.modelElement().peer())).cadPane()
										.modelheight()
										- comph))) {
							((VModelPeerModel) (model().modelElement().peer()))
									.cadPane().modelheight(
											((VModelPeerModel) (model()
													.modelElement().peer()))
													.cadPane().modelheight()
													+ 768);
							reshapeflag = true;
						}
						// If a peer's new position falls outside the visible part of the view,
						// less its own size and the scrollbar thickness, the view scrolls by the
						// same delta so the peer stays in sight.
						if (newx < scrollx || newx > (scrollx + vieww - compw - vw)) {
							scrolldx = dx;
						}
						if (newy < scrolly || newy > (scrolly + viewh - comph - hh)) {
							scrolldy = dy;
						}
						c.setLocation(newx, newy);
					}
				}
				// Growth clears growondragflag, which turns the clamp in the first pass back on
				// until mouseReleased sets it again, so the model grows at most once per drag. The
				// flag starts false, so drags before the first release are clamped and never grow.
				if (reshapeflag) {
					((VModelPeerModel) (model().modelElement().peer()))
							.cadPane().reshaper();
					((VModelPeerModel) (model().modelElement().peer()))
							.cadPane().validate();
					growondragflag = false;
				}
				((VModelPeerModel) (model().modelElement().peer())).cadPane()
				.hbar().setValue(scrollx + scrolldx);
				((VModelPeerModel) (model().modelElement().peer())).cadPane()
				.vbar().setValue(scrolly + scrolldy);
				((VModelFrame) model().peer()).dirty(true);
				((VModelPeerModel) (model().modelElement().peer())).cadPane()
				.repaint();
			}
			// The parent is repainted as well, so the area a moved peer has left is redrawn.
			repaint();
			self().getParent().repaint();
			e.consume();
		}
		public void mouseMoved(MouseEvent e) {
		}

	}

	//--------------------------------POPUP MENU
	/****************** ANNOTE ******************/
	public void annotate() {
		// Shows a modal notes editor preloaded with annotation; show blocks until OK hides the
		// dialog or the window is closed, then the edited text is kept in annotation and the
		// dialog disposed. The menu action loads NOTES before and saves them after.
		final JDialog d = new JDialog();
		Container c = d.getContentPane();
		final JTextArea t = new JTextArea(annotation);
		JPanel buttons = new JPanel(new BorderLayout());
		JButton ok = new JButton("OK");
		buttons.add(ok, "East");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				d.hide();
			}
		});
		t.setBorder(new EmptyBorder(5, 5, 5, 5));
		t.setLineWrap(true);
		c.setLayout(new BorderLayout());
		c.add(new JLabel(gui().getImage("wizard.gif")), "West");
		c.add(new JLabel("Enter Notes:"), "North");
		c.add(t, "Center");
		c.add(buttons, "South");
		d.setModal(true);
		d.setSize(300, 200);
		d.setLocation(QRGutils.center(getSize()));
		d.show();
		annotation = t.getText();
		d.dispose();
	}
	protected JMenuItem menuitemAnnotate = null;
	public JMenuItem menuitemAnnotate() {
		// Built and wired once, then cached, so repeated calls never attach a second listener; the
		// other menu item accessors below follow the same pattern.
		if (menuitemAnnotate == null) {
			menuitemAnnotate(new JMenuItem("Annotate"));
			menuitemAnnotate.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						Thread t = new Thread () {
							public void run() {
						    // NOTES are copied into annotation for the dialog, and written back,
						    // with the model marked dirty, only when the text changed.
						    annotation = peer().getString("NOTES");					
							annotate();
							if (!annotation.equals(
									peer().getString("NOTES"))) {
								peer().set("NOTES", annotation);
									((VModelFrame) model().peer()).dirty(true);
							}
							}
						} ;
						t.start();
					} catch (Exception e1) { }
				}
			});
		}
		return menuitemAnnotate;
	}
	public JMenuItem menuitemAnnotate(JMenuItem m) {
		menuitemAnnotate = m;
		return m;
	}

	/****************** HELP ******************/

	protected JMenuItem menuitemHelp = null;
	public JMenuItem menuitemHelp() {
		if (menuitemHelp == null) {
			menuitemHelp(new JMenuItem("Help"));
			menuitemHelp.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						Thread t = new Thread() {
							public void run() {
								// Opens the GUI's browser titled with the element's LABEL at 700
								// by 300 and loads the page named by HELP-LINK from the help
								// folder under the root path.
								gui().browser().setTitle("VModel Help: "+peer().getString("LABEL"));
								gui().browser().setSize(700,300);
								gui().browser().gotoPage(QRGutils.QRGroot()+"resources2/help/",peer().getString("HELP-LINK"));
							}
						};
						t.start();
					} catch (Exception e1) { }
				}
			});
		}
		return menuitemHelp;
	}
	public JMenuItem menuitemHelp(JMenuItem m) {
		menuitemHelp = m;
		return m;
	}

	/****************** DISCONNECT-ALL ******************/
	protected JMenuItem menuitemDisconnectAll = null;
	public JMenuItem menuitemDisconnectAll() {
		if (menuitemDisconnectAll == null) {
			menuitemDisconnectAll(new JMenuItem("Disconnect All"));
			menuitemDisconnectAll.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						Thread t = new Thread () {
							public void run() {
								VModelElement connection = null;
								// A relationship peer first disconnects its own element as a
								// whole; every peer then disconnects each listed connection,
								// walking from the end so indices stay valid if the list shrinks.
								if (self() instanceof VModelPeerRelationship) {
									model()
									.disconnect(peer());
								}
								for (int i = peer()
										.connections().size() - 1; i >= 0; i--) {
									connection = (VModelElement) (peer()
											.connections().elementAt(i));
									model()
									.disconnect(connection, peer());
								}
								((Component)
										(model().peer())).repaint();
							}
						} ;
						t.start();
					} catch (Exception e1) { }
				}
			});
		}
		return menuitemDisconnectAll;
	}
	public JMenuItem menuitemDisconnectAll(JMenuItem m) {
		menuitemDisconnectAll = m;
		return m;
	}

	/****************** DISCONNECT-CONNECTIONS ******************/

	protected JMenu menuitemDisconnectConnections = null;
	/**
	 * Rebuilt on every call, with the connections in reverse order: one item per connection,
	 * labelled by its TYPE, acting as its own listener and holding the connection in element.
	 */
	public JMenu menuitemDisconnectConnections() {
		VModelElement connection = null;
		VMenuItem menuItem = null;
		if (menuitemDisconnectConnections == null) {
			menuitemDisconnectConnections(new JMenu("Disconnect"));
		}
		menuitemDisconnectConnections.removeAll();
		for (int i = peer().connections().size() - 1; i >= 0; i--) {
			connection = (VModelElement) (peer().connections().elementAt(i));
			menuItem = new VMenuItem(this, connection.getString("TYPE"));
			menuItem.element = connection;
			menuItem.addActionListener(menuItem);
			menuitemDisconnectConnections.add(menuItem);
		}
		return menuitemDisconnectConnections;
	}

	public JMenu menuitemDisconnectConnections(JMenu m) {
		menuitemDisconnectConnections = m;
		return m;
	}

	/****************** EXTEND-ONE ******************/
	protected JMenuItem menuitemExtendOne = null;

	//ACCESSOR METHODS
	public JMenuItem menuitemExtendOne() {
		if (menuitemExtendOne == null) {
			menuitemExtendOne(new JMenuItem("Expand One Level"));
			menuitemExtendOne.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						Thread t = new Thread () {
							public void run() {
								// Expansion runs on a new thread, followed by validate and a
								// repaint of the model's view; the expand-all and contract-all
								// actions work the same way.
								expandOne(peer());
								validate();
								((Component)
										(model().peer())).repaint();
							}
						} ;
						t.start();
					} catch (Exception e1) { }
				}});
		}
		return menuitemExtendOne;
	}

	public JMenuItem menuitemExtendOne(JMenuItem m) {
		menuitemExtendOne = m;
		return m;
	}

	/****************** EXTEND-ALL ******************/

	protected JMenuItem menuitemExtendAll = null;
	//ACCESSOR METHODS
	public JMenuItem menuitemExtendAll() {
		if (menuitemExtendAll == null) {
			menuitemExtendAll(new JMenuItem("Expand All Levels"));
			menuitemExtendAll.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						Thread t = new Thread () {
							public void run() {
								expandAll(peer());
								validate();
								((Component)
										(model().peer())).repaint();
							}
						} ;
						t.start();
					} catch (Exception e1) { }
				}
			});
		}
		return menuitemExtendAll;
	}
	public JMenuItem menuitemExtendAll(JMenuItem m) {
		menuitemExtendAll = m;
		return m;
	}
	/****************** CONTRACT-ALL ******************/
	protected JMenuItem menuitemContractAll = null;
	//ACCESSOR METHODS
	public JMenuItem menuitemContractAll() {
		if (menuitemContractAll == null) {
			menuitemContractAll(new JMenuItem("Contract All Levels"));
			menuitemContractAll.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						Thread t = new Thread () {
							public void run() {
								contractAll(peer());
								validate();
								((Component)
										(model().peer())).repaint();
							}
						} ;						
						t.start();
					} catch (Exception e1) { }
					
				}
			});
		}
		return menuitemContractAll;
	}
	public JMenuItem menuitemContractAll(JMenuItem m) {
		menuitemContractAll = m;
		return m;
	}

	/****************** SELECT-GROUPED ******************/
	protected JMenuItem menuitemSelectGrouped = null;
	//ACCESSOR METHODS
	public JMenuItem menuitemSelectGrouped() {
		if (menuitemSelectGrouped == null) {
			menuitemSelectGrouped(new JMenuItem("Select Grouped Elements"));
			menuitemSelectGrouped.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						Thread t = new Thread () {
							public void run() {
								// Selects this peer and each direct child, creating missing child
								// peers; deeper descendants are not selected, and invisible
								// children get the flag but stay out of the vector.
								selected(true);
								VModelElement mumbleFrotz = null;
								for (int j = 0; j < peer().elements().size(); j++) {
									mumbleFrotz = (VModelElement) (peer().elements().elementAt(j));
									VModelPeerElement grumbleFrotz = makePeer(mumbleFrotz);
									if (grumbleFrotz != null) {
										grumbleFrotz.selected(true);
									}
								}
								((Component)
										(model().peer())).repaint();
							}
						} ;
						t.start();
					} catch (Exception e1) { }
				}
				
			});
		}
		return menuitemSelectGrouped;
	}
	public JMenuItem menuitemSelectGrouped(JMenuItem m) {
		menuitemSelectGrouped = m;
		return m;
	}

	/****************** UNBIND ******************/
	protected JMenuItem menuitemUnBind = null;
	//ACCESSOR METHODS
	public JMenuItem menuitemUnBind() {
		if (menuitemUnBind == null) {
			menuitemUnBind(new JMenuItem("UnBind"));
			menuitemUnBind.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						Thread t = new Thread () {
							public void run() {
								// The change itself is left to the model; this only revalidates
								// and repaints afterwards, as do the variablize and unvariablize
								// actions.
								model().unbind(peer());
								validate();
								((Component)
										(model().peer())).repaint();
							}
						} ;
						t.start();
					} catch (Exception e1) { }
				}				
			});
		}
		return menuitemUnBind;
	}
	public JMenuItem menuitemUnBind(JMenuItem m) {
		menuitemUnBind = m;
		return m;
	}

	/****************** VARIABLIZE ******************/
	protected JMenuItem menuitemVariablize = null;
	//ACCESSOR METHODS
	public JMenuItem menuitemVariablize() {
		if (menuitemVariablize == null) {
			menuitemVariablize(new JMenuItem("Variablize"));
			menuitemVariablize.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						Thread t = new Thread () {
							public void run() {
								model().variablize(peer());
								validate();
								((Component)
										(model().peer())).repaint();
							}
						} ;
						t.start();
					} catch (Exception e1) { }
				}				
			});
		}
		return menuitemVariablize;
	}
	public JMenuItem menuitemVariablize(JMenuItem m) {
		menuitemVariablize = m;
		return m;
	}

	/****************** UNVARIABLIZE ******************/
	protected JMenuItem menuitemUnVariablize = null;
	//ACCESSOR METHODS
	public JMenuItem menuitemUnVariablize() {
		if (menuitemUnVariablize == null) {
			menuitemUnVariablize(new JMenuItem("UnVariablize"));
			menuitemUnVariablize.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						Thread t = new Thread () {
							public void run() {
								model().unvariablize(peer());
								validate();
								((Component)
										(model().peer())).repaint();
							}
						} ;
						t.start();
					} catch (Exception e1) { }
				}
				
			});
		}
		return menuitemUnVariablize;
	}
	public JMenuItem menuitemUnVariablize(JMenuItem m) {
		menuitemUnVariablize = m;
		return m;
	}

	/****************** SKIN ******************/
	protected JMenuItem menuitemSkin = null;
	//ACCESSOR METHODS
	public JMenuItem menuitemSkin() {
		if (menuitemSkin == null) {
			menuitemSkin(new JMenuItem("Skin"));
			menuitemSkin.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						Thread t = new Thread () {
							public void run() {
								// Only sets SKINNED on the element; the repaint lets panels that
								// read it redraw.
								peer().set("SKINNED",true);
								((Component)
										(model().peer())).repaint();
							}
						} ;
						t.start();
					} catch (Exception e1) { }
				}					
			});
		}
		return menuitemSkin;
	}
	public JMenuItem menuitemSkin(JMenuItem m) {
		menuitemSkin = m;
		return m;
	}

	/****************** UNSKIN ******************/
	protected JMenuItem menuitemUnSkin = null;
	//ACCESSOR METHODS
	public JMenuItem menuitemUnSkin() {
		if (menuitemUnSkin == null) {
			menuitemUnSkin(new JMenuItem("UnSkin"));
			menuitemUnSkin.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						Thread t = new Thread () {
							public void run() {
								peer().set("SKINNED",false);
								((Component)
										(model().peer())).repaint();
							}
						} ;
						t.start();
					} catch (Exception e1) { }
				}
				
			});
		}
		return menuitemUnSkin;
	}
	public JMenuItem menuitemUnSkin(JMenuItem m) {
		menuitemUnSkin = m;
		return m;
	}

	/****************** SKINCOLOR ******************/
	protected JMenuItem menuitemSkinColor = null;
	//ACCESSOR METHODS
	public JMenuItem menuitemSkinColor() {
		if (menuitemSkinColor == null) {
			menuitemSkinColor(new JMenuItem("Change Skin Color"));
			menuitemSkinColor.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						Thread t = new Thread () {
							public void run() {
								// When the stored colour is the BLACK constant the chooser opens
								// on GREEN instead. Cancelling returns null and leaves GROUPCOLOR
								// unchanged; a chosen colour is stored as its RGB integer.
								Color c = peer().getColor("GROUPCOLOR");
								if (c == QRGconstants.BLACK) {
									c = QRGconstants.GREEN;
								}
								c = JColorChooser.showDialog(
										null,
										"Select Skin Color", c);
								if (c != null) {
									peer().set("GROUPCOLOR", c.getRGB());
									self().getParent().repaint();
								}
							}
						} ;
						t.start();
					} catch (Exception e1) { }
				}
			});
		}
		return menuitemSkinColor;
	}
	public JMenuItem menuitemSkinColor(JMenuItem m) {
		menuitemSkinColor = m;
		return m;
	}
	/**
	 * The menu is emptied and refilled on every show, here with Annotate and Help.
	 */
	public void makePopupMenu() {
		menu().removeAll();
		menu().add(menuitemAnnotate());
		menu().add(menuitemHelp());
	}
	public void showPopupMenu(int x, int y) {
		makePopupMenu();
		// The field is non-null here because makePopupMenu went through menu(), which creates it
		// on first use.
		menu.show(this, x, y);
	}

	//	STATIC drag state shared by all elements
	public static boolean growondragflag = false;
	/**
	 * The press position in the pressed peer's coordinates; it is static, so all peers share one
	 * drag anchor.
	 */
	public static int clickX = 0;
	public static int clickY = 0;
	/**
	 * Set by any drag of a selected peer and read and cleared by mouseReleased.
	 */
	public static boolean drug = false;

	/****************** annotation ******************/
	public String annotation = "";
}
