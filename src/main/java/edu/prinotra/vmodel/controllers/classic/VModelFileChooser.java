package edu.prinotra.vmodel.controllers.classic;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Save/open chooser that only approves names ending in the suffix tied to the active filter, and
 * asks before overwriting on save.
 */
final class VModelFileChooser extends JFileChooser {

    private final VModelGUI gui;

    public void approveSelection() {

	boolean approve=false;
	String filename = getSelectedFile().getName();
	String suffix="";
	String preferredSuffix="";
	javax.swing.filechooser.FileFilter filter = getFileFilter();

	// Filters are matched by identity against the GUI's instances; any other filter leaves the
	// preferred suffix empty, so every name passes.
	if (filter == gui.modelFileFilter())
	    preferredSuffix=".vmf";
	else if (filter == gui.jpgFileFilter())
	    preferredSuffix=".jpg";
	else if (filter == gui.tifFileFilter())
	    preferredSuffix=".tif";
	else if (filter == gui.htmlFileFilter())
	    preferredSuffix=".html";
	    
	// names shorter than the suffix keep an empty suffix and are rejected below
	if (filename.length() >= preferredSuffix.length())
	    suffix = filename.substring(filename.length()-preferredSuffix.length(), filename.length());
	
	// The suffix check ignores case, so "MODEL.VMF" is accepted for the model filter.
	if (suffix.equalsIgnoreCase(preferredSuffix)) {
	    // if filename ends with proper extension	    
	    if (!getApproveButtonText().equalsIgnoreCase("OPEN")) {
	        // and is not invoked from open action
		if (!getSelectedFile().exists())
		    // file does not exist yet
		    approve=true;
		else
		    approve = (JOptionPane.showConfirmDialog(null, new StringBuffer("The file, ").append(filename).append(", already exists.\n Do you want to overwrite it?").toString(), "Alert! File Exists", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION);
	    }
	    else
		approve=true;
	}
	else {
	    // When no suffix was taken (name shorter than the expected one), this message also shows,
	    // e.g. "ab" against ".html".
	    JOptionPane.showMessageDialog(null, new StringBuffer("Your filename must end with ").append(preferredSuffix).toString(), "Alert! Improper Filename.", JOptionPane.ERROR_MESSAGE);
	}// end else

	if (approve)	
	    super.approveSelection();

    }// end - approveSelection()

    VModelFileChooser(VModelGUI gui) {
	super();
	this.gui = gui;
    }

}// end - VModelFileChooser
