/*
 * A modal dialog that edits five boolean GUI preferences with checkboxes. show() fills each
 * checkbox from the "GUI" element's matching attribute and then blocks until the dialog is hidden.
 * The dialog builds an InfoPane once and shows it again on later opens. Its OK button writes the
 * checkbox states into the preferences, applies the model-library and ontology-toolbar settings at
 * once, saves the preference files and hides the dialog. Cancel hides it without writing anything.
 */
package edu.prinotra.vmodel.controllers.classic;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class VModelPreferencesDialog extends JDialog
implements VModelConstants {

/*******************************************************************************
 * InfoPane
 ******************************************************************************/
    public static class InfoPane extends JPanel
    implements ActionListener {
        /**
         * The dialog whose checkboxes and gui the pane reads. parent is the dialog that hosts the
         * pane and owns the root pane's default button. The shown callers pass the same dialog for
         * both.
         */
        private final VModelPreferencesDialog dialog;
        
        VModelPreferencesDialog parent = null;

        String iconPath = "resources2/icons/";
        ImageIcon image = null;
        JLabel imageLabel = null;
        JLabel label = null;
        JPanel textPanel = null;
        JPanel textPanel1 = null;
        JPanel textPanel2 = null;
        JPanel textPanel3 = null;
        JPanel buttonPanel = null;
        JButton back = null;
        JButton ok = null;
        JButton cancel = null;
        JColorChooser clrChooser = null;

        // Override JPanel.setVisible()
        public void setVisible(boolean b) {
            // Making OK the default button each time the pane is shown lets Enter trigger OK.
            if (b) {
                parent.getRootPane().setDefaultButton(ok);
            }
            super.setVisible(b);
            validate();
        }

        public void actionPerformed(ActionEvent e){
            // The pane is hidden for either button. The next show() makes it visible again through
            // infoPane(parent).
            setVisible(false);
            if (e.getSource() == ok) {
                // Each state is stored as the text "true" or "false" under the local GUI element,
                // which getBoolean reads back on the next open.
                dialog.gui().preferences().set("GUI",
                                               "FRAME-CONTAINMENT",
                                               dialog.FRAME_CONTAINMENT.isSelected());
                dialog.gui().preferences().set("GUI",
                                               "SHOW-MODEL-LIBRARY",
                                               dialog.SHOW_MODEL_LIBRARY.isSelected());
                // Applied immediately, and the Window menu's library item is set to match so both
                // show the same state.
                dialog.gui().showModelLibrary(dialog.SHOW_MODEL_LIBRARY.isSelected());
                dialog.gui().menuWindowLibrary().setState(
                    dialog.SHOW_MODEL_LIBRARY.isSelected());
                dialog.gui().preferences().set("GUI",
                                               "MAXIMIZE-NEW-MODELS",
                                               dialog.MAXIMIZE_NEW_MODELS.isSelected());
                dialog.gui().preferences().set("GUI",
                                               "ALLOW-EMPTY-DESKTOP",
                                               dialog.ALLOW_EMPTY_DESKTOP.isSelected());
                dialog.gui().preferences().set("GUI",
                                               "EXPANDED-ONTOLOGY-TOOLBAR",
                                               dialog.EXPANDED_ONTOLOGY_TOOLBAR.isSelected());
                // Exactly one toolbar stays visible: the top-ontology toolbar when the box is
                // unchecked, the full ontology toolbar when it is checked.
                VModelPeerOntology.toolbarTopOntologies().setVisible(
                    !dialog.EXPANDED_ONTOLOGY_TOOLBAR.isSelected());
                VModelPeerOntology.toolbarOntologies().setVisible(
                    dialog.EXPANDED_ONTOLOGY_TOOLBAR.isSelected());
                // Runs after all the sets so the written files hold the new values.
                dialog.gui().preferences().save();
                // Hiding the modal dialog lets the blocked super.show() call in show() return.
                parent.hide();
            }
            else if (e.getSource() == cancel) {
                // Nothing is written, and show() reloads the checkboxes from the preferences next
                // time, which discards the edits.
                parent.hide();
            }
        }

        // Constructor
        public InfoPane(VModelPreferencesDialog dialog, VModelPreferencesDialog parent) {
            // Builds the checkbox and button layout, attaches itself to the parent's content pane
            // and shows itself.
            super(new BorderLayout());
            this.dialog = dialog;
            this.parent = parent;
            setOpaque(false);

            // A grid of eight rows holding the five shared checkboxes, one per row, at the top of
            // the pane.
            textPanel = new JPanel(new GridLayout(8,1));
            textPanel.add(dialog.FRAME_CONTAINMENT);
            textPanel.add(dialog.SHOW_MODEL_LIBRARY);
            textPanel.add(dialog.MAXIMIZE_NEW_MODELS);
            textPanel.add(dialog.ALLOW_EMPTY_DESKTOP);
            textPanel.add(dialog.EXPANDED_ONTOLOGY_TOOLBAR);
            add(textPanel, BorderLayout.NORTH);

            buttonPanel = new JPanel(new GridLayout(1,2));
            add(buttonPanel, BorderLayout.SOUTH);

            ok = new JButton("Ok");
            ok.addActionListener(this);
            buttonPanel.add(ok);

            cancel = new JButton("Cancel");
            cancel.addActionListener(this);
            buttonPanel.add(cancel);
            buttonPanel.setVisible(true);

            /* Add infoPanel to the parent dialog's contentPane */
            parent.getContentPane().add(this, BorderLayout.CENTER);
            // Showing the pane here also sets OK as the default button through the overridden
            // setVisible.
            setVisible(true);
        }
    }

    /***************************************************************************
     * VModelPreferencesDialog
     **************************************************************************/
    protected VModelGUI gui = null;
    public VModelGUI gui() { return gui; }
    public VModelGUI gui(VModelGUI gui) {
        this.gui = gui;
        return gui;
    }

    protected InfoPane infoPane = null;
    public InfoPane infoPane() { return infoPane; }
    public InfoPane infoPane(InfoPane pane) {
        infoPane = pane;
        return pane;
    }

    /**
     * The pane is built only on the first call. Later calls show the same pane again, so its
     * buttons and listeners are reused.
     */
    public InfoPane infoPane(VModelPreferencesDialog parent) {
        validate();
        if (infoPane() == null) {
            infoPane(new InfoPane(this, parent));
        }
        else {
            infoPane().setVisible(true);
        }
        return infoPane();
    }

    /**
     * Each label matches the GUI attribute its state is saved under.
     */
    JCheckBox FRAME_CONTAINMENT = new JCheckBox("FRAME-CONTAINMENT");
    JCheckBox SHOW_MODEL_LIBRARY = new JCheckBox("SHOW-MODEL-LIBRARY");
    JCheckBox MAXIMIZE_NEW_MODELS = new JCheckBox("MAXIMIZE-NEW-MODELS");
    JCheckBox ALLOW_EMPTY_DESKTOP =  new JCheckBox("ALLOW-EMPTY-DESKTOP");
    JCheckBox EXPANDED_ONTOLOGY_TOOLBAR = new JCheckBox("EXPANDED-ONTOLOGY-TOOLBAR");
    
    /**
     * Reloads every checkbox from the preferences on each open. A missing attribute reads as
     * false.
     */
    public void show() {
        FRAME_CONTAINMENT.setSelected(
            gui().preferences().getBoolean("GUI",
                                           "FRAME-CONTAINMENT"));

        SHOW_MODEL_LIBRARY.setSelected(
                gui().preferences().getBoolean("GUI",
                                               "SHOW-MODEL-LIBRARY"));

        MAXIMIZE_NEW_MODELS.setSelected(
                gui().preferences().getBoolean("GUI",
                                               "MAXIMIZE-NEW-MODELS"));
        ALLOW_EMPTY_DESKTOP.setSelected(
                gui().preferences().getBoolean("GUI",
                                               "ALLOW-EMPTY-DESKTOP"));
        EXPANDED_ONTOLOGY_TOOLBAR.setSelected(
                gui().preferences().getBoolean("GUI",
                                               "EXPANDED-ONTOLOGY-TOOLBAR"));

        // This has to run before super.show(), because a modal show does not return until the
        // dialog is hidden.
        infoPane(this);
        super.show();
    }

    // Constructor
    public VModelPreferencesDialog(VModelGUI gui) {
        // The dialog has no owner frame and a fixed size, and its modality makes show() block.
        super((Frame)null, "VModel Preferences");

        setSize(430, 375);
        setModal(true);
        
        gui(gui);
        // Builds the pane once here, so the infoPane(this) call in show() only makes it visible
        // again.
        infoPane(this);
    }
}
