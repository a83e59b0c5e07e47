/*
 * Builds a side panel whose toolbar holds three mutually exclusive toggle buttons, Project,
 * library and Coach, each switching a CardLayout to the matching content panel. Components are
 * created as fields and exposed through accessor pairs; the one-argument forms replace a field but
 * do not place the new component in the layout. The librarian is created lazily on first access.
 * The constructor stores the new panel in a static slot, reachable through self().
 */
package edu.prinotra.vmodel.controllers.macclassroom;

import edu.prinotra.utils.ImageCache;
import edu.prinotra.utils.QRGconstants;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.Ontology;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelConstants;
import edu.prinotra.vmodel.controllers.classroom.EMailDialog;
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

/** Right side panel. Project, librarian and coaches.
 */

public class VModelSidePanel extends JPanel implements VModelConstants {

    /**
     * Casts the global controller to this package's Controller; the cast throws ClassCastException
     * if a controller of another type is installed.
     */
    public Controller controller() { return (Controller) VModel.controller(); }

    public VModelSidePanel() {
        super();
        setMinimumSize(new Dimension(100,100));

        setBackground(QRGconstants.DARKGREY);

        // Grouping the three toggles makes selecting one deselect the others, which fires their
        // listeners with the deselected state.
        ButtonGroup buttongroup = new ButtonGroup();

        // One row of three equal cells, one per button.
        toolbar().setLayout(new GridLayout(1,3));
        toolbar().setBackground(QRGconstants.DARKGREY);
        toolbar().setFloatable(false);

        librarian().libraryButton().addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                JToggleButton source = (JToggleButton)e.getSource();
                boolean state = source.isSelected();
                // Each button hides its border while selected and shows it again when deselected;
                // only the selection event switches the card.
                source.setBorderPainted(!state);
                if (state) {
                    cardlayout.show(cardpanel,"library");
                    controller().selectedWindow();
                    // The sound plays only while ModelFrame.userClick is set.
                    if (ModelFrame.userClick) SoundCache.playSound("Kachunk.au");

                }
            }
        });

        coachButton().setBackground(QRGconstants.DARKGREY);
        coachButton().addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                JToggleButton source = (JToggleButton)e.getSource();
                boolean state = source.isSelected();
                source.setBorderPainted(!state);
                // This runs on deselection as well as selection; setSelectedComponent throws
                // IllegalArgumentException unless the controller's ask panel is already a tab in
                // coachPanel.
                coachPanel().setSelectedComponent(controller().coachAskPanel());
                if (state) {
                    cardlayout.show(cardpanel,"coach");
                    // With no current model the card still switches, but there is no window lookup
                    // and no sound.
                    if (controller().currentModel()!=null) { 
                        controller().selectedWindow();
                        if (ModelFrame.userClick) SoundCache.playSound("Kachunk.au");
                    }
                }
            }
        });

        // The project button is created selected, so its border is hidden from the start to match
        // the listeners' rule.
        projectButton().setBorderPainted(false);
        projectButton().addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                JToggleButton source = (JToggleButton)e.getSource();
                boolean state = source.isSelected();
                source.setBorderPainted(!state);
                if (state) {
                    cardlayout.show(cardpanel,"project");
                    controller().selectedWindow();
                    if (ModelFrame.userClick) SoundCache.playSound("Kachunk.au");
                }
            }
        });

        projectButton().setBackground(QRGconstants.DARKGREY);
        // Buttons go into the group and toolbar in the same order, giving project, library, coach
        // from left to right.
        buttongroup.add(projectButton());
        buttongroup.add(librarian().libraryButton());
        buttongroup.add(coachButton());
        toolbar().add(projectButton());
        toolbar().add(librarian().libraryButton());
        toolbar().add(coachButton());

        this.setLayout(new BorderLayout());

        this.add(toolbar(),BorderLayout.NORTH);
        projectPanel().setBackground(QRGconstants.DARKERGREY);
        coachPanel().setBackground(QRGconstants.DARKERGREY);
        // The syntax and analysis panels are colored here, but only the email and help panels
        // become tabs in this constructor.
        coachSyntaxPanel().setBackground(QRGconstants.DARKERGREY);
        coachAnalysisPanel().setBackground(QRGconstants.DARKERGREY);
        coachEmailPanel().setBackground(QRGconstants.DARKERGREY);
        coachHelpPanel().setBackground(QRGconstants.DARKERGREY);
        coachPanel().addTab("eMail da Doc",coachEmailPanel());
        coachPanel().addTab("Help",coachHelpPanel());
        // Card names given here must match the strings passed to show in the listeners above, or
        // the switch does nothing.
        cardpanel().setLayout(cardlayout);
        cardpanel().setBackground(QRGconstants.DARKERGREY);
        cardpanel().add(projectPanel(),"project");
        cardpanel().add(librarian(),"library");
        cardpanel().add(coachPanel(),"coach");
        // The project card is shown first, matching the initially selected project button.
        cardlayout().show(cardpanel(),"project");

        this.add(cardpanel(),BorderLayout.CENTER);

        // Stores this instance in the static slot; each later construction overwrites it.
        self(this);
    }

    /**
     * Tabs are appended in call order, after the email and help tabs added by the constructor.
     */
    public void addCoachPanel(String label, HTMLpanel panel) {
        panel.setBackground(QRGconstants.WHITE);
        coachPanel().addTab(label,panel);
    }

    // Fields

    protected JToolBar toolbar = new JToolBar();
    public JToolBar toolbar() {
        return toolbar;
    }

    protected CardLayout cardlayout = new CardLayout();     // Switches among content panels.
    public CardLayout cardlayout() {
        return cardlayout;
    }

    protected JPanel cardpanel = new JPanel();              // Holds content panels.
    public JPanel cardpanel() {
        return cardpanel;
    }

    /**
     * The third argument, true, makes this the initially selected button.
     */
    protected JToggleButton projectButton = new JToggleButton("Project",ImageCache.getImage("nobackground_16_lightbulb"),true);

    public JToggleButton projectButton() {
        return projectButton;
    }

    protected JToggleButton coachButton = new JToggleButton("Coach",ImageCache.getImage("nobackground16-einstein.GIF"));

    public JToggleButton coachButton() {
        return coachButton;
    }

    protected HTMLpanel projectPanel = new HTMLpanel();

    public HTMLpanel projectPanel() {
        return projectPanel;
    }

    /**
     * Replaces the field only; the panel already in the card panel stays there, so a replacement
     * is not displayed unless the caller adds it.
     */
    public HTMLpanel projectPanel(HTMLpanel j) {
        projectPanel = j; return j;
    }

    /**
     * Null until the first librarian() call, which creates it; the constructor makes that call, so
     * it is set after construction.
     */
    protected Librarian librarian = null;
    public Librarian librarian() {
        if (librarian==null) librarian = new Librarian();
        return librarian;
    }
    /**
     * Setting null makes the next librarian() call build a fresh Librarian.
     */
    public Librarian librarian(Librarian l) {
        librarian = l; return l;
    }

    protected JTabbedPane coachPanel = new JTabbedPane();
    public JTabbedPane coachPanel() {
        return coachPanel;
    }
    /**
     * Replaces the field only; tabs already added and the coach card keep the previous pane.
     */
    public JTabbedPane coachPanel(JTabbedPane j) {
        coachPanel = j; return j;
    }

    /**
     * Loads index.htm from resources/help under the QRG root path; field initializers like this
     * run before the constructor body.
     */
    protected HTMLpanel coachHelpPanel = new HTMLpanel(new StringBuffer(String.valueOf(QRGutils.QRGroot())).append("resources/help/").toString(),"index.htm");
    public HTMLpanel coachHelpPanel() {
        return coachHelpPanel;
    }
    public HTMLpanel coachHelpPanel(HTMLpanel h) {
        coachHelpPanel= h; return h;
    }

    protected HTMLpanel coachSyntaxPanel = new HTMLpanel();
    public HTMLpanel coachSyntaxPanel() {
        return coachSyntaxPanel;
    }
    public HTMLpanel coachSyntaxPanel(HTMLpanel h) {
        coachSyntaxPanel= h; return h;
    }

    protected HTMLpanel coachAnalysisPanel = new HTMLpanel();
    public HTMLpanel coachAnalysisPanel() {
        return coachAnalysisPanel;
    }
    public HTMLpanel coachAnalysisPanel(HTMLpanel h) {
        coachAnalysisPanel= h; return h;
    }

    /**
     * Used as the first coach tab, labelled as the email tab.
     */
    protected EMailDialog coachEmailPanel = new EMailDialog();
    public EMailDialog coachEmailPanel() {
        return coachEmailPanel;
    }
    public EMailDialog coachEmailPanel(EMailDialog e) {
        coachEmailPanel = e; return e;
    }

    /**
     * Delegates to the librarian, creating it if needed, and returns the tree it gives for the
     * ontology.
     */
    public JTree add(Ontology o) { return librarian().add(o); }

    /**
     * Holds the most recently constructed panel; null until the first construction.
     */
    protected static VModelSidePanel self = null;
    public static VModelSidePanel self() {
        return self;
    }
    public static VModelSidePanel self(VModelSidePanel s) {
        self = s; return s;
    }
}
