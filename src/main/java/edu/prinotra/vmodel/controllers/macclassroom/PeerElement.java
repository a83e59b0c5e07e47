/*
 * Swing view of one model instance on a model pane, sized and coloured from what the instance
 * reports. The constructor picks a body panel by the instance's type and nests inside it a label
 * that swaps with an edit field, an optional icon and, for attributes and process rates, a state
 * pill. Relationships also get two port panels and a drag marker per port. Every visible change
 * goes through updatePeer, which re-reads the instance, resizes the panels with fit() and must run
 * on the event thread, so it re-posts itself there when called from another thread. Position,
 * orientation and the hidden flag are stored as keys on the instance, and the Peer methods at the
 * end pass straight to whatever instance is current.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

import edu.prinotra.utils.ImageCache;
import edu.prinotra.utils.QRGconstants;
import edu.prinotra.utils.QRGpanel;
import edu.prinotra.vmodel.Definition;
import edu.prinotra.vmodel.Instance;
import edu.prinotra.vmodel.Model;
import edu.prinotra.vmodel.Peer;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelConstants;
import edu.prinotra.vmodel.controllers.classroom.PeerElementTypes;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

/**
 * The view of one Instance on the model pane. Entities, processes and attributes show a body with
 * their name; relationships add an arrow port at each end, and a marker that can be dragged onto
 * an element for each end that is not connected. Every PList call goes to the instance.
 *
 * This is the classroom PeerElement answering MacClassroom: the menu actions and ports are this
 * package's classes PeerElement$14 .. PeerElement$64; the borders, body panels and listeners that
 * classroom keeps in its PeerElement$1 .. $12 are nested here.
 */
public class PeerElement extends QRGpanel implements Peer, PeerElementTypes, PeerElementTypes.Interface
{
	// The arrow at one end of a relationship; lines attach at connectPoint().
	public class PortPanel extends QRGpanel
	{
		/**
		 * Starts at the port's origin; addMarker reads the point through connectPoint(), so a
		 * subclass that overrides or moves it decides where the marker is centred.
		 */
		protected Point connectPoint = new Point();
		public PortPanel()
		{
			// A null layout lets addMarker place the marker with setLocation; a layout manager
			// would move it again on the next validate.
			super((LayoutManager)null);
			setOpaque(false);
		}
		public Point connectPoint() { return connectPoint; }
	}

	// The end of an unconnected relationship side; dragged onto an element to connect it.
	public static class Marker extends JLabel
	{
		public PeerElement peerElement = null;
		public Marker(PeerElement p)
		{
			super(ImageCache.getImage("marker.gif"));
			peerElement = p;
			// One forwarder serves as both the mouse and the motion listener, so press, drag and
			// release reach the same pane adapter.
			MarkerMouseForwarder forwarder = new MarkerMouseForwarder(this);
			addMouseListener(forwarder);
			addMouseMotionListener(forwarder);
		}
		public Dimension getPreferredSize()
		{
			// The marker side is 12 scaled by its peer's scale and floored, e.g. 18x18 at scale
			// 1.5 and 6x6 at scale 0.5.
			int s = peerElement.scaled(12, peerElement.scale);
			return new Dimension(s,s);
		}
	}

	// One attribute definition that can be added to this element with a hasAttribute link.
	public static class AddElementMenuItem extends JMenuItem implements ActionListener
	{
		public PeerElement peer = null;
		public Definition definition = null;
		public AddElementMenuItem(PeerElement peer, Definition definition)
		{
			super(definition.name());
			this.peer = peer;
			this.definition = definition;
			addActionListener(this);
		}
		public void actionPerformed(ActionEvent e)
		{ SwingUtilities.invokeLater(new PeerElement$62(this)); }
	}

	// One element of the model that this element can be linked to with a requires link.
	public static class AddRequiresMenuItem extends JMenuItem implements ActionListener
	{
		public PeerElement peer = null;
		public Instance definition = null;
		public AddRequiresMenuItem(PeerElement peer, Instance definition)
		{
			super(definition.name());
			this.peer = peer;
			this.definition = definition;
			addActionListener(this);
		}
		public void actionPerformed(ActionEvent e)
		{ SwingUtilities.invokeLater(new PeerElement$64(this)); }
	}

	// Runs one of the menu Runnables on the event thread.
	public static class RunLater implements ActionListener
	{
		protected Runnable runnable = null;
		public RunLater(Runnable r) { runnable = r; }
		/**
		 * Each menu Runnable is queued rather than run inside the action event; menuItem wraps
		 * every plain item this way.
		 */
		public void actionPerformed(ActionEvent e) { SwingUtilities.invokeLater(runnable); }
	}

	public static class PeerUpdater implements Runnable
	{
		protected PeerElement peer = null;
		public PeerUpdater(PeerElement p) { peer = p; }
		/**
		 * updatePeer posts one of these when it is called off the event thread, so the real update
		 * happens later on that thread.
		 */
		public void run() { peer.updatePeer(); }
	}

	// The model pane listens on selected peers only; mouse events on a peer that is not selected
	// are passed to the same adapter here, with the peer still their source.
	public static class PeerMouseForwarder implements MouseListener, MouseMotionListener
	{
		protected PeerElement peer = null;
		public PeerMouseForwarder(PeerElement p) { peer = p; }
		/**
		 * Returns null for a selected peer, so its events are not delivered a second time, and
		 * also when the peer is not inside a ModelPane. The pane is looked up again on every
		 * event, so moving the peer to another pane needs no re-registration.
		 */
		protected ModelPane.InstanceMouseMotionAdapter adapter()
		{
			if (peer.selected()) { return null; }
			ModelPane pane = (ModelPane)SwingUtilities.getAncestorOfClass(ModelPane.class, peer);
			return pane == null ? null : pane.peerMouseAdapter();
		}
		public void mouseClicked(MouseEvent e) { if (adapter() != null) { adapter().mouseClicked(e); } }
		public void mousePressed(MouseEvent e) { if (adapter() != null) { adapter().mousePressed(e); } }
		public void mouseReleased(MouseEvent e) { if (adapter() != null) { adapter().mouseReleased(e); } }
		public void mouseEntered(MouseEvent e) { }
		public void mouseExited(MouseEvent e) { }
		public void mouseDragged(MouseEvent e) { if (adapter() != null) { adapter().mouseDragged(e); } }
		public void mouseMoved(MouseEvent e) { }
	}

	// Marker events go to the marker adapter of the pane the marker is on.
	public static class MarkerMouseForwarder implements MouseListener, MouseMotionListener
	{
		protected Marker marker = null;
		public MarkerMouseForwarder(Marker m) { marker = m; }
		protected ModelPane.MarkerMouseMotionAdapter adapter()
		{
			// The pane is found from the marker itself, which sits inside a port of the peer, so
			// any pane holding the peer is reached.
			ModelPane pane = (ModelPane)SwingUtilities.getAncestorOfClass(ModelPane.class, marker);
			return pane == null ? null : pane.markerMouseAdapter();
		}
		public void mouseClicked(MouseEvent e) { if (adapter() != null) { adapter().mouseClicked(e); } }
		public void mousePressed(MouseEvent e) { if (adapter() != null) { adapter().mousePressed(e); } }
		public void mouseReleased(MouseEvent e) { if (adapter() != null) { adapter().mouseReleased(e); } }
		public void mouseEntered(MouseEvent e) { }
		public void mouseExited(MouseEvent e) { }
		public void mouseDragged(MouseEvent e) { if (adapter() != null) { adapter().mouseDragged(e); } }
		public void mouseMoved(MouseEvent e) { }
	}

	// A line border on the left and right only ($1, $2 in classroom).
	public static class SideBorder extends LineBorder
	{
		public SideBorder(Color color, int thickness) { super(color, thickness); }
		/**
		 * Only the sides get the thickness, e.g. thickness 3 gives Insets(0,3,0,3), so the label
		 * keeps its full height.
		 */
		public Insets getBorderInsets(Component c)
		{
			int radius = getThickness();
			return new Insets(0, radius, 0, radius);
		}
		public Insets getBorderInsets(Component c, Insets insets)
		{
			// Only left and right are written into the given object; its top and bottom keep
			// whatever values they had.
			int radius = getThickness();
			insets.right = radius;
			insets.left = radius;
			return insets;
		}
	}

	// Leaving the label field ends editing.
	public static class LabelFocusListener extends FocusAdapter
	{
		protected PeerElement element = null;
		public LabelFocusListener(PeerElement p) { element = p; }
		/**
		 * Focus loss calls editLabel(false), which commits the field's text; editLabel ignores the
		 * call when no edit is open.
		 */
		public void focusLost(FocusEvent e) { element.editLabel(false); }
	}

	// A panel with fixed top and side insets.
	public static class InsetPanel extends QRGpanel
	{
		protected int top = 0;
		protected int side = 0;
		/**
		 * The bottom and the right-hand side are fixed at 0 and at the side value, whatever the
		 * panel's size.
		 */
		public InsetPanel(LayoutManager layout, int top, int side) { super(layout);  this.top = top;  this.side = side; }
		public Insets getInsets() { return new Insets(top, side, 0, side); }
	}

	// The pill that shows the prediction and the state: red when selected, blue, dark red with
	// problems.
	public static class StateBody extends QRGpanel
	{
		protected PeerElement element = null;
		public StateBody(PeerElement p) { element = p; }
		/**
		 * The side insets are half the height so the label stays clear of the rounded ends, e.g.
		 * height 20 gives 10 on each side. Because they depend on the height, fit() has to take
		 * the preferred size more than once.
		 */
		public Insets getInsets() { return new Insets(4, getSize().height / 2, 2, getSize().height / 2); }
		/**
		 * An outer fill in the selection colour is drawn first, then an inner fill 2 pixels in,
		 * leaving a 2-pixel ring. The ring is red when selected, pink (MODE below 2) or green when
		 * an ancestor is selected, and absent otherwise; the inner fill is blue without PROBLEMS,
		 * else dark red. At 60x20 the ring is 60x20 with arc 20 and the inner fill 56x16 at (2,2).
		 */
		public void localpaint(Graphics g)
		{
			if (element.selected()) {
				g.setColor(QRGconstants.RED);
				g.fillRoundRect(0, 0, getSize().width, getSize().height, getSize().height, getSize().height);
			} else if (element.hasSelectedAncestor()) {
				if (element.model().getInt("MODE") < 2) { g.setColor(QRGconstants.PINK); }
				else { g.setColor(QRGconstants.GREEN); }
				g.fillRoundRect(0, 0, getSize().width, getSize().height, getSize().height, getSize().height);
			}
			if (element.instance().getVector("PROBLEMS").isEmpty()) { g.setColor(QRGconstants.BLUE); }
			else { g.setColor(QRGconstants.DARKRED); }
			g.fillRoundRect(2, 2, getSize().width - 4, getSize().height - 4, getSize().height - 4, getSize().height - 4);
		}
		/**
		 * The background is painted before super.paint draws the child components, so the label
		 * stays on top of the fill.
		 */
		public void paint(Graphics g) { localpaint(g);  super.paint(g); }
		public void print(Graphics g) { localpaint(g);  super.print(g); }
	}

	// The body of a relationship: rounded for causes, else a rectangle that turns red with problems.
	public static class RelationshipBody extends QRGpanel
	{
		protected PeerElement element = null;
		public RelationshipBody(PeerElement p) { element = p; }
		public Insets getInsets()
		{
			// Causes get rounded ends, so their side insets are a quarter of the height, e.g. 6 at
			// height 24; other relationships keep fixed 4-pixel sides.
			if (!element.instance().typep("CAUSES")) { return new Insets(4, 4, 2, 4); }
			return new Insets(4, getSize().height / 4, 2, getSize().height / 4);
		}
		public void localpaint(Graphics g)
		{
			// This branch returns early, so a causes body is never coloured by its problems; only
			// the rectangle path below checks PROBLEMS.
			if (element.instance().typep("CAUSES")) {
				g.setColor(element.selectColor());
				if (element.selected()) {
					g.fillRoundRect(0, 0, getSize().width, getSize().height, getSize().height, getSize().height);
				} else if (element.hasSelectedAncestor()) {
					if (element.model().getInt("MODE") < 2) { g.setColor(QRGconstants.PINK); }
					else { g.setColor(QRGconstants.GREEN); }
					g.fillRoundRect(0, 0, getSize().width, getSize().height, getSize().height, getSize().height);
				}
				g.setColor(element.getEntityColor());
				g.fillRoundRect(2, 2, getSize().width - 4, getSize().height - 4, getSize().height - 4, getSize().height - 4);
				return;
			}
			// The select colour is set first but used only when selected; an ancestor selection
			// switches it to pink or green.
			g.setColor(element.selectColor());
			if (element.selected()) {
				g.fillRect(0, 0, getSize().width, getSize().height);
			} else if (element.hasSelectedAncestor()) {
				if (element.model().getInt("MODE") < 2) { g.setColor(QRGconstants.PINK); }
				else { g.setColor(QRGconstants.GREEN); }
				g.fillRect(0, 0, getSize().width, getSize().height);
			}
			if (element.instance().getVector("PROBLEMS").isEmpty()) { g.setColor(element.getEntityColor()); }
			else { g.setColor(QRGconstants.RED); }
			g.fillRect(2, 2, getSize().width - 4, getSize().height - 4);
		}
		public void paint(Graphics g) { localpaint(g);  super.paint(g); }
		public void print(Graphics g) { localpaint(g);  super.print(g); }
	}

	// The body of an entity or a process: a rectangle in the entity colour.
	public static class BoxBody extends QRGpanel
	{
		protected PeerElement element = null;
		public BoxBody(PeerElement p) { element = p; }
		public Insets getInsets() { return new Insets(4, 4, 2, 4); }
		public void localpaint(Graphics g)
		{
			g.setColor(element.selectColor());
			if (element.selected()) {
				g.fillRect(0, 0, getSize().width, getSize().height);
			} else if (element.hasSelectedAncestor()) {
				if (element.model().getInt("MODE") < 2) { g.setColor(QRGconstants.PINK); }
				else { g.setColor(QRGconstants.GREEN); }
				g.fillRect(0, 0, getSize().width, getSize().height);
			}
			g.setColor(element.getEntityColor());
			g.fillRect(2, 2, getSize().width - 4, getSize().height - 4);
		}
		public void paint(Graphics g) { localpaint(g);  super.paint(g); }
		public void print(Graphics g) { localpaint(g);  super.print(g); }
		/**
		 * Reports black regardless of any setBackground call; with the body non-opaque the fill
		 * comes from localpaint instead.
		 */
		public Color getBackground() { return QRGconstants.BLACK; }
	}

	// The body of an attribute: a rounded pill in the entity colour.
	public static class RoundBody extends QRGpanel
	{
		protected PeerElement element = null;
		public RoundBody(PeerElement p) { element = p; }
		public Insets getInsets() { return new Insets(4, getSize().height / 2, 2, getSize().height / 2); }
		public void localpaint(Graphics g)
		{
			g.setColor(element.selectColor());
			if (element.selected()) {
				g.fillRoundRect(0, 0, getSize().width, getSize().height, getSize().height, getSize().height);
			} else if (element.hasSelectedAncestor()) {
				if (element.model().getInt("MODE") < 2) { g.setColor(QRGconstants.PINK); }
				else { g.setColor(QRGconstants.GREEN); }
				g.fillRoundRect(0, 0, getSize().width, getSize().height, getSize().height, getSize().height);
			}
			g.setColor(element.getEntityColor());
			g.fillRoundRect(2, 2, getSize().width - 4, getSize().height - 4, getSize().height - 4, getSize().height - 4);
		}
		public void paint(Graphics g) { localpaint(g);  super.paint(g); }
		public void print(Graphics g) { localpaint(g);  super.print(g); }
	}

	// Hides the notes dialog.
	public static class HideListener implements ActionListener
	{
		protected JDialog dialog = null;
		public HideListener(JDialog d) { dialog = d; }
		public void actionPerformed(ActionEvent e) { dialog.setVisible(false); }
	}

	// Skin colour ($44) and add to library ($46) each run on a thread of their own.
	public static class ThreadStarter implements ActionListener
	{
		/**
		 * Picks which of the two Thread classes actionPerformed starts.
		 */
		public static final int SKINCOLOR = 0;
		public static final int LIBRARY = 1;
		protected PeerElement peer = null;
		protected int which = SKINCOLOR;
		public ThreadStarter(PeerElement p, int w) { peer = p;  which = w; }
		public void actionPerformed(ActionEvent e)
		{
			try {
				// Both classes are cast to Thread and started at once, so each run gets a new
				// thread off the event thread. Exceptions from building or starting the thread are
				// caught and ignored, so the menu item then does nothing visible.
				Thread t = which == SKINCOLOR ? (Thread)new PeerElement$44(peer) : (Thread)new PeerElement$46(peer);
				t.start();
			} catch (Exception ev) { }
		}
	}

	/**
	 * Build order matters: the body, content and label exist before updatePeer runs last, and the
	 * ports exist before layoutPorts. Field initialisers such as labelCards run before this body,
	 * after super().
	 */
	public PeerElement(Model model, Instance instance)
	{
		super();
		self = this;
		this.model = model;
		this.instance = instance;
		setOpaque(false);
		// The type tests run in this order, so an instance that is both a relationship and an
		// entity gets a RelationshipBody, and one matching none of the four gets a StateBody.
		if (instance.typep("RELATIONSHIP")) { body = new RelationshipBody(this); }
		else if (instance.typep("PROCESS")) { body = new BoxBody(this); }
		else if (instance.typep("ENTITY")) { body = new BoxBody(this); }
		else if (instance.typep("ATTRIBUTE")) { body = new RoundBody(this); }
		else { body = new StateBody(this); }
		body.setOpaque(false);
		body.setLayout(new BorderLayout());
		add(body,BorderLayout.CENTER);

		content = new InsetPanel(new BorderLayout(),0,0);
		content.setOpaque(false);
		body.add(content,BorderLayout.CENTER);

		// CardLayout shows the first card added, so the plain label is visible until editLabel
		// switches to "FIELD".
		labelPanel = new InsetPanel(labelCards,1,1);
		labelPanel.setOpaque(false);
		label = new JLabel("",JLabel.CENTER);
		labelField = new JTextField();
		labelField.addFocusListener(new LabelFocusListener(this));
		labelPanel.add(label,"LABEL");
		labelPanel.add(labelField,"FIELD");
		content.add(labelPanel,BorderLayout.CENTER);

		// An icon whose width is 1 pixel or less, or no icon at all, leaves iconPanel null and the
		// label takes the whole content.
		ImageIcon i = image();
		if (i != null && i.getIconWidth() > 1)
		{
			iconPanel = new InsetPanel(new BorderLayout(),3,0);
			iconPanel.setOpaque(false);
			iconPanel.add(new JLabel(i),BorderLayout.CENTER);
			content.add(iconPanel,BorderLayout.WEST);
		}
		// Only attributes and process rates carry a prediction, so stateLabel stays null for
		// everything else; updatePeer tests it before use. "?" shows until the first update.
		if (instance.typep("ATTRIBUTE") || instance.typep("PROCESSRATE"))
		{
			statePanel = new StateBody(this);
			statePanel.setOpaque(false);
			stateLabel = new JLabel("?",JLabel.CENTER);
			stateLabel.setForeground(QRGconstants.WHITE);
			statePanel.add(stateLabel,BorderLayout.CENTER);
			content.add(statePanel,BorderLayout.EAST);
		}
		if (instance.typep("RELATIONSHIP"))
		{
			// Both ports must exist before layoutPorts, which removes and re-adds each one; the
			// markers are placed on them later by addMarkers during updatePeer.
			independentPort = new PeerElement$59(this,this);
			dependentPort = new PeerElement$60(this,this);
			independentMarker = new Marker(this);
			dependentMarker = new Marker(this);
			layoutPorts();
		}
		// Mouse events on the peer reach the pane's adapter only while the peer is not selected.
		PeerMouseForwarder forwarder = new PeerMouseForwarder(this);
		addMouseListener(forwarder);
		addMouseMotionListener(forwarder);
		// Called last so every panel exists; if the peer is built off the event thread, the first
		// layout is deferred.
		updatePeer();
	}

	protected PeerElement self = null;
	public PeerElement self() { return self; }

	protected Model model = null;
	public Model model() { return model; }

	protected Instance instance = null;
	public Instance instance() { return instance; }
	/**
	 * Replacing the instance does not redraw; the view shows the new instance only after the next
	 * updatePeer.
	 */
	public Instance instance(Instance i) { return instance = i; }

	/**
	 * The controller is cast, so VModel.controller() has to return a Controller here; editLabel
	 * and attributeDefinitions also cast it to VModel.
	 */
	public Controller controller() { return (Controller)VModel.controller(); }

	// the panels that make up the look
	protected QRGpanel body = null;
	protected QRGpanel content = null;
	protected CardLayout labelCards = new CardLayout();
	protected QRGpanel labelPanel = null;
	protected JLabel label = null;
	protected JTextField labelField = null;
	protected QRGpanel iconPanel = null;
	protected QRGpanel statePanel = null;
	protected JLabel stateLabel = null;

	protected PortPanel independentPort = null;
	public PortPanel independentPort() { return independentPort; }
	protected PortPanel dependentPort = null;
	public PortPanel dependentPort() { return dependentPort; }
	protected Marker independentMarker = null;
	public Marker independentMarker() { return independentMarker; }
	protected Marker dependentMarker = null;
	public Marker dependentMarker() { return dependentMarker; }

// state
	protected boolean selected = false;
	public boolean selected() { return selected; }
	/**
	 * Child bodies paint a ring when an ancestor is selected, so the peers of the instance's
	 * direct children are repainted along with this one.
	 */
	public boolean selected(boolean b)
	{
		selected = b;
		repaint();
		// children show the selection of their ancestors
		Enumeration e = instance().children();
		while (e.hasMoreElements())
		{
			Instance child = (Instance)e.nextElement();
			// A child whose peer is null or not a Component is skipped.
			if (child.peer() instanceof Component) { ((Component)child.peer()).repaint(); }
		}
		return b;
	}

	protected boolean active = true;
	public boolean active() { return active; }
	public boolean active(boolean b) { active = b;  repaint();  return b; }

	/**
	 * The flag lives on the instance under HIDDEN; setting it changes visibility only at the next
	 * updatePeer.
	 */
	public boolean hidden() { return getBoolean("HIDDEN"); }
	public boolean hidden(boolean b) { set("HIDDEN",b);  return b; }

	public boolean hasSelectedAncestor() { return hasSelectedAncestor(instance(),new Vector()); }
	/**
	 * Walks parents depth first and stops at the first selected one. The seen list keeps each
	 * instance to one visit, so cycles and shared ancestors end. With A parent of B and B parent
	 * of C, C checks B (not selected), then recurses to A and returns true if A is selected.
	 */
	protected boolean hasSelectedAncestor(Instance i, Vector seen)
	{
		seen.addElement(i);
		Enumeration e = i.parentInstances().elements();
		while (e.hasMoreElements())
		{
			Instance parent = (Instance)e.nextElement();
			if (seen.contains(parent)) { continue; }
			if (parent.peer() instanceof PeerElement && ((PeerElement)parent.peer()).selected()) { return true; }
			if (hasSelectedAncestor(parent,seen)) { return true; }
		}
		return false;
	}

	/**
	 * The test ignores case; updatePeer appends "*" to the state text when it holds.
	 */
	public boolean isAssumption() { return instance().initialReason().equalsIgnoreCase("USERASSUMPTION"); }
	public String state() { return instance().state(); }
	public String predictedState() { return instance().predictedState(); }
	public String input() { return instance().input(); }
	public String output() { return instance().output(); }
	public Vector outputs() { return instance().outputs(); }
	public Vector childInstances() { return instance().childInstances(); }

	// The instance and its ancestors that have SKINNED set, outermost first.
	public Vector skins()
	{
		Vector result = new Vector();
		addSkins(instance(),result,new Vector());
		return result;
	}
	protected void addSkins(Instance i, Vector result, Vector seen)
	{
		seen.addElement(i);
		Enumeration e = i.parentInstances().elements();
		while (e.hasMoreElements())
		{
			Instance parent = (Instance)e.nextElement();
			if (!seen.contains(parent) && parent.peer() != null) { addSkins(parent,result,seen); }
		}
		if (i.getBoolean("SKINNED") && !result.contains(i)) { result.addElement(i); }
	}
	public Color skinColor() { return getColor("SKINCOLOR"); }

// geometry
	public double scale = 1.0;
	public double altscale = 1.0;
	// Positions are kept at the current scale, so they scale with it.
	public double scale(double d)
	{
		// Positions scale with the zoom and are floored: x=101 at 1.0 becomes 151 at 1.5, and 101
		// at 1.5 becomes 67 at 1.0. Equal scales move nothing, but the peer is still updated.
		if (d != scale)
		{
			int x = (int)Math.floor(getX() * d / scale);
			int y = (int)Math.floor(getY() * d / scale);
			scale = d;
			altscale = d;
			setPosition(x,y);
		}
		updatePeer();
		return scale;
	}
	/**
	 * Both overloads floor the product, e.g. scaled(14,0.5) is 7 and scaled(12,0.45) is 5.
	 */
	public int scaled(double v, double s) { return (int)Math.floor(v * s); }
	public int scaled(int v, double s) { return (int)Math.floor(v * s); }

	// Moves the peer and keeps its place in the instance.
	public void setPosition(int x, int y)
	{
		// setLocation moves the component and the two keys store the spot on the instance.
		// Dragging uses movePeer, which skips the keys, until movePeer2 stores the place at the
		// end.
		setLocation(x,y);
		set("X-OFFSET",x);
		set("Y-OFFSET",y);
		repaintPane();
	}
	// The lines and skins are drawn by the pane, so it repaints when a peer changes.
	protected void repaintPane()
	{
		// When the peer is not inside a ModelPane, its direct parent is repainted instead.
		Component pane = SwingUtilities.getAncestorOfClass(ModelPane.class,this);
		if (pane != null) { pane.repaint(); }
		else if (getParent() != null) { getParent().repaint(); }
	}
	// While dragging: moves without keeping the place.
	public void movePeer(int dx, int dy) { setLocation(getX()+dx,getY()+dy); }
	// At the end of a drag: moves and keeps the place.
	public void movePeer2(int dx, int dy) { setPosition(getX()+dx,getY()+dy); }

	// 0 points right, 1 down, 2 left, 3 up.
	public int orientation() { return getInt("ORIENTATION"); }
	public int orientation(int o)
	{
		// Any integer is brought into 0..3, negatives included: -1 becomes 3 and 5 becomes 1. The
		// value is stored before updatePeer re-lays the ports.
		o = ((o % 4) + 4) % 4;
		set("ORIENTATION",o);
		updatePeer();
		return o;
	}
	// a quarter turn, and turn() takes it back
	public void twist() { orientation(orientation()+1); }
	/**
	 * Adding 3 is one quarter turn back, e.g. 0 goes to 3; flip adds 2 for a half turn.
	 */
	public void turn() { orientation(orientation()+3); }
	public void flip() { orientation(orientation()+2); }
	// swaps the ends of a relationship and points the arrow the other way
	public void reverse()
	{
		// The instances named by the current input and output strings are passed to connect in
		// swapped order. flip then turns the arrow half way so it still points from input to
		// output.
		if (instance().typep("RELATIONSHIP"))
		{
			Instance in = model().findInstance(input());
			Instance out = model().findInstance(output());
			controller().connect(model(),instance(),out,in);
			flip();
		}
	}

	// The ports sit before and after the body in the direction of the arrow.
	protected void layoutPorts()
	{
		// Each port is removed and re-added so it takes the border position of the current
		// orientation. Both are sized 14 scaled, e.g. 14x14 at scale 1.
		remove(independentPort);
		remove(dependentPort);
		int p = scaled(14,scale);
		independentPort.setPreferredSize(new Dimension(p,p));
		dependentPort.setPreferredSize(new Dimension(p,p));
		// The independent port sits at the arrow's tail and the dependent port at its head.
		// Orientation 0 and any value outside 1..3 put the tail west and the head east.
		switch (orientation())
		{
			case 1:
				add(independentPort,BorderLayout.NORTH);
				add(dependentPort,BorderLayout.SOUTH);
				break;
			case 2:
				add(independentPort,BorderLayout.EAST);
				add(dependentPort,BorderLayout.WEST);
				break;
			case 3:
				add(independentPort,BorderLayout.SOUTH);
				add(dependentPort,BorderLayout.NORTH);
				break;
			default:
				add(independentPort,BorderLayout.WEST);
				add(dependentPort,BorderLayout.EAST);
		}
	}

	// Puts the markers back on their ports; a marker shows only while its end is free.
	public void addMarkers()
	{
		addMarker(independentMarker,independentPort,input());
		addMarker(dependentMarker,dependentPort,output());
	}
	protected void addMarker(Marker m, PortPanel port, String end)
	{
		// The marker is moved only when it is not already on this port; the old parent is
		// repainted so the marker's image is cleared there.
		if (m.getParent() != port)
		{
			Container c = m.getParent();
			if (c != null) { c.remove(m);  c.repaint(); }
			port.add(m);
		}
		// The marker is sized before the clamp below, which relies on its current width and
		// height.
		m.setSize(m.getPreferredSize());
		Point p = port.connectPoint();
		// Centres the marker on the connect point but keeps it inside the port: a 14-wide port, a
		// 12-wide marker and a point at x=14 give min(8,2)=2, and a point at x=0 gives
		// max(0,-6)=0.
		int x = Math.max(0,Math.min(p.x - m.getWidth()/2,port.getWidth() - m.getWidth()));
		int y = Math.max(0,Math.min(p.y - m.getHeight()/2,port.getHeight() - m.getHeight()));
		m.setLocation(x,y);
		// The marker shows only while the end string is empty.
		m.setVisible(end.equals(""));
	}

// look
	public Color getEntityColor()
	{
		// Relationship is tested first, so CAUSES only decides the colour for relationships;
		// process is tested before entity, so an instance that is both is lavender.
		if (instance().typep("RELATIONSHIP"))
		{
			if (instance().typep("CAUSES")) { return QRGconstants.LIGHTPINK; }
			return QRGconstants.LIGHTGREY;
		}
		if (instance().typep("PROCESS")) { return QRGconstants.LAVENDER; }
		if (instance().typep("ENTITY")) { return QRGconstants.GOLD; }
		if (instance().typep("ATTRIBUTE")) { return QRGconstants.SKYBLUE; }
		return QRGconstants.WHITE;
	}
	// the colour of the lines to the ends
	public Color getEntityColor2()
	{
		// Any instance whose type test reports CAUSES gets dark red lines, without checking for
		// relationship first.
		if (instance().typep("CAUSES")) { return QRGconstants.DARKRED; }
		return QRGconstants.BLACK;
	}
	public Color selectColor() { return QRGconstants.RED; }

	// Re-reads the instance: name, state, ports and markers, visibility and size. Off the event
	// thread (the simulation) it is done on the event thread, where the sizes are right.
	public void updatePeer()
	{
		// Off the event thread this returns at once after posting a PeerUpdater, so sizes read
		// right after the call are still the old ones.
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new PeerUpdater(this));
			return;
		}
		// The font is 12 scaled but never below 6: scale 0.4 gives 4, so 6 is used.
		Font font = new Font("SansSerif",Font.BOLD,Math.max(6,scaled(12,scale)));
		label.setFont(font);
		labelField.setFont(font);
		// While editing, the label keeps its text so the name is not replaced under an open edit.
		if (!editing) { label.setText(instance().name()); }
		label.setBorder(new SideBorder(getEntityColor(),scaled(3,scale)));
		if (stateLabel != null)
		{
			stateLabel.setFont(font);
			stateLabel.setBorder(new SideBorder(QRGconstants.BLUE,scaled(2,scale)));
			// Predicted glyph first, then "|" and the current glyph when a state is set, then "*"
			// for an assumption: INCREASING predicted, DECREASING current and an assumption give
			// "+|-*".
			String text = stateGlyph(predictedState());
			if (!state().equals("")) { text += "|" + stateGlyph(state()); }
			if (isAssumption()) { text += "*"; }
			stateLabel.setText(text);
		}
		// Ports are laid out before fit so the preferred size includes them; markers are placed
		// after, since their placement reads the final port size.
		if (independentPort != null) { layoutPorts(); }
		fit();
		if (independentPort != null) { addMarkers(); }
		// Visible only when not hidden and the current view includes this instance's type.
		setVisible(!hidden() && inView(view));
		repaint();
		repaintPane();
	}
	// The pill panels' insets follow their height, so the size is taken again until it holds.
	protected void fit()
	{
		// At most four passes. The whole tree is invalidated so cached preferred sizes are
		// recomputed, and the loop stops once the preferred size matches the current size. A pill
		// starts with 0-height insets, grows, then gets wider side insets and grows again before
		// it settles.
		for (int i = 0; i < 4; i++)
		{
			invalidateAll(this);
			Dimension d = getPreferredSize();
			if (d.equals(getSize())) { break; }
			setSize(d);
			validate();
		}
		validate();
	}
	/**
	 * Recurses through every nested container so each level drops its cached layout; plain AWT
	 * leaves are invalidated directly.
	 */
	protected static void invalidateAll(Container c)
	{
		c.invalidate();
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++)
		{
			if (children[i] instanceof Container) { invalidateAll((Container)children[i]); }
			else { children[i].invalidate(); }
		}
	}
	/**
	 * Matching ignores case; an empty or unknown state gives "?".
	 */
	protected String stateGlyph(String s)
	{
		if (s.equalsIgnoreCase("INCREASING")) { return "+"; }
		if (s.equalsIgnoreCase("DECREASING")) { return "-"; }
		if (s.equalsIgnoreCase("CONSTANT")) { return "0"; }
		if (s.equalsIgnoreCase("AMBIGUOUS")) { return "+-"; }
		return "?";
	}

	// Double-click starts editing the name; Enter or leaving the field ends it.
	protected boolean editing = false;
	/**
	 * Repeated calls with the same flag do nothing, so focusLost after an edit has already ended
	 * is harmless. Ending trims the text and renames only when it is non-empty and differs from
	 * the current name, then marks the window dirty.
	 */
	public void editLabel(boolean b)
	{
		if (b && !editing)
		{
			editing = true;
			labelField.setText(instance().name());
			labelCards.show(labelPanel,"FIELD");
			fit();
			labelField.requestFocus();
			labelField.selectAll();
		}
		else if (!b && editing)
		{
			editing = false;
			String text = labelField.getText().trim();
			labelCards.show(labelPanel,"LABEL");
			if (text.length() > 0 && !text.equals(instance().name()))
			{
				((VModel)controller()).rename(model(),instance(),text,true);
				controller().selectedWindow().dirty(true);
			}
			updatePeer();
		}
	}

	// The notes of this element, edited in a dialog.
	public void annotate()
	{
		// The dialog is modal, so setVisible(true) blocks until OK hides it or the window is
		// closed. A JDialog hides on close by default, so edits typed before closing it are still
		// compared and saved.
		JDialog dialog = new JDialog(controller().frame(),"Notes: " + instance().name(),true);
		JTextArea area = new JTextArea(instance().notes(),10,40);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		JButton ok = new JButton("OK");
		ok.addActionListener(new HideListener(dialog));
		JPanel buttons = new JPanel();
		buttons.add(ok);
		dialog.getContentPane().add(new JScrollPane(area),BorderLayout.CENTER);
		dialog.getContentPane().add(buttons,BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		if (!area.getText().equals(instance().notes()))
		{
			instance().notes(area.getText());
			controller().selectedWindow().dirty(true);
		}
		// The dialog is disposed only after its text has been read.
		dialog.dispose();
		updatePeer();
	}

// the right-click menu
	public void showPopupMenu(int x, int y)
	{
		// The menu is built anew on each call from the instance's current types; one instance can
		// receive several of the type sections.
		JPopupMenu menu = new JPopupMenu(instance().name());
		if (instance().typep("ATTRIBUTE") || instance().typep("PROCESSRATE"))
		{
			JMenu predict = new JMenu("Predict");
			predict.add(menuItem("Increasing",new PeerElement$14(this)));
			predict.add(menuItem("Not Changing",new PeerElement$16(this)));
			predict.add(menuItem("Decreasing",new PeerElement$18(this)));
			predict.add(menuItem("Don't Know",new PeerElement$20(this)));
			menu.add(predict);
			JMenu assume = new JMenu("Assume");
			assume.add(menuItem("Increasing",new PeerElement$22(this)));
			assume.add(menuItem("Not Changing",new PeerElement$24(this)));
			assume.add(menuItem("Decreasing",new PeerElement$26(this)));
			assume.add(menuItem("No Assumption",new PeerElement$28(this)));
			menu.add(assume);
		}
		if (instance().typep("CAUSES"))
		{
			JMenu strength = new JMenu("Strength");
			strength.add(menuItem("Dominant",new PeerElement$30(this)));
			strength.add(menuItem("Normal",new PeerElement$32(this)));
			strength.add(menuItem("Negligible",new PeerElement$34(this)));
			menu.add(strength);
		}
		if (instance().typep("RELATIONSHIP"))
		{
			menu.add(menuItem("Reverse",new PeerElement$48(this)));
			menu.add(menuItem("Twist",new PeerElement$50(this)));
			menu.add(menuItem("Flip",new PeerElement$52(this)));
			JMenu disconnect = new JMenu("Disconnect");
			JMenuItem both = new JMenuItem("Both Ends");
			both.addActionListener(new PeerElement$53(this));
			disconnect.add(both);
			disconnect.add(menuItem("Input",new PeerElement$56(this)));
			disconnect.add(menuItem("Output",new PeerElement$58(this)));
			menu.add(disconnect);
		}
		if (instance().typep("ENTITY"))
		{
			// Both the label and the action are chosen from SKINNED when the menu is built, so
			// they match the state shown at that moment.
			JMenuItem skin = new JMenuItem(getBoolean("SKINNED") ? "Unskin" : "Skin");
			skin.addActionListener(getBoolean("SKINNED") ? (ActionListener)new PeerElement$41(this) : new PeerElement$39(this));
			menu.add(skin);
			JMenuItem color = new JMenuItem("Skin Color...");
			color.addActionListener(new ThreadStarter(this,ThreadStarter.SKINCOLOR));
			menu.add(color);
			JMenu attributes = new JMenu("Add Attribute");
			Enumeration e = attributeDefinitions().elements();
			while (e.hasMoreElements()) { attributes.add(new AddElementMenuItem(this,(Definition)e.nextElement())); }
			// An empty submenu is disabled, e.g. when the project library has no attribute
			// definitions.
			attributes.setEnabled(attributes.getItemCount() > 0);
			menu.add(attributes);
			JMenu requires = new JMenu("Requires");
			// Only other entities that already have a peer on a pane are offered.
			e = model().instances().elements();
			while (e.hasMoreElements())
			{
				Instance other = (Instance)e.nextElement();
				if (other != instance() && other.typep("ENTITY") && other.peer() != null)
				{ requires.add(new AddRequiresMenuItem(this,other)); }
			}
			requires.setEnabled(requires.getItemCount() > 0);
			menu.add(requires);
		}
		menu.addSeparator();
		// These last items appear for every type of element.
		menu.add(menuItem("Annotate...",new PeerElement$36(this)));
		menu.add(menuItem("Help",new PeerElement$38(this)));
		JMenuItem library = new JMenuItem("Add to Library");
		library.addActionListener(new ThreadStarter(this,ThreadStarter.LIBRARY));
		menu.add(library);
		menu.show(this,x,y);
	}
	protected JMenuItem menuItem(String text, Runnable r)
	{
		JMenuItem item = new JMenuItem(text);
		// Every plain item runs its Runnable through RunLater, behind the action event.
		item.addActionListener(new RunLater(r));
		return item;
	}
	// The attribute definitions of the project library, offered by Add Attribute.
	public Vector attributeDefinitions()
	{
		Vector result = new Vector();
		// Keeps definitions that are attributes but not relationships; contains uses equals, so
		// each distinct definition appears once.
		Enumeration e = ((VModel)controller()).projectOntology().flatten().elements();
		while (e.hasMoreElements())
		{
			Definition d = (Definition)e.nextElement();
			if (d.typep("ATTRIBUTE") && !d.typep("RELATIONSHIP") && !result.contains(d)) { result.addElement(d); }
		}
		return result;
	}

// views: 0 normal, 1 entities, 2 processes, 3 causes, 4 justification, 5 coach, 6 Q-physics
	protected int view = 0;
	public int view() { return view; }
	public int view(int i)
	{
		// The view decides both the active flag and, through updatePeer, whether the peer is
		// shown.
		view = i;
		active(inView(i));
		updatePeer();
		return i;
	}
	protected boolean inView(int i)
	{
		Instance in = instance();
		switch (i)
		{
			// && binds tighter than ||, so this reads (entity and not process) or (attribute and
			// not rate) or structure.
			case 1: return in.typep("ENTITY") && !in.typep("PROCESS") || in.typep("ATTRIBUTE") && !in.typep("RATE")
						|| in.typep("STRUCTURE");
			case 2: return in.typep("ENTITY") || in.typep("RATE") || in.typep("STRUCTURE") || in.typep("DIRECTINFLUENCE");
			case 3: return in.typep("QUANTITY-ATTRIBUTE") || in.typep("PROCESSRATE") || in.typep("CAUSES");
			case 4: return in.typep("DATA") || in.typep("HYPOTHESIS") || in.typep("SUPPORTS") || in.typep("PREDICTS");
			// The coach view shows only instances that report problems; 0, 6 and any other number
			// show everything.
			case 5: return !in.problems().isEmpty();
			default: return true;
		}
	}

	/**
	 * This field is separate from the model's MODE value that the bodies read when they paint.
	 */
	protected int mode = 0;
	public int mode() { return mode; }
	public int mode(int i) { return mode = i; }

// Peer: everything else is the instance's
	public ImageIcon image()
	{
		String i = instance().icon();
		// An empty icon string gives null, which the constructor checks for before adding an icon
		// panel.
		return i.equals("") ? null : ImageCache.getImage(i);
	}
	/**
	 * From here each method asks the current instance, so replacing it through instance(Instance)
	 * redirects them all; the explode flag is not used.
	 */
	public String icon(boolean explode) { return instance().icon(); }
	public Vector problems() { return instance().problems(); }
	public Vector problems(String category, String message) { return instance().problems(category,message); }
	public Vector connections() { return instance().connections(); }
	public Vector connectors() { return instance().connectors(); }
	public String Otype() { return instance().Otype(); }
	public String Otype(String value) { return instance().Otype(value); }
	public String Jtype() { return instance().Jtype(); }
	public boolean typep(String value) { return instance().typep(value); }
	public boolean Otypep(String value) { return instance().Otypep(value); }
	public boolean Jtypep(String value) { return instance().Jtypep(value); }
	public String typeName() { return instance().typeName(); }
	public Enumeration children() { return instance().children(); }
	public Vector typeChain() { return instance().typeChain(); }
	public String id() { return instance().id(); }
	public String id(String s) { return instance().id(s); }
	public String name() { return instance().name(); }
	public String name(String s) { return instance().name(s); }
	public String documentation() { return instance().documentation(); }
	public String documentation(String s) { return instance().documentation(s); }
	public String helpURL() { return instance().helpURL(); }
	public String helpURL(String s) { return instance().helpURL(s); }
	public String icon() { return instance().icon(); }
	public String icon(String s) { return instance().icon(s); }
	public String category() { return instance().category(); }
	public String category(String s) { return instance().category(s); }
	public String type() { return instance().type(); }
	public String type(String s) { return instance().type(s); }
	public String stringify() { return instance().stringify(); }
	public String stringify(int indent) { return instance().stringify(indent); }
	public String toCML() { return instance().toCML(); }
	public String CMLcommand() { return instance().CMLcommand(); }
	public void exportCML(String fileSpec) { instance().exportCML(fileSpec); }
	public String xmlify() { return instance().xmlify(); }
	public String xmlDef() { return instance().xmlDef(); }
	public void XMLioObjectInit(Vector v1, Vector v2) { instance().XMLioObjectInit(v1,v2); }
	public void exportXML(String s) { instance().exportXML(s); }
	public Vector keyValuePairs() { return instance().keyValuePairs(); }
	public Vector keyValuePairs(Vector v) { return instance().keyValuePairs(v); }
	/**
	 * These overloads take a String key and differ from Container's add and remove. A call with a
	 * Component value resolves to the more specific add(String, Component) of Container, and
	 * remove(Component) in layoutPorts stays the container's.
	 */
	public void add(String key, Object value) { instance().add(key,value); }
	public boolean remove(String key) { return instance().remove(key); }
	public Vector keys() { return instance().keys(); }
	public Vector values() { return instance().values(); }
	public Object get(String key) { return instance().get(key); }
	public Color getColor(String key) { return instance().getColor(key); }
	public int getRGBColor(String key) { return instance().getRGBColor(key); }
	public int getInt(String key) { return instance().getInt(key); }
	public double getDouble(String key) { return instance().getDouble(key); }
	public boolean getBoolean(String key) { return instance().getBoolean(key); }
	public String getString(String key) { return instance().getString(key); }
	public boolean containsString(String key, String contains) { return instance().containsString(key,contains); }
	public Vector getVector(String key) { return instance().getVector(key); }
	public Object set(String key, Object value) { return instance().set(key,value); }
	/**
	 * An int value picks this overload, as setPosition and orientation use for the offset and
	 * orientation keys.
	 */
	public Object set(String key, int value) { return instance().set(key,value); }
	public Object set(String key, boolean value) { return instance().set(key,value); }
	public Object set(String key, double value) { return instance().set(key,value); }
	public Object set(String key, Color value) { return instance().set(key,value); }
	public String stringifyKeyValuePairs(int indent) { return instance().stringifyKeyValuePairs(indent); }
	public String toString(int indent) { return instance().toString(indent); }
}
