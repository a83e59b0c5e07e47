/*
 * A modal login dialog asks for a user id, checks whether a directory for that user exists, and
 * then either logs the user in with saved preferences or collects a new profile. doLogin first
 * lays out the new-user form to size the dialog, then swaps in the login pane and shows it.
 * Because the dialog is modal, that call blocks until a handler hides the dialog. actionPerformed
 * dispatches on button text between the two panes. Each pane and its widgets are built once on
 * first use, kept in fields, and reused on later switches.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.utils.ImageCache;
import edu.prinotra.utils.QRGconstants;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.VModelConstants;
import edu.prinotra.vmodel.VModelPreferences;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;


public class 
    LoginWizard
        extends JDialog
            implements VModelConstants, ActionListener {


/*
  -------------------------------------------------------
  Constructor
  -------------------------------------------------------
*/
public LoginWizard()
{
  // A null owner frame is allowed here; the third argument makes the dialog modal, so
  // setVisible(true) blocks the caller until the dialog is hidden.
  super((Frame)null,
        "VModel Login",
        (boolean)true);
  getContentPane().setLayout(new BorderLayout());
  // This size is provisional: doLogin replaces it with one derived from the new-user form's
  // minimum size.
  this.setSize(QRGutils.calcWindowSize());
  this.setLocation(QRGutils.center(this.getSize()));
}

public LoginWizard(JFrame f)
{
  super(f,
        "VModel Login",
        (boolean)true);
  getContentPane().setLayout(new BorderLayout());
  this.setSize(QRGutils.calcWindowSize());
  this.setLocation(QRGutils.center(this.getSize()));
}

public LoginWizard(JFrame f,VModelPreferences p, boolean doIt)
{
  this(f);
  // Preferences are stored before doLogin because the OK and Finish handlers read them. With doIt
  // true the constructor does not return until the user closes the login.
  this.preferences(p);
  if (doIt) doLogin();
}

public LoginWizard(VModelPreferences p, boolean doIt)
{
  this();
  this.preferences(p);
  if (doIt) doLogin();
}

/**
 * Passes doIt as false, so the caller must call doLogin itself to show the dialog.
 */
public LoginWizard(VModelPreferences p)
{ this(p,false); }

public LoginWizard(JFrame f, VModelPreferences p)
{ this(f,p,false); }


// -------------------------------------------------------
// Methods for managing panel to read preferences
// -------------------------------------------------------

protected VModelPreferences preferences = null;
/**
 * Shared preferences object that the OK handler reads and the Finish handler writes into; it must
 * be set before either button is pressed.
 */
public VModelPreferences preferences()
{ return this.preferences; }
/**
 * Like every setter here, it returns its argument, so a setter can be nested inside an add call,
 * as initNewUserPane does.
 */
public VModelPreferences preferences(VModelPreferences p)
{ this.preferences = p;
  return p;
}

/**
 * Stays null until initLoginPane first builds the login pane.
 */
protected JPanel loginPane = null;
public JPanel loginPane()
{ return this.loginPane; }
public JPanel loginPane(JPanel p)
{ this.loginPane = p;
  return p;
}

protected JPanel newUserPane = null;
public JPanel newUserPane()
{ return this.newUserPane; }
public JPanel newUserPane(JPanel p)
{ this.newUserPane = p;
  return p;
}

/**
 * The user id field is on the login pane, but its text also drives the user path, the new-user
 * warning label and the stored userId preference.
 */
protected JTextField useridWidget = null;
public JTextField useridWidget()
{ return this.useridWidget; }
public JTextField useridWidget(JTextField t)
{ this.useridWidget = t;
  return t;
}

/**
 * Holds the warning label at the top of the new-user pane; initNewUserPane rewrites its text on
 * every call to show the current id.
 */
protected JLabel useridLabelWidget = null;
public JLabel useridLabelWidget()
{ return this.useridLabelWidget; }
public JLabel useridLabelWidget(JLabel l)
{ this.useridLabelWidget = l;
  return l;
}

protected JTextArea userNameWidget = null;
public JTextArea userNameWidget()
{ return this.userNameWidget; }
public JTextArea userNameWidget(JTextArea t)
{ this.userNameWidget = t;
  return t;
}

protected JTextField userEmailWidget = null;
public JTextField userEmailWidget()
{ return this.userEmailWidget; }
public JTextField userEmailWidget(JTextField t)
{ this.userEmailWidget = t;
  return t;
}

protected JTextField userAgeWidget = null;
public JTextField userAgeWidget()
{ return this.userAgeWidget; }
public JTextField userAgeWidget(JTextField t)
{ this.userAgeWidget = t;
  return t;
}

/**
 * Holds a colour chooser that initNewUserPane cuts down to a single chooser panel.
 */
protected JColorChooser userColorWidget = null;
public JColorChooser userColorWidget()
{ return this.userColorWidget; }
public JColorChooser userColorWidget(JColorChooser c)
{ this.userColorWidget = c;
  return c;
}


/*
  -------------------------------------------------------
  ActionListener
  -------------------------------------------------------
*/
public void actionPerformed(ActionEvent e)
{
  // Buttons are matched by their label, ignoring case, so the labels "Ok", "Quit", "Back",
  // "Finish" and "Cancel" must stay in step with the strings tested below.
  Object o = e.getSource();
  String path = null;
  if (o instanceof JButton)
  {
    if (((JButton)o).getText().equalsIgnoreCase("QUIT"))
    {
      setVisible(false);
      // Outside an applet, Quit ends the whole JVM with status -1; inside an applet it only hides
      // the dialog.
      if (!QRGutils.isApplet()) System.exit(-1);
    }
    else if (((JButton)o).getText().equalsIgnoreCase("CANCEL"))
    { switch2LoginPane(true);
    }
    else if (((JButton)o).getText().equalsIgnoreCase("BACK"))
    { switch2LoginPane(false);
    }
    else if (((JButton)o).getText().equalsIgnoreCase("OK"))
    {
      { // Check for User Path existence
         // The typed id is first passed through replaceIllegalFileSystemChars and then
         // makeUserPath. If no such directory exists, the new-user pane is rebuilt or reset and
         // shown instead of logging in.
         path = QRGutils.makeUserPath(QRGutils.replaceIllegalFileSystemChars(useridWidget().getText()));
         if (! userPathExists(path)) switch2NewUserPane(true);
         else
         { QRGutils.QRGuserpath(path);
           preferences();
           VModelPreferences.loadLocalPrefs("VModel.ini");
           // Special fixes for some accounts
           if (preferences().getString("USERNAME").equalsIgnoreCase("JDOE"))
             preferences.set("SOUND", true);
           // Hiding the modal dialog returns control to the code that called setVisible(true),
           // which ends the login.
           setVisible(false);
         }
      }
    }
    // Subsequent new user processing
    else if (((JButton)o).getText().equalsIgnoreCase("FINISH"))
    {
      { // Check for User Path existence
         // The path is derived from the login pane's id field in the same way as for OK, so both
         // handlers agree on the user's directory.
         path = QRGutils.makeUserPath(QRGutils.replaceIllegalFileSystemChars(useridWidget().getText()));
         // Path not already exists
         if (! userPathExists(path)) createNewUserPath(path);
         // Login
         QRGutils.QRGuserpath(path);
         // Update user preference values
         preferences().set("userId",useridWidget().getText());
         preferences().set("userName",userNameWidget().getText());
         preferences().set("userEmail",userEmailWidget().getText());
         preferences().set("userAge",userAgeWidget().getText());
         // The chosen colour is stored as the chooser's colour value, not as text like the other
         // profile fields.
         preferences().set("userColor",userColorWidget().getColor());
         // Terminate login processing
         setVisible(false);
      }
    }
  }
} // actionPerformed method


/**
 * Kept so switch2LoginPane can make it the root pane's default button again, which lets Enter
 * trigger OK.
 */
protected JButton okButton = null;
public JButton okButton()
{ return okButton; }
public JButton okButton(JButton b)
{ okButton = b;
  return b;
}

protected JButton finishButton = null;
public JButton finishButton()
{ return finishButton; }
public JButton finishButton(JButton b)
{ finishButton = b;
  return b;
}


/*
  -------------------------------------------------------
  Introductory panel
  -------------------------------------------------------
*/

public void switch2LoginPane(boolean init)
{ getContentPane().removeAll();
  // With init true, initLoginPane builds the pane only if it is missing, but it always resets the
  // id field to the system user name. Cancel therefore discards the typed id, while Back (init
  // false) keeps it.
  if (init) initLoginPane();
  getContentPane().add(loginPane(),"Center");
  // This is needed because switch2NewUserPane makes Finish the default button, and that would
  // otherwise stay in effect.
  getRootPane().setDefaultButton(okButton());
  setVisible(true);
  invalidate();
  repaint();
}

public void switch2NewUserPane(boolean init)
{ getContentPane().removeAll();
  if (init) initNewUserPane();
  getContentPane().add(this.newUserPane(),"Center");
  getRootPane().setDefaultButton(finishButton());
  setVisible(true);
  invalidate();
  repaint();
}

public String resetUserPath()
{
  QRGutils.initUserPath();
  // Points the current user path at the default "VModel" path before any login, and returns that
  // path.
  QRGutils.QRGuserpath(QRGutils.makeUserPath("VModel"));
  return QRGutils.QRGuserpath();
}

public boolean createNewUserPath(String userpath)
{
  boolean result = false;
  File path = null;
  path = new File(userpath);
  // mkdirs also creates missing parent directories. It returns false if the directory already
  // exists or could not be created; the Finish handler ignores this result.
  result = path.mkdirs();
  return result;
}


// Does specified path/directory already exist?
public boolean userPathExists(String userpath)
{
  boolean result = false;
  File path = null;
  path = new File(userpath);
  result = path.exists();
  return result;
}


/**
 * Builds the login pane on the first call only; later calls reuse it and only reset the id text.
 */
public JPanel initLoginPane()
{
  JPanel result = loginPane();
  JPanel widgets = null;
  JPanel buttonPanel = null;
  JButton okButton = null;
  JButton cancelButton = null;
  String userid = null;
  if (result == null)
  {
    loginPane(new JPanel(new BorderLayout()));
    loginPane().add(new JLabel(ImageCache.getImage("VModelLogin.gif")),"Center");
    useridWidget(new JTextField("",26));

    // Ok/Quit buttons; Quit shown only if not applet
    buttonPanel = new JPanel(new GridLayout(1,2));
    okButton = new JButton("Ok");
    okButton.setDefaultCapable(true);
    okButton.addActionListener(this);
    okButton(okButton);
    getRootPane().setDefaultButton(okButton());
    buttonPanel.add(okButton);
    cancelButton = new JButton("Quit");
    cancelButton.addActionListener(this);
    // Quit gets a listener in every case but is added to the panel only outside an applet.
    if (! QRGutils.isApplet()) buttonPanel.add(cancelButton);
    
    // Four rows: the prompt, the id field, a blank spacer and the button row.
    widgets = new JPanel(new GridLayout(4,1));
    widgets.add(new JLabel("Enter UserID:"));
    widgets.add(useridWidget());
    widgets.add(new JLabel(" "));
    widgets.add(buttonPanel);

    widgets.setVisible(true);
    loginPane().add(widgets,"South");
    
    result = loginPane();
  }

  // Set default userid value
  userid = System.getProperty("user.name");
  // If the system user name property is absent, the field starts empty.
  if (userid == null) userid =  "";
  if (this.useridWidget() != null) useridWidget().setText(userid);
  
  return result;
}


/**
 * Builds the profile form on the first call only; every call then refreshes the warning label and
 * clears the profile fields.
 */
public JPanel initNewUserPane()
{
  JPanel result = this.newUserPane();
  JPanel gadgets = null;
  JPanel widgets = null;
  JPanel gromets = null;
  JColorChooser clrChooser = null;
  AbstractColorChooserPanel panels[] = null;
  JPanel buttonPanel = null;
  JButton backButton = null; 
  JButton okButton = null;
  JButton cancelButton = null;
  String userid = null;
  JScrollPane scrollpane = null;
  
  if (result == null)
  {
    // Panel demographic for info
    this.newUserPane(new JPanel(new BorderLayout()));
    gadgets = new JPanel(new BorderLayout());
     
    // Panel label + widget for showing user name
    widgets = new JPanel(new GridLayout(3,1));
    // The setter returns the new label, so it is stored in its field and added to the grid in one
    // step.
    widgets.add(this.useridLabelWidget(new JLabel("UserID not found.  Please enter user profile information.")));
    widgets.add(new JLabel(""));
    widgets.add(new JLabel("Enter your name(s):"));
    gadgets.add(widgets,"North");
    
    // Panel TextArea for documenting user name
    this.userNameWidget(new JTextArea(3,32));
    this.userNameWidget().setLineWrap(true);
    this.userNameWidget().setWrapStyleWord(true);
    scrollpane = new JScrollPane(this.userNameWidget());
    gadgets.add(scrollpane,"Center");
    
    // Panel labels + widgets for e-mail and age
    widgets = new JPanel(new GridLayout(4,1));
    widgets.add(new JLabel(""));
    gromets = new JPanel(new GridLayout(1,2));
    gromets.add(new JLabel("Enter your eMail:"));
    gromets.add(new JLabel("Enter your Age:"));
    widgets.add(gromets);
    
    gromets = new JPanel(new GridLayout(1,2));
    gromets.add(this.userEmailWidget(new JTextField("")));
    gromets.add(this.userAgeWidget(new JTextField("")));
    widgets.add(gromets);
    
    widgets.add(new JLabel(""));
    gadgets.add(widgets,"South");

    // Add combined widgets to this panel
    this.newUserPane().add(gadgets,"North");

    // Panel for ColorChooser(s)
    clrChooser = new JColorChooser();
    // The panel references are captured before any removal, so removing index 2 and then index 1
    // leaves only panels[0]. The chooser must supply at least three panels.
    panels = clrChooser.getChooserPanels();
    // Only need colors panel
    clrChooser.removeChooserPanel(panels[2]);
    clrChooser.removeChooserPanel(panels[1]);
    clrChooser.setBorder(new LineBorder(QRGconstants.BLACK));
    this.userColorWidget(clrChooser);
    widgets = new JPanel(new BorderLayout());
    widgets.add(new JLabel("Select your color:"),"North");
    widgets.add(this.userColorWidget(),"Center");
    this.newUserPane().add(widgets,"Center");
    
    // Back/Finish/Cancel buttons; Cancel shown only if not applet
    buttonPanel = new JPanel(new GridLayout(1,2));
    backButton = new JButton("Back");
    backButton.addActionListener(this);
    buttonPanel.add(backButton);
    // Stored so switch2NewUserPane can make Finish the default button.
    okButton = new JButton("Finish");
    okButton.setDefaultCapable(true);
    okButton.addActionListener(this);
    finishButton(okButton);
    buttonPanel.add(okButton);
    cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(this);
    // Cancel is created and wired in every case but shown only outside an applet.
    if (! QRGutils.isApplet()) buttonPanel.add(cancelButton);
    this.newUserPane().add(buttonPanel,"South");

    // Return pointer to new widget panel
    result = this.newUserPane();
  }

  // WHAT ABOUT SETTING THE PREFERNENCE VALUES IN A LOCAL COPY OF VMODELPREFERENCES OBJECT
  // THEN UPDATE THOSE VALUES HERE IF NECESSARY?  THIS WILL HELP MANAGE STATE SAVED WHEN
  // BOUNCING BETWEEN PANELS!!!

  // Set text in warning label to refer to current user name
  if ((this.useridLabelWidget() != null) &&
      (this.useridWidget() != null))
    this.useridLabelWidget().setText(new StringBuffer("Userid ")
                                         .append(this.useridWidget().getText())
                                         .append(" not found. Please enter profile information below:")
                                         .toString());
  
  // Reset to empty values
  if (this.userNameWidget() != null) this.userNameWidget().setText("");
  if (this.userEmailWidget() != null) this.userEmailWidget().setText("");
  if (this.userAgeWidget() != null) this.userAgeWidget().setText("");
  // Because this reset runs on every call, any profile data entered earlier is lost each time OK
  // leads back to this pane.
  if (this.userColorWidget() != null) this.userColorWidget().setColor(QRGconstants.LIGHTGREY);
  
  return result;
}


public boolean doLogin()
{
  boolean result = false;
  
  // Reset
  this.resetUserPath();

  // Lay out the new user form once to size the dialog
  this.getContentPane().removeAll();
  // The larger new-user form is laid out first so the dialog is sized to fit it. For example, a
  // minimum size of 400×300 gives a 450×350 dialog, centred on screen.
  this.initNewUserPane();
  this.getContentPane().add(this.newUserPane(),"Center");
  this.setSize(this.getMinimumSize().width+50,this.getMinimumSize().height+50);
  this.setLocation(QRGutils.center(this.getSize()));
  
  // Reset the content pane and fill with the login screen
  getContentPane().remove(this.newUserPane());
  // The login pane is added after the new-user form is removed, so the dialog keeps the size
  // computed for the larger form.
  this.initLoginPane();
  getContentPane().add(this.loginPane(),"Center");
  
  // Blocks here until an OK, Finish or Quit action hides the modal dialog.
  this.setVisible(true);
  return result;
}

} // LoginWizard class
