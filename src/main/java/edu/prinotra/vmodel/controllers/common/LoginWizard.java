/*
 * A modal login dialog that picks a per-user directory, loads or creates that user's profile, and
 * records the outcome in a shared VModelPreferences object. doLogin builds two panes: a login pane
 * with an editable user-id combo box, and a new-user pane with name, email, age and colour fields.
 * It shows the login pane, and Swing blocks the caller while the modal dialog is visible. The
 * buttons all route to actionPerformed, which tells them apart by their label text and either
 * swaps panes or writes preferences and hides the dialog. Hiding the dialog is what returns
 * control to the caller.
 */
package edu.prinotra.vmodel.controllers.common;

import edu.prinotra.utils.ImageCache;
import edu.prinotra.utils.QRGconstants;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.VModelConstants;
import edu.prinotra.vmodel.VModelPreferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class LoginWizard extends JDialog
	implements  VModelConstants, ActionListener, ChangeListener,
				DocumentListener
{
  /**
   * Sizes the dialog from the utility's window size and centres it. doLogin later resizes it to
   * fit the panes.
   */
  public LoginWizard()
  { super((Frame)null, "VModel Login", true);
	getContentPane().setLayout(new BorderLayout());
	setSize(QRGutils.calcWindowSize());
	setLocation(QRGutils.center(this.getSize()));
  }
  public LoginWizard(JFrame frame)
  { super(frame, "VModel Login", true);
	getContentPane().setLayout(new BorderLayout());
	setSize(QRGutils.calcWindowSize());
	setLocation(QRGutils.center(this.getSize()));
  }
  /**
   * When doLogin is true this constructor does not return until the dialog is hidden, because the
   * dialog is modal.
   */
  public LoginWizard(JFrame frame, VModelPreferences preferences,
					 boolean doLogin)
  { this(frame);
	preferences(preferences);
	if ( doLogin ) doLogin();
  }
  public LoginWizard(VModelPreferences preferences, boolean doLogin)
  { this();
	preferences(preferences);

	if ( doLogin ) doLogin();
  }
  public LoginWizard(VModelPreferences preferences)
  { this(preferences, false); }
  public LoginWizard(JFrame frame, VModelPreferences preferences)
  { this(frame, preferences, false); }

  /**
   * Shared store that the buttons read and write. Every setter in this class returns the value it
   * assigned, so a call can store a widget and add it to a panel in one expression.
   */
  protected VModelPreferences preferences = null;
  public VModelPreferences preferences()
  { return (preferences); }
  public VModelPreferences preferences(VModelPreferences p)
  { return (preferences = p); }

  /**
   * Built lazily by initLoginPane and initNewUserPane, and kept for reuse when the panes are
   * swapped.
   */
  protected JPanel loginPane = null;
  public JPanel loginPane()
  { return (loginPane); }
  public JPanel loginPane(JPanel p)
  { return (loginPane = p); }

  protected JPanel newUserPane = null;
  public JPanel newUserPane()
  { return (newUserPane); }
  public JPanel newUserPane(JPanel p)
  { return (newUserPane = p); }

  /**
   * Editable, so it can hold either a listed directory name or a newly typed id. The OK and FINISH
   * handlers cast its selected item to String.
   */
  protected JComboBox useridWidget = null;
  public JComboBox useridWidget()
  { return (useridWidget); }
  public JComboBox useridWidget(JComboBox t)
  { return (useridWidget = t); }

  protected JLabel useridLabelWidget = null;
  public JLabel useridLabelWidget()
  { return (useridLabelWidget); }
  public JLabel useridLabelWidget(JLabel l)
  { return (useridLabelWidget = l); }

  protected JTextArea userNameWidget = null;
  public JTextArea userNameWidget()
  { return (userNameWidget); }
  public JTextArea userNameWidget(JTextArea t)
  { return (userNameWidget = t); }

  protected JTextField userEmailWidget = null;
  public JTextField userEmailWidget()
  { return (userEmailWidget); }
  public JTextField userEmailWidget(JTextField t)
  { return (userEmailWidget = t); }

  protected JTextField userAgeWidget = null;
  public JTextField userAgeWidget()
  { return (userAgeWidget); }
  public JTextField userAgeWidget(JTextField t)
  { return (userAgeWidget = t); }

  protected JColorChooser userColorWidget = null;
  public JColorChooser userColorWidget()
  { return (userColorWidget); }
  public JColorChooser userColorWidget(JColorChooser c)
  { return (userColorWidget = c); }

  /**
   * Dispatches on the button label, ignoring case. OK and Quit come from the login pane; Back,
   * Finish and Cancel come from the new-user pane. Any source that is not a JButton re-checks the
   * Finish button.
   */
  public void actionPerformed(ActionEvent e)
  { Object o = e.getSource();
	String path = null;
	if ( o instanceof JButton )
	{ if ( ((JButton)o).getText().equalsIgnoreCase("QUIT") )
	  { this.setVisible(false);
		// Exits with status -1 only outside an applet. As an applet, the dialog is just hidden.
		if ( ! QRGutils.isApplet() ) System.exit(-1);

	  }
	  else if ( ((JButton)o).getText().equalsIgnoreCase("CANCEL") )
	  { preferences().set("userId", "");
		preferences().set("userName", "");
		preferences().set("userEmail", "");
		preferences().set("userAge", "");
		// Raises the colour until the integer average of its RGB values reaches 127. For example,
		// grey (60,60,60) goes to 85, then 121, then 172, where it stops. The equality test ends
		// the loop when brighter() no longer changes the colour, such as (255,0,0), whose zero
		// components stay zero.
		Color c = userColorWidget().getColor();
		while ( ((int)c.getRed() + (int)c.getGreen() + (int)c.getBlue()) / 3 < 127 && ! c.equals(c.brighter()) ) c = c.brighter();
		preferences().set("userColor", c);
		switch2LoginPane(true);
	  }
	  else if ( ((JButton)o).getText().equalsIgnoreCase("BACK") )
	  { preferences().set("userId", useridWidget().getSelectedItem());
		preferences().set("userName", userNameWidget().getText());
		preferences().set("userEmail", userEmailWidget().getText());
		preferences().set("userAge", userAgeWidget().getText());
		Color c = userColorWidget().getColor();
		while ( ((int)c.getRed() + (int)c.getGreen() + (int)c.getBlue()) / 3 < 127 && ! c.equals(c.brighter()) ) c = c.brighter();
		preferences().set("userColor", c);
		switch2LoginPane(false);
	  }
	  else if ( ((JButton)o).getText().equalsIgnoreCase("OK") )
	  { // Check for existence of userid directory
	  // The directory name is the selected id with illegal file-system characters replaced, placed
	  // under the current user path.
	  path = QRGutils.makeUserPath(QRGutils.replaceIllegalFileSystemChars( (String)useridWidget().getSelectedItem() ));
		if ( userPathExists(path) )
		{ QRGutils.QRGuserpath(path);
		  // The user directory is set as the global user path before VModel.ini is loaded, so the
		  // load can find that user's own file.
		  preferences().loadLocalPrefs("VModel.ini");
		  preferences().set("newLogin", false);
		  // A stored USERNAME equal to JDOE, in any case, turns SOUND on.
		  if ( preferences().getString("USERNAME").equalsIgnoreCase("JDOE") )
			 this.preferences.set("SOUND", true);
		  Color c = preferences().getColor("userColor");
		  while ( ((int)c.getRed() + (int)c.getGreen() + (int)c.getBlue()) / 3 < 127 && ! c.equals(c.brighter()) ) c = c.brighter();
		preferences().set("userColor", c);
		  // Hiding the modal dialog here ends the login with newLogin false.
		  setVisible(false);
		}
		else // missing userid directory
		{ userNameWidget().setText(preferences().getString("userName"));
		  userEmailWidget().setText(preferences().getString("userEmail"));
		  userAgeWidget().setText(preferences().getString("userAge"));
		  Color c = preferences().getColor("userColor");
		  // Compares references, so only the very object QRGconstants.BLACK is replaced with
		  // white.
		  if ( c == QRGconstants.BLACK ) c = QRGconstants.WHITE;
		  userColorWidget().setColor(c);
		  switch2NewUserPane(true);
		}
	  }
	  else if ( ((JButton)o).getText().equalsIgnoreCase("FINISH") )
	  { path = QRGutils.makeUserPath(QRGutils.replaceIllegalFileSystemChars( (String)useridWidget().getSelectedItem() ));
		if ( ! userPathExists(path) ) createNewUserPath(path);
		QRGutils.QRGuserpath(path);
		preferences().set("userId", useridWidget().getSelectedItem());
		preferences().set("userName", userNameWidget().getText());
		preferences().set("userEmail", userEmailWidget().getText());
		preferences().set("userAge", userAgeWidget().getText());
		Color c = userColorWidget().getColor();
		while ( ((int)c.getRed() + (int)c.getGreen() + (int)c.getBlue()) / 3 < 127 && ! c.equals(c.brighter()) ) c = c.brighter();
		preferences().set("userColor", c);
		preferences().set("newLogin", true);
		setVisible(false);
	  }
	}
	else
	{ finishButton().setEnabled(! userNameWidget().getText().equals("")
		  						 && ! userEmailWidget().getText().equals("")
		  						 && ! userAgeWidget().getText().equals("")
		  						 && userColorWidget().getColor() != null );
	}

  }

  protected JButton okButton = null;
  public JButton okButton()
  { return (okButton); }
  public JButton okButton(JButton b)
  { return (okButton = b); }

  protected JButton finishButton = null;
  public JButton finishButton()
  { return (finishButton); }
  public JButton finishButton(JButton b)
  { return (finishButton = b); }

  /**
   * When init is true, the login pane is re-initialised. Making OK the root pane's default button
   * lets Enter trigger it.
   */
  public void switch2LoginPane(boolean init)
  { getContentPane().removeAll();
	if ( init ) initLoginPane();
	getContentPane().add(loginPane(), BorderLayout.CENTER);
	getRootPane().setDefaultButton(okButton());
	this.setVisible(true);
	this.invalidate();
	this.repaint();
  }
  public void switch2NewUserPane(boolean init)
  { getContentPane().removeAll();
	if ( init ) initNewUserPane();
	getContentPane().add(newUserPane(), BorderLayout.CENTER);
	getRootPane().setDefaultButton(finishButton());
	// Unlike the listeners, this check also requires a non-empty user id. It calls equals on the
	// selected item, so the login pane must already be built.
	finishButton().setEnabled(! useridWidget().getSelectedItem().equals("")
								 && ! userNameWidget().getText().equals("")
		  						 && ! userEmailWidget().getText().equals("")
		  						 && ! userAgeWidget().getText().equals("")
		  						 && userColorWidget().getColor() != null );
	this.setVisible(true);
	this.invalidate();
	this.repaint();
  }

  /**
   * Points the global user path at the VModel directory and returns it. initLoginPane lists this
   * directory, so it must run first.
   */
  public String resetUserPath()
  { QRGutils.initUserPath();
	QRGutils.QRGuserpath(QRGutils.makeUserPath("VModel"));
	return (QRGutils.QRGuserpath());
  }
  /**
   * mkdirs returns false both when the directory already exists and when creation fails.
   */
  public boolean createNewUserPath(String userpath)
  { boolean result = false;
	File path = new File(userpath);
	result = path.mkdirs();
	return (result);
  }
  public boolean userPathExists(String userpath)
  { boolean result = false;
	File path = new File(userpath);
	result = path.exists();
	return (result);
  }

  /**
   * Builds the pane only on the first call. Later calls only reselect the system user name, or an
   * empty string when that property is null.
   */
  public JPanel initLoginPane()
  { JPanel result = loginPane(),
		   widgets = null,
		   buttonPanel = null;
	JButton okButton = null,
			cancelButton = null;
	String userid = null;
	if ( result == null )
	{ loginPane(new JPanel(new BorderLayout()));
	  loginPane().add(new JLabel(ImageCache.getImage("VModelLogin.gif")),
					  BorderLayout.CENTER);
	  // Create a list of known user dirs and build combobox for picking
	  File path = new File(QRGutils.QRGuserpath());
	  // The combo box offers every entry in the user-path directory as a known user id.
	  String[] dirs = path.list();
	  useridWidget(new JComboBox(dirs));
	  useridWidget().setEditable(true);
	  // Build the buttonPanel
	  buttonPanel = new JPanel(new GridLayout(1, 2));
	  okButton = new JButton("Ok");
	  okButton.setDefaultCapable(true);
	  okButton.addActionListener(this);
	  okButton(okButton);
	  getRootPane().setDefaultButton(okButton());
	  buttonPanel.add(okButton);

	  cancelButton = new JButton("Quit");
	  cancelButton.addActionListener(this);
	  // The Quit button is created and wired in every case, but it is only added outside an
	  // applet.
	  if ( ! QRGutils.isApplet() )
          buttonPanel.add(cancelButton);

	  // Add the widgets to pane
	  widgets = new JPanel(new GridLayout(4, 1));
	  widgets.add(new JLabel("Enter UserID:"));
	  widgets.add(useridWidget());
	  widgets.add(new JLabel(" "));
	  widgets.add(buttonPanel);
	  widgets.setVisible(true);
	  loginPane().add(widgets, BorderLayout.SOUTH);
	  result = loginPane();
	}
	// ReInitialize panel as best possible

	userid = System.getProperty("user.name");
	if ( userid == null ) userid = "";
	if ( useridWidget() != null )
	  useridWidget().setSelectedItem(userid);

	return (result);
  }

  /**
   * Builds the pane only on the first call. Later calls refresh the "not found" label with the
   * selected id, and fill the fields and colour from preferences. The three text documents and the
   * colour selection model all report to this class, so every edit re-checks the Finish button.
   */
  public JPanel initNewUserPane()
  { JPanel result = newUserPane(),
		   gadgets = null,
		   widgets = null,
		   gromets = null;
	JColorChooser clrChooser = null;
	AbstractColorChooserPanel[] panels = null;
	JPanel buttonPanel = null;
	JButton backButton = null,
			okButton = null,
			cancelButton = null;
	String userid = null;
	JScrollPane scrollpane = null;
	if ( result == null )
	{ newUserPane(new JPanel(new BorderLayout()));

	  // Add all the data entry widgets to a gadget panel to be displayed at the north of the pane
	  gadgets = new JPanel(new BorderLayout());

	  // Add userid and other messages
	  widgets = new JPanel(new GridLayout(3, 1));

	  widgets.add(useridLabelWidget(new JLabel("UserID not found.  Please enter user profile information.")));

	  widgets.add(new JLabel(""));

	  // Stanza for userName widgets
	  widgets.add(new JLabel("Enter your name(s):"));
	  gadgets.add(widgets, BorderLayout.NORTH);

	  userNameWidget(new JTextArea(3, 32));
	  userNameWidget().setLineWrap(true);
	  userNameWidget().setWrapStyleWord(true);
	  scrollpane = new JScrollPane(userNameWidget());
	  gadgets.add(scrollpane, BorderLayout.CENTER);

	  // Stanza for eMail and Age
	  widgets = new JPanel(new GridLayout(4, 1));
	  widgets.add(new JLabel(""));

	  gromets = new JPanel(new GridLayout(1, 2));
	  gromets.add(new JLabel("Enter your eMail:"));
	  gromets.add(new JLabel("Enter your Age:"));
	  widgets.add(gromets);

	  gromets = new JPanel(new GridLayout(1, 2));
	  gromets.add(userEmailWidget(new JTextField("")));
	  gromets.add(userAgeWidget(new JTextField("")));
	  widgets.add(gromets);
	  widgets.add(new JLabel(""));
	  gadgets.add(widgets, BorderLayout.SOUTH);
	  newUserPane().add(gadgets, BorderLayout.NORTH);

	  // Include custom color picker.  Make it smaller
	  clrChooser = new JColorChooser();
	  // Keeps the first chooser panel and drops the second and third by reference. This needs at
	  // least three default panels.
	  panels = clrChooser.getChooserPanels();
	  clrChooser.removeChooserPanel(panels[2]);
	  clrChooser.removeChooserPanel(panels[1]);
	  clrChooser.setBorder(new LineBorder(QRGconstants.BLACK));
	  userColorWidget(clrChooser);
	  widgets = new JPanel(new BorderLayout());
	  widgets.add(new JLabel("Select your color:"), BorderLayout.NORTH);
	  widgets.add(userColorWidget(), BorderLayout.CENTER);
	  newUserPane().add(widgets, BorderLayout.CENTER);

	  // Add the buttons
	  buttonPanel = new JPanel(new GridLayout(1, 2));
	  backButton = new JButton("Back");
	  backButton.addActionListener(this);
	  buttonPanel.add(backButton);

	  okButton = new JButton("Finish");
	  okButton.setDefaultCapable(true);
	  okButton.addActionListener(this);
	  finishButton(okButton);
	  buttonPanel.add(okButton);

	  cancelButton = new JButton("Cancel");
	  cancelButton.addActionListener(this);
	  if ( ! QRGutils.isApplet() )
          buttonPanel.add(cancelButton);

	  // Listen for all changes to the 4 widgets
	  userNameWidget().getDocument().addDocumentListener(this);
	  userEmailWidget().getDocument().addDocumentListener(this);
	  userAgeWidget().getDocument().addDocumentListener(this);
	  userColorWidget().getSelectionModel().addChangeListener(this);

	  // and row of buttons to the bottom of the layout
	  newUserPane().add(buttonPanel, BorderLayout.SOUTH);

	  result = newUserPane();
	}
	// ReInitialize panel as best possible
	if ( useridLabelWidget() != null && useridWidget() != null )
	  useridLabelWidget().setText(new StringBuffer("Userid ").
										append(useridWidget().getSelectedItem()).
										append(" not found. Please enter profile information below:").
				toString());

	if ( userNameWidget() != null )
	  userNameWidget().setText(preferences().getString("userName"));
	if ( userEmailWidget() != null )
	  userEmailWidget().setText(preferences().getString("userEmail"));
	if ( userAgeWidget() != null )
	  userAgeWidget().setText(preferences().getString("userAge"));

	if ( userColorWidget() != null )
	  userColorWidget().setColor(preferences().getColor("userColor"));

	return (result);
  }

  /**
   * Enables Finish only when name, email and age are non-empty and a colour is set. The three
   * document callbacks below apply the same test.
   */
  public void stateChanged(ChangeEvent e)
  { finishButton().setEnabled(! userNameWidget().getText().equals("")
		  						 && ! userEmailWidget().getText().equals("")
		  						 && ! userAgeWidget().getText().equals("")
		  						 && userColorWidget().getColor() != null );
  }

  public void changedUpdate(DocumentEvent e)
  { // Enable finish button only if all 4 widgets have values
	finishButton().setEnabled(! userNameWidget().getText().equals("")
		  						 && ! userEmailWidget().getText().equals("")
		  						 && ! userAgeWidget().getText().equals("")
		  						 && userColorWidget().getColor() != null );
  }
  public void insertUpdate(DocumentEvent e)
  { // Enable finish button only if all 4 widgets have values
	finishButton().setEnabled(! userNameWidget().getText().equals("")
		  						 && ! userEmailWidget().getText().equals("")
		  						 && ! userAgeWidget().getText().equals("")
		  						 && userColorWidget().getColor() != null );
  }
  public void removeUpdate(DocumentEvent e)
  { // Enable finish button only if all 4 widgets have values
	finishButton().setEnabled(! userNameWidget().getText().equals("")
  								 && ! userEmailWidget().getText().equals("")
		  						 && ! userAgeWidget().getText().equals("")
		  						 && userColorWidget().getColor() != null );
  }

  /**
   * Builds both panes first, because the combo box selection is needed to refresh the new-user
   * label.
   */
  public boolean doLogin()
  { boolean result = false;
	resetUserPath();
	getContentPane().removeAll();

	// Initialize the two login panels and set size to biggest
	initLoginPane();
	initNewUserPane();
	// The larger new-user pane is added only long enough to measure the minimum size. The dialog
	// takes that size plus 50 pixels in each direction, then is re-centred.
	getContentPane().add(newUserPane(), BorderLayout.CENTER);
	setSize(getMinimumSize().width + 50, getMinimumSize().height+50);
	setLocation(QRGutils.center(this.getSize()));
	getContentPane().remove(newUserPane());
	getContentPane().add(loginPane(), BorderLayout.CENTER);
	// The dialog is modal, so this call blocks until a button hides it. The login result stays in
	// preferences, for example in newLogin and userColor.
	setVisible(true);

	return (result);
  }

}
