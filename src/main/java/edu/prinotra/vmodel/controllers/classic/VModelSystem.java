/*
 * Starts the VModel program either as a Swing applet, through init, or as a desktop application,
 * through main. Both routes mark the applet mode in QRGutils first and then call vmodelInit.
 * vmodelInit turns on debug logging, sets the root path that other classes build file paths from,
 * and then creates the preferences, loads their data and creates the ontology. quit calls save and
 * shuts logging down, and leaves the process running in applet mode.
 */
package edu.prinotra.vmodel.controllers.classic;

import java.awt.Graphics;
import java.io.File;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.UIManager;

public class VModelSystem extends JApplet implements VModelConstants {
    
    // =============================================
    //    PREFERENCES
    // =============================================
    
    protected VModelPreferences preferences = null;
    /**
     * Set by vmodelInit; null until it has run.
     */
    public VModelPreferences preferences() {return preferences;}
    public VModelPreferences preferences(VModelPreferences value) {
        preferences = value;
        return value;
    }
    
    // =============================================
    //    ONTOLOGY
    // =============================================
    
    protected VModelOntology ontology = null;
    public VModelOntology ontology() {return ontology;}
    public VModelOntology ontology(VModelOntology value) {
        ontology = value;
        return value;
    }
    
    // =============================================
    //    UPDATE PREFERENCES
    // =============================================
    
    public void updatePreferences() {
    }
    
    // =============================================
    //    SAVE SYSTEM STATE
    // =============================================
    
    public void save() {
        updatePreferences();
    }
    
    // =============================================
    //    QUIT SYSTEM
    // =============================================
    
    public void quit(int rtn) {
        save();
        QRGutils.debug("", "Be seeing you!");
        QRGutils.debug(false);
        System.gc();
        if(!QRGutils.isApplet()) {
          System.exit(rtn);
        }
    }
    
    // =============================================
    //    INITIALIZATION
    // =============================================
    
    public void vmodelInit() {
        // Logging is turned on first so the root-path search below can record its steps.
        QRGutils.debug(true, "VModel.dbg", 500000);
	    if (QRGutils.isApplet()) {
	    	URL codeBaseUrl = null;
	        String codeBase = "";
	        try {
	          // The code base is passed through a URL and back to a string; if that fails, the raw
	          // getCodeBase string is used.
	          codeBaseUrl = new URL(this.getCodeBase().toString());
	          codeBase = codeBaseUrl.toString();
	        } catch (Exception e) {
	          codeBase = getCodeBase().toString();
	        }
	        QRGutils.QRGroot(codeBase);
	    } else {
	    	String userdir = System.getProperty("user.dir");	
	        // initial base path must be directory containing this class
	    	URL fu = this.getClass().getResource("vmodel.ini");
	    	String rootPath = null;
	    	// When vmodel.ini is a file beside this class, its folder becomes the root.
	    	if (fu != null && "file".equals(fu.getProtocol())) {
	          QRGutils.debug("VModelSystem", "vmodelInit fu="+fu);
	          try {
	            // toURI decodes escapes such as %20, while the getFile fallback keeps the
	            // URL-encoded form.
	            rootPath = new File(fu.toURI()).getPath();
	          } catch (Exception e) {
	            rootPath = fu.getFile();
	          }
	          // The root is the folder that contains vmodel.ini, with a trailing slash.
	          if (rootPath != null)
	            rootPath = new File(rootPath).getParent()+"/";
	        } else { // if cannot be found as a file based on class, assume we're in
	          //  .../vmodel directory and search back up for vmodel.ini
	          QRGutils.debug("VModelSystem", "vmodelInit -->userdir="+userdir);
	          File userdirpath = new File(userdir);
	          File userinifile = new File(userdirpath,"vmodel.ini");
	          // Walks up from user.dir one parent at a time; getParent returns null above the
	          // filesystem root, which ends the search without a file.
	          while (userinifile != null) {
	            if (!userinifile.exists()) {
	              userdir = userdirpath.getParent();
	              QRGutils.debug("VModelSystem", "vmodelInit userdir="+userdir);
	              if (userdir == null)
	                userinifile = null;
	              else {
	                userdirpath = new File(userdir);
	                userinifile = new File(userdirpath,"vmodel.ini");
	              }
	            } else
	              break;
	          }
	          QRGutils.debug("VModelSystem", "vmodelInit userinifile="+userinifile);
	          if (userinifile!=null)
	            rootPath = userinifile.getParent()+"/";
	        }
	        QRGutils.debug("VModelSystem", "vmodelInit rootPath="+rootPath);
	        // "./" is the fallback root when no vmodel.ini is found.
	        if (rootPath != null)
	          QRGutils.QRGroot(rootPath);
	        else
	          QRGutils.QRGroot("./");
		}
        // Preferences are created and their data loaded before the ontology is built.
        preferences(new VModelPreferences(this));
        preferences().loadDataPrefs();
        ontology(new VModelOntology(this));

        System.gc();    
    }
    
     public void init() {
        super.init();
        // The applet flag must be set before vmodelInit, which picks the code-base route from it.
        QRGutils.isApplet(true);
        vmodelInit();
    }
     
    public void start() {
        super.start();
    }
    
    public void stop() {
        super.stop();
    }
    
    public void destroy() {
        super.destroy();
    }
    
    public void paint(Graphics g) {
        super.paint(g);
    }
    
    public static void main(String args[]) {
        VModelSystem system = null;
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch(Exception e) {
            e.printStackTrace();
        }
        system = new VModelSystem();
        // The desktop route clears the applet flag, so vmodelInit searches the file system for
        // vmodel.ini instead of using a code base.
        QRGutils.isApplet(false);
        system.vmodelInit();
    }
    
}
