/*
 * Starts the program as an applet or as a standalone application. It sets a root path in QRGutils,
 * then creates and loads preferences, then builds the GUI. vmodelInit takes the root from the code
 * base for an applet, or otherwise from the directory that holds a vmodel.ini file. main and init
 * each set the applet flag that vmodelInit reads, and the remaining methods pass straight to the
 * superclass.
 */
package edu.prinotra.vmodel.controllers.classic;

import java.awt.Color;
import java.awt.Graphics;
import java.io.File;
import java.net.URL;

import javax.swing.UIManager;

public class VModel extends VModelSystem implements VModelConstants {

	//	Login
	//
	protected boolean forceLogin = true;
	public boolean forceLogin() { return forceLogin; }
	/**
	 * Each setter here returns the value it stores, so a call can be used inline.
	 */
	public boolean forceLogin(boolean flag) { return forceLogin = flag; }
	
	//	Sub-system associations:
	//
	protected VModelCoach coach = null;
	public VModelCoach coach() { return coach; }
	public VModelCoach coach(VModelCoach newCoach) { 
		return coach = newCoach; 
	}
	protected VModelGUI gui = null;
	public VModelGUI gui() { return gui; }
	public VModelGUI gui(VModelGUI newGui) { 
		return gui = newGui; 
	}

	//	Preferences
	//
	public void updatePreferences() {
	}
	public void save() {
		super.save();
	}
	public void quit(int rtn) {
		super.quit(rtn);
	}
	public boolean superUser() {
		// Reads the SUPERUSER key of the STUDENT section from the preferences that vmodelInit
		// installs.
		return preferences().getBoolean("STUDENT", "SUPERUSER");
	}

	//	Application and Applet startup
	//
	public void vmodelInit() {
		QRGutils.debug(true, "VModel.dbg", 500000);
		if (QRGutils.isApplet()) {
			URL codeBaseUrl = null;
			String codeBase = "";
			try {
				// The code base goes through URL and back to text; if that fails, its plain
				// toString is used instead.
				codeBaseUrl = new URL(getCodeBase().toString());
				codeBase = codeBaseUrl.toString();
			} catch (Exception e) {
				codeBase = getCodeBase().toString();
			}
			QRGutils.QRGroot(codeBase);
		} else {
			String userdir = System.getProperty("user.dir");
			// A vmodel.ini found on the classpath as a plain file wins over the working directory
			// search below.
			URL fu = getClass().getResource("vmodel.ini");
			// Only a file: URL can be turned into a directory, so a resource found inside a jar is
			// dropped and the working-directory search below runs instead.
			if (fu != null && !"file".equals(fu.getProtocol())) fu = null;
			String rootPath = null;
			if (fu != null) {
				QRGutils.debug("VModelSystem", "vmodelInit fu=" + fu);
				try {
					rootPath = new File(fu.toURI()).getPath();
				} catch (Exception e) {
					rootPath = fu.getFile();
				}
				// Keeps the directory of the found file with a trailing slash, e.g.
				// .../classic/vmodel.ini gives .../classic/.
				if (rootPath != null) rootPath = "" + 
					(new File(rootPath)).getParent() + "/";
			} else {
				QRGutils.debug("VModelSystem", "vmodelInit -->userdir=" + userdir);
				// Walk up from the working directory until vmodel.ini is found
				File userdirpath = new File(userdir);
				File userinifile = new File(userdirpath, "vmodel.ini");
				// Stops when the file exists or when getParent returns null at the file system
				// root. Starting in /work/app/bin with the file in /work/app, it checks bin first,
				// then finds /work/app/vmodel.ini, so rootPath becomes /work/app/.
				while (userinifile != null && !userinifile.exists()) {
					userdir = userdirpath.getParent();
					QRGutils.debug("VModelSystem", "vmodelInit userdir=" + userdir);
					if (userdir != null) {
						userdirpath = new File(userdir);
						userinifile = new File(userdirpath, "vmodel.ini");
					} else {
						userinifile = null;
					}
				}
				QRGutils.debug("VModelSystem", "vmodelInit userinifile=" + userinifile);
				if (userinifile != null) {
					rootPath = "" + userinifile.getParent() + "/";
				}
			}
			QRGutils.debug("VModelSystem", "vmodelInit rootPath=" + rootPath);
			if (rootPath != null) {
				QRGutils.QRGroot(rootPath);
			} else {
				// With no vmodel.ini found anywhere up the tree, the root falls back to the
				// current directory.
				QRGutils.QRGroot("./");
			}
		}
		preferences(new VModelPreferences(this));
		preferences().loadDataPrefs();
		System.gc();
		gui(new VModelGUI(this));
	}							  

	public void init() {
		setBackground(Color.blue);
		repaint();
		// Marks this instance as the running applet before super.init, so vmodelInit takes the
		// code base branch.
		QRGutils.isApplet(this);
		super.init();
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

	public static void main(String [] args) {
		VModel system = null;
		QRGutils.debug(PROJECT, "main");
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		system = new VModel();
		// Setting non-applet mode first makes vmodelInit take the file-system branch.
		QRGutils.isApplet(false);
		system.vmodelInit(); 
	}



}
