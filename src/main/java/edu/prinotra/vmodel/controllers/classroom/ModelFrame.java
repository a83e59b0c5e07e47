/*
 * Shows one model in a desktop internal frame and switches it between target, build and analysis
 * work. The no-argument constructor sets frame behaviour and keyboard shortcuts that forward to
 * the application-wide controller. The Model constructor stores the model and defers layout to the
 * Swing event thread: mode toggles and the problem statement on top, a card-layout main panel in
 * the centre, and view and zoom lists at the bottom. Each widget accessor builds its widget on
 * first call and caches it in a field, so accessors may be called in any order once the model is
 * set. Mode switches run through modechange, which clicks the toggles itself while userClick is
 * false so they do not call back into it; edits to the problem statement flow into the model and
 * mark the frame dirty, which prefixes the title and makes setClosed ask before closing.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.utils.ImageCache;
import edu.prinotra.utils.QRGconstants;
import edu.prinotra.utils.QRGpanel;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.Model;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelConstants;
import edu.prinotra.vmodel.controllers.common.SoundCache;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * ModelFrame
 *
 * Internal frame showing a single model in target, build or analysis mode.
 */
public class ModelFrame extends JInternalFrame implements VModelConstants, InternalFrameListener, ComponentListener, DocumentListener {

    //Constructors
    public ModelFrame() {
        // The generic icon is a placeholder until the deferred setup in the Model constructor
        // replaces it with the model's own icon.
        this.setFrameIcon(ImageCache.getImage("vmodel.gif"));
        this.setClosable(true);
        this.setResizable(true);
        this.setMaximizable(true);
        this.setIconifiable(true);
        // The close box never closes the frame by itself; closing goes through
        // doDefaultCloseAction, internalFrameClosing and the unsaved-changes prompt in setClosed.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.addInternalFrameListener(this);
        // The frame listens to its own frame and component events; only the closing and activation
        // handlers do any work.
        this.addComponentListener(this);

        //keyboard shortcuts
        this.registerKeyboardAction(new ActionListener() {
            // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes each shortcut fire while focus is anywhere
            // inside this frame; the controller is fetched at key-press time and cast to
            // Classroom, so a controller of another type throws ClassCastException here.
            public void actionPerformed(ActionEvent e) {
                ((Classroom) controller()).help();
            }
        }, KeyStroke.getKeyStroke('{'), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // Backspace and the delete character both map to the same delete(true) call.
        this.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((Classroom) controller()).delete(true);
            }
        }, KeyStroke.getKeyStroke('\b'), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        this.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((Classroom) controller()).delete(true);
            }
        }, KeyStroke.getKeyStroke('\u007f'), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Every shortcut is registered twice, once with the Control mask and once with the Meta
        // mask, so either modifier key triggers the same action.
        this.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((Classroom) controller()).copy();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        this.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((Classroom) controller()).copy();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.META_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        this.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((Classroom) controller()).paste();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        this.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((Classroom) controller()).paste();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.META_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        this.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((Classroom) controller()).cut();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        this.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((Classroom) controller()).cut();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.META_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        this.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // self() is used because inside the anonymous listener this refers to the
                // listener, not to the frame.
                controller().closeModel(self());
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        this.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller().closeModel(self());
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.META_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        this.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Select-all clears the current selection before selecting everything.
                modelPane().deselectAll();
                modelPane().selectAll();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        this.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                modelPane().deselectAll();
                modelPane().selectAll();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.META_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        this.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                modelPane().deselectAll();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        this.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                modelPane().deselectAll();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.META_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        this.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((Classroom) controller()).printModel();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        this.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((Classroom) controller()).printModel();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.META_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Print preview clicks the controller's button instead of calling a method, so it takes
        // exactly the path of a mouse click on that button.
        this.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((Classroom) controller()).printPreviewButton().doClick();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        this.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((Classroom) controller()).printPreviewButton().doClick();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.META_MASK | KeyEvent.SHIFT_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    }

    /**
     * The model and its id are stored at once, but every widget is built later on the event
     * thread, so straight after construction the content pane is still empty.
     */
    public ModelFrame(Model element) {
        this();
        this.reference(element.id());
        this.model(element);
        Runnable doStart = new Runnable() {
            public void run() {
                //add stuff
                getContentPane().setLayout(new BorderLayout());
                // Building the toolbars and main panel here creates all the mode panes, which read
                // model(); this is why the model is bound before the Runnable is queued.
                getContentPane().add(toptoolbar(), BorderLayout.NORTH);
                getContentPane().add(mainPanel(), BorderLayout.CENTER);
                getContentPane().add(bottomtoolbar(), BorderLayout.SOUTH);
                setFrameIcon(ImageCache.getImage(model().icon()));
                // setTitle also creates the window-menu item if needed, taking this title and the
                // icon set on the previous line.
                setTitle(model().name());
                // Index 4 is the 100% entry; JComboBox fires its action event on setSelectedIndex,
                // so this also runs modelPane().scale(1.0).
                scaleComboBox().setSelectedIndex(4);
                menuItem();
                // Restores the mode stored in the model; modechange queues its own work, so it
                // runs after this Runnable finishes.
                modechange(model().getInt("MODE"));
            }
        };
        SwingUtilities.invokeLater(doStart);
    }

    /**
     * Id of our model
     */
    protected String reference = null;

    /**
     * Returns the model id captured when the frame was built with a model; null for a frame made
     * with the no-argument constructor.
     */
    public String reference() {
        return reference;
    }

    /**
     * Setter that returns its argument, so it can be used inline.
     */
    public String reference(String id) {
        reference = id;
        return id;
    }

    /**
     * Our pointer back to our model
     */
    protected Model model = null;

    public Model model() {
        return model;
    }

    /**
     * Rebinds the frame to a model without rebuilding widgets that were already created from the
     * previous one.
     */
    public Model model(Model bind) {
        model = bind;
        return bind;
    }

    /**
     * Mode names, also used as card names of the main panel
     */
    public static final String TARGETMODE = "Target Mode";
    public static final String BUILDMODE = "Build Mode";
    /**
     * Only the target and build names are added as cards; analysis mode reuses the build card with
     * swapped colours, so showing ANALYSISMODE as a card would find nothing.
     */
    public static final String ANALYSISMODE = "Analysis Mode";

    protected JComboBox scaleComboBox = null;

    public JComboBox scaleComboBox() {
        if (scaleComboBox == null) {

            // Entry order must match the switch in the listener below: index i selects case i,
            // e.g. index 6 shows "150%" and scales by 1.5.
            JLabel[] data = new JLabel[12];
            data[0] = new JLabel("15%", ImageCache.getImage("magnify.gif"), SwingConstants.CENTER);
            data[1] = new JLabel("25%", ImageCache.getImage("magnify.gif"), SwingConstants.CENTER);
            data[2] = new JLabel("50%", ImageCache.getImage("magnify.gif"), SwingConstants.CENTER);
            data[3] = new JLabel("75%", ImageCache.getImage("magnify.gif"), SwingConstants.CENTER);
            data[4] = new JLabel("100%", ImageCache.getImage("magnify.gif"), SwingConstants.CENTER);
            data[5] = new JLabel("125%", ImageCache.getImage("magnify.gif"), SwingConstants.CENTER);
            data[6] = new JLabel("150%", ImageCache.getImage("magnify.gif"), SwingConstants.CENTER);
            data[7] = new JLabel("175%", ImageCache.getImage("magnify.gif"), SwingConstants.CENTER);
            data[8] = new JLabel("200%", ImageCache.getImage("magnify.gif"), SwingConstants.CENTER);
            data[9] = new JLabel("300%", ImageCache.getImage("magnify.gif"), SwingConstants.CENTER);
            data[10] = new JLabel("400%", ImageCache.getImage("magnify.gif"), SwingConstants.CENTER);
            data[11] = new JLabel("800%", ImageCache.getImage("magnify.gif"), SwingConstants.CENTER);

            scaleComboBox = new JComboBox(data);
            // Items are JLabels rather than strings, so a renderer that copies their text and icon
            // is needed.
            scaleComboBox.setRenderer(new VListRenderer(this));
            scaleComboBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int index = scaleComboBox().getSelectedIndex();
                    // The default branch covers index -1, when nothing is selected, and falls back
                    // to 100%.
                    switch (index) {
                        case 0:
                            modelPane().scale(.15);
                            break;
                        case 1:
                            modelPane().scale(.25);
                            break;
                        case 2:
                            modelPane().scale(.50);
                            break;
                        case 3:
                            modelPane().scale(.75);
                            break;
                        case 4:
                            modelPane().scale(1.0);
                            break;
                        case 5:
                            modelPane().scale(1.25);
                            break;
                        case 6:
                            modelPane().scale(1.5);
                            break;
                        case 7:
                            modelPane().scale(1.75);
                            break;
                        case 8:
                            modelPane().scale(2.0);
                            break;
                        case 9:
                            modelPane().scale(3.0);
                            break;
                        case 10:
                            modelPane().scale(4.0);
                            break;
                        case 11:
                            modelPane().scale(8.0);
                            break;
                        default:
                            modelPane().scale(1.0);
                    }
                    // The whole frame is repainted after scaling, not just the model pane.
                    self().repaint();
                }
            });
        }
        return scaleComboBox;
    }

    //problemstatementLabel
    protected JLabel problemstatementLabel = null;

    /**
     * The model's problem statement is read only when the label is first created and a model
     * exists; afterwards textUpdate keeps the text in step.
     */
    public JLabel problemstatementLabel() {
        if (problemstatementLabel == null) {
            problemstatementLabel = new JLabel();
            problemstatementLabel.setBackground(VModel.preferences().getColor("USERCOLOR"));
            // The nested accessor call returns the field just assigned, so it does not recurse.
            problemstatementLabel().setOpaque(true);
            if (model() != null) {
                problemstatementLabel().setText(model().getString("PROBLEM_STATEMENT"));
            }
        }
        return problemstatementLabel;
    }

    //toptoolbar
    protected JToolBar toptoolbar = null;

    /**
     * Button order here fixes the toolbar order; each toggle joins modeButtonGroup on creation, so
     * at most one is selected.
     */
    public JToolBar toptoolbar() {
        if (toptoolbar == null) {
            toptoolbar = new JToolBar();
            toptoolbar.setFloatable(false);
            toptoolbar().add(targetModeButton());
            toptoolbar().add(buildModeButton());
            toptoolbar().add(analysisModeButton());
            toptoolbar().addSeparator();
            toptoolbar().add(problemstatementLabel());
        }
        return toptoolbar;
    }

    //bottomtoolbar
    protected JToolBar bottomtoolbar = null;

    /**
     * Holds the view list and zoom list that updateWidgets enables per mode.
     */
    public JToolBar bottomtoolbar() {
        if (bottomtoolbar == null) {
            bottomtoolbar = new JToolBar();
            bottomtoolbar.setFloatable(false);
            bottomtoolbar().addSeparator();
            bottomtoolbar().add(viewList());
            bottomtoolbar().addSeparator();
            bottomtoolbar().add(scaleComboBox());
        }
        return bottomtoolbar;
    }


    /**
     * modechange(int)
     *
     * Swaps between the various modes
     */

    public void modechange(int mode) {
        // Copied into a final local so the anonymous Runnable can capture it.
        final int m = mode;
        // The switch is queued on the event thread, so a caller on that thread returns before any
        // of it happens.
        Runnable doStart = new Runnable() {
            public void run() {
                // A request that arrives while a switch is in progress is dropped, not queued.
                if (!modeChanging) {
                    modeChanging = true;
                    // With userClick false the doClick calls below only move the toggle selection;
                    // the button listeners skip modechange, so no second switch starts.
                    userClick = false;
                    CardLayout layout = (CardLayout) mainPanel().getLayout();

                    // Values 0, 1 and 2 select target, build and analysis; any other value is
                    // treated as build and stored as 1.
                    switch (m) {
                        case 0:
                            layout.show(mainPanel(), TARGETMODE);
                            if (!targetModeButton.isSelected()) {
                                targetModeButton().doClick();
                            }
                            // In target mode the target check still runs after the switch, but its
                            // result does not block it.
                            model().set("MODE", m);
                            ((Classroom) controller()).sidepanel().projectButton().doClick();
                            controller().checkModel(model(), Model.CHECKTARGET);
                            break;
                        case 1:
                            // Build mode is entered only when the target check passes; on failure
                            // MODE and the card stay unchanged and only the toggle is moved back
                            // to target.
                            if (controller().checkModel(model(), Model.CHECKTARGET)) {
                                //background colours for build mode
                                modelPane().viewpane().setBackground(QRGconstants.LIGHTBLUE);
                                modelPane().pageGuideColor(QRGconstants.GRASSGREEN);

                                layout.show(mainPanel(), BUILDMODE);
                                if (!buildModeButton.isSelected()) {
                                    buildModeButton().doClick();
                                }
                                model().set("MODE", m);
                                modelPane().deselectAll();

                                ((Classroom) controller()).sidepanel().librarian().libraryButton().doClick();

                                // The checks are bit flags combined with |; with CHECKQLOOPS set
                                // the build check becomes CHECKSYNTAX | CHECKQLOOP, otherwise
                                // syntax alone.
                                long buildcheck = Model.CHECKSYNTAX;
                                if (model().getBoolean("CHECKQLOOPS")) {
                                    buildcheck |= Model.CHECKQLOOP;
                                }
                                controller().checkModel(model(), buildcheck);

                            } else {
                                JOptionPane.showMessageDialog(null, "Your model must have a problem statement.", "Target Coach", JOptionPane.ERROR_MESSAGE, ImageCache.getImage("coach-t-c-l.gif"));
                                targetModeButton().doClick();
                            }
                            break;
                        case 2:
                            // Analysis needs the process, influence and loop checks to pass in
                            // that order; the first failure shows its message, returns the toggle
                            // to build and leaves MODE and the card unchanged.
                            if (!controller().checkModel(model(), Model.CHECKPROCESS)) {
                                JOptionPane.showMessageDialog(null, "This model can't be analyzed because " +
                                        "it isn't complete.  Your model must have a Process.", "Build Coach", JOptionPane.ERROR_MESSAGE, ImageCache.getImage("coach-b-c-l.gif"));
                                buildModeButton().doClick();
                            } else if (!controller().checkModel(model(), Model.CHECKINFLUENCE)) {
                                JOptionPane.showMessageDialog(null, "This model can't be analyzed because " +
                                        "it isn't complete.  Your model must have a Increases or a Decreases.", "Build Coach", JOptionPane.ERROR_MESSAGE, ImageCache.getImage("coach-b-c-l.gif"));
                                buildModeButton().doClick();
                            } else if (!controller().checkModel(model(), Model.CHECKQLOOP)) {
                                JOptionPane.showMessageDialog(null, "This model can't be analyzed.  There is a " +
                                        "loop of influences in your model.", "Build Coach", JOptionPane.ERROR_MESSAGE, ImageCache.getImage("coach-b-c-l.gif"));
                                // Setting CHECKQLOOPS makes later build-mode checks include the
                                // loop check, until a successful entry into analysis clears it
                                // again.
                                model().set("CHECKQLOOPS", true);
                                buildModeButton().doClick();
                            } else {
                                // The ambiguity check only warns; analysis still goes ahead after
                                // the message.
                                if (!controller().checkModel(model(), Model.CHECKABIGUITY)) {
                                    JOptionPane.showMessageDialog(null, "This model can't be analyzed.  There are " +
                                            "multiple arrows going into a parameter that would change it in opposite " +
                                            "directions. Fix this by making an arrow stronger or by making an " +
                                            "assumption (right click).", "Professor Coach", JOptionPane.ERROR_MESSAGE, ImageCache.getImage("coach-e-c-l.gif"));
                                }

                                model().set("CHECKQLOOPS", false);

                                //background colours for analysis mode
                                modelPane().viewpane().setBackground(QRGconstants.GRASSGREEN);
                                modelPane().pageGuideColor(QRGconstants.LIGHTBLUE);
                                // Analysis shows the build card; only the colours, the toggle and
                                // the stored MODE tell the two modes apart.
                                layout.show(mainPanel(), BUILDMODE);
                                if (!analysisModeButton.isSelected()) {
                                    analysisModeButton().doClick();
                                }
                                model().set("MODE", m);
                                controller().checkModel(model(), Model.CHECKGRAMMAR);
                                // Simulation runs after MODE is stored and the grammar check has
                                // run.
                                controller().simulate(model());
                                ((Classroom) controller()).sidepanel().coachButton().doClick();
                                modelPane().viewpane().repaint();
                            }
                            break;
                        default:
                            // Fallback for unknown values: no target check is made, and the stored
                            // MODE becomes 1, e.g. a value of 5 is saved as 1.
                            layout.show(mainPanel(), BUILDMODE);
                            if (!buildModeButton.isSelected()) {
                                buildModeButton().doClick();
                            }
                            ((Classroom) controller()).sidepanel().librarian().libraryButton().doClick();
                            //defaults to build mode
                            model().set("MODE", 1);
                            long buildcheck = Model.CHECKSYNTAX;
                            if (model().getBoolean("CHECKQLOOPS")) {
                                buildcheck |= Model.CHECKQLOOP;
                            }
                            controller().checkModel(model(), buildcheck);
                    }
                    // These steps run after every case, including the ones that refused the
                    // switch.
                    modelPane().deselectAll();
                    modelPane().updateContextHelp();
                    controller().updatePeers(model());
                    controller().updateWidgets();
                    // Restoring the flags re-enables user clicks and lets the next modechange run.
                    userClick = true;
                    modeChanging = false;
                }
            }
        };
        SwingUtilities.invokeLater(doStart);
    }

    //guards against a mode change starting while another one is running
    protected boolean modeChanging = false;

    //modeButtonGroup
    protected ButtonGroup modeButtonGroup = null;

    /**
     * Shared by the three mode toggles so that selecting one deselects the others.
     */
    public ButtonGroup modeButtonGroup() {
        if (modeButtonGroup == null) {
            modeButtonGroup = new ButtonGroup();
        }
        return modeButtonGroup;
    }

    /**
     * Static, so it is shared by every ModelFrame; while one frame switches mode, the toggle
     * listeners of all frames ignore clicks.
     */
    public static boolean userClick = true;

    //targetModeButton
    protected JToggleButton targetModeButton = null;

    public JToggleButton targetModeButton() {
        if (targetModeButton == null) {
            // The listener acts only on user clicks and only when the model is not already in
            // target mode, so reselecting the current mode does nothing.
            targetModeButton = new JToggleButton("Target Mode", ImageCache.getImage("nobackground_16_target.GIF"));
            modeButtonGroup().add(targetModeButton);
            targetModeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (userClick && model().getInt("MODE") != 0) {
                        modechange(0);
                        // floor(random * 100) gives 0 to 99, so values 0 to 4 pick the alternate
                        // sound about 5 times in 100 for a few user ids; everyone else always gets
                        // the click. modechange only queues the switch, so the sound plays even if
                        // the switch is later refused.
                        if (((int) Math.floor(Math.random() * 100)) < 5 && (VModel.preferences().getString("USERID").equalsIgnoreCase("developer") || VModel.preferences().getString("USERID").equalsIgnoreCase("jdoe") || VModel.preferences().getString("USERID").equalsIgnoreCase("asmith")) ) {
                            SoundCache.playSound("cow-2.au");
                        } else {
                            SoundCache.playSound("click1.au");
                        }
                    }
                }
            });
        }
        return targetModeButton;
    }


    //buildModeButton
    protected JToggleButton buildModeButton = null;

    public JToggleButton buildModeButton() {
        if (buildModeButton == null) {
            buildModeButton = new JToggleButton("Build Mode", ImageCache.getImage("nobackground_16_build.GIF"));
            modeButtonGroup().add(buildModeButton);
            buildModeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Same rule as the target button, for build mode (MODE 1).
                    if (userClick && model().getInt("MODE") != 1) {
                        modechange(1);
                        if (((int) Math.floor(Math.random() * 100)) < 5 && (VModel.preferences().getString("USERID").equalsIgnoreCase("developer") || VModel.preferences().getString("USERID").equalsIgnoreCase("jdoe") || VModel.preferences().getString("USERID").equalsIgnoreCase("asmith")) ) {
                            SoundCache.playSound("cow-2.au");
                        } else {
                            SoundCache.playSound("click1.au");
                        }
                    }
                }
            });
        }
        return buildModeButton;
    }

    //analysisModeButton
    protected JToggleButton analysisModeButton = null;

    public JToggleButton analysisModeButton() {
        if (analysisModeButton == null) {
            analysisModeButton = new JToggleButton("Analysis Mode", ImageCache.getImage("nobackground16-einstein.GIF"));
            modeButtonGroup().add(analysisModeButton);
            analysisModeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Same rule as the target button, for analysis mode (MODE 2).
                    if (userClick && model().getInt("MODE") != 2) {
                        modechange(2);
                        if (((int) Math.floor(Math.random() * 100)) < 5 && (VModel.preferences().getString("USERID").equalsIgnoreCase("developer") || VModel.preferences().getString("USERID").equalsIgnoreCase("jdoe") || VModel.preferences().getString("USERID").equalsIgnoreCase("asmith")) ) {
                            SoundCache.playSound("cow-2.au");
                        } else {
                            SoundCache.playSound("click1.au");
                        }
                    }
                }
            });
        }
        return analysisModeButton;
    }

    //viewList
    protected JComboBox viewList = null;

    public JComboBox viewList() {
        if (viewList == null) {
            // The position in this array is the view index passed to the model pane, so reordering
            // entries changes which view each one selects.
            JLabel[] viewData = new JLabel[7];
            viewData[0] = new JLabel("Normal View", ImageCache.getImage("glasses.gif"), SwingConstants.CENTER);
            viewData[1] = new JLabel("Entity View", ImageCache.getImage("glasses-entity.gif"), SwingConstants.CENTER);
            viewData[2] = new JLabel("Process View", ImageCache.getImage("glasses-process.gif"), SwingConstants.CENTER);
            viewData[3] = new JLabel("Causal View", ImageCache.getImage("glasses-causal.gif"), SwingConstants.CENTER);
            viewData[4] = new JLabel("Justification View", ImageCache.getImage("glasses-justification.gif"), SwingConstants.CENTER);
            viewData[5] = new JLabel("Coach View", ImageCache.getImage("glasses-coach.gif"), SwingConstants.CENTER);
            viewData[6] = new JLabel("Q-Physics View", ImageCache.getImage("glasses-qp.gif"), SwingConstants.CENTER);

            viewList = new JComboBox(viewData);
            viewList.setRenderer(new VListRenderer(this));
            viewList.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The selected index goes to the model pane unchanged, including -1 when
                    // nothing is selected.
                    modelPane().view(viewList().getSelectedIndex());
                    self().repaint();
                }
            });
        }
        return viewList;
    }


    //scrollpane
    protected JScrollPane scrollpane = null;

    public JScrollPane scrollpane() {
        if (scrollpane == null) {
            scrollpane = new JScrollPane();
        }
        return scrollpane;
    }

    //brainstormModePane
    protected JPanel brainstormModePane = null;

    public JPanel brainstormModePane() {
        if (brainstormModePane == null) {
            brainstormModePane = new JPanel(new BorderLayout());
            brainstormModePane.setBackground(QRGconstants.YELLOW);
        }
        return brainstormModePane;
    }

    //explainarea
    protected JTextArea explainarea = null;

    public JTextArea explainarea() {
        if (explainarea == null) {
            // Unlike the label, this reads the model without a null check, so it must not be
            // created before a model is bound.
            explainarea = new JTextArea(model().getString("PROBLEM_STATEMENT"));
            explainarea.setBackground(VModel.preferences().getColor("USERCOLOR"));
            explainarea.setBorder(new TitledBorder(new LineBorder(Color.black, 2), "Problem Statement"));
            // The listener is added after the initial text is set, so loading the statement does
            // not mark the frame dirty; each edit after that does.
            explainarea.getDocument().addDocumentListener(this);

        }
        return explainarea;
    }

    //targetModePane
    protected JPanel targetModePane = null;

    public JPanel targetModePane() {
        if (targetModePane == null) {
            targetModePane = new JPanel(new BorderLayout());
            targetModePane.setBackground(VModel.preferences().getColor("USERCOLOR"));
            // A read-only, word-wrapped explanation sits above the editable problem statement
            // area.
            JTextArea problemexplanation = new JTextArea();
            problemexplanation.setText("\n\nVmodel models help to explain why something is changing, or they help " +
                    "you predict how something might change. The thing that changes is something that can " +
                    "be measured with a number, such as amount, rate, level, etc. \n\n" +
                    " In the box below you need to include a model target. In your model target, " +
                    "specify the thing that is changing and say if it is increasing or decreasing. " +
                    " \n\nFor example: This model will explain why the level of the ocean is rising.\n\n");
            problemexplanation.setBackground(QRGconstants.WHITE);
            problemexplanation.setLineWrap(true);
            problemexplanation.setWrapStyleWord(true);
            problemexplanation.setEditable(false);
            targetModePane.add(problemexplanation, BorderLayout.NORTH);
            targetModePane.add(explainarea(), BorderLayout.CENTER);
            // This later call decides the pane's colour.
            targetModePane.setBackground(QRGconstants.SKYBLUE);
        }
        return targetModePane;
    }

    //buildModePane
    protected JPanel buildModePane = null;

    public JPanel buildModePane() {
        if (buildModePane == null) {
            buildModePane = new JPanel(new BorderLayout());
            buildModePane.setBackground(QRGconstants.LIGHTBLUE);
            // Creating this pane builds the model pane from the current model.
            buildModePane.add(modelPane(), BorderLayout.CENTER);
            buildModePane.setOpaque(true);
        }
        return buildModePane;
    }

    //modelPane
    protected ModelPane modelPane = null;

    public ModelPane modelPane() {
        if (modelPane == null) {
            modelPane = new ModelPane(model());
            // The model pane is transparent; in modechange the colours are set on its view pane.
            modelPane.setOpaque(false);
        }
        return modelPane;
    }

    //mainPanel
    protected JPanel mainPanel = null;

    public JPanel mainPanel() {
        if (mainPanel == null) {
            // Cards are added in order, and CardLayout shows the first one added (target) until
            // modechange shows another.
            CardLayout layout = new CardLayout();
            mainPanel = new JPanel(layout);

            //add the guys to be flipped around with
            mainPanel.add(targetModePane(), TARGETMODE);
            mainPanel.add(buildModePane(), BUILDMODE);
        }
        return mainPanel;
    }

    //dirty
    protected boolean dirty = false;

    public boolean dirty() {
        return dirty;
    }

    /**
     * The title gets a "* " prefix while modified, e.g. a model named "Ocean" shows as "* Ocean";
     * setTitle also updates the menu item.
     */
    public boolean dirty(boolean modified) {
        if (modified) {
            setTitle(new StringBuffer("* ").append(model().name()).toString());
        } else {
            setTitle(model().name());
        }
        // updateWidgets runs before the field is assigned, so anything reading dirty() during that
        // call sees the previous value.
        controller().updateWidgets();
        dirty = modified;
        return modified;
    }

    //select
    public void select(boolean selected) {
        //deselects -- doesn't close the model
        menuItem().setSelected(selected);
        // Selecting shows the frame and activates it, ignoring a veto; deselecting casts the
        // parent to JDesktopPane, so the frame must be inside a desktop pane.
        if (selected) {
            this.show();
            try {
                this.setSelected(true);
            }
            catch (PropertyVetoException e) {
            }
        } else {
            //deactivate through the desktop manager
            ((JDesktopPane) this.getParent()).getDesktopManager().deactivateFrame(this);
        }
    }

    //close
    public int close() {
        // Returns 0 after every dispose; the initial -1 is never returned.
        int result = -1;
        //no dirty checking here
        this.dispose();
        result = 0;
        return result;
    }

    //dispose
    public void dispose() {
        // Passes straight through to JInternalFrame.
        super.dispose();
    }

    //print
    public void print(Graphics g) {
        // Passes straight through to JInternalFrame.
        super.print(g);
    }

    /**
     * The branch is chosen by the platform code from QRGutils. On platform 3 the constructor's
     * DO_NOTHING_ON_CLOSE closes through setClosed, as hide does; elsewhere no switch case matches
     * it, and only the closing event takes effect.
     */
    public void doDefaultCloseAction() {
        //platform 3 closes through setClosed, others fire the closing event first
        if (QRGutils.detectPlatform() == MACINTOSH) {
            // setClosed runs the unsaved-changes prompt, so a refused close leaves the frame open
            // and nothing else happens.
            switch(getDefaultCloseOperation()) {
            case DO_NOTHING_ON_CLOSE:
            case HIDE_ON_CLOSE:
                try {
                    setClosed(true);
                }
                catch(PropertyVetoException e) {
                }
                break;
            case DISPOSE_ON_CLOSE:
                try {
                    setClosed(true);
                    dispose();
                }
                catch(PropertyVetoException e) {
                }
            }
        } else {
            // The closing event reaches internalFrameClosing on this same frame, which hands the
            // close to the controller.
            fireInternalFrameEvent(InternalFrameEvent.INTERNAL_FRAME_CLOSING);
            switch(getDefaultCloseOperation()) {
            case HIDE_ON_CLOSE:
                setVisible(false);
                //the hidden frame gives up selection
                if(isSelected()) {
                    try {
                        setSelected(false);
                    }
                    catch(PropertyVetoException e) {
                    }
                }
                break;
            case DISPOSE_ON_CLOSE:
                try {
                    // Follows JInternalFrame's own close sequence: vetoable change, closed flag,
                    // property change, then dispose; a veto skips the rest.
                    fireVetoableChange(IS_CLOSED_PROPERTY, Boolean.FALSE, Boolean.TRUE);
                    isClosed = true;
                    firePropertyChange(IS_CLOSED_PROPERTY, Boolean.FALSE, Boolean.TRUE);
                    dispose();
                }
                catch(PropertyVetoException e) {
                }
                break;
            }
        }
    }

    /**
     * With no unsaved changes no prompt appears; with changes, any answer other than Yes,
     * including closing the dialog, throws the veto and keeps the frame open.
     */
    public void setClosed(boolean closed) throws PropertyVetoException {
        //Check to see if we close.
        if (dirty() && JOptionPane.showConfirmDialog(null, new StringBuffer("The model, ").append(this.model().name()).append(", has not been saved.\n Do you want to close it anyway?").toString(), "Alert! Model Not Saved.", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            throw new PropertyVetoException("sorry", new PropertyChangeEvent(this, "sorry", this, this));
        }
        super.setClosed(closed);
    }

    /**
     * Looked up from VModel on every call rather than cached, and cast to Controller.
     */
    public Controller controller() {
        Controller result = null;
        result = (Controller) VModel.controller();
        return result;
    }

    //***** InternalFrameListener **********
    public void internalFrameOpened(InternalFrameEvent e) {
    }

    public void internalFrameClosing(InternalFrameEvent e) {
        // On Windows the one-argument closeModel runs first, and the two-argument call follows
        // only when it returns 0; elsewhere the two-argument call is made directly.
        if (QRGutils.detectPlatform() == WINDOWS) {
            if (controller().closeModel(self()) == 0) {
                controller().closeModel(self(), true);
            }
        }
        else {
            controller().closeModel(self(), true);
        }
    }

    public void internalFrameClosed(InternalFrameEvent e) {
    }

    public void internalFrameIconified(InternalFrameEvent e) {
    }

    public void internalFrameDeiconified(InternalFrameEvent e) {
    }

    /**
     * Activation keeps the window menu and the controller's current model and selected window in
     * step with the frame that has focus.
     */
    public void internalFrameActivated(InternalFrameEvent e) {
        //set the selected state on the open windows menu
        menuItem().setSelected(true);
        controller().openWindows().repaint();

        //Let controller know who current selection is
        controller().currentModel(this.model());
        controller().selectedWindow(self());
    }

    public void internalFrameDeactivated(InternalFrameEvent e) {
    }

    //**** ComponentListner *****
    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentResized(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
    }

    //menuItem
    protected JRadioButtonMenuItem menuItem = null;

    public JRadioButtonMenuItem menuItem() {
        if (menuItem == null) {
            // The item takes the frame's title and icon at the time of its first creation; later
            // title changes reach it through setTitle.
            menuItem = new JRadioButtonMenuItem(this.getTitle(), this.getFrameIcon());
            menuItem.addActionListener(new ActionListener() {
                // Choosing the item shows, raises and selects this frame; a vetoed selection is
                // ignored.
                public void actionPerformed(ActionEvent e) {
                    //menuitems give focus to the current model.
                    try {
                        self().show();
                        self().toFront();
                        self().setVisible(true);
                        self().setSelected(true);
                    }
                    catch (PropertyVetoException e1) {
                    }
                }
            });
        }
        return menuItem;
    }

    //utility methods
    public ModelFrame self() {
        return this;
    }

    /**
     * Every title change, including the dirty marker, is mirrored onto the window-menu item, which
     * is created here if it does not exist yet.
     */
    public void setTitle(String title) {
        super.setTitle(title);
        menuItem().setText(title);
    }

    //Document listner
    public void insertUpdate(DocumentEvent e) {
        this.textUpdate();
    }

    public void removeUpdate(DocumentEvent e) {
        this.textUpdate();
    }

    public void changedUpdate(DocumentEvent e) {
        this.textUpdate();
    }

    /**
     * Called on every insert, remove or attribute change in the problem statement; the label shows
     * the value read back from the model, not the raw text.
     */
    public void textUpdate() {

        model().set("PROBLEM_STATEMENT", explainarea().getText());
        problemstatementLabel().setText(model().getString("PROBLEM_STATEMENT"));
        self().dirty(true);
    }

    //update widgets
    public void updateWidgets() {
        //update target, build, and analysis modes
        targetModeButton().setEnabled(true);
        buildModeButton().setEnabled(true);
        // Analysis is enabled only outside target mode, with at least one instance and no bugs;
        // e.g. build mode with instances and one bug leaves it disabled.
        analysisModeButton().setEnabled(model().getInt("MODE") > 0 && !model().instances().isEmpty() && model().bugs().isEmpty());
        // The view list works only in build mode; the zoom list works in build and analysis.
        viewList().setEnabled(model().getInt("MODE") == 1);
        scaleComboBox().setEnabled(model().getInt("MODE") >= 1);
    }

    // annotate
    public String annotation = "";

    /**
     * Opens a modal notes editor seeded from the model's NOTES and writes the text back only if it
     * changed.
     */
    public void annotate() {
        final JDialog dialog = new JDialog();
        Container contentPane = dialog.getContentPane();

        final JTextArea notesArea = new JTextArea(model.getString("NOTES"));
        JScrollPane notesScroll = new JScrollPane(notesArea);
        QRGpanel buttons = new QRGpanel(new BorderLayout());
        JButton ok = new JButton("OK");
        buttons.add(ok, BorderLayout.EAST);
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
            }
        });
        notesArea.setBorder(new EmptyBorder(5, 5, 5, 5));
        notesArea.setLineWrap(true);
        contentPane.setLayout(new BorderLayout());
        contentPane.add(new JLabel(ImageCache.getImage("wizard.gif")), BorderLayout.WEST);
        contentPane.add(new JLabel("Enter Notes:"), BorderLayout.NORTH);
        contentPane.add(notesScroll, BorderLayout.CENTER);
        contentPane.add(buttons, BorderLayout.SOUTH);
        dialog.setModal(true);
        dialog.setSize(300, 200);
        dialog.setLocation(QRGutils.center(dialog.getSize()));
        // show() on a modal dialog blocks until OK hides it or the window is closed; JDialog hides
        // on close by default, so either way the text is read below.
        dialog.show();
        annotation = notesArea.getText();
        // Unchanged notes do not mark anything dirty; changed notes mark the controller's selected
        // window dirty, which is not necessarily this frame.
        if (!annotation.equals(model.getString("NOTES"))) {
            model.set("NOTES", annotation);
            controller().selectedWindow().dirty(true);
        }
        // The dialog is disposed only after its text has been read.
        dialog.dispose();

    }

    // -------------------- Inner Classes ----------------------------
    static class VListRenderer extends JLabel implements ListCellRenderer {
        private final ModelFrame modelFrame;

        public VListRenderer(ModelFrame frame) {
            modelFrame = frame;
            setOpaque(true);
        }

        /**
         * One label instance is returned for every cell, with its text and icon copied from the
         * JLabel item; a null value keeps whatever was drawn last, and selection is shown as white
         * on blue.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if (value != null) {
                setText(((JLabel) value).getText());
                setIcon(((JLabel) value).getIcon());
            }
            setBackground(isSelected ? Color.blue : Color.white);
            setForeground(isSelected ? Color.white : Color.black);
            return this;
        }
    }
}//end ModelFrame class
