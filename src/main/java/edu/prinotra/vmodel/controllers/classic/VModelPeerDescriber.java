/*
 * A peer view drawn as a rounded box holding an editable label field above a row with the
 * element's type and its links. attributePane builds that content on first call and places it at
 * the element's XOFFSET and YOFFSET. The box uses the element's COLOR when active and grey
 * otherwise. The popup menu offers variable, unbind and disconnect items according to the
 * element's VARIABLE and BOUND flags and its connections.
 */
package edu.prinotra.vmodel.controllers.classic;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class VModelPeerDescriber
extends VModelPeerElement
implements VModelConstants
{
	protected VModelPanel attributePane = null;
	public VModelPanel attributePane()
	{
		// Built once and cached; the label field reports focus and key events back to this view.
		if(attributePane == null)
		{
			label(new JTextField(peer().getString("LABEL")));
			JLabel typelabel = new JLabel(peer().getString("TYPE"));
			VModelPanel lpanel = makeLinksPanel(gui());
			attributePane(new VModelPanel(gui()));
			typelabel.setForeground(QRGconstants.WHITE);
			lpanel.setBackground(peer().getColor("COLOR"));
			// The row is as wide as the type label plus the links panel, and 18 pixels high.
			lpanel.setSize(typelabel.getPreferredSize().width + lpanel.getPreferredSize().width, 18);
			lpanel.add(typelabel,0);
			lpanel.revalidate();
			lpanel.setOpaque(false);
			label().setBorder(new LineBorder(peer().getColor("COLOR"),2));
			label().addFocusListener(this);
			label().addKeyListener(new TextKeyAdapter(this));
			attributePane.setBackground(peer().getColor("COLOR"));
			attributePane.setOpaque(false);
			// The spacers override paint to draw nothing, so they only reserve 15 by 15 pixels on
			// each side.
			JLabel eastSpacer = new JLabel(gui().getImage("spacer.gif"))
			{
				public void paint(Graphics g) { }
			};
			eastSpacer.setSize(15,15);
			eastSpacer.setPreferredSize(eastSpacer.getSize());
			JLabel westSpacer = new JLabel(gui().getImage("spacer.gif"))
			{
				public void paint(Graphics g) { }
			};
			westSpacer.setSize(15,15);
			westSpacer.setPreferredSize(eastSpacer.getSize());
			attributePane.add(eastSpacer,"East");
			attributePane.add(westSpacer,"West");
			VModelPanel centerPanel = new VModelPanel(gui());
			centerPanel.setOpaque(false);
			centerPanel.add(label(),"Center");
			centerPanel.add(lpanel,"South");
			attributePane.add(centerPanel,"Center");
			attributePane.revalidate();
			attributePane.validate();
			attributePane.setLocation(peer().getInt("XOFFSET"),
			 peer().getInt("YOFFSET"));
			// The final width follows the links row and the height the pane's preferred height.
			attributePane.setSize(lpanel.getPreferredSize().width,
			 attributePane.getPreferredSize().height);
			attributePane.revalidate();
			attributePane.validate();
		}
		return attributePane;
	}
	public VModelPanel attributePane(VModelPanel p)
	{
		attributePane = p;
		return p;
	}

	public void paint(Graphics g)
	{
		paintBorder(g);
		Color oldColor = g.getColor();
		if (active())
			g.setColor(peer().getColor("COLOR"));
		else
			g.setColor(QRGconstants.GREY);
		// The box is inset 4 pixels on each side with 40-pixel corner arcs. Example: a 100 by 60
		// view gets a 92 by 52 box at (4,4).
		g.fillRoundRect(4,4,getSize().width-8,getSize().height-8,40,40);
		g.setColor(oldColor);
		paintChildren(g);
	}
					
	public void print(Graphics g)
	{
		// When not opaque, the box is filled directly and only the children are printed, with no
		// border.
		if(isOpaque())
			super.print(g);				
		else
		{
			if (active())
				g.setColor(peer().getColor("COLOR"));
			else
				g.setColor(QRGconstants.GREY);
			g.fillRoundRect(4,4,getSize().width-8,getSize().height-8,40,40);
			printComponents(g);
		}
	}

	public void makePopupMenu()
	{
		super.makePopupMenu();
		// Exactly one of the variablize and unvariablize items is added. Disconnect items appear
		// only when the element has connections.
		if(!peer().getBoolean("VARIABLE"))
			menu().add(menuitemVariablize());
		else
			menu().add(menuitemUnVariablize());			
		if(peer().getBoolean("BOUND"))
			menu().add(menuitemUnBind());			
		if(!peer().connections().isEmpty())
		{
			menu().addSeparator();
			menu().add(menuitemDisconnectAll());
			menu().add(menuitemDisconnectConnections());
		}
	}
	
	public void showPopupMenu(int x, int y)
	{
		// The menu is rebuilt before each show, so its items follow the element's current flags.
		makePopupMenu();
		super.showPopupMenu(x,y);
	}

	// A describer always uses display mode 6, whatever is requested
	public int displayMode(int m)
	{
		peer().set("DISPLAY_MODE", m = 6);
		return m;
	}

	public VModelPeerDescriber(VModelGUI g, 
								VModelModel m, VModelElement p)
	{
		super(g,m,p);
		// attributePane reads peer() and gui(), so it is called only after the superclass
		// constructor has received g, m and p.
		this.setOpaque(false);
		displayMode();
		add(attributePane(),"Center");
	}
}
