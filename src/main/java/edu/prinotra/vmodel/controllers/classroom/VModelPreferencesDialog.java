/*
 * Shows a modal dialog with checkboxes for user preferences. show() loads the checkbox states from
 * VModel.preferences() each time the dialog opens, so edits that were cancelled are lost. The
 * InfoPane is built once and put into the dialog's content pane. Pressing Ok writes four of the
 * checkboxes back, saves the preferences, closes the dialog and, if the system look was chosen,
 * applies the platform look and feel.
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

public class VModelPreferencesDialog extends JDialog implements VModelConstants {
  /**
   * Casts the shared controller. A ClassCastException is thrown if it does not implement
   * Controller.
   */
  public Controller gui() {
    return (Controller)VModel.controller();
  }
  
  /**
   * The shown code passes the same dialog as both arguments. The pane reads its checkboxes from
   * dialog and puts itself, its default button and its hide calls on parent.
   */
  public static class InfoPane extends JPanel implements ActionListener {
    private final VModelPreferencesDialog dialog;
    /**
     * Showing the pane makes Ok the root pane's default button, so Enter confirms. validate() then
     * lays out the pane again after the visibility change.
     */
    public void setVisible(boolean tf) {
      if (tf) {
        parent.getRootPane().setDefaultButton(ok);
      }
      super.setVisible(tf);
      validate();
    }
    VModelPreferencesDialog parent = null;
    
    String iconPath = "resources/icons/";
    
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
    
    /**
     * Either button hides the pane first. The next open must show it again, which infoPane(me)
     * does through setVisible(true). A failure to set the look and feel is only logged, so the
     * dialog still closes.
     */
    public void actionPerformed(ActionEvent evt) {
      setVisible(false);
      if (evt.getSource() == ok) {
        VModel.preferences().set("SYSTEMLOOK", dialog.SYSTEM_LOOK.isSelected());
        VModel.preferences().set("SHOW-MODEL-LIBRARY", dialog.SHOW_MODEL_LIBRARY.isSelected());
        VModel.preferences().set("MAXIMIZE-NEW-MODELS", dialog.MAXIMIZE_NEW_MODELS.isSelected());
        VModel.preferences().set("ALLOW-EMPTY-DESKTOP", dialog.ALLOW_EMPTY_DESKTOP.isSelected());
        
        VModel.preferences().save();
        
        parent.setVisible(false);
        // The value is read back from the preferences after saving. The look and feel is changed
        // only when the box is checked.
        if (VModel.preferences().getBoolean("SYSTEMLOOK")) {
          try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
          } catch (Exception e) {
            QRGutils.debugStackTrace(e);
          }
        }
      }
      else if (evt.getSource() == cancel) {
        parent.setVisible(false);
      }
    }
    
    public InfoPane(VModelPreferencesDialog dialog, VModelPreferencesDialog parent) {
      super(new BorderLayout());
      this.dialog = dialog;
      this.parent = parent;
      setOpaque(false);

      // Eight rows hold four checkboxes. At the NORTH position the panel takes its preferred
      // height, which is eight rows, so half of it is blank space under the boxes.
      textPanel = new JPanel(new GridLayout(8, 1));      
      textPanel.add(dialog.SYSTEM_LOOK);
      textPanel.add(dialog.SHOW_MODEL_LIBRARY);
      textPanel.add(dialog.MAXIMIZE_NEW_MODELS);
      textPanel.add(dialog.ALLOW_EMPTY_DESKTOP);
      
      add(textPanel, BorderLayout.NORTH);
      
      buttonPanel = new JPanel(new GridLayout(1,2));
      add(buttonPanel, BorderLayout.SOUTH);
      ok = new JButton("Ok"); ok.addActionListener(this);
      buttonPanel.add (ok);
      cancel = new JButton("Cancel"); cancel.addActionListener(this);
      buttonPanel.add(cancel);
      buttonPanel.setVisible(true);
      
      // The pane adds itself to the dialog at construction. infoPane(me) builds it only once, so
      // it is added only once.
      parent.getContentPane().add(this, BorderLayout.CENTER);
      // This needs parent and ok to be set first, because setVisible dereferences both of them.
      setVisible(true);
    }
  }

  /**
   * The dialog has no owner frame. Because it is modal, the caller of show() waits until Ok,
   * Cancel or a window close hides it.
   */
  public VModelPreferencesDialog() {
    super((Frame)null, "VModel Preferences");
    setSize(430, 375);
    setModal(true);
    infoPane(this);
  }
  

  protected InfoPane infoPane = null;
  public InfoPane infoPane() {return infoPane;}
  public InfoPane infoPane(InfoPane x) {infoPane = x; return x;}
  
  /**
   * The pane is created on the first call and shown again on later calls.
   */
  public InfoPane infoPane(VModelPreferencesDialog me) {
    validate();
    if (infoPane() == null) {
      infoPane(new InfoPane(this, me));
    }
    else {
      infoPane().setVisible(true);
    }
    return infoPane();
  }
  
  /**
   * Field initializers run before the constructor body, so these boxes exist when the
   * constructor's infoPane(this) call builds the pane that lays them out.
   */
  JCheckBox SYSTEM_LOOK = new JCheckBox("Use System Look & Feel");
  JCheckBox FRAME_CONTAINMENT = new JCheckBox("FRAME-CONTAINMENT");
  JCheckBox SHOW_MODEL_LIBRARY = new JCheckBox("Show Model Library");
  JCheckBox MAXIMIZE_NEW_MODELS = new JCheckBox("Maximize New Models");
  JCheckBox ALLOW_EMPTY_DESKTOP = new JCheckBox("Allow Empty Desktop");
  JCheckBox EXPANDED_ONTOLOGY_TOOLBAR = new JCheckBox("EXPANDED-ONTOLOGY-TOOLBAR");
    
  public void show() {
    SYSTEM_LOOK.setSelected(VModel.preferences().getBoolean("SYSTEMLOOK"));
    FRAME_CONTAINMENT.setSelected(VModel.preferences().getBoolean("FRAME-CONTAINMENT"));
    SHOW_MODEL_LIBRARY.setSelected(VModel.preferences().getBoolean("SHOW-MODEL-LIBRARY"));
    MAXIMIZE_NEW_MODELS.setSelected(VModel.preferences().getBoolean("MAXIMIZE-NEW-MODELS"));
    ALLOW_EMPTY_DESKTOP.setSelected(VModel.preferences().getBoolean("ALLOW-EMPTY-DESKTOP"));
    EXPANDED_ONTOLOGY_TOOLBAR.setSelected(VModel.preferences().getBoolean("EXPANDED-ONTOLOGY-TOOLBAR"));
    infoPane(this);
    // Only runs after the checkboxes hold the saved values.
    super.show();
  }

}
