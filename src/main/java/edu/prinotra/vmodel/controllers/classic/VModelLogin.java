/*
 * Runs a modal login dialog that picks the current user, loads that user's saved record, or
 * creates a new record before the program goes on. The constructor shows LoginPane when
 * preferences force a login. Its Ok handler cleans up the typed ID, then shows the pane again,
 * switches to PasswdPane for the DEVELOPER ID, or calls load. load reads users/<id>/<id>.ini under
 * the root, and a missing file brings up InfoPane, whose Ok handler builds and saves a new record
 * and then calls load again. If no user has been chosen by the end, the constructor fills in a
 * default student record.
 */
package edu.prinotra.vmodel.controllers.classic;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.colorchooser.AbstractColorChooserPanel;

/**
 * Holds the typed login details and the chosen user record, and hosts whichever of the three panes
 * is showing in its own content pane.
 */
public class VModelLogin extends JDialog implements VModelConstants {

// INSTANCE VARIABLES
    protected VModel system = null;
    /**
     * Each field has a getter and a setter sharing one name, and each setter stores its argument
     * and also returns it; the fields below follow the same pattern.
     */
    public VModel system() { return(system); }
    public VModel system(VModel s) { system=s; return(s); }

    /**
     * Stays null until load or InfoPane succeeds, and the constructor checks that null to decide
     * whether to exit or fall back to a default record.
     */
    protected VModelElement student = null;
    public VModelElement student() { return(student); }
    public VModelElement student(VModelElement s) { student=s; return(s); }

    /**
     * Set by LoginPane after trimming and replacing spaces; InfoPane later reads it to build the
     * new user's file paths.
     */
    protected String userID = "";
    public String userID() { return(userID); }
    public String userID(String s) { userID=s; return(s); }

    protected String name = "";
    public String name() { return(name); }
    public String name(String s) { name=s; return(s); }

    protected String email = "";
    public String email() { return(email); }
    public String email(String s) { email=s; return(s); }

    protected String age = "";
    public String age() { return(age); }
    public String age(String s) { age=s; return(s); }

    /**
     * Starts as the packed RGB value of BACKGROUND_COLOR; InfoPane overwrites it with the colour
     * picked in its chooser.
     */
    protected int color = BACKGROUND_COLOR.getRGB();
    public int color() { return(color); }
    public int color(int i) { color=i; return(i); }

    protected LoginPane loginPane = null;
    public LoginPane loginPane() { return(loginPane); }
    public LoginPane loginPane(LoginPane l) { loginPane=l; return(l); }
    /**
     * Builds the pane on the first call and afterwards only shows it again, so the same pane and
     * its typed text are reused. The title is reset here because load may have changed it to name
     * a new ID. The argument becomes the pane's parent dialog.
     */
    public LoginPane loginPane(VModelLogin l) {
        setTitle("VModel Login");
        validate();
        if (loginPane()==null) {
            loginPane(new LoginPane(this,l));
        } else {
            loginPane().setVisible(true);
        }
        return(loginPane());
    }

    protected PasswdPane passwdPane = null;
    public PasswdPane passwdPane() { return(passwdPane); }
    public PasswdPane passwdPane(PasswdPane l) { passwdPane=l; return(l); }
    /**
     * Works like loginPane(VModelLogin) but leaves the title unchanged.
     */
    public PasswdPane passwdPane(VModelLogin l) {
        validate();
        if (passwdPane()==null) {
            passwdPane(new PasswdPane(this,l));
        } else {
            passwdPane().setVisible(true);
        }
        return(passwdPane());
    }

    protected InfoPane infoPane = null;
    public InfoPane infoPane() { return(infoPane); }
    public InfoPane infoPane(InfoPane l) { infoPane=l; return(l); }
    /**
     * Created once and then re-shown; load sets the title that names the new ID before it calls
     * this.
     */
    public InfoPane infoPane(VModelLogin l) {
        validate();
        if (infoPane()==null) {
            infoPane(new InfoPane(this,l));
        } else {
            infoPane().setVisible(true);
        }
        return(infoPane());
    }

    /**
     * Accepts an ID only if it can stand as one path segment: "." and "..", either slash, the
     * platform separator and NUL are all rejected, so "bob" passes and "a/b" fails. Empty strings
     * pass this test, so callers check for them on their own, and a null ID would throw.
     */
    private static boolean isUserIDSegment(String id) {
        return !id.equals(".") && !id.equals("..")
            && id.indexOf('/')<0 && id.indexOf('\\')<0
            && id.indexOf(File.separatorChar)<0 && id.indexOf('\0')<0;
    }

    /**
     * Normalizes the ID before building paths, so " Ann Lee " becomes "Ann-Lee" and the file read
     * is users/Ann-Lee/Ann-Lee.ini under the root. An empty or rejected ID returns without
     * changing any state.
     */
    public void load(String id) {
      VModelElement result = student();
      String path = null;
      String fullpath = null;
      String fullfilepath = null;
      String filename = null;
      File file = null;
      String name = id; String email = ""; String age = "";
      int color = 0; Color clr = null;
      id=id.trim();
      id=id.replace(' ','-');
      if (!id.equals("") && isUserIDSegment(id)) {
        filename = id+".ini";
        path = "users/"+id+"/";
        fullpath = QRGutils.QRGroot()+path;
        // A null result is taken to mean an unknown user, which leads to the new-user form instead
        // of a login.
        result = VModelElement.load(fullpath+filename);
        if (result==null) {
            setTitle("VModel Login: new userID = "+id);
            // The title now names the ID, so the form shows which account it will create.
            infoPane(this); 
        } else {
            student(result);
            // Both full paths are built from the current root on every load, rather than taken
            // from the file.
            result.set("FULLPATH",fullpath);
            result.set("FULLFILEPATH",fullpath+filename);
            // System preferences are fetched first and the user record is then passed to
            // localPreferences, the same order used in the constructor and in InfoPane.
            system().preferences();
            VModelPreferences.localPreferences(result);
            QRGutils.QRGuserpath(path);
            // Hiding the dialog ends the blocking show() call in the constructor, which then sees
            // a non-null student.
            hide();
        }
      }
    }

    /**
     * The dialog has no owner frame and is modal, so show() blocks until a pane hides it.
     */
    public VModelLogin(VModel system) {
        super((Frame)null,"VModel Login");
        setSize(430,382);
        setModal(true);
        system(system);
        if (
            (student()==null)&&
            (system().preferences().getBoolean("STUDENT","FORCE-LOGIN"))
        ) {
            loginPane(this);
            show();
            if (!QRGutils.isApplet()) {
                // Outside an applet, closing the forced login without choosing a user ends the
                // program; in an applet control falls through to the default record below.
                if (student()==null) { System.exit(0); }
            }
        }
        if (student()==null) {
            // The fallback record uses ID student with all paths under users/student/, and a name
            // such as "Web VModel User" in an applet or the detected platform name otherwise.
            // Unlike InfoPane's records, it has no GROUPSPATH or MODELSPATH entry.
            student(new VModelElement("STUDENT"));
            student().set("NAME",
                (QRGutils.isApplet() ? "Web" : QRGconstants.PLATFORM_NAMES[QRGutils.detectPlatform()])
                +" VModel User");
            student().set("USERID","student");
            student().set("EMAIL","student@school.example");
            student().set("AGE","12");
            student().set("COLOR",VModelConstants.BACKGROUND_COLOR.getRGB());
            student()
                .set("FULLPATH",
                     QRGutils.QRGroot()+"users/student/");
            student()
                .set("FULLFILEPATH",
                     QRGutils.QRGroot()+"users/student/student.ini");
            student().set("PATH","users/student/");
            student().set("FILEPATH","users/student/student.ini");
            student().set("FILENAME","student.ini");
            system().preferences();
            VModelPreferences.localPreferences(student());
        }
    }

    /**
     * First pane of the flow; it reads a user ID and sends control to the next pane or to load.
     */
    public static class LoginPane extends JPanel
    implements ActionListener {

        /**
         * login is the object whose state is changed and parent is the dialog that holds this
         * pane; every call in this class passes the same object for both.
         */
        private final VModelLogin login;
        VModelLogin parent = null;

        String iconPath = "resources2/icons/";
        ImageIcon image = null;
        JLabel imageLabel = null;
        JLabel label = null;
        JPanel textPanel = null;
        JPanel buttonPanel = null;
        JTextField text = null;
        JButton ok = null;
        JButton cancel = null;

        /**
         * Showing the pane makes its Ok the root pane's default button, so Enter triggers
         * whichever pane is currently visible; validate then redoes the layout.
         */
        public void setVisible(boolean b) {
            if (b==true) { parent.getRootPane().setDefaultButton(ok); }
            super.setVisible(b);
            validate();
        }

        /**
         * The pane hides itself first, so each branch has to show another pane or hide the dialog.
         * An empty or rejected ID shows this pane again, and DEVELOPER in any letter case goes to
         * the password pane.
         */
        public void actionPerformed(ActionEvent e) {
            setVisible(false);
            if (e.getSource()==ok) {
                login.userID(text.getText());
                login.userID(login.userID().trim());
                login.userID(login.userID().replace(' ','-'));
                if (login.userID().equals("") || !isUserIDSegment(login.userID())) {
                    login.loginPane(parent);
                } else if (login.userID().equalsIgnoreCase("DEVELOPER")) {
                    login.passwdPane(parent);
                } else {
                    login.load(login.userID());
                }
            } else if (e.getSource()==cancel) {
                // Hiding the dialog without a student makes the constructor exit outside an
                // applet.
                parent.hide();
            }
        }

        public LoginPane(VModelLogin login, VModelLogin parent) {
            super(new BorderLayout());
            this.login = login;
            this.parent = parent;
            setOpaque(false);

            image = login.system().gui().getImage("VModelLogin.gif");
            imageLabel = new JLabel(image);
            add(imageLabel,BorderLayout.NORTH);

            JPanel panel = new JPanel(new BorderLayout());
            
            textPanel = new JPanel(new GridLayout(2,1));
            label = new JLabel("Enter UserID:");
            textPanel.add(label);

            text = new JTextField("",26);
            textPanel.add(text);
            panel.add(textPanel,BorderLayout.NORTH);

            // The blank label adds some space below the text field.
            panel.add(new JLabel(" "),BorderLayout.SOUTH);

            add(panel,BorderLayout.CENTER);
            textPanel.setVisible(true);

            buttonPanel = new JPanel(new GridLayout(1,2));
            add(buttonPanel,BorderLayout.SOUTH);

            ok = new JButton("Ok");
            ok.addActionListener(this);
            buttonPanel.add(ok);

            cancel = new JButton("Cancel");
            cancel.addActionListener(this);
            // Cancel gets its listener in every case but is only put on the panel outside an
            // applet, so in an applet the only way forward is Ok.
            if (!QRGutils.isApplet()) {
                buttonPanel.add(cancel);
            }

            buttonPanel.setVisible(true);

            // The pane adds itself to the dialog's centre region and shows itself, so building a
            // pane also displays it.
            parent.getContentPane().add(this,BorderLayout.CENTER);
            setVisible(true);
        }
    }

    /**
     * Asks for a password before loading the DEVELOPER record, and offers a way back to the login
     * pane.
     */
    public static class PasswdPane extends JPanel
    implements ActionListener {

        private final VModelLogin login;
        VModelLogin parent = null;

        String iconPath = "resources2/icons/";
        ImageIcon image = null;
        JLabel imageLabel = null;
        JLabel label = null;
        JPanel textPanel = null;
        JPanel buttonPanel = null;
        JPasswordField text = null;
        JButton back = null;
        JButton ok = null;
        JButton cancel = null;

        public void setVisible(boolean b) {
            if (b==true) { parent.getRootPane().setDefaultButton(ok); }
            super.setVisible(b);
            validate();
        }

        public void actionPerformed(ActionEvent e) {
            setVisible(false);
            if (e.getSource()==ok) {
                // The typed text is compared with a fixed word, ignoring case. A match loads the
                // DEVELOPER record; a mismatch beeps and goes back to the login pane.
                if (text.getText().equalsIgnoreCase("XYZZY")) {
                    login.load("DEVELOPER");
                } else {
                    Toolkit.getDefaultToolkit().beep();
                    login.loginPane(parent);
                }
            } else if (e.getSource()==cancel) {
                parent.hide();
            } else if (e.getSource()==back) {
                login.loginPane(parent);
            }
        }

        public PasswdPane(VModelLogin login, VModelLogin parent) {
            super(new BorderLayout());
            this.login = login;
            this.parent = parent;
            setOpaque(false);

            image = login.system().gui().getImage("VModelLogin.gif");
            imageLabel = new JLabel(image);
            add(imageLabel,BorderLayout.NORTH);

            textPanel = new JPanel(new BorderLayout());
            label = new JLabel("Enter Password for DEVELOPER:");
            textPanel.add(label,BorderLayout.NORTH);

            text = new JPasswordField("",26);
            textPanel.add(text,BorderLayout.SOUTH);

            add(textPanel,BorderLayout.CENTER);
            textPanel.setVisible(true);

            buttonPanel = new JPanel(new GridLayout(1,2));
            add(buttonPanel,BorderLayout.SOUTH);

            back = new JButton("Back");
            back.addActionListener(this);
            buttonPanel.add(back);

            ok = new JButton("Ok");
            ok.addActionListener(this);
            buttonPanel.add(ok);

            cancel = new JButton("Cancel");
            cancel.addActionListener(this);
            if (!QRGutils.isApplet()) {
                buttonPanel.add(cancel);
            }

            buttonPanel.setVisible(true);

            parent.getContentPane().add(this,BorderLayout.CENTER);
            setVisible(true);
        }
    }

    /**
     * Collects name, e-mail, age and a favourite colour for a new user ID, then builds the user's
     * record and saves it.
     */
    public static class InfoPane extends JPanel
    implements ActionListener {

        private final VModelLogin login;
        VModelLogin parent = null;

        String iconPath = "resources2/icons/";
        ImageIcon image = null;
        JLabel imageLabel = null;
        JLabel label = null;
        JPanel textPanel = null;
        JPanel textPanel1 = null;
        JPanel textPanel2 = null;
        JPanel textPanel3 = null;
        JPanel buttonPanel = null;
        JTextField text = null;
        JTextField text1 = null;
        JTextField text2 = null;
        JTextField text3 = null;
        JButton back = null;
        JButton ok = null;
        JButton cancel = null;
        JColorChooser clrChooser = null;

        public void setVisible(boolean b) {
            if (b==true) { parent.getRootPane().setDefaultButton(ok); }
            super.setVisible(b);
            validate();
        }

        /**
         * On Ok the paths come from the userID that LoginPane stored, so "ann" gives users/ann/,
         * FILEPATH users/ann/ann.ini, GROUPSPATH users/ann/groups/ and MODELSPATH
         * users/ann/models/.
         */
        public void actionPerformed(ActionEvent e) {
            setVisible(false);
            if (e.getSource()==ok) {
                login.name(text.getText());
                login.email(text2.getText());
                login.age(text3.getText());
                login.color(clrChooser.getColor().getRGB());
                VModelElement result = new VModelElement("STUDENT");
                String filename = login.userID()+".ini";
                String path = "users/"+login.userID()+"/";
                String fullpath = QRGutils.QRGroot()+path;
                result.set("NAME",login.name());
                result.set("USERID",login.userID());
                result.set("EMAIL",login.email());
                // AGE keeps the text exactly as typed, with no number check. COLOR is the decimal
                // form of the packed ARGB int, so opaque white is stored as -1.
                result.set("AGE",String.valueOf(login.age()));
                result.set("COLOR",String.valueOf(login.color()));
                result.set("FULLPATH",fullpath);
                result.set("PATH",path);
                result.set("FILEPATH",path+filename);
                result.set("FULLFILEPATH",fullpath+filename);
                result.set("FILENAME",filename);
                result.set("GROUPSPATH",path+"groups/");
                result.set("MODELSPATH",path+"models/");
                login.student(result);
                login.system().preferences();
                VModelPreferences.localPreferences(result);
                // The user folder and its models, groups and objects subfolders are only created,
                // and the record only saved, outside an applet. Any exception shows an error
                // dialog but does not stop the steps that follow.
                if (!QRGutils.isApplet()) {
                    try {
                        File file = new File(fullpath+filename);
                        new File(file.getParent()).mkdirs();
                        new File(file.getParent()+"/models/").mkdirs();
                        new File(file.getParent()+"/groups/").mkdirs();
                        new File(file.getParent()+"/objects/").mkdirs();
                        result.save(fullpath+filename);
                    } catch (Exception e1) {
                        JOptionPane.showMessageDialog(
                            null,"Unable To Create New User","alert",
                            JOptionPane.ERROR_MESSAGE
                        );
                    }
                }
                // load then reads the saved file back and applies its paths and preferences before
                // the dialog is hidden.
                login.load(login.userID());
                parent.hide();
            } else if (e.getSource()==cancel) {
                parent.hide();
            } else if (e.getSource()==back) {
                login.loginPane(parent);
            }
        }

        public InfoPane(VModelLogin login, VModelLogin parent) {
            super(new BorderLayout());
            this.login = login;
            this.parent = parent;
            setOpaque(false);

            textPanel = new JPanel(new BorderLayout());
            label = new JLabel("Enter your name:");
            textPanel.add(label,BorderLayout.NORTH);
            text = new JTextField("",26);
            textPanel.add(text,BorderLayout.CENTER);

            // GridLayout ignores the WEST and EAST constraints used below, so the e-mail and age
            // fields are placed by the order they are added.
            JPanel panel = new JPanel(new GridLayout(1,2));

            JPanel emailPanel = new JPanel(new BorderLayout());
            JPanel agePanel = new JPanel(new BorderLayout());

            label = new JLabel("Enter your eMail:");
            emailPanel.add(label,BorderLayout.NORTH);
            text2 = new JTextField("");
            emailPanel.add(text2,BorderLayout.SOUTH);
            panel.add(emailPanel,BorderLayout.WEST);

            label = new JLabel("Enter your age:");
            agePanel.add(label,BorderLayout.NORTH);
            text3 = new JTextField("");
            agePanel.add(text3,BorderLayout.SOUTH);
            panel.add(agePanel,BorderLayout.EAST);

            textPanel.add(panel,BorderLayout.SOUTH);

            add(textPanel,BorderLayout.NORTH);

            clrChooser = new JColorChooser();
            AbstractColorChooserPanel[] panels = clrChooser.getChooserPanels();
		    // The array is fetched once before any removal, so both indices refer to the original
		    // order and this drops the second and third chooser panels. The chooser needs at least
		    // three panels for these indices to exist.
		    clrChooser.removeChooserPanel(panels[2]);
		    clrChooser.removeChooserPanel(panels[1]);

            panel = new JPanel(new BorderLayout());
            panel.add(new JLabel("Select your favorite color:"),BorderLayout.NORTH);
            panel.add(clrChooser,BorderLayout.CENTER);
            add(panel,BorderLayout.CENTER);

            buttonPanel = new JPanel(new GridLayout(1,2));
            add(buttonPanel,BorderLayout.SOUTH);

            back = new JButton("Back");
            back.addActionListener(this);
            buttonPanel.add(back);

            ok = new JButton("Ok");
            ok.addActionListener(this);
            buttonPanel.add(ok);

            cancel = new JButton("Cancel");
            cancel.addActionListener(this);
            if (!QRGutils.isApplet()) {
                buttonPanel.add(cancel);
            }

            buttonPanel.setVisible(true);

            // Like the other panes, this one adds itself to the dialog's centre and shows itself
            // as soon as it is built.
            parent.getContentPane().add(this,BorderLayout.CENTER);
            setVisible(true);
        }
    }

} ////////////////// END OF CLASS ///////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////
