/*
 * Builds a side panel with a toolbar of three toggle buttons in one ButtonGroup, placed above a
 * card panel. The card panel's CardLayout switches among a project HTML panel, the librarian and a
 * tabbed coach pane. When a button is selected, its ItemListener shows its card, calls the
 * controller's selectedWindow() and, if ModelFrame.userClick is set, plays a click sound. The
 * constructor ends by storing the panel in the static self field. The librarian is created on
 * first access; field initializers create every other part.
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

public class VModelSidePanel extends JPanel implements VModelConstants {

    /**
     * Casts the application-wide controller to this package's Controller; a controller of any
     * other type throws ClassCastException here and in every listener below.
     */
    public Controller controller() {
        return (Controller)VModel.controller();
    }

    public VModelSidePanel() {

        setBackground(QRGconstants.DARKGREY);

        //  1. Build ToolBar buttons

        ButtonGroup buttongroup = new ButtonGroup();
        // Field initializers run before this body, so toolbar(), the buttons and the panels
        // already exist; only librarian() creates its object on its first call.
        toolbar().setLayout(new GridLayout(1, 3));
        toolbar().setBackground(QRGconstants.DARKGREY);
        toolbar().setFloatable(false);

        // ItemListener fires on both selection and deselection; the border is painted only while a
        // button is deselected, and the card switch and sound happen only on selection.
        librarian().libraryButton().addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                JToggleButton source = (JToggleButton)e.getSource();
                boolean state = source.isSelected();
                source.setBorderPainted(!state);
                if(state) {
                    cardlayout.show(cardpanel, "library");
                    controller().selectedWindow();
                    if(ModelFrame.userClick) {
                        // floor(random()*100) lies in 0..99, so the test passes for 5 of the 100
                        // values, about one click in twenty; only then, and only if USERID matches
                        // one of three fixed ids ignoring case, is the alternate sound played.
                        if((int)Math.floor(Math.random()*100) < 5 && (VModel.preferences().getString("USERID").equalsIgnoreCase("developer") || VModel.preferences().getString("USERID").equalsIgnoreCase("jdoe") || VModel.preferences().getString("USERID").equalsIgnoreCase("asmith"))) SoundCache.playSound("computer.au");
                        else SoundCache.playSound("Kachunk.au");
                    }
                }
          }
        });
       
        coachButton().setBackground(QRGconstants.DARKGREY);

        coachButton().addItemListener( new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                JToggleButton source = (JToggleButton)e.getSource();
	        boolean state = source.isSelected();
                source.setBorderPainted(!state);
                // This runs on deselection too, before the state test, so any change of the
                // button's state switches the coach pane to the controller's ask panel.
                coachPanel().setSelectedComponent(controller().coachAskPanel());
                if(state) {
                    cardlayout.show(cardpanel, "coach");
                    // The coach card is shown even with no current model; only the window
                    // selection and the sound are skipped then.
                    if(controller().currentModel() != null) {
                        controller().selectedWindow();
                        if(ModelFrame.userClick) {
                            if((int)Math.floor(Math.random()*100) < 5 && (VModel.preferences().getString("USERID").equalsIgnoreCase("developer") || VModel.preferences().getString("USERID").equalsIgnoreCase("jdoe") || VModel.preferences().getString("USERID").equalsIgnoreCase("asmith"))) SoundCache.playSound("hallelujah.au"); else SoundCache.playSound("Kachunk.au");
                        }
                    }
                }
            }
        });

        // The project button is created already selected and no listener is attached at that
        // point, so its border is turned off here to match the selected look.
        projectButton().setBorderPainted(false);

        projectButton().addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                JToggleButton source = (JToggleButton)e.getSource();
	        boolean state = source.isSelected();
	        source.setBorderPainted(!state);
                if(state) {
                    cardlayout.show(cardpanel, "project");
                   controller().selectedWindow();
                    if(ModelFrame.userClick) {
                        if((int)Math.floor(Math.random()*100) < 5 && (VModel.preferences().getString("USERID").equalsIgnoreCase("developer") || VModel.preferences().getString("USERID").equalsIgnoreCase("jdoe") || VModel.preferences().getString("USERID").equalsIgnoreCase("asmith"))) SoundCache.playSound("cat-3.au");
                        else SoundCache.playSound("Kachunk.au");
                    }
               }

            }
        });

        projectButton().setBackground(QRGconstants.DARKGREY);

	// The group makes the buttons exclusive: selecting one deselects the previous one, whose
	// listener then runs with state false and restores its border.
	buttongroup.add(projectButton());
	buttongroup.add(librarian().libraryButton());
	buttongroup.add(coachButton());

	toolbar().add(projectButton());
	toolbar().add(librarian().libraryButton());
	toolbar().add(coachButton());

        setLayout(new BorderLayout());

	add(toolbar(), BorderLayout.NORTH);

        projectPanel().setBackground(QRGconstants.DARKERGREY);

        // Coach panels
        coachPanel().setBackground(QRGconstants.DARKERGREY);

        coachSyntaxPanel().setBackground(QRGconstants.DARKERGREY);

        coachAnalysisPanel().setBackground(QRGconstants.DARKERGREY);

        coachEmailPanel().setBackground(QRGconstants.DARKERGREY);

        coachHelpPanel().setBackground(QRGconstants.DARKERGREY);

        // Only these two tabs are added here; further coach tabs come through addCoachPanel.
        coachPanel().addTab("eMail da Doc", coachEmailPanel());
        coachPanel().addTab("Help", coachHelpPanel());

        // 3. Build Panels custom to this Frame
        cardpanel().setLayout(cardlayout());
        cardpanel().setBackground(QRGconstants.DARKERGREY);

        // These card names must match the strings the listeners pass to show; CardLayout ignores a
        // name it does not know.
        cardpanel().add(projectPanel(), "project");
        cardpanel().add(librarian(), "library");
        cardpanel().add(coachPanel(), "coach");

        // Starts on the project card to match the initially selected project button.
        cardlayout().show(cardpanel(), "project");

	add(cardpanel(), BorderLayout.CENTER);

        // Set only once the panel is fully built, so self() returns null until the first
        // constructor finishes and afterwards returns the latest panel.
        self(this);
    }

    public void addCoachPanel(String label, HTMLpanel panel){
       panel.setBackground(QRGconstants.WHITE);
          coachPanel().addTab(label, panel);};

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
    /**
     * The setters only replace the field; a component already placed in the cards or tabs stays
     * there, so a replacement made after construction is not displayed.
     */
    public HTMLpanel projectPanel(HTMLpanel j) {projectPanel = j; return j;}

    protected Librarian librarian = null;

    /**
     * The constructor's first call creates the librarian that becomes the library card.
     */
    public Librarian librarian() {
        if(librarian == null) librarian = new Librarian();
        return librarian;
    }

    public Librarian librarian(Librarian l) {
        librarian = l;
        return l;
    }

    protected JTabbedPane coachPanel = new JTabbedPane();
    public JTabbedPane coachPanel() {return coachPanel;}
    public JTabbedPane coachPanel(JTabbedPane j) {coachPanel = j; return j;}

    protected HTMLpanel coachHelpPanel = new HTMLpanel(QRGutils.QRGroot()+"resources/help/","index.htm");
    public HTMLpanel coachHelpPanel() {return coachHelpPanel;}
    public HTMLpanel coachHelpPanel(HTMLpanel h) {coachHelpPanel = h; return h;}

    protected HTMLpanel coachSyntaxPanel = new HTMLpanel();
    public HTMLpanel coachSyntaxPanel() {return coachSyntaxPanel;}
    public HTMLpanel coachSyntaxPanel(HTMLpanel h) {coachSyntaxPanel = h; return h;}

    protected HTMLpanel coachAnalysisPanel = new HTMLpanel();
    public HTMLpanel coachAnalysisPanel() {return coachAnalysisPanel;}
    public HTMLpanel coachAnalysisPanel(HTMLpanel h) {coachAnalysisPanel = h; return h;}

    protected EMailDialog coachEmailPanel = new EMailDialog();
    public EMailDialog coachEmailPanel() {return coachEmailPanel;}
    public EMailDialog coachEmailPanel(EMailDialog e) {coachEmailPanel = e; return e;}

    public JTree add(Ontology o) {
        return librarian().add(o);
    }

    protected static VModelSidePanel self = null;
    public static VModelSidePanel self() {return self;}
    public static VModelSidePanel self(VModelSidePanel s) {
        self = s;
        return s;
    }
}
