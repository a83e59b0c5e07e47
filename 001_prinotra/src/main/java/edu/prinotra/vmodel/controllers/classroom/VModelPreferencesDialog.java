/*
 * Shows a modal dialog of check boxes for boolean preferences and, on Ok, writes four of them back
 * to VModel.preferences() and saves. Each show() first reloads every box from the stored values,
 * then infoPane(this) builds the inner InfoPane on the first call or makes it visible again on
 * later ones, and only then does the blocking super.show() run. InfoPane takes its check boxes
 * from the dialog and puts them, with Ok and Cancel buttons, into the dialog's content pane. Its
 * button handler hides the pane, stores the boxes on Ok and then hides the dialog, which ends the
 * modal show().
 */
package edu.prinotra.vmodel.controllers.classroom;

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

public class VModelPreferencesDialog extends JDialog implements VModelConstants
   {   
    /**
     * Panel holding the boxes and buttons; owner supplies the check boxes and parent is the dialog
     * whose content pane and root pane it uses, and both are the same dialog wherever it is
     * created here.
     */
    public static class InfoPane
           extends JPanel
        implements ActionListener
      {
       private final VModelPreferencesDialog owner;
       
        VModelPreferencesDialog parent = null;
        String                  iconPath    = "resources/icons/";
        ImageIcon               image       = null;
        JLabel                  imageLabel  = null;
        JLabel                  label       = null;
        JPanel                  textPanel   = null;
        JPanel                  textPanel1  = null;
        JPanel                  textPanel2  = null;
        JPanel                  textPanel3  = null;
        JPanel                  buttonPanel = null;
        JButton                 back        = null;    
        JButton                 ok          = null;
        JButton                 cancel      = null;
        JColorChooser           clrChooser  = null;
       
        /**
         * Making ok the parent's default button on each show lets Enter act as Ok; parent must
         * already be set, which the constructor does before its own setVisible(true).
         */
        public void setVisible(boolean visibilityFlag)
           {
            if (visibilityFlag == true)
               {
                parent.getRootPane().setDefaultButton(ok);
               }
            super.setVisible(visibilityFlag);
            validate();
           }
       
        public void actionPerformed(ActionEvent e)
           {
            // The pane hides on either button; the next infoPane(parent) call shows it again
            // through setVisible(true), which also restores the default button.
            setVisible(false);
            if (e.getSource() == ok)
               {
                // The keys match those read in show(), so the next show() displays what was saved
                // here.
                VModel.preferences().set("SYSTEMLOOK",     owner.SYSTEM_LOOK.isSelected());
                VModel.preferences().set("SHOW-MODEL-LIBRARY",     owner.SHOW_MODEL_LIBRARY.isSelected());
                VModel.preferences().set("MAXIMIZE-NEW-MODELS", owner.MAXIMIZE_NEW_MODELS.isSelected());
                VModel.preferences().set("ALLOW-EMPTY-DESKTOP", owner.ALLOW_EMPTY_DESKTOP.isSelected());
                VModel.preferences().save();
                parent.hide();
                // The system look and feel is applied only when the box is selected; clearing the
                // box changes nothing until later code reads the preference.
                if (VModel.preferences().getBoolean("SYSTEMLOOK"))
                   {
                    try
                       {
                        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                       }
                    catch (Exception ex)
                       {
                        // A failure is only logged; the preferences are already saved and the
                        // dialog is already hidden.
                        QRGutils.debugStackTrace(ex);
                       }
                   }
               }
            else if (e.getSource() == cancel)
               {
                parent.hide();
               }
           }
       
        public InfoPane(final VModelPreferencesDialog _owner, VModelPreferencesDialog parent_)
           {
            super(new BorderLayout());

            owner = _owner;
            parent = null;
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
                             
                // Assigned before setVisible(true) at the end of the constructor, because
                // setVisible reads the parent's root pane.
                parent = parent_;
                setOpaque(false);
                // The grid has eight rows, but only the first four are filled, so the rest stay as
                // blank space above the buttons.
                textPanel = new JPanel(new GridLayout(8,1));
                textPanel.add(owner.SYSTEM_LOOK);
                textPanel.add(owner.SHOW_MODEL_LIBRARY);
                textPanel.add(owner.MAXIMIZE_NEW_MODELS);
                textPanel.add(owner.ALLOW_EMPTY_DESKTOP);
                add(textPanel,BorderLayout.NORTH);
                buttonPanel = new JPanel(new GridLayout(1,2));
                add(buttonPanel,BorderLayout.SOUTH);
                ok = new JButton("Ok");
                ok.addActionListener(this);
                buttonPanel.add(ok);
                cancel = new JButton("Cancel");
                cancel.addActionListener(this);
                buttonPanel.add(cancel);
                buttonPanel.setVisible(true);
                // The pane adds itself to the parent's content pane, so creating it is enough to
                // make it part of the dialog.
                parent.getContentPane().add(this,BorderLayout.CENTER);
                setVisible(true);
           }
      }
      
    public Controller gui(){return (Controller)VModel.controller();}
    
    protected InfoPane infoPane = null;
    public InfoPane infoPane(){return infoPane;}
    public InfoPane infoPane(InfoPane newInfoPane){infoPane = newInfoPane;return newInfoPane;}
    /**
     * Builds the pane once and only shows it again afterwards; for example, the constructor
     * creates it and each later show() reaches the else branch.
     */
    public InfoPane infoPane(VModelPreferencesDialog parent)
       {
        validate();
        if (infoPane() == null) infoPane(new InfoPane(this,parent));
        else                    infoPane().setVisible(true);
        return infoPane();
       }

    JCheckBox SYSTEM_LOOK             = new JCheckBox("Use System Look & Feel");
    JCheckBox FRAME_CONTAINMENT       = new JCheckBox("FRAME-CONTAINMENT");
    JCheckBox SHOW_MODEL_LIBRARY      = new JCheckBox("Show Model Library");
    JCheckBox MAXIMIZE_NEW_MODELS     = new JCheckBox("Maximize New Models");    
    JCheckBox ALLOW_EMPTY_DESKTOP     = new JCheckBox("Allow Empty Desktop");
    JCheckBox EXPANDED_ONTOLOGY_TOOLBAR = new JCheckBox("EXPANDED-ONTOLOGY-TOOLBAR");
        
    @Override
    public void show()
       {
        // Reloading on every show means edits left by Cancel are discarded the next time the
        // dialog opens.
        SYSTEM_LOOK.setSelected(VModel.preferences().getBoolean("SYSTEMLOOK"));
        FRAME_CONTAINMENT.setSelected(VModel.preferences().getBoolean("FRAME-CONTAINMENT"));
        SHOW_MODEL_LIBRARY.setSelected(VModel.preferences().getBoolean("SHOW-MODEL-LIBRARY"));
        MAXIMIZE_NEW_MODELS.setSelected(VModel.preferences().getBoolean("MAXIMIZE-NEW-MODELS"));        
        ALLOW_EMPTY_DESKTOP.setSelected(VModel.preferences().getBoolean("ALLOW-EMPTY-DESKTOP"));
        EXPANDED_ONTOLOGY_TOOLBAR.setSelected(VModel.preferences().getBoolean("EXPANDED-ONTOLOGY-TOOLBAR"));
        infoPane(this);
        super.show();
       }
             
    /**
     * No owner frame; because the dialog is modal, show() blocks until Ok or Cancel calls hide().
     */
    public VModelPreferencesDialog()
       {
        super((Frame)null, "VModel Preferences");
        setSize(430,375);
        setModal(true);
        infoPane(this);
       }
   }
