/*
 * Approves a file dialog choice only when the name ends with the suffix that matches the
 * Classroom's current filter. When the button is not labelled Open, it also asks before
 * overwriting an existing file.
 */
package edu.prinotra.vmodel.controllers.classroom;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

final class SuffixFileChooser
extends JFileChooser
{

	private final Classroom classroom;

	public void approveSelection(){
		boolean approve = false;
		String filename = getSelectedFile().getName();
		String suffix = "";
		String preferredSuffix = "";
		FileFilter filter = getFileFilter();
		// Filters are matched by identity against the Classroom's own filter objects, not by their
		// descriptions.
		if(filter == classroom.modelFileFilter()){
			preferredSuffix = ".vmf";
		}else if(filter == classroom.jpgFileFilter()){
			preferredSuffix = ".jpg";
		}else if(filter == classroom.tifFileFilter()){
			preferredSuffix = ".tif";
		}else if(filter == classroom.htmlFileFilter()){
			preferredSuffix = ".htm";
		}
		// names shorter than the suffix cannot end with it
		if(filename.length() >= preferredSuffix.length()){
			// For example, "report.VMF" with ".vmf" takes the last four characters ".VMF", which
			// pass because the comparison ignores case.
			suffix = filename.substring(filename.length()-preferredSuffix.length(),filename.length());
		}
		if(suffix.equalsIgnoreCase(preferredSuffix)){
			// An "OPEN" button, in any case, marks an open dialog, so no overwrite check is made.
			if(!(getApproveButtonText().equalsIgnoreCase("OPEN"))){
				if(!getSelectedFile().exists()){
					approve = true;
				}else{
					// Only Yes (0) approves; No or closing the dialog leaves approve false.
					approve = 0 == JOptionPane.showConfirmDialog(null, 
						   "The file, "+filename+", already exists.\n Do you want to overwrite it?",
						   "Alert! File Exists",
						   JOptionPane.YES_NO_OPTION);
				}
			}else{
				approve = true;
			}
		}else{
			JOptionPane.showMessageDialog(null,
							"Your filename must end with "+preferredSuffix,
							"Alert! Improper Filename.",
							JOptionPane.ERROR_MESSAGE);
		}
	
		// Unapproved names never reach the superclass, so the chooser stays open for another try.
		if (approve){super.approveSelection();}
	}

	SuffixFileChooser(Classroom classroom){
		this.classroom = classroom;
	}
}
