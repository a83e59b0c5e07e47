/*
 * Provides a scrolling canvas for editing a model: it gives each instance a PeerElement and lays
 * the peers out in a stack of layers, which are page guides, drawn skins and lines, unselected
 * peers, and a glass layer for selected peers and dragged markers. Three mouse adapters share the
 * static click and drag coordinates: one for the empty canvas, one for selected peers and one for
 * relationship end markers. Selecting a peer moves it from the component pane to the glass pane
 * and attaches the peer adapter, and deselecting reverses both steps. Moves and reconnections are
 * recorded as Action objects on an undo stack, and reView resizes the view and shifts every peer
 * so none sits left of or above the origin. The sub-panes are created lazily on first access, and
 * building the scroll pane builds the view pane, the layered pane and its four layers.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

import edu.prinotra.utils.QRGconstants;
import edu.prinotra.utils.QRGpanel;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.BaseOntology;
import edu.prinotra.vmodel.Definition;
import edu.prinotra.vmodel.Instance;
import edu.prinotra.vmodel.Model;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelConstants;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JLayeredPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Holds the model, the ordered list of selected peers and the undo and redo stacks; every layer is
 * reached through its lazy getter rather than its field.
 */
public class ModelPane extends QRGpanel implements QRGconstants,
												   VModelConstants
{
	// Mouse handling for the empty canvas: rubber-band selection and
	//		adding palette definitions.
	public class PaneMouseMotionAdapter implements MouseListener,
												   MouseMotionListener
	{
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
		public void mouseClicked(MouseEvent e) {}
		/**
		 * Ends a rubber-band selection by selecting every unselected peer whose bounds meet the
		 * band; a release that did not start a band only consumes the event.
		 */
		public void mouseReleased(MouseEvent e)
		{
			if (dragging)
			{
			// The rectangle is normalised from the two corners, so a press at (100,80) dragged to
			// (40,120) gives Rectangle(40,80,60,40).
			Rectangle dragRec = dragRectangle();
			// getComponents returns a copy of the child array, so select can move peers to the
			// glass pane during the loop without disturbing the iteration; each child must be a
			// PeerElement or the cast throws.
			Component[] components =
					componentpane().getComponents();
			Component candidate = null;
			for (int i = 0; i < components.length; i++)
			{
				candidate = components[i];
				if (dragRec.intersects(
						new Rectangle(candidate.getLocation().x,
									  candidate.getLocation().y,
									  candidate.getSize().width,
									  candidate.getSize().height)))
				{
					select((PeerElement)candidate,true);
				} 
			}
			// Clearing the flag before the repaint stops GlassPane.paint from calling stretch, so
			// the band disappears.
			dragging = false;
			glasspane().repaint();
			updateContextHelp();
			controller().updateWidgets();
			}
			e.consume();
		}
		/**
		 * A press on empty canvas either drops the palette's selected definition at that spot or
		 * starts a rubber band.
		 */
		public void mousePressed(MouseEvent e)
		{
			getParent().requestFocus();
			// Click and drag corners start at the same point, so the band is empty until
			// mouseDragged moves the drag corner.
			clickX = dragX = e.getX();
			clickY = dragY = e.getY();

			// Only handle clicks that are not on a peer.
			if (!(componentpane().getComponentAt(clickX,clickY)
					instanceof PeerElement.Interface))
			{
				// A definition selected on the palette is added where the canvas was clicked.
				if (controller().selectedDefinition() != null)
				{
					// The press point is passed as the new element's position, and whether control
					// is held decides the fourth flag passed to addDefinition.
					controller().addDefinition(
							model(),
							controller().selectedDefinition(),
							clickX,clickY,!e.isControlDown(),true);
					viewpane().repaint();
				} else {
					// From here on mouseDragged updates dragX and dragY and the glass pane paints
					// the band.
					dragging = true;
					// Previously selected objects stay selected when shift is down.
					if(!e.isShiftDown()) { deselectAll(); } 
					// MODE values below 2 run only the design check; any other mode runs CHECKALL
					// with true and then three specific checks with false.
					if(model().getInt("MODE") < 2)
					{ model().checkModel(Model.CHECKDESIGN,true); }
					else
					{
						model().checkModel(Model.CHECKALL,true);
						model().checkModel(Model.CHECKABIGUITY,false);
						model().checkModel(Model.CHECKSTATE,false);
						model().checkModel(Model.CHECKPREDICTIONSVALID,false);
					}
					glasspane().repaint();
					updateContextHelp();
					controller().updateWidgets();
				}
				e.consume();
			}
		}
		public void mouseMoved(MouseEvent e) {}
		/**
		 * Moves the band's free corner to the pointer, but only while a band is active.
		 */
		public void mouseDragged(MouseEvent e)
		{
			if (dragging)
			{
				dragX = e.getX();
				dragY = e.getY();
				dragRectangle();
				// scrollRectToVisible makes the viewport follow the band when the pointer leaves
				// the visible area.
				componentpane().scrollRectToVisible(
						dragRectangle());
				glasspane().repaint();
				e.consume();
			}
		}
	}
	// Mouse handling for selected peers: moving, connecting and dropping.
	public class InstanceMouseMotionAdapter implements MouseListener,
												   MouseMotionListener
	{
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
		/**
		 * A double click on an active peer opens its label editor, except on relationships.
		 */
		public void mouseClicked(MouseEvent e)
		{
			PeerElement component = (PeerElement)e.getSource();
			if (component.active() &&
					!component.instance().typep("RELATIONSHIP") &&
					e.getClickCount() == 2)
			{
				component.editLabel(true);
			}
		}
		/**
		 * Set by mouseDragged and cleared after a release, this flag lets a plain click on a
		 * selected peer pass through mouseReleased without recording a MOVE.
		 */
		protected boolean dragged = false;
		public boolean dragged() { return dragged; } 
		public boolean dragged(boolean b) { return dragged = b; } 
		// A single attribute dropped on a variable attribute, or a free attribute
		//		dropped on an entity, gets attached with a hidden relationship.
		//		Otherwise the selection is moved.
		public void mouseReleased(MouseEvent e)
		{
			// Both the press and the release come from the same peer, so dx and dy are measured in
			// that peer's coordinates.
			if (dragged())
			{
				int x = e.getX();
				int y = e.getY();
				int dx = x - clickX;
				int dy = y - clickY;

				PeerElement candidate = null;
				PeerElement target = null;
				Instance instance = null;
				Vector selections = new Vector();

				boolean dropflag = false;
				// The labelled block ends the search at the first matching peer, leaving candidate
				// and target set for the drop branch; a drop is only considered when exactly one
				// peer is selected.
				findit : {
					if (selectedComponents().size() == 1)
					{
						candidate =
								(PeerElement)
								selectedComponents().
								elementAt(0);
						Enumeration enumeration = model().instances().elements();
						while(enumeration.hasMoreElements())
						{
							instance = (Instance)enumeration.nextElement();
							target = (PeerElement)instance.peer();
							// The candidate is always in the model's instance list and must not be
							// tested against itself.
							if (candidate == target) {}
							else if (target.getBounds().intersects(
									candidate.getBounds()) &&
									( ( candidate.typep("ATTRIBUTE") &&
										target.typep("ATTRIBUTE") &&
										target.getBoolean("VARIABLE") )
										|| ( candidate.typep("ATTRIBUTE") &&
										target.typep("ENTITY") &&
										candidate.instance().parentInstances().isEmpty() ) ) )
								{
									dropflag = true;
									break findit;
								}
						}
					}
				}
				if (dropflag)
				{
					// The X-OFFSET and Y-OFFSET properties still hold the position from before
					// this drag, so the attribute returns there instead of staying on top of its
					// target.
					int oldx = candidate.getInt("X-OFFSET");
					int oldy = candidate.getInt("Y-OFFSET");
					// Position it back where it was first...
					candidate.setPosition(oldx, oldy);
					// ...and connect it.
					int x1 = candidate.getLocation().x;
					int y1 = candidate.getLocation().y;
					int x2 = target.getLocation().x;
					int y2 = target.getLocation().y;
					// The larger axis of separation picks the orientation: candidate at (100,100)
					// and target at (120,200) give |100| > |20| with the target below, so 3; a
					// target to the right on the horizontal branch gives 2, left or equal gives 0.
					int orientation = 0;
					if (Math.abs(y2-y1) > Math.abs(x2-x1))
					{
						if (y2>y1) { orientation = 3; } 
						else { orientation = 1; } 
					} else {
						if (x2>x1) { orientation = 2; } 
						else { orientation = 0; } 
					} 
					// The controller must be a MacClassroom for this cast; the link is placed at
					// the release x and y plus half the candidate-to-target offset, and that half
					// is integer division, so x1-x2 of -61 adds -30.
					Instance link = ((MacClassroom)controller()).connect(
							model(),
							BaseOntology.hasAttribute,
							target.instance(),
							candidate.instance(),
							(int)Math.floor(x + (x1-x2)/2),
							(int)Math.floor(y + (y1-y2)/2),
							orientation,
							true);
					((PeerElement)link.peer()).hidden(true);
					((PeerElement)link.peer()).setVisible(false);
				} 
				else
				{
					// Record old and new positions of every moved peer for undo.
					Enumeration enumeration = selectedComponents().elements();
					// Each selected peer adds five entries in a fixed order (peer, old x, old y,
					// new x, new y), so the MOVE arguments are read in groups of five.
					while (enumeration.hasMoreElements())
					{
						candidate = (PeerElement)enumeration.nextElement();
						int oldx = candidate.getInt("X-OFFSET");
						int oldy = candidate.getInt("Y-OFFSET");
						// The new position is computed before movePeer2 changes the peer, from its
						// location plus the full press-to-release offset.
						int newx = candidate.getLocation().x + dx;
						int newy = candidate.getLocation().y + dy;
						selections.addElement(candidate);
						selections.addElement(new Integer(oldx));
						selections.addElement(new Integer(oldy));
						selections.addElement(new Integer(newx));
						selections.addElement(new Integer(newy));
						candidate.movePeer2(dx,dy);
					}
				}
				doAction(Action.MOVE,selections);
				dragged(false);
			}
			// reView runs on every release, dragged or not, so the canvas extent and the offsets
			// of all peers are recomputed.
			reView();
			e.consume();
		}
		/**
		 * Handles presses on selected peers, covering the popup, control toggle, shift add,
		 * connecting and selecting a single peer.
		 */
		public void mousePressed(MouseEvent e)
		{
			getParent().requestFocus();
			PeerElement component = (PeerElement)e.getSource();
			clickX = e.getX();
			clickY = e.getY();
			if (component.active())
			{
				// A right click clears the whole selection before the popup opens, so the popup
				// works on a peer that is no longer selected.
				if (QRGutils.isRightClick(e))
				{
					deselectAll();
					component.showPopupMenu(clickX,clickY);
				} else {
					// Without modifiers a press on a peer that is already selected changes
					// nothing, so the whole selection can then be dragged together.
					if (e.isControlDown()) {
						// Toggle the selection.
						select(component,!component.selected());
					} 
					else if(e.isShiftDown()) { select(component,true); } 
					else if (!component.selected())
					{
						// With a relationship selected on the palette, the previously
						//		selected element is connected to this one.
						if (selectedComponents().size() == 1 &&
							controller().selectedDefinition() != null &&
							controller().selectedDefinition().typep("RELATIONSHIP")) 
						{
							PeerElement source =
								(PeerElement)selectedComponents().elementAt(0);
							int x = component.getLocation().x;
							int y = component.getLocation().y;
							int x1 = source.getLocation().x;
							int y1 = source.getLocation().y;
							int orientation = 0;
							// The orientation is chosen from this peer toward the source: target
							// at (200,100) and source at (50,120) give a horizontal difference of
							// 150 against 20, the source is not to the right, so 0.
							if (Math.abs(y1-y) > Math.abs(x1-x))
							{
								if (y1>y) { orientation = 3; } 
								else { orientation = 1; } 
							} else {
								if (x1>x) { orientation = 2; } 
								else { orientation = 0; } 
							} 
							// The new relationship sits halfway between the two peers' top-left
							// corners, using integer division.
							x = (x1+x)/2;
							y = (y1+y)/2;
							controller().connect(
								model(),
								controller().selectedDefinition(),
								source.instance(),
								component.instance(),
								x,y,orientation,true);
							// The connection is made once, and clearing the selection means the
							// next click starts fresh.
							deselectAll();
						} else { selectOne(component); } 
					}
				}
				component.repaint();
				updateContextHelp();
				controller().updateWidgets();
			}
			e.consume();
		}
		public void mouseMoved(MouseEvent e) {}
		public void mouseDragged(MouseEvent e)
		{
			PeerElement component = (PeerElement)e.getSource();
			// Only selected components are moved.
			if (component.active() && component.selected() &&
				model().getInt("MODE") != 2)
			{
				int x = e.getX();
				int y = e.getY();
				int dx = x - clickX;
				int dy = y - clickY;
				dragged(true);
				PeerElement candidate = null;
				Enumeration enumeration = selectedComponents().elements();
				while (enumeration.hasMoreElements())
				{
					candidate = (PeerElement)enumeration.nextElement();
					// Each event uses the offset from the original press point in the dragged
					// peer's coordinates; because that peer moves with the pointer, the offset
					// stays close to the step since the last event.
					candidate.movePeer(dx,dy);
				}

				// Scroll the view to follow the element.
				x = component.getLocation().x;
				y = component.getLocation().y;
				Point vp = new Point(scrollpane().getViewport().getViewPosition());
				if (x < vp.x) { vp.x = x; } 
				if (y < vp.y) { vp.y = y; } 
				if (vp.x < 0) { vp.x = 0; } 
				if (vp.y < 0) { vp.y = 0; } 
				x += component.getSize().width;
				y += component.getSize().height;
				// The field is read directly here, and scrollpane() has already created it above.
				Dimension vs = scrollpane.getViewport().getSize();
				if (x > vp.x + vs.width)
				{
					// This works out to x - vs.width, which puts the peer's right edge on the
					// viewport's right edge.
					vp.x = vp.x + x - (vp.x + vs.width);
				}
				if (y > vp.y + vs.height)
				{
					vp.y = vp.y + y - (vp.y + vs.height); }
				// If the new position would pass the end of the component pane, the previous view
				// position is kept instead of clamping to the end.
				if (vp.x > componentpane().getSize().width - vs.width) {
					vp.x = scrollpane().getViewport().getViewPosition().x; }
				if (vp.y > componentpane().getSize().height - vs.height) {
					vp.y = scrollpane().getViewport().getViewPosition().y; }
				scrollpane.getViewport().setViewPosition(vp);
				scrollpane().doLayout();
				scrollpane().invalidate();
				viewpane().repaint();
			}
			e.consume();
		}
	}
	// Mouse handling for the relationship end markers.
	public class MarkerMouseMotionAdapter implements MouseListener,
												   MouseMotionListener
	{
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
		public void mouseClicked(MouseEvent e) { } 

		protected boolean dragged = false;
		public boolean dragged() { return dragged; } 
		public boolean dragged(boolean b) { return dragged = b; } 
		// When a marker is released, connect the relationship to the
		//		component under it.
		public void mouseReleased(MouseEvent e)
		{
			if (dragged())
			{
				PeerElement.Marker marker = (PeerElement.Marker)e.getSource();
 				PeerElement component = marker.peerElement;	
				Instance relationship = component.instance();
 
 				int x = e.getX();
				int y = e.getY();

				// The release point is in marker coordinates and must be turned into component
				// pane coordinates to be tested against peer bounds.
				Point p = SwingUtilities.convertPoint(
						marker,
						x,y,componentpane());

 				// mousePressed moved the marker onto the glass pane, so it is taken off there.
 				glasspane().remove(marker);
 
 				PeerElement target = null;
 
 				Vector selections = new Vector();
	
				// Only unselected peers live on the component pane; the relationship itself was
				// selected on press and is on the glass pane, so it cannot be found here, and the
				// first peer whose bounds contain the point wins.
				Component[] components = componentpane().getComponents();
				l1 : {
	
					for (int i = 0; i < components.length; i++)
					{
						if (components[i].getBounds().contains(p))
						{
							target = (PeerElement)components[i];
							break l1;
						} 
					}
				} 
				// The else below belongs to the inner if, so neither connect branch runs unless a
				// target other than the relationship was found.
				if (target!=null && target != component)
				if (marker == component.independentMarker())
				{
					// Dragging the independent marker replaces the input and keeps the current
					// output; the CONNECT record lists relationship, new input, output and the
					// word INPUT.
					controller().connect(model,
								 component.instance(),
								 target.instance(),
								 model().findInstance(component.output()));
					selections.addElement(relationship);
					selections.addElement(target.instance());
					selections.addElement(model().findInstance(relationship.output()));
					selections.addElement("INPUT");
					doAction(Action.CONNECT,selections);
				} else {
					// Dragging the other marker keeps the current input and replaces the output,
					// recorded with the word OUTPUT.
					controller().connect(model,
								 component.instance(),
								 model.findInstance(component.input()),
								 target.instance());
					selections.addElement(relationship);
					selections.addElement(model().findInstance(relationship.input()));
					selections.addElement(target.instance());
					selections.addElement("OUTPUT");
					doAction(Action.CONNECT,selections);
				} 
				// This runs whether or not a target was found, after the dragged marker has been
				// removed from the glass pane.
				component.addMarkers();
				component.scrollRectToVisible(component.getBounds());
				dragged(false);
			} 
			reView();
			e.consume();
		}
		/**
		 * Pressing a marker selects only its relationship and lifts the marker onto the glass pane
		 * so it draws above all peers while dragged.
		 */
		public void mousePressed(MouseEvent e)
		{
 			PeerElement.Marker marker = (PeerElement.Marker)e.getSource();
			PeerElement component = marker.peerElement;	
			clickX = e.getX();
 			clickY = e.getY();
 			// Treat it exactly like a click on the parent component.
			if (component.active())
			{
				// Deselect everything but this component.
				deselectAll();
				selectOne(component);
				// Map marker point to the glass layer.
				Point newloc = SwingUtilities.convertPoint(marker.getParent(),
						marker.getLocation(),
						glasspane());
				// Move the marker to the glass pane.
				marker.getParent().remove(marker);
				glasspane().add(marker);
				marker.setLocation(newloc);
				updateContextHelp();
				controller().updateWidgets();
 				component.repaint();
			} 
			e.consume();
		}
		public void mouseMoved(MouseEvent e) {}
		/**
		 * Moves the marker by the offset from its press point and scrolls to follow it, much like
		 * peer dragging.
		 */
		public void mouseDragged(MouseEvent e)
		{
			PeerElement.Marker marker = (PeerElement.Marker)e.getSource();
			PeerElement component = marker.peerElement;	
			if (component.active())	
			{
	 			// Move the marker.
	 			int x = e.getX();
				int y = e.getY();
	 			int dx = x - clickX; 
				int dy = y - clickY; 
				dragged(true);
				// The marker moves with the pointer, so the press point stays under the cursor and
				// each offset is only the latest step.
				marker.setLocation(marker.getLocation().x+dx,marker.getLocation().y+dy); 

				// Scroll the view to follow the marker.
				x = marker.getLocation().x;
				y = marker.getLocation().y;
				Point vp = new Point(scrollpane().getViewport().getViewPosition());
				if (x < vp.x) { vp.x = x;  }
				if (y < vp.y) { vp.y = y; }
				if (vp.x < 0) { vp.x = 0; } 
				if (vp.y < 0) { vp.y = 0; } 
				// The right and bottom edges here are estimated from the relationship peer's size,
				// not the marker's.
				x += component.getSize().width;
				y += component.getSize().height;
				Dimension vs = scrollpane.getViewport().getSize();
				if (x > vp.x + vs.width) { vp.x = vp.x + x - (vp.x + vs.width); }
				if (y > vp.y + vs.height) { vp.y = vp.y + y - (vp.y + vs.height); }
				if (vp.x > componentpane().getSize().width - vs.width) {
					vp.x = scrollpane().getViewport().getViewPosition().x; }
				if (vp.y > componentpane().getSize().height - vs.height) {
					vp.y = scrollpane().getViewport().getViewPosition().y; }
				scrollpane.getViewport().setViewPosition(vp);
				scrollpane().doLayout();
				scrollpane().invalidate();
				viewpane().repaint();
			}

			e.consume();
		}
	}

	/**
	 * scrollpane() creates the view pane, layered pane and all four layers, so the whole canvas
	 * exists once this returns.
	 */
	public ModelPane() 
	{
		super();
		setLayout(new BorderLayout());
		setOpaque(false);
		add(scrollpane(),BorderLayout.CENTER);
	}

	/**
	 * The reference is set to the model's id before model(m) creates and places the peers.
	 */
	public ModelPane(Model m) { this();  reference(m.id());  model(m);  }

	// Fills the coach panel with the controller's context help.
	public String updateContextHelp()
	{
		Model model = model();
		model.getInt("MODE");
		String coachImage = "";
		// The controller's context help text is wrapped in an HTML page; the content type is set
		// before the text so the text is taken as HTML.
		String text = "<HTML><HEAD><TITLE>Ask Doc V.</TITLE></HEAD><BODY>";

	text += controller().updateContextHelp();

	text+="</BODY></HTML>";

		controller().coachAskPanel().viewPane().setContentType("text/html");
		controller().coachAskPanel().viewPane().setText(text);
		return text;
	}

	// These are only used to pass drag information along.
	public static int clickX = 0, clickY = 0;
	/**
	 * Because these are static, every ModelPane and adapter shares one press point and one drag
	 * point, while the dragging flag belongs to each pane.
	 */
	public static int dragX = 0, dragY = 0;
	public boolean dragging = false;

	protected PaneMouseMotionAdapter paneMouseAdapter = null;
	/**
	 * A single adapter instance is kept so the addMouseListener and removeMouseListener calls in
	 * select act on the same object.
	 */
	public PaneMouseMotionAdapter paneMouseAdapter()
	{
		if (paneMouseAdapter == null) { paneMouseAdapter =
				new PaneMouseMotionAdapter(); }
		return paneMouseAdapter;
	}

	/**
	 * XOR mode against the background means drawing the same rectangle twice restores the pixels;
	 * the opaque flag is switched on only while drawing and then restored.
	 */
	public void stretch(Graphics g)
	{
// These coordinates can be either above/below or left/right of the
//		actual mouse click (dragging), so we need to compute them.
		int x1 = Math.min(clickX,dragX);
		int x2 = Math.max(clickX,dragX);
		int y1 = Math.min(clickY,dragY);
		int y2 = Math.max(clickY,dragY);
 		g.setColor(Color.red);
		boolean o = isOpaque();
		if (!o) { setOpaque(true); } 
		g.setXORMode(getBackground());
 		g.drawRect(x1,y1,x2 - x1,y2 - y1);
		setOpaque(o);
	}
	public Rectangle dragRectangle()
	{
// These coordinates can be either above/below or left/right of the
//		actual mouse click (dragging), so we need to compute them.
		int x1 = Math.min(clickX,dragX);
		int x2 = Math.max(clickX,dragX);
		int y1 = Math.min(clickY,dragY);
		int y2 = Math.max(clickY,dragY);
		return new Rectangle(x1,y1,x2-x1,y2-y1);
	}

	protected InstanceMouseMotionAdapter peerMouseAdapter = null;
	/**
	 * One peer adapter is shared by all selected peers; select attaches and detaches this same
	 * instance.
	 */
	public InstanceMouseMotionAdapter peerMouseAdapter()
	{
		if (peerMouseAdapter == null) { peerMouseAdapter =
				new InstanceMouseMotionAdapter(); } 
		return peerMouseAdapter;
	}
	protected MarkerMouseMotionAdapter markerMouseAdapter = null;
	public MarkerMouseMotionAdapter markerMouseAdapter()
	{
		if (markerMouseAdapter == null) { markerMouseAdapter =
				new MarkerMouseMotionAdapter(); } 
		return markerMouseAdapter;
	}

	/**
	 * Keeps peers in selection order; each element has selected() true, which deselectAll relies
	 * on to empty it.
	 */
	protected Vector selectedComponents =null; 
	public Vector selectedComponents() {
		if (selectedComponents ==null) { selectedComponents = new Vector(); } 
		return selectedComponents; 
	} 

	/**
	 * Each pass deselects at least the first element, so the outer loop ends once every peer is
	 * back on the component pane.
	 */
	public void deselectAll()
	{
		// Deselecting removes elements from the vector, so repeat until it is empty.
		while (selectedComponents().size() > 0)
		{
			Enumeration e = selectedComponents().elements();
			while (e.hasMoreElements())
			{
				select((PeerElement)e.nextElement(),false);
			}
		}
	}
	public void selectAll()
	{
		// The component list is read after deselecting, so peers that were on the glass pane are
		// included again.
		deselectAll();
		Component[] components = componentpane().getComponents();
		for (int i = 0; i < components.length; i++)
		{
				select((PeerElement)components[i],true);
		}
	}
	public void selectOne(PeerElement e)
	{
		deselectAll();
		select(e,true);
	}
	// Selected peers live on the glass pane and get the instance mouse adapter.
	public void select(PeerElement e,boolean b)
	{
		// Calls that do not change the state do nothing, so the vector gets no duplicates and
		// listeners are never added twice.
		if (e.selected() != b)
		{
			e.selected(b);
			if (b)
			{ 
				selectedComponents().addElement(e);
				// A component has only one parent, so it moves from the component layer to the
				// glass layer, where it paints above the unselected peers.
				componentpane().remove(e);
				glasspane().add(e);
				e.addMouseListener(peerMouseAdapter());
				e.addMouseMotionListener(peerMouseAdapter());
			} else {
				selectedComponents().removeElement(e);
				e.removeMouseListener(peerMouseAdapter());
				e.removeMouseMotionListener(peerMouseAdapter());
				glasspane().remove(e);
				componentpane().add(e);
			}
			e.repaint();
		} 
	} 

	// Sizes the view pane to the visible area plus whatever part of the
	//		model extends beyond it, and shifts the elements accordingly.
	public void reView()
	{
		// The extent starts as the viewport's size with its left and top at the view position, and
		// each visible peer can widen it; all peers are then shifted by the negative of the
		// smallest corner.
		Object[] components =
				QRGutils.vectorToArray(model().instances());
		PeerElement jif = null;
		Point fpos = null;
		Dimension fsiz = null;
		double fsizW = 0;
		double fsizH = 0;
		Dimension vsiz = scrollpane().getViewport().getSize();
		double vsizW = vsiz.width;
		double vsizH = vsiz.height;
		Point vp = scrollpane().getViewport().getViewPosition();
		int minX = vp.x;
		int minY = vp.y;
		int maxX = (int)vsizW;
		int maxY = (int)vsizH;
		for (int i = 0; i < components.length; i++)
		{
			jif = (PeerElement)((Instance)components[i]).peer();
			if (jif.isVisible())
			{
				fpos = jif.getLocation();
				fsiz = jif.getSize();
				fsizW = fsiz.width;
				fsizH = fsiz.height;
					// Example: with the view at (0,0), a 600x400 viewport and one visible peer at
					// x=-50, minX is -50 and w is 650; every peer moves right by 50 and the view
					// position moves with them.
					minX = Math.min(minX,fpos.x);
					minY = Math.min(minY,fpos.y);
					maxX = (int)Math.max(maxX,fpos.x+fsizW);
					maxY = (int)Math.max(maxY,fpos.y+fsizH);
			}
		}
		int w = maxX - minX;
		int h = maxY - minY;
		// The rulers take the same width or height as the view, and preferred sizes are set so the
		// scroll pane's layout uses them.
		hrulepane().setSize(w,10);
		hrulepane().setPreferredSize(hrulepane().getSize());
		vrulepane().setSize(10,h);
		vrulepane().setPreferredSize(vrulepane().getSize());
		viewpane().setSize(w,h);
		viewpane().setPreferredSize(viewpane().getSize());
		viewpane().invalidate();
		PeerElement c = null;
		// Translate the contents horizontally.
		for (int i = 0; i < components.length; i++)
		{
			c = (PeerElement)((Instance)components[i]).peer();
			fpos = c.getLocation();
				// Hidden peers are shifted as well, even though they do not count toward the
				// extent.
				c.setPosition(fpos.x-minX,fpos.y);
		}
		vp.translate(-minX,0);
		// Translate the contents vertically.
		for (int i = 0; i < components.length; i++)
		{
			c = (PeerElement)((Instance)components[i]).peer();
			fpos = c.getLocation();
				c.setPosition(fpos.x,fpos.y-minY);
		}
		vp.translate(0,-minY);
		// Translate the view position.
		scrollpane().getViewport().setViewPosition(vp);
		scrollpane().getViewport().setAutoscrolls(true);
		viewpane().setAutoscrolls(true);
		componentpane().setAutoscrolls(true);
		scrollpane().doLayout();
		scrollpane().invalidate();
		componentpane().repaint();
		repaint();
	} 

	public String reference = null;
	public String reference() { return reference; }
	public String reference(String s) { return reference = s; }

	protected Model model = null;
	public Model model() { 
		return model; }
	// Gives every instance of the model a peer and places it on the pane.
	public Model model(Model m)
	{
		// An instance that already has a peer keeps it; otherwise a new one is created and stored
		// on the instance so later calls reuse it.
		model = m;
		Instance instance = null;
		Enumeration enumeration = null;
		PeerElement peer = null;
		enumeration = model.instances().elements();
		while (enumeration.hasMoreElements())
		{
			instance = (Instance)enumeration.nextElement();
			if (instance.peer() == null)
			{
				peer = new PeerElement(model,instance);
				instance.peer(peer);
			}
			else {
				peer =	(PeerElement)instance.peer(); }
			// The keys read here are X-OFFSET and Y-OFFSET, as used for positions elsewhere.
			addVisibleElement(peer,
					  peer.getInt("X-OFFSET"),
					  peer.getInt("Y-OFFSET"));
		} 
		return model;
	}

	/**
	 * Adds the peer to the unselected layer and places it at its stored offsets, or at a new slot
	 * when none are stored.
	 */
	public void addVisibleElement(PeerElement p, int x, int y) 
	{
		componentpane().add(p);
		p.setLocation(nextlocation(p));
		// Relative positions are taken from the given x and y.
		if (p.getInt("X-RELATIVE") != 0) { p.setLocation(x + p.getInt("X-RELATIVE"),y + p.getInt("Y-RELATIVE")); }
		int newx = p.getLocation().x;
		int newy = p.getLocation().y;
	}

// Getting a slot only for when the element doesn't have one.
	protected int nextlocationx = -180;
	protected int nextlocationy = 10;
	/**
	 * Returns the element's stored offsets, or gives it the next free slot and stores that slot so
	 * later calls return the same point.
	 */
	public Point nextlocation(PeerElement element)
	{
		Point result = null;
		if (element.get("X-OFFSET") == null || element.get("Y-OFFSET") == null)
		{
			// Lay the elements out in rows, wrapping back to the top.
			nextlocationx = nextlocationx + 200;
			// Starting from -180, the slots run x = 20, 220, 420, 620 at y = 10; the next step,
			// 820, passes 648 and wraps to (10, 60), and after y passes 468 the layout starts
			// again at (10, 10).
			if (nextlocationx > 648) 
			{
				nextlocationx = 10;
				nextlocationy = nextlocationy + 50; 
				if (nextlocationy > 468) { nextlocationx = 10;  nextlocationy = 10;  }
			}
			element.set("X-OFFSET",nextlocationx);
			element.set("Y-OFFSET",nextlocationy);
			result = new Point(nextlocationx, nextlocationy);
		} else {
			result = new Point(element.getInt("X-OFFSET"), element.getInt("Y-OFFSET"));
		}
		return result;
	}

	protected double scale = 1.0;
	public double scale() { return scale; } 
	public double scale(double d)
	{
// Save off the view port position, scaled to the new factor.
		int px = (int)Math.floor(d * (scrollpane().getViewport().getViewPosition().x / scale));
		int py = (int)Math.floor(d * (scrollpane().getViewport().getViewPosition().y / scale));
		scale = d;
		model().set("SCALE",scale);
		int width = scrollpane().getViewport().getWidth(); // viewport size
		int height = scrollpane().getViewport().getHeight(); // viewport size
		Object[] components = QRGutils.vectorToArray(model().instances());
		PeerElement cur = null;
		int curheight = 0;
		int curwidth = 0;
		for (int i = 0; i < components.length; i++)
		{
			cur = (PeerElement)((Instance)components[i]).peer();
			// Each peer rescales itself first, and the view then grows to cover the farthest
			// scaled edge, never shrinking below the viewport.
			cur.scale(scale);
			curwidth = cur.getLocation().x + cur.getSize().width;
			curheight = cur.getLocation().y + + cur.getSize().height;
			if (curwidth > width) { width = curwidth; } 
			if (curheight > height) { height = curheight; } 
		}
		viewpane().setSize(width,height);
		viewpane().setPreferredSize(viewpane().getSize());
		scrollpane().doLayout();
		scrollpane().invalidate();
		// The view position is restored after the layout pass, so the point under the view's
		// corner stays the same at the new scale.
		scrollpane().getViewport().setViewPosition(new Point(px,py));
		repaint();
		return scale;
	}

// Rulers 
	public boolean showRulers() 
	{
		// Reports false when no model is set, which is the case while the no-argument constructor
		// builds the scroll pane.
		return model() != null &&
				model().getBoolean("SHOWRULERS");
	} 
	public boolean showRulers(boolean b)
	{
		if (b)
		{
			scrollpane().setColumnHeaderView(hrulepane());
			scrollpane().setRowHeaderView(vrulepane());
		} else {
			// Setting the headers to null removes the ruler viewports entirely rather than just
			// hiding them.
			scrollpane().setColumnHeader(null);
			scrollpane().setRowHeader(null);
		}
		model().set("SHOWRULERS",b);
		reView();
		return b;
	} 

	/**
	 * Ruler tick spacing in unscaled units; the ruler panes multiply it by the scale when
	 * painting.
	 */
	protected int hRuleIncrement = 10;
	public int hRuleIncrement() { return hRuleIncrement; } 
	public int hRuleIncrement(int i) { return hRuleIncrement = i; } 
	protected int vRuleIncrement = 10;
	public int vRuleIncrement() { return vRuleIncrement; } 
	public int vRuleIncrement(int i) { return vRuleIncrement = i; } 

	protected boolean showPageGuides = true;
	public boolean showPageGuides() { return showPageGuides; } 
	public boolean showPageGuides(boolean b) { return showPageGuides = b; } 
	protected Color pageGuideColor = QRGconstants.LIGHTYELLOW;
	public Color pageGuideColor() { return pageGuideColor; } 
	public Color pageGuideColor(Color c) { return pageGuideColor = c; } 

	protected JScrollPane scrollpane = null;
	public JScrollPane scrollpane() {
		// The view pane, and through it every layer, is created inside this call; rulers are
		// installed only if the model's flag is already set.
		if (scrollpane==null) { scrollpane = new JScrollPane(viewpane());
				if (showRulers())
				{
						scrollpane.setColumnHeaderView(hrulepane());
						scrollpane.setRowHeaderView(vrulepane());
				}
			scrollpane.setOpaque(false);
			viewpane.setOpaque(true);
		} 
		return scrollpane;
	}

	protected QRGpanel viewpane = null;
	public QRGpanel viewpane() {
		if (viewpane==null) {
			viewpane = new QRGpanel();
			viewpane.setOpaque(true);
			// The listener keeps every layer as large as the view pane; without it the layers
			// would keep their initial size.
			viewpane.addComponentListener(new ViewPaneComponentListener(this));
			viewpane.add(layeredpane(),BorderLayout.CENTER);
		}
		return viewpane;
	}

	protected QRGpanel glasspane = null;
	public QRGpanel glasspane() {
		if (glasspane==null) {
			glasspane = new GlassPane(this);
			// With no layout manager, selected peers and dragged markers keep the absolute
			// positions set by setLocation.
			glasspane.setLayout(null);
 			glasspane.setOpaque(false);
		} 
		return glasspane;
	}

	// Layers, bottom to top: page guides, drawing, components, glass.
	protected JLayeredPane layeredpane = null;
	public JLayeredPane layeredpane() {
		if (layeredpane==null) {
			// JLayeredPane paints higher layer numbers on top, so selected peers on layer 70 cover
			// unselected ones on 50, which cover lines on 30.
			layeredpane = new JLayeredPane();
		layeredpane.add(pageguidepane(),new Integer(20));
		layeredpane.add(drawpane(),new Integer(30));
		layeredpane.add(componentpane(),new Integer(50));
		layeredpane.add(glasspane(),new Integer(70));
			layeredpane.setOpaque(false);
		} 
		return layeredpane;
	}

	protected QRGpanel componentpane = null;
	public QRGpanel componentpane() {
		if (componentpane==null) {
			// The pane adapter listens only here, so rubber bands and palette drops start from
			// presses on this layer.
			componentpane = new ComponentPane(this);
			componentpane.setLayout(null);
 			componentpane.setOpaque(false);
			componentpane.addMouseListener(paneMouseAdapter());
			componentpane.addMouseMotionListener(paneMouseAdapter());
		} 
		return componentpane;
	}

	protected QRGpanel hrulepane = null;
	public QRGpanel hrulepane() {
		if (hrulepane==null) {
			hrulepane = new HRulePane(this);
			hrulepane.setOpaque(true);
		}
		return hrulepane;
	}

	protected QRGpanel vrulepane = null;
	public QRGpanel vrulepane() {
		if (vrulepane==null) {
			vrulepane = new VRulePane(this);
			vrulepane.setOpaque(true); }
		return vrulepane; }

	protected QRGpanel pageguidepane = null;
	public QRGpanel pageguidepane() {
		if (pageguidepane==null) {
			pageguidepane = new PageGuidePane(this);
			pageguidepane.setOpaque(false); }
		return pageguidepane; } 

	protected QRGpanel drawpane = null;
	public QRGpanel drawpane() {
		if (drawpane==null) {
			drawpane = new DrawPane(this);
			drawpane.setOpaque(false); }
		return drawpane; }

	public int view() { return model().getInt("VIEW"); } 
	/**
	 * The view value is stored in the model and passed to each peer individually.
	 */
	public int view(int i)
	{
		model().set("VIEW",i);
		Enumeration items = model().instances().elements();
		while (items.hasMoreElements()) { ((PeerElement)((Instance)items.nextElement()).peer()).view(i); }
		return i;
	} 

	// Draws the highlight and the skins around each peer, outermost first.
	public void drawSkins(Graphics g)
	{
	if (model() != null)
		{
		Instance instance = null;
		PeerElement peer = null;
		Instance skinstance = null;
		PeerElement skinpeer = null;
		Vector skins = null;
		int r = 0;
		int w = 0;
		int h = 0;
		int x = 0;
		int y = 0;
		// Each skin ring is five units wide after scaling, so at scale 1.5 the step is 7.
		int step = scaled(5);
		int w1 = 0;
		int h1 = 0;
		int x1 = 0;
		int y1 = 0;
		Color c = null;
				Enumeration items = model().instances().elements();
				while (items.hasMoreElements())
				{
					instance = (Instance)items.nextElement();
					peer = (PeerElement)instance.peer();
					h = peer.getHeight();
					w = peer.getWidth();
					x = peer.getX();
					y = peer.getY();
					skins = peer.skins();
					// Rings are nested by radius: with two skins and a step of 5, r starts at 10;
					// a highlight fills at 15, then the skins fill at 10 and 5, each inner fill
					// covering the centre of the one before it.
					r = skins.size() * step;
					// No skins when unskinned or when the instance has problems.
					if (model().getBoolean("UNSKINNED") || !instance.problems().isEmpty())
					{ skins = new Vector();  r = 0;  }
					// Highlight: a yellow skin bigger than any other skin by one.
					if (instance.getBoolean("HIGHLIGHTED"))
				{
						r += step;
						c = QRGconstants.YELLOW;
						x1 = x-r;
						y1 = y-r;
						h1 = h+r*2;
						w1 = w+r*2;
						g.setColor(c);
	          if (peer.isVisible() && !peer.getBoolean("HIDDEN"))
	          {
						// Attributes and CAUSES get rounded ends, using the ring's height as the
						// arc so the short sides become semicircles.
						if (peer.typep("ATTRIBUTE") || peer.typep("CAUSES"))
							{ g.fillRoundRect(x1,y1,w1,h1,h1,h1); }
						else { g.fillRect(x1,y1,w1,h1); }
	          }
						if (instance.typep("RELATIONSHIP"))
						{
								// For relationships the ring also appears along their connection
								// lines, as a stroke twice the current radius wide.
								this.drawConnections(g,instance,c,2*r);
						}
						r -= step;
				}
					Enumeration s = skins.elements();
					while (s.hasMoreElements())
					{
						skinstance = (Instance)s.nextElement();
						skinpeer = (PeerElement)skinstance.peer();
						c = skinpeer.skinColor();
						x1 = x-r;
						y1 = y-r;
						h1 = h+r*2;
						w1 = w+r*2;
						g.setColor(c);
	          if (peer.isVisible() && !peer.getBoolean("HIDDEN"))
	          {
						if (peer.typep("ATTRIBUTE") || peer.typep("CAUSES"))
							{ g.fillRoundRect(x1,y1,w1,h1,h1,h1); }
						else { g.fillRect(x1,y1,w1,h1); }
	          }
						if (instance.typep("RELATIONSHIP"))
						{
								this.drawConnections(g,instance,c,2*r);
						}
						r -= step;
				}
			}
		}
	}

	// Draws the lines of every relationship, from its input to its
	//		independent port and from its dependent port to its output.
	public void drawConnections(Graphics g)
	{
			// The stroke and colour are reset here, so anything left over from drawSkins does not
			// carry into the normal lines.
			Graphics2D g2 = (Graphics2D)g;
			g2.setColor(QRGconstants.BLACK);
			g2.setStroke(new BasicStroke(scaled(3),
						   BasicStroke.CAP_ROUND,
						   BasicStroke.JOIN_ROUND));
			model().localOntology();
			Definition r = null;
			Instance p = null;
			PeerElement ep = null;
			PeerElement ep2 = null;
			PeerElement ep3 = null;
			Point point1 = null;
			Point point2 = null;
			Instance intarget = null;
			Instance outtarget = null;
			Instance target = null;
			Vector drawn = new Vector();
			Enumeration enumeration = model().instances().elements();
			while (enumeration.hasMoreElements())
			{
				p = (Instance)enumeration.nextElement();
				ep = (PeerElement)p.peer();
				if (ep.instance().typep("RELATIONSHIP"))
				{
						if (ep == null) { QRGutils.debug("ModelPane.drawConnections","ep=null !!"); } 
					else if (ep.hidden())
					{
						// A hidden relationship is a single line between its terminals.
						if (ep.input().equals("") || ep.output().equals("")) { } 
						else
						{
							// Both ends must resolve to instances; otherwise a debug message is
							// logged and nothing is drawn.
							intarget = model().findInstance(ep.input());
							outtarget = model().findInstance(ep.output());
								if (intarget == null || outtarget == null)
								{ QRGutils.debug("ModelPane.drawConnections", "hidden relationship with disconnected terminal."); }
							else {
								ep2 = (PeerElement)intarget.peer();
								ep3 = (PeerElement)outtarget.peer();
								point1 = new Point(ep2.getLocation().x +
										ep2.getWidth()/2,
										ep2.getLocation().y +
										ep2.getHeight()/2);
								point2 = new Point(ep3.getLocation().x +
										ep3.getWidth()/2,
										ep3.getLocation().y +
										ep3.getHeight()/2);
								g2.setColor(ep.getEntityColor2());
								g2.drawLine(point1.x, point1.y,point2.x, point2.y);
								// The hidden peer is made invisible again on every paint, so only
								// the line is shown.
								ep.setVisible(false);
							}
						}
					}
					else 
					{
				if (ep.input().equals(""))
				{
					// Unconnected input: draw to the independent marker.
					point1 = SwingUtilities.convertPoint(ep.independentMarker(),
								ep.independentMarker().getWidth()/2,
								ep.independentMarker().getHeight()/2,
								componentpane());
					point2 = SwingUtilities.convertPoint(ep.independentPort(),
					ep.independentPort().connectPoint(),
					componentpane());
					g2.setColor(ep.getEntityColor2());
					g2.drawLine(point1.x, point1.y,point2.x, point2.y);
				} else {
										target = model().findInstance(ep.input());
					if (target != null) {
						if (p.typep("PARTICIPATESIN")) { drawn.addElement(target); } 
							ep2 = (PeerElement)target.peer();
							// Peer locations need no conversion because the component pane and
							// glass pane share the origin and size of the draw pane.
							point1 = new Point(ep2.getLocation().x +
										ep2.getWidth()/2,
									   ep2.getLocation().y +
									   ep2.getHeight()/2);
							point2 = SwingUtilities.convertPoint(ep.independentPort(),
									ep.independentPort().connectPoint(),
									componentpane());
												g2.setColor(ep.getEntityColor2());
												g2.drawLine(point1.x, point1.y,point2.x, point2.y);
								} else {
									QRGutils.debug("ModelPane.drawConnections", "target=" + target);
								} 
							} 

							if (ep.output().equals(""))
							{
								// Unconnected output: draw to the dependent marker.
								point1 = SwingUtilities.convertPoint(ep.dependentMarker(),
									  ep.dependentMarker().getWidth()/2,
									  ep.dependentMarker().getHeight()/2,
									  componentpane());
								point2 = SwingUtilities.convertPoint(ep.dependentPort(),
					ep.dependentPort().connectPoint(),
					componentpane());
				g2.setColor(ep.getEntityColor2());
				g2.drawLine(point1.x, point1.y,point2.x, point2.y);
							} else {
// target is an attribute or a participant
								target = model().findInstance(ep.output());
								if (target != null) {
									if (p.typep("HAS-ATTRIBUTE") || p.typep("HAS-PARTICIPANT")) { drawn.addElement(target); } 
									ep2 = (PeerElement)target.peer();
									point1 = new Point(ep2.getLocation().x +
												ep2.getWidth()/2,
												ep2.getLocation().y +
												ep2.getHeight()/2);
					point2 = SwingUtilities.convertPoint(ep.dependentPort(),
					ep.dependentPort().connectPoint(),
					componentpane());
				g2.setColor(ep.getEntityColor2());
				g2.drawLine(point1.x, point1.y,point2.x, point2.y);
								}
							} 
					}
				}
			}
	}

	// Draws the connection lines of one relationship in the given color and width.
	public void drawConnections(Graphics g, Instance p, Color c, int w)
	{
			// Does the same geometry as the full pass for one instance, in a single colour and
			// stroke width; drawSkins uses it to draw rings along relationship lines.
			Graphics2D g2 = (Graphics2D)g;
			g2.setColor(c);
			g2.setStroke(new BasicStroke(w,
						   BasicStroke.CAP_ROUND,
						   BasicStroke.JOIN_ROUND));
			Point point1 = null;
			Point point2 = null;
			Instance intarget = null;
			Instance outtarget = null;
			Instance target = null;
			PeerElement ep = null;
			PeerElement ep2 = null;
			PeerElement ep3 = null;
			Vector drawn = new Vector();
					ep = (PeerElement)p.peer();
					if (ep.instance().typep("RELATIONSHIP"))
					{
					  if (ep == null) { QRGutils.debug("ModelPane.drawConnections","ep=null !!"); } 
					else if (ep.hidden())
					{
						if (ep.input().equals("") || ep.output().equals("")) { } 
						else
						{
							intarget = model().findInstance(ep.input());
							outtarget = model().findInstance(ep.output());
							if (intarget == null || outtarget == null)
							{ QRGutils.debug("ModelPane.drawConnections", "hidden relationship with disconnected terminal."); }
							else {
								ep2 = (PeerElement)intarget.peer();
								ep3 = (PeerElement)outtarget.peer();
								point1 = new Point(ep2.getLocation().x +
										ep2.getWidth()/2,
										ep2.getLocation().y +
										ep2.getHeight()/2);
								point2 = new Point(ep3.getLocation().x +
										ep3.getWidth()/2,
										ep3.getLocation().y +
										ep3.getHeight()/2);
								g2.drawLine(point1.x, point1.y,point2.x, point2.y);
								ep.setVisible(false);
							}
						}
					}
					else {
				if (ep.input().equals(""))
				{
					point1 = SwingUtilities.convertPoint(ep.independentMarker(),
								ep.independentMarker().getWidth()/2,
								ep.independentMarker().getHeight()/2,
								componentpane());
					point2 = SwingUtilities.convertPoint(ep.independentPort(),
					ep.independentPort().connectPoint(),
					componentpane());
					g2.drawLine(point1.x, point1.y,point2.x, point2.y);
				} else {
					target = model().findInstance(ep.input());
					if (target != null) {
						if (p.typep("PARTICIPATESIN")) { drawn.addElement(target); } 
						ep2 = (PeerElement)target.peer();
						point1 = new Point(ep2.getLocation().x +
										ep2.getWidth()/2,
										ep2.getLocation().y +
										ep2.getHeight()/2);
						point2 = SwingUtilities.convertPoint(ep.independentPort(),
								ep.independentPort().connectPoint(),
								componentpane());
						g2.drawLine(point1.x, point1.y,point2.x, point2.y);
					} else { QRGutils.debug("ModelPane.drawConnections", "target="+target); } 
				} 
				if (ep.output().equals(""))
				{
					point1 = SwingUtilities.convertPoint(ep.dependentMarker(),
									  ep.dependentMarker().getWidth()/2,
									  ep.dependentMarker().getHeight()/2,
									  componentpane());
					point2 = SwingUtilities.convertPoint(ep.dependentPort(),
					ep.dependentPort().connectPoint(),
					componentpane());
					g2.drawLine(point1.x, point1.y,point2.x, point2.y);
				} else {
					target = model().findInstance(ep.output());
// target is an attribute or a participant
					if (target != null) {
						if (p.typep("HAS-ATTRIBUTE") || p.typep("HAS-PARTICIPANT")) { drawn.addElement(target); } 
						ep2 = (PeerElement)target.peer();
						point1 = new Point(ep2.getLocation().x +
											ep2.getWidth()/2,
										   ep2.getLocation().y +
										   ep2.getHeight()/2);
						point2 = SwingUtilities.convertPoint(ep.dependentPort(),
								ep.dependentPort().connectPoint(),
								componentpane());
						g2.drawLine(point1.x, point1.y,point2.x, point2.y);
					} 
				} 
			}
		  }
		} 

	/**
	 * Scaling floors the product, so at scale 1.5, scaled(5) is 7 and at 0.5, scaled(5) is 2.
	 */
	public int scaled(int i) { return (int)Math.floor(scale() * i); } 
	public int scaled(double d) { return (int)Math.floor(scale() * d); } 

	public Controller controller()
	{
		// The global controller must be a Controller from this package, or the cast throws.
		Controller result = (Controller)VModel.controller();
		return result;
	} 

	// An undoable editing action with its argument vectors.
	public static class Action implements VModelConstants
	{
		public static final String NONE = "NONE";
		public static final String ADD = "addElement";
		public static final String REMOVE = "removeElement";
		public static final String MOVE = "move";
		public static final String LABEL = "label";
		public static final String CONNECT = "connect";
		public static final String DISCONNECT = "disconnect";
		public static final String TWIST = "twist";
		public static final String FLIP = "flip";
		public static final String REVERSE = "reverse";
		public static final String ADDCONNECT = "addConnect";
		public static final String PASTE = "paste";
		/**
		 * One of the constant names above; the meaning of each argument vector depends on the
		 * action, such as MOVE's groups of five.
		 */
		protected String action = NONE;
		public String action() { return action; }
		public String action(String value) { return action = value; }
		protected Vector arguments = null;
		public Vector arguments()
		{
			if (arguments == null) { arguments = new Vector(); }
			return arguments;
		}
		public Vector arguments(Vector v) { return arguments = v; }
		protected Vector arguments2 = null;
		public Vector arguments2()
		{
			if (arguments2 == null) { arguments2 = new Vector(); }
			return arguments2;
		}
		public Vector arguments2(Vector v) { return arguments2 = v; }
		protected Vector arguments3 = null;
		public Vector arguments3()
		{
			if (arguments3 == null) { arguments3 = new Vector(); }
			return arguments3;
		}
		public Vector arguments3(Vector v) { return arguments3 = v; }
		protected Vector arguments4 = null;
		public Vector arguments4()
		{
			if (arguments4 == null) { arguments4 = new Vector(); }
			return arguments4;
		}
		public Vector arguments4(Vector v) { return arguments4 = v; }
		public Action() { }
		public Action(String a, Vector v)
		{ this(); action(a);  arguments(v); }
		public Action(String a, Vector v1, Vector v2)
		{ this(); action(a);  arguments(v1);  arguments2(v2); }
		public Action(String a, Vector v1, Vector v2, Vector v3)
		{ this(); action(a);  arguments(v1);  arguments2(v2); arguments3(v3); }
		public Action(String a, Vector v1, Vector v2, Vector v3, Vector v4)
		{ this(); action(a);  arguments(v1);  arguments2(v2); arguments3(v3); arguments4(v4); }
	}

	/**
	 * Transient, so a serialized pane loses its history and starts again with a new empty stack.
	 */
	protected transient Stack undoStack = null;
	public Stack undoStack()
	{
		if (undoStack == null) { undoStack = new Stack(); }
		return undoStack;
	}
	public Stack undoStack(Stack s) { return undoStack = s; }

	protected transient Stack redoStack = null;
	public Stack redoStack()
	{
		if (redoStack == null) { redoStack = new Stack(); }
		return redoStack;
	}
	public Stack redoStack(Stack s) { return redoStack = s; }

	public void doAction(String action, Vector arguments)
	{ doAction(new Action(action,arguments)); }

	public void doAction(String action, Vector arguments, Vector arguments2)
	{ doAction(new Action(action,arguments,arguments2)); }

	public void doAction(String action, Vector arguments, Vector arguments2, Vector arguments3)
	{ doAction(new Action(action,arguments,arguments2,arguments3)); }

	public void doAction(String action, Vector arguments, Vector arguments2, Vector arguments3, Vector arguments4)
	{ doAction(new Action(action,arguments,arguments2,arguments3,arguments4)); }

	// A new action clears the redo history.
	public void doAction(Action a)
	{
		// Setting the field to null discards redo history; the getter builds a new empty stack
		// when next asked.
		redoStack(null);
		undoStack().push(a);
		controller().selectedWindow().dirty(true);
		controller().updateWidgets();
	}
	/**
	 * Only moves the top action from undo to redo, and returns null when there is nothing to undo;
	 * the window is marked dirty either way.
	 */
	public Action undoAction()
	{
		Action action = null;
		if (!undoStack().empty())
		{
			try { action = (Action)undoStack().pop(); }
			catch(EmptyStackException e) { }
		}
// onto the redo stack
		if (action != null) { redoStack().push(action); } 
		controller().selectedWindow().dirty(true);
		return action;
	}
	/**
	 * Mirror of undoAction, moving the top redo action back onto the undo stack.
	 */
	public Action redoAction()
	{
		Action action = null;
		if (!redoStack().empty())
		{
			try { action = (Action)redoStack().pop(); }
			catch(EmptyStackException e) { }
		}
// back onto the undo stack
		if (action != null) { undoStack().push(action); } 
		controller().selectedWindow().dirty(true);
		return action;
	}

	// Top layer: selected peers and dragged markers, and the rubber band.
	public static class GlassPane extends QRGpanel
	{
		protected ModelPane pane = null;
		public GlassPane(ModelPane p) { super(); pane = p; }
		public void paint(Graphics g)
		{
			// Children, meaning selected peers and markers, are painted first so the rubber band
			// appears above them.
			super.paint(g);
			if (pane.dragging) { pane.stretch(g); }
		}
	}

	// The peers that are not selected.
	public static class ComponentPane extends QRGpanel
	{
		/**
		 * Keeps no reference to the pane, since this layer paints only its children.
		 */
		public ComponentPane(ModelPane p) { super(); }
	}

	// Skins and connection lines, below the peers.
	public static class DrawPane extends QRGpanel
	{
		protected ModelPane pane = null;
		public DrawPane(ModelPane p) { super(); pane = p; }
		public void paint(Graphics g)
		{
			// This layer sits below the peers, so skins and lines show only outside their bounds.
			super.paint(g);
			if (pane.model() != null)
			{
				pane.drawSkins(g);
				pane.drawConnections(g);
			}
		}
	}

	// Lines where the pages of a printout end.
	public static class PageGuidePane extends QRGpanel
	{
		protected ModelPane pane = null;
		public PageGuidePane(ModelPane p) { super(); pane = p; }
		public void paint(Graphics g)
		{
			super.paint(g);
			if (pane.showPageGuides())
			{
				g.setColor(pane.pageGuideColor());
				// Page breaks fall every 648 by 468 units, the same numbers nextlocation wraps at;
				// at scale 0.5 the lines are 324 and 234 apart, and the minimum of 1 keeps the
				// loops from stalling at very small scales.
				int pw = Math.max(1,pane.scaled(648));
				int ph = Math.max(1,pane.scaled(468));
				for (int x = pw; x < getWidth(); x += pw) { g.drawLine(x,0,x,getHeight()); }
				for (int y = ph; y < getHeight(); y += ph) { g.drawLine(0,y,getWidth(),y); }
			}
		}
	}

	// The ruler above the model; a long tick every ten increments.
	public static class HRulePane extends QRGpanel
	{
		protected ModelPane pane = null;
		public HRulePane(ModelPane p) { super(); pane = p; }
		public void paint(Graphics g)
		{
			super.paint(g);
			g.setColor(QRGconstants.BLACK);
			// A step of at least 2 keeps the loop moving; with an increment of 10 at scale 1 the
			// full-height ticks fall at 0, 100, 200, and the others reach half height.
			int step = Math.max(2,pane.scaled(pane.hRuleIncrement()));
			for (int i = 0, x = 0; x < getWidth(); i++, x += step)
			{ g.drawLine(x,getHeight(),x,(i % 10 == 0) ? 0 : getHeight()/2); }
		}
	}

	// The ruler beside the model.
	public static class VRulePane extends QRGpanel
	{
		protected ModelPane pane = null;
		public VRulePane(ModelPane p) { super(); pane = p; }
		public void paint(Graphics g)
		{
			super.paint(g);
			g.setColor(QRGconstants.BLACK);
			// Same spacing rule as the horizontal ruler, with ticks drawn inward from the right
			// edge.
			int step = Math.max(2,pane.scaled(pane.vRuleIncrement()));
			for (int i = 0, y = 0; y < getHeight(); i++, y += step)
			{ g.drawLine(getWidth(),y,(i % 10 == 0) ? 0 : getWidth()/2,y); }
		}
	}

	// Keeps the layers as large as the view pane.
	public static class ViewPaneComponentListener implements ComponentListener
	{
		protected ModelPane pane = null;
		public ViewPaneComponentListener(ModelPane p) { pane = p; }
		public void componentResized(ComponentEvent e)
		{
			Dimension d = pane.viewpane().getSize();
			// JLayeredPane has no layout manager, so each layer's bounds must be set by hand to
			// match the view pane.
			pane.layeredpane().setSize(d);
			pane.pageguidepane().setBounds(0,0,d.width,d.height);
			pane.drawpane().setBounds(0,0,d.width,d.height);
			pane.componentpane().setBounds(0,0,d.width,d.height);
			pane.glasspane().setBounds(0,0,d.width,d.height);
		}
		public void componentMoved(ComponentEvent e) { }
		public void componentShown(ComponentEvent e) { }
		public void componentHidden(ComponentEvent e) { }
	}
}
