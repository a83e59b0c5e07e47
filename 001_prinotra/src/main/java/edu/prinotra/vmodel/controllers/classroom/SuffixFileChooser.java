/*
 * Approves a chosen file only if its name ends, ignoring case, with the extension tied to the
 * active filter of the owning Classroom. A save-style chooser also asks before overwriting an
 * existing file, while an "Open" chooser skips that prompt; only then does JFileChooser approval
 * run.
 */
package edu.prinotra.vmodel.controllers.classroom;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

final class SuffixFileChooser extends JFileChooser {

	private final Classroom classroom;

	public void approveSelection() {

		boolean result = false;

		String selectedFileName = getSelectedFile().getName();
		String endOfFileName = "";
		String preferredExtension = "";
		FileFilter selectedFilter = getFileFilter();
		// Filters are compared by identity; if none matches, the extension stays empty and every
		// name passes the suffix check.
		if (selectedFilter == classroom.modelFileFilter()) {
			preferredExtension = ".vmf";
		} else if (selectedFilter == classroom.jpgFileFilter()) {
			preferredExtension = ".jpg";
		} else if (selectedFilter == classroom.tifFileFilter()) {
			preferredExtension = ".tif";
		} else if (selectedFilter == classroom.htmlFileFilter()) {
			preferredExtension = ".htm";
		}
		// a name shorter than the extension keeps an empty ending
		if (selectedFileName.length() >= preferredExtension.length()) {
			// For example, "model.VMF" with ".vmf" takes the last four characters, ".VMF", which
			// matches ignoring case.
			endOfFileName = selectedFileName.substring(selectedFileName.length() - preferredExtension.length(), selectedFileName.length());
		}

		// if the preferred extension has been applied.
		if (endOfFileName.equalsIgnoreCase(preferredExtension))
		{
			if (!getApproveButtonText().equalsIgnoreCase("OPEN")) {
			// check if the file already exists or not.
				if(!getSelectedFile().exists()) {

					result = true;

				} else {

					result = JOptionPane.showConfirmDialog(null,
													"The file, " + selectedFileName + ", already exists.\n Do you want to overwrite it?",
													"Alert! File Exists",
													JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
				}
			} else {

				result = true;

			}
		} else {

			JOptionPane.showMessageDialog(null,
											"Your filename must end with " + preferredExtension,
											"Alert! Improper Filename.",
											JOptionPane.ERROR_MESSAGE);
		}
	
		// When result is false the chooser stays open.
		if (result) {

			super.approveSelection();

		}
	}

	SuffixFileChooser(Classroom classroom) {

		this.classroom = classroom;
	
	}
}
