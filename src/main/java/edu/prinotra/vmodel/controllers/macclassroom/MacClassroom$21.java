/*
 * Checks a file chooser's selection before accepting it: the chosen name must end, ignoring case,
 * with the extension tied to the active filter. Dialogs whose approve button text is anything
 * other than OPEN also ask before overwriting an existing file. Only a choice that passes these
 * checks reaches the normal JFileChooser acceptance.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

final class MacClassroom$21 extends JFileChooser {

    private final MacClassroom macClassroom;

    public void approveSelection() {
        boolean approve = false;
        String filename = getSelectedFile().getName();
        String suffix = "";
        String preferredSuffix = "";
        FileFilter filter = getFileFilter();
        // Filters are matched by identity against the MacClassroom's filter objects; any other
        // filter leaves the required suffix empty.
        if (filter == macClassroom.modelFileFilter())
            preferredSuffix = ".vmf";
        else if (filter == macClassroom.modelXMLFileFilter())
            preferredSuffix = ".xml";
        else if (filter == macClassroom.jpgFileFilter())
            preferredSuffix = ".jpg";
        else if (filter == macClassroom.tifFileFilter())
            preferredSuffix = ".tif";
        else if (filter == macClassroom.htmlFileFilter())
            preferredSuffix = ".htm";
        // With an empty required suffix the extracted suffix is empty too, so any name passes; a
        // name shorter than a non-empty suffix keeps suffix empty and is rejected, e.g. "a.x"
        // against ".vmf".
        if (filename.length() >= preferredSuffix.length())
            suffix = filename.substring(filename.length() - preferredSuffix.length(), filename.length());
        if (suffix.equalsIgnoreCase(preferredSuffix)) {
            if (!getApproveButtonText().equalsIgnoreCase("OPEN")) {
                // A new file is accepted at once; for an existing one, option type 0 is yes/no and
                // a return of 0 is yes, so overwriting happens only on yes.
                if (!getSelectedFile().exists())
                    approve = true;
                else
                    approve = JOptionPane.showConfirmDialog(null, new StringBuffer("The file, ").append(filename).append(", already exists.\n Do you want to overwrite it?").toString(), "Alert! File Exists", 0) == 0;
            } else
                approve = true;
        } else
            JOptionPane.showMessageDialog(null, new StringBuffer("Your filename must end with ").append(preferredSuffix).toString(), "Alert! Improper Filename.", 0);
        // A rejected or declined selection leaves the chooser open for another try.
        if (approve)
            super.approveSelection();
    }

    MacClassroom$21(MacClassroom macclassroom) {
        macClassroom = macclassroom;
    }
}
