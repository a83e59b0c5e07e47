/*
 * Shows HTML pages in a read-only text pane inside a scroll pane, with back and forward buttons
 * and a status label along the bottom. Direct loads and clicked links go through setPage, which
 * pushes the previous address onto the back stack and discards the forward stack. The buttons and
 * arrow keys go through actionPerformed, which moves addresses between the two stacks and reloads
 * with setPageAux, so no history is pushed again. currentAddress ties the two paths together: it
 * is pushed before each move and replaced after each load.
 */
package edu.prinotra.vmodel.controllers.common;

import edu.prinotra.utils.ImageCache;
import edu.prinotra.utils.QRGconstants;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.VModelConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Stack;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/*****************************************************************************
 *
 *          Class: HTMLpanel
 *
 * Primitive HTML browser with history support to go
 * back and forth.
 *
 ****************************************************************************/ 
public class HTMLpanel extends JPanel 
	implements 
		VModelConstants,
		HyperlinkListener,
		ActionListener,
		WindowConstants,
		SwingConstants,
		KeyListener
{
	/**
	 * The key listener goes on every visible part, so the arrow keys reach keyPressed wherever
	 * focus sits; both buttons start disabled because both stacks start empty.
	 */
	public HTMLpanel() {
		super(new BorderLayout());
		southpane(new JPanel(new BorderLayout()));
		buttonspane(new JPanel(new GridLayout(1,2)));
		addKeyListener(this);
		buttonspane().addKeyListener(this);
		back().addActionListener(this);
		back().setEnabled(false);
		back().addKeyListener(this);
		buttonspane().add(back());
		forward().addActionListener(this);
		forward().setEnabled(false);
		forward().addKeyListener(this);
		buttonspane().add(forward());
		southpane().add(buttonspane(),BorderLayout.WEST);
		southpane().add(statusbar(),BorderLayout.CENTER);
		southpane().addKeyListener(this);
		add(southpane(),BorderLayout.SOUTH);
		add(scrollPane(),BorderLayout.CENTER);	
		scrollPane().addKeyListener(this);
		viewPane().addKeyListener(this);
		statusbar().addKeyListener(this);
		southpane.setVisible(true);
		buttonspane.setVisible(true);
	}
	public HTMLpanel(String base, String page) {
		this();
		gotoPage(base,page);
	}
	public HTMLpanel(String page) {
		// With a single argument the page is looked up under the resources/help folder of
		// QRGutils.QRGroot().
		this(QRGutils.QRGroot()+"resources/help/",page);
	}
	protected JTextPane viewPane = null;
	/**
	 * Hyperlink events only reach hyperlinkUpdate while the pane is not editable, so
	 * setEditable(false) must stay.
	 */
	public JTextPane viewPane() {
		if(viewPane == null) {
			viewPane(new JTextPane());
			viewPane.setEditable(false);
			viewPane.addHyperlinkListener(this);
		}
		return viewPane;
	}
	public JTextPane viewPane(JTextPane pane) {
		viewPane = pane;
		return pane;
	}
	protected JScrollPane scrollPane = null;
	/**
	 * The viewport guard ensures setView always has a viewport to attach the text pane to.
	 */
	public JScrollPane scrollPane() {
		if(scrollPane == null) {
			scrollPane(new JScrollPane());
			if(scrollPane.getViewport() == null) {
				scrollPane.setViewport(new JViewport());
			}
			scrollPane.getViewport().setView(viewPane());
		}
		return scrollPane;
	}
	public JScrollPane scrollPane(JScrollPane scroll) {
		scrollPane = scroll;
		return scroll;
	}
	protected JLabel statusbar = null;
	public JLabel statusbar() {
		if(statusbar == null) {
			statusbar(new JLabel(" "));
			statusbar.setBorder(new LineBorder(QRGconstants.DARKERGREY,2));
		}
		return statusbar;
	}
	public JLabel statusbar(JLabel label) {
		statusbar = label;
		return label;
	}
	protected JButton back = new JButton(ImageCache.getImage("back.gif"));
	public JButton back() {
		return back;
	}
	public JButton back(JButton button) {
		back = button;
		return button;
	}
	protected JButton forward = new JButton(ImageCache.getImage("forward.gif"));
	public JButton forward() {
		return forward;
	}
	public JButton forward(JButton button) {
		forward = button;
		return button;
	}
	protected Stack forwardStack = null;
	public Stack forwardStack() {
		if(forwardStack == null) {
			forwardStack(new Stack());
		}
		return forwardStack;
	}
	public Stack forwardStack(Stack stack) {
		forwardStack = stack;
		return stack;
	}
	protected Stack backStack = null;
	public Stack backStack() {
		if(backStack == null) {
			backStack(new Stack());
		}
		return backStack;
	}
	public Stack backStack(Stack stack) {
		backStack = stack;
		return stack;
	}
	protected String currentAddress = "";
	public String currentAddress() {
		return currentAddress;
	}
	public String currentAddress(String address) {
		currentAddress = address;
		return address;
	}
	protected JPanel southpane = null;
	public JPanel southpane() {
		return southpane;
	}
	public JPanel southpane(JPanel panel) {
		southpane = panel;
		return panel;
	}
	protected JPanel buttonspane = null;
	public JPanel buttonspane() {
		return buttonspane;
	}
	public JPanel buttonspane(JPanel panel) {
		buttonspane = panel;
		return panel;
	}
	
	/*
	* we use setText when displaying scalar text, and 
	* setPage when displaying a page which could have links
	* from a different base.
	*/
	public void setText(String text) {
		// Dropping the old pane makes viewPane() build a new one, so no document, base or links
		// carry over; the history stacks are left as they are.
		viewPane(null);  // to clear out HTMLDocument stuff and hyperlinks
		scrollPane().setViewportView(viewPane());
		viewPane().setContentType("text/html");
		viewPane().setText(text);
	}
	public void gotoPage(String base, String page) {
		// A null or empty page is ignored and the panel stays as it is.
		if(page != null && page.length() > 0) {
			setPage(base+page);
			// setBase follows setPage, since loading a page installs the document whose base is
			// then set.
			setBase(base);
			setVisible(true);
		}
	}
	public void setPage(String address) {
		try {
			File addressFile = new File(address);
			URL addrURL = QRGutils.fileToURL(addressFile);
			setPage(addrURL);
			currentAddress(address);
		} catch(Exception e) {
			try {
				setPage(new URL("file:///"+address));
				currentAddress(address);
			} catch(Exception e1) {
				try {
					setPage(new URL("file://"+address));
					currentAddress(address);
				} catch(Exception e2) {
					try {
						setPage(new URL("file","",address));
						currentAddress(address);
					} catch(Exception e6) {
						QRGutils.debug("HTMLpanel","setPage e6="+e6);
						QRGutils.debugStackTrace(e6);
					}
				}
			}
		}
	}	 		
	public void setPage(URL address) throws IOException {
		try {
			viewPane().setPage(address); 
			if(currentAddress() != null && currentAddress().length() > 0) {
				// The push happens only after the load succeeded, so a failed load leaves the
				// history unchanged.
				backStack().push(currentAddress());
				back().setEnabled(true);
			}
			currentAddress(address.toString());
			// a newly visited page starts with a fresh forward stack
			forwardStack(null);
			forward().setEnabled(false);
		} catch(IOException e) {
			QRGutils.debug("HTMLpanel","setPage url e="+e);
			QRGutils.debugStackTrace(e);
			throw e; // so error caller knows it didn't go
		} 
		return;
	}
	public void setPageAux(String address) {
		if(address.startsWith("file:"))
			address = address.substring(5);
		try {
			setPageAux(new URL(address));
			currentAddress(address);
		} catch(Exception e) {
			try {
				setPageAux(new URL("file://"+address));
				currentAddress(address);
			} catch(Exception e1) {
				try {
					setPageAux(new URL("file","",address));
					// If every form fails, the current address keeps its previous value.
					currentAddress(address);
				} catch(Exception e6) {
					QRGutils.debug("HTMLpanel","setPageAux e6="+e6);
					QRGutils.debugStackTrace(e6);
				}
			}
		}
	}	 		
	public void setPageAux(URL address) throws IOException {
		try {
			// Loads without touching either stack; the rethrow lets setPageAux(String) try its
			// next URL form.
			viewPane().setPage(address); 
		} catch(IOException e) {
			QRGutils.debug("HTMLpanel","setPageAux url e="+e);
			throw e; // so caller knows
		} 
	}
	public void setBase(String address) {
		try {
			setBase(new URL(address));
		} catch(Exception e) {
			try {
				setBase(new URL("file://"+address));
			} catch(Exception e2) {
				QRGutils.debug("HTMLpanel","setBase e="+e2);
			}
		}
	}
	public void setBase(URL address) {
		try {
			((HTMLDocument)viewPane().getDocument()).setBase(address);
		} catch(Exception e) {
			QRGutils.debug("HTMLpanel","setBase url e="+e);
		}
	}
	public String statusbar(String s) {
		statusbar().setText(s);
		return statusbar().getText();
	}
	public void hyperlinkUpdate(HyperlinkEvent e) {
		// notify on relevant hovering and only act for activated  	
		if(e.getEventType() == HyperlinkEvent.EventType.ENTERED) {  
			String address = e.getURL().toString();
			// A 45-character URL shows its first 30 characters plus "...", 33 in all.
			if(address.length() > 30) {
				// for a big URL, only show first 30 and then indicate there's more
				address = address.substring(0,30) + "...";
			}
			statusbar(address);
		} else if(e.getEventType() == HyperlinkEvent.EventType.EXITED) {
			// Uses a single space, like the label's initial text, rather than empty text.
			statusbar(" "); // blank it
		} else if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			JEditorPane pane = (JEditorPane)e.getSource();
			// Frame links are handled by the document in place, so they add no history entry.
			if(e instanceof HTMLFrameHyperlinkEvent) {
				// Handle inner-frame navigation
				HTMLFrameHyperlinkEvent  evt = (HTMLFrameHyperlinkEvent)e;
				HTMLDocument doc = (HTMLDocument)pane.getDocument();
				doc.processHTMLFrameHyperlinkEvent(evt);
			} else {
				try { 
					setPage(e.getURL());
				} catch (Throwable t) {
					QRGutils.debug("HTMLpanel","hyperlinkUpdate e="+e);
					QRGutils.debugStackTrace(t);
				}
			}
		}
	}
	
	/*
	* our back and forth model has to capture the current address and
	* do whatever is really done for back and forward just the way
	* a browser does it.
	*/
	public void actionPerformed(ActionEvent e) {
		String address = "";
		// Trace after visiting A, B, C: the back stack is [A, B]. Back pushes C onto forward, pops
		// B and loads it, leaving [A]. Forward then pushes B back, pops C, and disables the
		// forward button once that stack is empty.
		if(e.getSource() == back()) {
			if(!backStack().empty()) {
				if(currentAddress() != null && currentAddress().length() > 0) {
					forwardStack().push(currentAddress());
					forward.setEnabled(true);
				}
				address = (String)backStack().pop();
				// setPageAux is used so the page being restored is not pushed onto the back stack
				// again.
				setPageAux(address);
				if(backStack().empty()) {
					back.setEnabled(false);
				}
			}
		} else if(e.getSource() == forward()) {
			if(!forwardStack().empty()) {
				if(currentAddress() != null && currentAddress().length() > 0) {
					backStack().push(currentAddress());
					back.setEnabled(true);
				}
				address = (String)forwardStack().pop();
				setPageAux(address);
				if(forwardStack().empty()) {
					forward.setEnabled(false);
				}
			} 
		} 
	}
	
	/*
	* the keys for the back and forth buttons:
	* left arrow and right arrow everywhere, and on
	* platform 3 also backspace (back) and space (forward).
	*/ 
	public void keyTyped(KeyEvent e) {
	}
	public void keyPressed(KeyEvent e) {
		int kcode = e.getKeyCode();
		int mod = e.getModifiers();
		// Besides the arrows, backspace and space also navigate when detectPlatform reports
		// MACINTOSH. doClick routes through actionPerformed, whose empty-stack checks make a press
		// with no history do nothing.
		if(kcode == KeyEvent.VK_LEFT || (QRGutils.detectPlatform() == MACINTOSH &&  kcode == KeyEvent.VK_BACK_SPACE)) {
			back().doClick();
		}
		if(kcode == KeyEvent.VK_RIGHT  || (QRGutils.detectPlatform() == MACINTOSH &&  kcode == KeyEvent.VK_SPACE)) {
			forward().doClick();
		}
	}
	public void keyReleased(KeyEvent e) {
	}
	public void setBackground(Color color) {
		// set the color on at large in this largest widget and then
		// make sure all the subwidgets also have it set
		super.setBackground(color);
		// The two panes are only set in the constructor, so they are checked for null.
		if (buttonspane() != null) {
			buttonspane().setBackground(color);
		}
		if (southpane() != null) {
			southpane().setBackground(color);
		}
		// scrollPane() and viewPane() build their components on first call, so these two calls may
		// create them.
		if (scrollPane() != null) {
			scrollPane().setBackground(color);
		}
		if (viewPane() != null) {
			viewPane().setBackground(color);
		}
	}
}
