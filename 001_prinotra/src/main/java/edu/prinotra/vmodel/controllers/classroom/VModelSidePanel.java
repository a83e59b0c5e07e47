/*
 * Builds the side panel: a toolbar of three grouped toggle buttons (Project, Library, Coach) above
 * a CardLayout panel that shows the card named after the selected button. A ButtonGroup keeps
 * exactly one button selected. On selection, each listener removes that button's border, switches
 * the card, calls controller().selectedWindow(), and plays a click sound when ModelFrame.userClick
 * is set. The coach card is a tabbed pane that starts with an email tab and a help tab, and
 * addCoachPanel can add more. The constructor finally publishes the instance through the static
 * self, so other code can reach the panel without holding a reference to it.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.utils.ImageCache;
import edu.prinotra.utils.QRGconstants;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.Ontology;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelConstants;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;

public class VModelSidePanel extends JPanel implements VModelConstants
   {
    /**
     * Casts the shared VModel.controller(), so it needs that controller to be a Controller.
     */
    public Controller controller(){return (Controller)VModel.controller();}
       
    public VModelSidePanel()
       {
        setBackground(QRGconstants.DARKGREY);
        ButtonGroup buttongroup = new ButtonGroup();
        // One row of three cells gives the three buttons equal widths.
        toolbar().setLayout(new GridLayout(1,3));
        toolbar().setBackground(QRGconstants.DARKGREY);
        toolbar().setFloatable(false);

        // librarian() creates the Librarian on this first call; field initializers have already
        // run, so toolbar, cardlayout and cardpanel exist when the listeners use them.
        librarian().libraryButton().addItemListener(new ItemListener()
           {
            public void itemStateChanged(ItemEvent e)
               {
                // Fires on both selection and deselection, so the newly selected button loses its
                // border and the one it replaced gets its border back.
                JToggleButton source = (JToggleButton)e.getSource();
                boolean state = source.isSelected();
                source.setBorderPainted(!state);
                if (state)
                   {
                    cardlayout.show(cardpanel, "library");
                    controller().selectedWindow();
                    // Sound plays only when the static ModelFrame.userClick flag is true.
                    if (ModelFrame.userClick) 
                       {
                        // floor(random*100) gives 0 to 99, so the test is true for about 5 in 100
                        // clicks, and then only for the listed user ids; every other click plays
                        // the default sound.
                        if (((int)Math.floor(Math.random()*100)) < 5 &&
                             (VModel.preferences().getString("USERID").equalsIgnoreCase("developer") ||
                              VModel.preferences().getString("USERID").equalsIgnoreCase("jdoe")      ||
                              VModel.preferences().getString("USERID").equalsIgnoreCase("asmith")      ))
                           {
                            SoundCache.playSound("computer.au");
                           }
                        else
                           {
                            SoundCache.playSound("Kachunk.au");
                           }
                       }
                   }
               }
           });
        coachButton().setBackground(QRGconstants.DARKGREY);
        coachButton().addItemListener(new ItemListener()
           {
            public void itemStateChanged(ItemEvent e)
               {
                JToggleButton source = (JToggleButton)e.getSource();
                boolean state = source.isSelected();
                source.setBorderPainted(!state);
                if (state)
                   {
                    cardlayout.show(cardpanel, "coach");
                    // The controller's coachAskPanel must already be a tab of coachPanel, because
                    // JTabbedPane.setSelectedComponent throws IllegalArgumentException for a
                    // component that is not one of its tabs.
                    coachPanel().setSelectedComponent(controller().coachAskPanel());
                    controller().selectedWindow();
                    if (ModelFrame.userClick) 
                       {
                        if (((int)Math.floor(Math.random()*100)) < 5 &&
                             (VModel.preferences().getString("USERID").equalsIgnoreCase("developer") ||
                              VModel.preferences().getString("USERID").equalsIgnoreCase("jdoe")      ||
                              VModel.preferences().getString("USERID").equalsIgnoreCase("asmith")      ))
                           {
                            SoundCache.playSound("hallelujah.au");
                           }
                        else
                           {
                            SoundCache.playSound("Kachunk.au");
                           }
                       }
                   }
               }
           });
        // projectButton is created selected and no item event fires for that starting state, so
        // its border is cleared here to match what the listeners do for a selected button.
        projectButton().setBorderPainted(false);
        projectButton().addItemListener(new ItemListener()
           {
            public void itemStateChanged(ItemEvent e)
               {
                JToggleButton source = (JToggleButton)e.getSource();
                boolean state = source.isSelected();
                source.setBorderPainted(!state);
                if (state)
                   {
                    cardlayout.show(cardpanel, "project");
                    controller().selectedWindow();
                    if (ModelFrame.userClick) 
                       {
                        if (((int)Math.floor(Math.random()*100)) < 5 &&
                             (VModel.preferences().getString("USERID").equalsIgnoreCase("developer") ||
                              VModel.preferences().getString("USERID").equalsIgnoreCase("jdoe")      ||
                              VModel.preferences().getString("USERID").equalsIgnoreCase("asmith")      ))
                           {
                            SoundCache.playSound("cat-3.au");
                           }
                        else
                           {
                            SoundCache.playSound("Kachunk.au");
                           }
                       }
                   }
               }
           });
        projectButton().setBackground(QRGconstants.DARKGREY);
        // Because projectButton is already selected when it joins the group, it becomes the
        // group's selection and the other two start unselected.
        buttongroup.add(projectButton());
        buttongroup.add(librarian().libraryButton());
        buttongroup.add(coachButton());
        toolbar().add(projectButton());
        toolbar().add(librarian().libraryButton());
        toolbar().add(coachButton());
        setLayout(new BorderLayout());
        add(toolbar(), BorderLayout.NORTH);
        projectPanel().setBackground(QRGconstants.DARKERGREY);
        coachPanel().setBackground(QRGconstants.DARKERGREY);
        coachSyntaxPanel().setBackground(QRGconstants.DARKERGREY);
        coachAnalysisPanel().setBackground(QRGconstants.DARKERGREY);
        coachEmailPanel().setBackground(QRGconstants.DARKERGREY);
        coachHelpPanel().setBackground(QRGconstants.DARKERGREY);
        // Only these two tabs are added here; further coach tabs come in through addCoachPanel.
        coachPanel().addTab("eMail da Doc",coachEmailPanel());
        coachPanel().addTab("Help",coachHelpPanel());
        cardpanel().setLayout(cardlayout());
        cardpanel().setBackground(QRGconstants.DARKERGREY);
        // The card names must match the strings the listeners pass to cardlayout.show.
        cardpanel().add(projectPanel(),"project");
        cardpanel().add(librarian(),"library");
        cardpanel().add(coachPanel(),"coach");
        // The first card shown is "project", to match the initially selected Project button.
        cardlayout().show(cardpanel(),"project");
        add(cardpanel(), BorderLayout.CENTER);
        // Publishes this panel as the static instance; a later VModelSidePanel replaces it.
        self(this);
        }

    /**
     * Appends the panel as a new coach tab after the existing ones, with a white background.
     */
    public void addCoachPanel(String label, HTMLpanel panel)
       {
        panel.setBackground(QRGconstants.WHITE);
        coachPanel().addTab(label, panel);
       }

    protected JToolBar toolbar = new JToolBar();
    public JToolBar toolbar(){return toolbar;}

    protected CardLayout cardlayout = new CardLayout();
    public CardLayout cardlayout(){return cardlayout;}

    protected JPanel cardpanel = new JPanel();
    public JPanel cardpanel(){return cardpanel;}
    
    /**
     * The third argument, true, makes this the initially selected button.
     */
    protected JToggleButton projectButton = new JToggleButton("Project",ImageCache.getImage("nobackground_16_lightbulb"),true);
    public JToggleButton projectButton(){return projectButton;}

    protected JToggleButton coachButton = new JToggleButton("Coach",ImageCache.getImage("nobackground16-einstein.GIF"));
    public JToggleButton coachButton(){return coachButton;}

    protected HTMLpanel projectPanel = new HTMLpanel();
    public HTMLpanel projectPanel(){return projectPanel;}
    public HTMLpanel projectPanel(HTMLpanel newPanel){projectPanel = newPanel;return newPanel;}

    protected Librarian librarian = null;
    /**
     * Created lazily, so the first call to librarian() also decides which instance is used for the
     * library card and button.
     */
    public Librarian librarian(){if (librarian == null) librarian(new Librarian());return librarian;}
    public Librarian librarian(Librarian newLibrarian){librarian = newLibrarian;return newLibrarian;}
 
    protected JTabbedPane coachPanel = new JTabbedPane();
    public JTabbedPane coachPanel(){return coachPanel;}
    public JTabbedPane coachPanel(JTabbedPane newPanel){coachPanel = newPanel;return newPanel;}
       
    /**
     * The help tab loads index.htm from resources/help/ under QRGutils.QRGroot().
     */
    protected HTMLpanel coachHelpPanel = new HTMLpanel((QRGutils.QRGroot()+"resources/help/"),"index.htm");
    public HTMLpanel coachHelpPanel(){return coachHelpPanel;}
    public HTMLpanel coachHelpPanel(HTMLpanel newPanel){coachHelpPanel = newPanel;return newPanel;}

    protected HTMLpanel coachSyntaxPanel = new HTMLpanel();
    public HTMLpanel coachSyntaxPanel(){return coachSyntaxPanel;}
    public HTMLpanel coachSyntaxPanel(HTMLpanel newPanel){coachSyntaxPanel = newPanel;return newPanel;}

    protected HTMLpanel coachAnalysisPanel = new HTMLpanel();
    public HTMLpanel coachAnalysisPanel(){return coachAnalysisPanel;}
    public HTMLpanel coachAnalysisPanel(HTMLpanel newPanel){coachAnalysisPanel = newPanel;return newPanel;}

    protected EMailDialog coachEmailPanel = new EMailDialog();
    public EMailDialog coachEmailPanel(){return coachEmailPanel;}
    public EMailDialog coachEmailPanel(EMailDialog newPanel){coachEmailPanel = newPanel;return newPanel;}

    /**
     * Delegates to the librarian and returns the tree it gives back for the ontology.
     */
    public JTree add(Ontology ontology)
       {
        return librarian().add(ontology);
       }
    
    protected static VModelSidePanel self = null;
    public static VModelSidePanel self(){return self;}
    public static VModelSidePanel self(VModelSidePanel sidePanel){self = sidePanel;return sidePanel;}
   }
