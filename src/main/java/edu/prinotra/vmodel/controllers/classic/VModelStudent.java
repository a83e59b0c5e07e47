/*
 * Manages the current student record, a VModelElement tagged "STUDENT" that holds the user id,
 * profile answers and derived paths under a users/<id>/ folder. The constructor fills in a default
 * "student" record, may replace it through the login prompt loop, then hands the record to the
 * preferences and sets the user path. login asks for ids until load returns a record; load reads
 * users/<id>/<id>.ini, and offers to create the folders and file if it is missing. The many get
 * and set overloads pass through to the record, returning fixed defaults and logging when it is
 * null.
 */
package edu.prinotra.vmodel.controllers.classic;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JColorChooser;
import javax.swing.JOptionPane;

/**
 * Every accessor below depends on the student field being set; the constructor sets it before any
 * of them can run.
 */
public class VModelStudent implements VModelConstants{
    
    /**
     * Supplies the preferences that the constructor and updatePreferences read.
     */
    protected VModel system = null;
    public VModel system() {return system;}
    public VModel system(VModel value) {
        system = value;
        return value;
    }
    
    // =============================================
    //    STUDENT DATA
    // =============================================
    
    protected VModelElement student = null;
    public VModelElement student() {return student;}
    /**
     * Returns its argument so a call can store and pass on a record in one step, as in
     * student(login()).
     */
    public VModelElement student(VModelElement value) {
        student = value;
        return value;
    }
    
    /**
     * Repeats the id prompt until load returns a non-null record, so the caller always gets a
     * record unless the process exits first.
     */
    public VModelElement login(){
        VModelElement result = null;
        String id = null;
        String psswd = null;
        boolean loop = true;
        
        while(loop) {
            id = JOptionPane.showInputDialog("Enter UserID:");
            // Cancelling the id dialog ends the whole application with status 0.
            if(id==null) System.exit(0);
            id = id.trim();
            // Spaces become hyphens, so "Ann Lee" maps to the folder users/Ann-Lee/; load applies
            // the same normalisation again.
            id = id.replace(' ', '-');
            // The DEVELOPER id, in any letter case, must be followed by the matching password; a
            // cancel or mismatch ends the process with status -1.
            if(id.equalsIgnoreCase("DEVELOPER")) {
                psswd = JOptionPane.showInputDialog("Enter Password:");
                if(psswd==null || (!psswd.equalsIgnoreCase("PASSWORD_PLACEHOLDER"))) {
                    System.exit(-1);
                }
            }
            // A blank or all-space id skips load, so result stays null and the loop prompts again.
            if(!id.equals("")){
                result = load(id);
            }
            if(result!=null) loop=false;
        }
        return result;
    }
    
    /**
     * Returns the existing student unchanged for a blank id; otherwise it returns the record read
     * from, created at or rebuilt for QRGroot()+users/<id>/<id>.ini.
     */
    public VModelElement load(String id) {
        // Starting from the current student is what makes a blank id return it instead of null.
        VModelElement result = student();
        String path = null;
        String fullpath = null;
        String fullfilepath = null;
        String filename = null;
        File file = null;
        String name = id;
        String email = "";
        String age = "";
        int color = 0;
        Color clr = null;
        
        id = id.trim();
        id = id.replace(' ', '-');
        if(!id.equals("")) {
            // For id "Ann-Lee": filename "Ann-Lee.ini", path "users/Ann-Lee/", fullfilepath
            // QRGroot()+"users/Ann-Lee/Ann-Lee.ini".
            filename = id+".ini";
            path = "users/"+id+"/";
            // Must have fullpath for loading, but QRGuserpath
            // needs value without QRGroot
        	
            fullpath = QRGutils.QRGroot()+path;
            fullfilepath = fullpath+filename;
            if (fullfilepath == null)
              fullfilepath = path + filename;
            file = new File(fullfilepath);
            // Students can also be created by prompting from a VModel window.
            if((file != null)&&(!file.exists())) {
              // A missing file means an unknown id, so the user is asked whether to register it.
              int temp = JOptionPane.showConfirmDialog(null,("The userid, "+id+" was not found. Would you like to create it?"),"UserID not found.",JOptionPane.YES_NO_OPTION);
              if (temp !=  JOptionPane.YES_OPTION) {
            	  // Declining restarts the whole login prompt loop, and load returns whatever
            	  // record that loop yields.
            	  return login();
            	  
              }
              name = JOptionPane.showInputDialog("What is your name?");
              age = JOptionPane.showInputDialog("How old are you?");
              email = JOptionPane.showInputDialog("What is your email address?");
              clr = JColorChooser.showDialog(null,"What is your favorite color?",Color.white);
              // A cancelled colour chooser leaves color at 0.
              if (clr!=null) color = clr.getRGB();
              try {
                // Creates the user folder plus its models, groups and objects subfolders before
                // the file is written into it.
                new File(file.getParent()).mkdirs();
                new File(file.getParent()+"/models/").mkdirs();
                new File(file.getParent()+"/groups/").mkdirs();
                new File(file.getParent()+"/objects/").mkdirs();
                // Writes a one-line placeholder so the file exists; the full record is saved over
                // it a few lines below.
                FileWriter fw = new FileWriter(file);
                PrintWriter pw = new PrintWriter(fw);
                pw.println(" ");
                pw.close();
                fw.close();
              } catch (Exception e) {
                JOptionPane.showMessageDialog(null,"Unable To Create New User","alert",JOptionPane.ERROR_MESSAGE);
                // Returning null here lets login prompt again.
                return null;
              }
              result = new VModelElement("STUDENT");
              result.set("NAME", name);
              result.set("USERID", id);
              result.set("EMAIL", email);
              result.set("AGE", ""+age);
              result.set("COLOR",""+color);
              result.set("FULLPATH",fullpath);
              result.set("PATH",path);
              // Relative paths are stored alongside the absolute ones; the constructor later
              // passes PATH to QRGuserpath.
              result.set("FILEPATH",path+filename);
              result.set("FULLFILEPATH",fullfilepath);
              result.set("FILENAME",filename);
              result.set("GROUPSPATH",path+"groups/");
              result.set("MODELSPATH",path+"models/");
              result.save(fullfilepath);
            }
            try {
              // Every non-blank id, whether new or existing, ends up read back from disk here.
              result = VModelElement.load(fullfilepath);
              // A null read is replaced by a record built from the values in hand and saved at
              // once; for an existing user these are only the id and empty or zero profile fields.
              if(result==null) {
            	  QRGutils.debug("DEBUG","null load of "+fullfilepath);
            	  result = new VModelElement("STUDENT");
            	  result.set("NAME", name);
            	  result.set("USERID", id);
            	  result.set("EMAIL", email);
            	  result.set("AGE", ""+age);
            	  result.set("COLOR",""+color);
            	  result.set("FULLPATH",fullpath);
            	  result.set("FULLFILEPATH",fullfilepath);
            	  result.set("PATH",path);
            	  result.set("FILEPATH",path+filename);
            	  result.set("FILENAME",filename);
            	  result.set("GROUPSPATH",path+"groups/");
            	  result.set("MODELSPATH",path+"models/");
            	  result.save(fullfilepath);            	  
              }
            } catch(Exception e) {
              	QRGutils.debug("DEBUG","VModelStudent.load(system,"+fullfilepath+") Error:"+e);
               	// Any exception during the read leaves a bare record with only NAME set, so the
               	// caller still receives a non-null result.
               	result = new VModelElement("STUDENT");
               	result.set("NAME","STUDENT");
            }
            // The absolute paths are always recomputed from the current QRGroot, so values stored
            // in the file never override them.
            result.set("FULLPATH",fullpath);
            result.set("FULLFILEPATH",fullfilepath);
        }
        return result;
    }
    
    public void savePrep() {
        student().savePrep();
    }
    
    /**
     * Uses the record's own FULLFILEPATH; with a null student getString yields "" as the file
     * name.
     */
    public void save() {
        save(getString("FULLFILEPATH"));
    }
    
    public void save(String filename) {
        // savePrep runs before the write in both branches, so preparation happens even when
        // writing is skipped.
        savePrep();
        // Writing to disk happens only outside applet mode; an applet only logs the attempt.
        if(!QRGutils.isApplet()) {
            student().save(filename);
        } else {
            QRGutils.debug("VModelStudent", "save - Attempt to save from Applet.");
        }
    }
    
    public void updatePreferences() {
        VModelPreferences preferences = system.preferences;
        // Replaces the student with the element that VModelPreferences.localPreferences returns.
        student(VModelPreferences.localPreferences());
    }
    

    // =============================================
    //    STUDENT ELEMENT ACCESS
    // =============================================
    
    public Object get(String tag) {
        Object result = null;
        if(student()!=null) {
            result = student().get(tag);
        } else {
            QRGutils.debug("STUDENT", "Variable student = null.");
        }
        return result;
    }
    
    public Color getColor(String tag) {
        Color result = Color.black;
        if(student()!=null) {
            result = student().getColor(tag);
        } else {
            QRGutils.debug("student", "Variable student = null.");
        }
        return result;
    }
    
    /**
     * With no student, getColor gives black and this returns its packed value, -16777216.
     */
    public int getRGBColor(String tag) {
        int result = 0;
        Color color = getColor(tag);
        if(color!=null) {
            result = color.getRGB();
        } else {
            QRGutils.debug("student", "getColor returned null.");
        }
        return result;
    }
    
    public int getInt(String tag) {
        int result = 0;
        if(student()!=null) {
            result = student().getInt(tag);
        } else {
            QRGutils.debug("student", "Variable student = null.");
        }
        return result;
    }
    
    public double getDouble(String tag) {
        double result = 0;
        if(student()!=null) {
            result = student().getDouble(tag);
        } else {
            QRGutils.debug("student", "Variable student = null.");
        }
        return result;
    }
    
    public String getString(String tag) {
        String result = "";
        if(student()!=null) {
            result = student().getString(tag);
        } else {
            QRGutils.debug("student", "Variable student = null.");
        }
        return result;
    }
    
    public boolean getBoolean(String tag) {
        boolean result = false;
        if(student()!=null) {
            result = student().getBoolean(tag);
        } else {
            QRGutils.debug("student", "Variable student = null.");
        }
        return result;
    }
    
    public Object get(String etag, String atag) {
        Object result = null;
        if(student()!=null) {
            result = student().get(etag, atag);
        } else {
            QRGutils.debug("student", "Variable student = null.");
        }
        return result;
    }
    
    /**
     * Unlike the one-tag form, this returns null when there is no student, so getRGBColor(etag,
     * atag) falls back to 0.
     */
    public Color getColor(String etag, String atag) {
        Color result = null;
        if(student()!=null) {
            result = student().getColor(etag, atag);
        } else {
            QRGutils.debug("student", "Variable student = null.");
        }
        return result;
    }
    
    public int getRGBColor(String etag, String atag) {
        int result = 0;
        Color color = getColor(etag, atag);
        if(color!=null) {
            result = color.getRGB();
        } else {
            QRGutils.debug("student", "getColor returned null.");
        }
        return result;
    }
    
    public int getInt(String etag, String atag) {
        int result = 0;
        if(student()!=null) {
            result = student().getInt(etag, atag);
        } else {
            QRGutils.debug("student", "Variable student = null.");
        }
        return result;
    }
    
    public double getDouble(String etag, String atag) {
        double result = 0;
        if(student()!=null) {
            result = student().getDouble(etag, atag);
        } else {
            QRGutils.debug("student", "Variable student = null.");
        }
        return result;
    }
    
    public String getString(String etag, String atag) {
        String result = "";
        if(student()!=null) {
            result = student().getString(etag, atag);
        } else {
            QRGutils.debug("student", "Variable student = null.");
        }
        return result;
    }
    
    public boolean getBoolean(String etag, String atag) {
        boolean result = false;
        if(student()!=null) {
            result = student().getBoolean(etag, atag);
        } else {
            QRGutils.debug("student", "Variable student = null.");
        }
        return result;
    }
        
    /**
     * Returns whatever the record's set returns, or null when there is no student to hold the
     * value.
     */
    public Object set(String tag, Object value) {
        Object result = null;
        if(student()!=null) {
            result = student().set(tag, value);
        } else {
            QRGutils.debug("student", "Variable student = null.");
        }
        return result;
    }
    
    /**
     * Numbers, booleans and colours are stored as strings: set(tag, 12) stores "12" and set(tag,
     * true) stores "true".
     */
    public Object set(String tag, int value) {
        return set(tag, String.valueOf(value));
    }
    
    public Object set(String tag, boolean value) {
        return set(tag, String.valueOf(value));
    }
    
    public Object set(String tag, double value) {
        return set(tag, String.valueOf(value));
    }
    
    /**
     * The colour is stored as its packed ARGB integer, so Color.white becomes "-1"; a null colour
     * throws NullPointerException before anything is stored.
     */
    public Object set(String tag, Color value) {
        return set(tag, String.valueOf(value.getRGB()));
    }
    
    /**
     * Two-tag setters address an attribute inside the element named by etag.
     */
    public Object set(String etag, String atag, Object value) {
        Object result = null;
        if(student()!=null) {
            result = student().set(etag, atag, value);
        } else {
            QRGutils.debug("student", "Variable student = null.");
        }
        return result;
    }
    
    public Object set(String etag, String atag, int value) {
        return set(etag, atag, String.valueOf(value));
    }
    
    public Object set(String etag, String atag, double value) {
        return set(etag, atag, String.valueOf(value));
    }
    
    public Object set(String etag, String atag, boolean value) {
        return set(etag, atag, String.valueOf(value));
    }
    
    public Object set(String etag, String atag, Color value) {
        return set(etag, atag, String.valueOf(value.getRGB()));
    }
	  
    /**
     * system and its preferences must already exist, because the constructor reads FORCE-LOGIN
     * from them.
     */
    public VModelStudent(VModel system) {
    	boolean forceLogin = true;
        this.system = system;
        // warning: this erases any previous student ...
        student(new VModelElement("STUDENT"));
        
        student().set("USERID", "student");
        student().set("EMAIL", "student@school.example");
        student().set("AGE", "12");
        student().set("COLOR", "-8084279");
        student().set("FULLPATH",QRGutils.QRGroot()+"users/student/");
        student().set("FULLFILEPATH",QRGutils.QRGroot()+"users/student/student.ini");
        student().set("PATH","users/student/");
        student().set("FILEPATH","users/student/student.ini");
        student().set("FILENAME", "student.ini");
        student().set("GROUPSPATH","users/student/groups/");
        student().set("MODELSPATH","users/student/models/");

        // Login happens only when the STUDENT FORCE-LOGIN preference is true and the program is
        // not running as an applet.
        forceLogin = system().preferences().getBoolean("STUDENT", "FORCE-LOGIN");
        if(forceLogin && !QRGutils.isApplet()) {
            student(login());
        }
        ((VModelPreferences)system().preferences()).localPreferences(student);
        // Passes the relative PATH, without the QRGroot prefix, as the user path.
        QRGutils.QRGuserpath(student().getString("PATH"));
    }
}
