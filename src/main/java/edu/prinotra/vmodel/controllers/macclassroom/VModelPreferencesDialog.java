/*
 * Modal dialog with no owner for editing application preferences through checkboxes. show() loads
 * six checkboxes from VModel.preferences(), then makes sure the single InfoPane exists and is
 * visible; the pane lays out four of them with Ok and Cancel. Ok writes those four back, saves the
 * preferences and, if SYSTEMLOOK is on, switches Swing to the system look and feel, while Cancel
 * only hides the dialog. The pane is built once, when the dialog is constructed, and reused
 * afterwards.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelConstants;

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
import javax.swing.UIManager;

public class VModelPreferencesDialog
    extends JDialog
    implements VModelConstants
{
    /**
     * Content panel of the dialog; its constructor adds it to the parent's content pane, so
     * creating one is enough to install it.
     */
    public static class InfoPane extends JPanel
        implements ActionListener
    {
        VModelPreferencesDialog parent;
        VModelPreferencesDialog dialog;
        String iconPath;
        ImageIcon image;
        JLabel imageLabel;
        JLabel label;
        JPanel textPanel;
        JPanel textPanel1;
        JPanel textPanel2;
        JPanel textPanel3;
        JPanel buttonPanel;
        JButton back;
        JButton ok;
        JButton cancel;
        JColorChooser clrChooser;

        public void setVisible(boolean flag)
        {
            // Each time the pane is shown, Ok becomes the root pane's default button, so Enter
            // triggers it.
            if(flag)
                parent.getRootPane().setDefaultButton(ok);
            super.setVisible(flag);
            validate();
        }

        public void actionPerformed(ActionEvent actionEvent)
        {
            // The pane hides itself on any action; the next show() makes it visible again through
            // infoPane(dialog).
            setVisible(false);
            if(actionEvent.getSource() == ok)
            {
                VModel.preferences().set("SYSTEMLOOK", dialog.SYSTEM_LOOK.isSelected());
                VModel.preferences().set("SHOW-MODEL-LIBRARY", dialog.SHOW_MODEL_LIBRARY.isSelected());
                VModel.preferences().set("MAXIMIZE-NEW-MODELS", dialog.MAXIMIZE_NEW_MODELS.isSelected());
                VModel.preferences().set("ALLOW-EMPTY-DESKTOP", dialog.ALLOW_EMPTY_DESKTOP.isSelected());
                VModel.preferences().save();
                parent.setVisible(false);
                // The look and feel changes only after the dialog is hidden; a failure goes to
                // QRGutils.debugStackTrace and the stored preference stays set.
                if(VModel.preferences().getBoolean("SYSTEMLOOK"))
                    try
                    {
                        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    }
                    catch(Exception e)
                    {
                        QRGutils.debugStackTrace(e);
                    }
            } else
            if(actionEvent.getSource() == cancel)
                parent.setVisible(false);
        }

        /**
         * dialog supplies the checkboxes and parent receives the pane and its default button;
         * infoPane(VModelPreferencesDialog) passes this same dialog for both.
         */
        public InfoPane(VModelPreferencesDialog dialog, VModelPreferencesDialog parent)
        {
            super(new BorderLayout());
            this.dialog = null;
            this.parent = null;
            iconPath = "resources/icons/";
            image = null;
            imageLabel = null;
            label = null;
            textPanel = null;
            textPanel1 = null;
            textPanel2 = null;
            textPanel3 = null;
            buttonPanel = null;
            back = null;
            ok = null;
            cancel = null;
            clrChooser = null;

            this.dialog = dialog;
            this.parent = parent;
            setOpaque(false);
            textPanel = new JPanel(new GridLayout(8, 1));
            textPanel.add(dialog.SYSTEM_LOOK);
            textPanel.add(dialog.SHOW_MODEL_LIBRARY);
            textPanel.add(dialog.MAXIMIZE_NEW_MODELS);
            textPanel.add(dialog.ALLOW_EMPTY_DESKTOP);
            add(textPanel, "North");
            buttonPanel = new JPanel(new GridLayout(1, 2));
            add(buttonPanel, "South");
            ok = new JButton("Ok");
            ok.addActionListener(this);
            buttonPanel.add(ok);
            cancel = new JButton("Cancel");
            cancel.addActionListener(this);
            buttonPanel.add(cancel);
            buttonPanel.setVisible(true);
            parent.getContentPane().add(this, "Center");
            setVisible(true);
        }
    }

    /**
     * Casts the application controller to Controller, so a ClassCastException follows if another
     * controller type is installed.
     */
    public Controller gui()
    {
        return (Controller) VModel.controller();
    }

    protected InfoPane infoPane;

    public InfoPane infoPane()
    {
        return infoPane;
    }

    public InfoPane infoPane(InfoPane infoPane2)
    {
        infoPane = infoPane2;
        return infoPane2;
    }

    /**
     * Creates the pane on the first call and only re-shows it afterwards, so repeated calls add no
     * second pane.
     */
    public InfoPane infoPane(VModelPreferencesDialog dialog)
    {
        validate();
        if(infoPane() == null)
            infoPane(new InfoPane(this, dialog));
        else
            infoPane().setVisible(true);
        return infoPane();
    }

    JCheckBox SYSTEM_LOOK;
    JCheckBox FRAME_CONTAINMENT;
    JCheckBox SHOW_MODEL_LIBRARY;
    JCheckBox MAXIMIZE_NEW_MODELS;
    JCheckBox ALLOW_EMPTY_DESKTOP;
    JCheckBox EXPANDED_ONTOLOGY_TOOLBAR;

    /**
     * Checkboxes are refreshed from stored preferences before the pane is shown, so changes left
     * by a cancelled visit are discarded.
     */
    public void show()
    {
        SYSTEM_LOOK.setSelected(VModel.preferences().getBoolean("SYSTEMLOOK"));
        FRAME_CONTAINMENT.setSelected(VModel.preferences().getBoolean("FRAME-CONTAINMENT"));
        SHOW_MODEL_LIBRARY.setSelected(VModel.preferences().getBoolean("SHOW-MODEL-LIBRARY"));
        MAXIMIZE_NEW_MODELS.setSelected(VModel.preferences().getBoolean("MAXIMIZE-NEW-MODELS"));
        ALLOW_EMPTY_DESKTOP.setSelected(VModel.preferences().getBoolean("ALLOW-EMPTY-DESKTOP"));
        EXPANDED_ONTOLOGY_TOOLBAR.setSelected(VModel.preferences().getBoolean("EXPANDED-ONTOLOGY-TOOLBAR"));
        infoPane(this);
        // The dialog is modal, so super.show() blocks until Ok or Cancel hides it.
        super.show();
    }

    public VModelPreferencesDialog()
    {
        super((Frame)null, "VModel Preferences");
        // The checkboxes must exist before infoPane(this) below, because the InfoPane constructor
        // adds them to its panel.
        SYSTEM_LOOK = new JCheckBox("Use System Look & Feel");
        FRAME_CONTAINMENT = new JCheckBox("FRAME-CONTAINMENT");
        SHOW_MODEL_LIBRARY = new JCheckBox("Show Model Library");
        MAXIMIZE_NEW_MODELS = new JCheckBox("Maximize New Models");
        ALLOW_EMPTY_DESKTOP = new JCheckBox("Allow Empty Desktop");
        EXPANDED_ONTOLOGY_TOOLBAR = new JCheckBox("EXPANDED-ONTOLOGY-TOOLBAR");
        setSize(430, 375);
        setModal(true);
        infoPane(this);
    }
}
