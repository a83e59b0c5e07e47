/*
 * Builds the side panel: a toolbar of three toggle buttons, held in one ButtonGroup, switches a
 * CardLayout between the project page, the librarian and a tabbed coach pane. Each button's
 * listener handles both selection and deselection. It paints the border only while the button is
 * unselected, shows the card whose name matches, and plays a sound when ModelFrame.userClick is
 * set. The last panel constructed is kept in a static field for global access.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.utils.ImageCache;
import edu.prinotra.utils.QRGconstants;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.Ontology;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelConstants;
import edu.prinotra.vmodel.controllers.common.HTMLpanel;
import edu.prinotra.vmodel.controllers.common.SoundCache;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;

public class VModelSidePanel extends JPanel implements VModelConstants {
  
  public Controller controller() {return (Controller)VModel.controller();}

  /**
   * The project button is created already selected, and its listener is added later, so no event
   * fires for that first state. Its border is switched off by hand, and the project card is shown
   * at the end of construction.
   */
  public VModelSidePanel() {
    setMinimumSize(new Dimension (100, 100));
    setBackground(QRGconstants.DARKGREY);


    // setup toolbar
    ButtonGroup theGroup = new ButtonGroup();
    toolbar().setLayout(new GridLayout(1,3));
    toolbar().setBackground(QRGconstants.DARKGREY);
    toolbar().setFloatable(false);
    // on user clicks, certain user ids occasionally hear an alternate sound
    librarian().libraryButton().addItemListener(new ItemListener() {
    	public void itemStateChanged(ItemEvent evt) {
        JToggleButton button = (JToggleButton)evt.getSource();
        boolean select = button.isSelected();
        // A deselection only repaints the border.
        button.setBorderPainted(!select);        
        if (select) {
          cardlayout.show(cardpanel, "library");       
          controller().selectedWindow();
          if (ModelFrame.userClick) {
           // floor(random*100) gives one of 100 values from 0 to 99, and five of them (0 to 4)
           // pass. For example, 0.043 gives 4 and passes, while 0.05 gives 5 and does not. The
           // user id checks run only in that case.
           if ((int)Math.floor(Math.random()*100)<5 && 
                (VModel.preferences().getString("USERID").equalsIgnoreCase("developer") ||
                 	VModel.preferences().getString("USERID").equalsIgnoreCase("jdoe") ||
                 	VModel.preferences().getString("USERID").equalsIgnoreCase("asmith")))
              SoundCache.playSound("computer.au");
            else SoundCache.playSound("Kachunk.au");
          }         	
        }
    	}
    });
    coachButton().setBackground(QRGconstants.DARKGREY);
    coachButton().addItemListener(new ItemListener() {
    	public void itemStateChanged(ItemEvent evt) {
        JToggleButton button = (JToggleButton)evt.getSource();
        boolean select = button.isSelected();
        button.setBorderPainted(!select);
        // JTabbedPane.setSelectedComponent throws if the component is not a tab. The constructor
        // adds only the email and help tabs, so the ask panel must be added through addCoachPanel
        // before the button is toggled.
        coachPanel().setSelectedComponent(controller().coachAskPanel());
        if (select) {
          cardlayout.show(cardpanel, "coach");
          // Unlike the other two buttons, the coach button skips the window call and the sound
          // when there is no current model.
          if (controller().currentModel() != null) {
           	controller().selectedWindow();
            if (ModelFrame.userClick) {
              if ((int)Math.floor(Math.random()*100)<5 && 
                (VModel.preferences().getString("USERID").equalsIgnoreCase("developer") ||
               		VModel.preferences().getString("USERID").equalsIgnoreCase("jdoe")||
                 	VModel.preferences().getString("USERID").equalsIgnoreCase("asmith")))
               	SoundCache.playSound("hallelujah.au");
              else SoundCache.playSound("Kachunk.au");
            }
          }
        }
      }
    });
    projectButton().setBorderPainted(false);
    projectButton().addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        JToggleButton button = (JToggleButton)evt.getSource();
        boolean select = button.isSelected();
        button.setBorderPainted(!select);
        if (select) {
          cardlayout.show(cardpanel,"project");
          controller().selectedWindow();
          if (ModelFrame.userClick) {
              if ((int)Math.floor(Math.random()*100)<5 && 
                (VModel.preferences().getString("USERID").equalsIgnoreCase("developer") ||
             		VModel.preferences().getString("USERID").equalsIgnoreCase("jdoe")||
                 	VModel.preferences().getString("USERID").equalsIgnoreCase("asmith")))
               	SoundCache.playSound("cat-3.au");
              else SoundCache.playSound("Kachunk.au");
          }
        }
      }
    });
    projectButton().setBackground(QRGconstants.DARKGREY);
    // Grouping the buttons means that selecting one deselects the previous one, and that fires the
    // previous button's listener, which repaints its border.
    theGroup.add(projectButton());
    theGroup.add(librarian().libraryButton());
    theGroup.add(coachButton());
    toolbar().add(projectButton());
    toolbar().add(librarian().libraryButton());
    toolbar().add(coachButton());
    setLayout(new BorderLayout());
    add(toolbar(), BorderLayout.NORTH);

    // setup coach panel
    projectPanel().setBackground(QRGconstants.DARKERGREY);
    coachPanel().setBackground(QRGconstants.DARKERGREY);
    coachSyntaxPanel().setBackground(QRGconstants.DARKERGREY);
    coachAnalysisPanel().setBackground(QRGconstants.DARKERGREY);
    coachEmailPanel().setBackground(QRGconstants.DARKERGREY);
    coachHelpPanel().setBackground(QRGconstants.DARKERGREY);
    coachPanel().addTab("eMail da Doc", coachEmailPanel());
    coachPanel().addTab("Help",coachHelpPanel());

    // These card names must match the strings passed to cardlayout.show in the listeners.
    cardpanel().setLayout(cardlayout());
    cardpanel().setBackground(QRGconstants.DARKERGREY);
    cardpanel().add(projectPanel(), "project");
    cardpanel().add(librarian(), "library");
    cardpanel().add(coachPanel(), "coach");
    cardlayout().show(cardpanel(), "project");
    add(cardpanel(), BorderLayout.CENTER);
    // The panel registers itself last, so self() returns null until a panel has finished
    // construction.
    self(this);
  }

  /**
   * The new tab goes after the email and help tabs.
   */
  public void addCoachPanel(String label, HTMLpanel panel) {
    panel.setBackground(QRGconstants.WHITE);
    coachPanel().addTab(label, panel);
  }

  protected JToolBar toolbar = new JToolBar();
  public JToolBar toolbar() {return toolbar;}
  
  protected CardLayout cardlayout = new CardLayout();
  public CardLayout cardlayout() {return cardlayout;}
  
  protected JPanel cardpanel = new JPanel();
  public JPanel cardpanel() {return cardpanel;}
  
  protected JToggleButton projectButton = new JToggleButton("Project", ImageCache.getImage("nobackground_16_lightbulb"), true);
  public JToggleButton projectButton() {return projectButton;}
  
  protected JToggleButton coachButton = new JToggleButton("Coach", ImageCache.getImage("nobackground16-einstein.GIF"));
  public JToggleButton coachButton() {return coachButton;}
  
  protected HTMLpanel projectPanel = new HTMLpanel();

  public HTMLpanel projectPanel() {return projectPanel;}

  public HTMLpanel projectPanel(HTMLpanel x) {projectPanel = x; return x;}
  
  protected Librarian librarian = null;
  /**
   * The explicit null initializer runs before the constructor body. So the librarian created here
   * on first use during construction is not overwritten.
   */
  public Librarian librarian() {
    if (librarian == null) librarian = new Librarian();
    return librarian;
  }
  public Librarian librarian(Librarian x) {librarian = x; return x;}

  protected JTabbedPane coachPanel = new JTabbedPane();
  
  public JTabbedPane coachPanel() {return coachPanel;}
  public JTabbedPane coachPanel(JTabbedPane x) {coachPanel = x; return x;}
  
  protected HTMLpanel coachHelpPanel = new HTMLpanel(QRGutils.QRGroot()+"resources/help/", "index.htm");
  
  public HTMLpanel coachHelpPanel() {return coachHelpPanel;}
  public HTMLpanel coachHelpPanel(HTMLpanel x) {coachHelpPanel = x; return x;}
  
  protected HTMLpanel coachSyntaxPanel = new HTMLpanel();

  public HTMLpanel coachSyntaxPanel() {return coachSyntaxPanel;}

  public HTMLpanel coachSyntaxPanel(HTMLpanel x) {coachSyntaxPanel = x; return x;}

  protected HTMLpanel coachAnalysisPanel = new HTMLpanel();

  public HTMLpanel coachAnalysisPanel() {return coachAnalysisPanel;}

  public HTMLpanel coachAnalysisPanel(HTMLpanel x) {coachAnalysisPanel = x; return x;}

  protected EMailDialog coachEmailPanel = new EMailDialog();
  
  public EMailDialog coachEmailPanel() {
    return coachEmailPanel;
  }
  
  public EMailDialog coachEmailPanel(EMailDialog x) {
    coachEmailPanel = x;
    return coachEmailPanel;
  }

  /**
   * Adds the ontology through the librarian and returns the tree the librarian gives back for it.
   */
  public JTree add(Ontology ont) {
    return librarian().add(ont);
  }
  
  protected static VModelSidePanel self = null;

  public static VModelSidePanel self() {return self;}
  public static VModelSidePanel self(VModelSidePanel x) {self = x; return self;}
  
}
