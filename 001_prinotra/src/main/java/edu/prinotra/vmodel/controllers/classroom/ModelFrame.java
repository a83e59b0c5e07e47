/*
 * Shows one Model in an internal frame on a desktop and moves it through three modes: Target,
 * Build and Analysis. A top toolbar holds three exclusive mode buttons and the problem statement,
 * and a bottom toolbar holds view and zoom selectors. A CardLayout centre switches between a
 * problem-statement editor and the ModelPane drawing. modechange is the single place where the
 * card, the buttons, the stored MODE value, the controller checks and the side panel are kept in
 * step. The static userClick flag stops modechange from re-entering itself when it clicks buttons
 * from code. Closing, activation and text edits are passed to the shared Controller and marked in
 * the dirty flag.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.utils.ImageCache;
import edu.prinotra.utils.QRGconstants;
import edu.prinotra.utils.QRGpanel;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.Model;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelConstants;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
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
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
*  This class implements a Java Frame widget for the Classroom Controller.
*/
public class ModelFrame extends JInternalFrame implements VModelConstants,InternalFrameListener,ComponentListener,DocumentListener {

/**
 * Draws the combo-box entries, whose items are JLabels, by copying each item's text and icon onto
 * this one reused label. The modelFrame reference is stored but never read in the code shown.
 */
static class VListRenderer extends JLabel implements ListCellRenderer {
        private final ModelFrame modelFrame;

        public VListRenderer(ModelFrame modelFrame) {
	    this.modelFrame = modelFrame;
            setOpaque(true);
        }

        /**
         * A null value leaves the previous text and icon in place, so only the colours change.
         * Selected rows are white on blue and all others are black on white. setOpaque(true) in
         * the constructor is what makes these backgrounds paint.
         */
        public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected,boolean cellHasFocus) {
            if (value != null) {
                setText(((JLabel )value).getText());
		setIcon(((JLabel )value).getIcon());
            }
            setBackground(isSelected ? Color.blue : Color.white);
            setForeground(isSelected ? Color.white : Color.black);
            return this;
        }
    }

/**
 * Sets only the frame behaviour and the keyboard bindings. The panels are built later by the Model
 * constructor, because they need model() to be set first.
 */
public ModelFrame () {
	// set the frame's default behavior
	this.setFrameIcon(ImageCache.getImage("vmodel.gif"));
	this.setClosable(true);
	this.setResizable(true);
	this.setMaximizable(true);
	this.setIconifiable(true);
	// DO_NOTHING_ON_CLOSE keeps the frame from being hidden or disposed automatically. Closing
	// goes instead through doDefaultCloseAction, setClosed and internalFrameClosing, which can ask
	// about unsaved work.
	this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	// The frame listens to its own events, so activation updates the controller and closing is
	// routed to closeModel.
	this.addInternalFrameListener(this);
	this.addComponentListener(this);

	//override the defualt BackSpace keystroke event
        self().registerKeyboardAction(new ActionListener() {
                // Each binding is registered with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so it fires
                // while focus is anywhere inside this frame. Backspace and Delete both call
                // Classroom.delete(true), which needs controller() to actually be a Classroom.
                public void actionPerformed(ActionEvent e) {
                        ((Classroom)controller()).delete(true);
                }
        }, KeyStroke.getKeyStroke ('\b'), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

	//override the defualt Delete keystroke event
	self().registerKeyboardAction(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                        ((Classroom)controller()).delete(true);
                }
        }, KeyStroke.getKeyStroke ('\u007f'), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

	//override the defualt Control+C copy keystroke event
        self().registerKeyboardAction(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                        ((Classroom)controller()).copy();
                }
        }, KeyStroke.getKeyStroke (KeyEvent.VK_C,Event.CTRL_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        //override the defualt Meta+C copy keystroke event
        self().registerKeyboardAction(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                        ((Classroom)controller()).copy();
                }
        }, KeyStroke.getKeyStroke (KeyEvent.VK_C,Event.META_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

         //override the defualt Control+V paste keystroke event
        self().registerKeyboardAction(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                        ((Classroom)controller()).paste();
                }
        }, KeyStroke.getKeyStroke (KeyEvent.VK_V,Event.CTRL_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

         //override the defualt Meta+V paste keystroke event
        self().registerKeyboardAction(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                        ((Classroom)controller()).paste();
                }
        },KeyStroke.getKeyStroke (KeyEvent.VK_V,Event.META_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

	 //override the defualt Control+X cut keystroke event
	self().registerKeyboardAction(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                        ((Classroom)controller()).cut();
                }
        }, KeyStroke.getKeyStroke (KeyEvent.VK_X,Event.CTRL_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

	// Meta+X pair of the Control+X cut binding. Every shortcut here is registered once with
	// CTRL_MASK and once with META_MASK, so it works with either modifier key.
	self().registerKeyboardAction(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                        ((Classroom)controller()).cut();
                }
        },KeyStroke.getKeyStroke (KeyEvent.VK_X,Event.META_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);


	 // Ctrl+W (and Meta+W below) ask the controller to close this model window directly, bypassing
	 // doDefaultCloseAction.
	 self().registerKeyboardAction(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                         controller().closeModel(self());
                }
        }, KeyStroke.getKeyStroke (KeyEvent.VK_W,Event.CTRL_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);


	 self().registerKeyboardAction(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                       controller().closeModel(self());
                }
        },KeyStroke.getKeyStroke (KeyEvent.VK_W,Event.META_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);


	// Select All elements
        self().registerKeyboardAction(new ActionListener() {
                // Clearing the selection before selecting everything means the result does not
                // depend on what was selected before.
                public void actionPerformed(ActionEvent e) {
                        modelPane().deselectAll();
                        modelPane().selectAll();
                }
        }, KeyStroke.getKeyStroke (KeyEvent.VK_A ,Event.CTRL_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

	// Select All elements
        self().registerKeyboardAction(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                        modelPane().deselectAll();
                        modelPane().selectAll();
                }
        },KeyStroke.getKeyStroke (KeyEvent.VK_A,Event.META_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

	//deselect All elements
        self().registerKeyboardAction(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                        modelPane().deselectAll();
                }
        }, KeyStroke.getKeyStroke (KeyEvent.VK_D , Event.CTRL_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		//deselect All elements
        self().registerKeyboardAction(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                        modelPane().deselectAll();
                }
        },KeyStroke.getKeyStroke (KeyEvent.VK_D , Event.META_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

}
/** a convienent constructor of a modelframe */
public ModelFrame(Model element) {
        // The order matters: reference and model are set before anything else because modelPane(),
        // explainarea() and the title all read model() when they are first built.
        this();
        reference(element.id());
        model(element);
        // The content pane is built on the Swing event thread, after the constructor has returned.
        // Callers therefore see a frame with an empty content pane until this task runs.
        Runnable doStart = new Runnable() {
                public void run(){
                        getContentPane().setLayout(new BorderLayout());
                	getContentPane().add(toptoolbar(),BorderLayout.NORTH);
                        getContentPane().add(mainPanel(),BorderLayout.CENTER);
                        getContentPane().add(bottomtoolbar(),BorderLayout.SOUTH);
			setFrameIcon(ImageCache.getImage(model().icon()));
			setTitle(model().name());
			// Index 4 is the "100%" entry. The combo starts at index 0, so this change fires the
			// scale listener and sets modelPane().scale(1.0).
			scaleComboBox().setSelectedIndex(4);
			menuItem();
			// Restores the mode saved in the model. Because modechange itself uses invokeLater,
			// the switch happens one event-queue turn after this build task.
			modechange(model().getInt("MODE"));
                }
        };
        SwingUtilities.invokeLater(doStart);

}

//property to hold the widget's reference
protected String reference = null;
//property's access method
public String reference() {
        return reference;
}
//property's access method
public String reference (String value) {
        // Holds the model's id, set once by the Model constructor.
        reference = value;
        return value;
}

/**
 * Shared by every lazily built pane. It must be non-null before modelPane(), explainarea() or any
 * check runs.
 */
protected Model model = null;

/**
 * These strings are both the button and combo labels and the CardLayout card names, so renaming
 * one changes both uses.
 */
public static final String TARGETMODE = "Target Mode";
public static final String BUILDMODE = "Build Mode";
public static final String ANALYSISMODE = "Analysis Mode";

//property's access method
public Model model() {
        return model;
}
//property's access method
public Model model (Model value) {
        model = value;
        return value;
}


protected JComboBox modeComboBox = null;
//property's access method
public JComboBox modeComboBox() {
        // Entries 0, 1 and 2 line up with the mode numbers used by modechange and stored in the
        // model's MODE value.
        if (modeComboBox == null){
		JLabel[] data = new JLabel[3];

		data[0] =  new JLabel(TARGETMODE,ImageCache.getImage("coach-t-h-s.gif"),JLabel.CENTER);
		data[1] =  new JLabel(BUILDMODE,ImageCache.getImage("coach-b-h-s.gif"),JLabel.CENTER);
		data[2] =  new JLabel(ANALYSISMODE,ImageCache.getImage("coach-e-h-s.gif"),JLabel.CENTER);



                modeComboBox =  new JComboBox(data);
		//general widget settings
                modeComboBox.setRenderer(new VListRenderer(this));
                // setSelectedIndex from modechange also fires this listener, which queues one more
                // modechange for the same mode. In that second run the index already matches, so
                // it sets nothing again.
                modeComboBox.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
				int index = modeComboBox().getSelectedIndex();
				modechange(index);
                        }
		});
        }
        return modeComboBox;
}


protected JComboBox scaleComboBox = null;
//property's access method
public JComboBox scaleComboBox() {
        // Zoom levels from 15% to 800%. The list position, not the label text, chooses the factor
        // in the listener below.
        if (scaleComboBox == null){
		JLabel[] data = new JLabel[12];

                data[0] =  new JLabel("15%",ImageCache.getImage("magnify.gif"),JLabel.CENTER);
                data[1] =  new JLabel("25%",ImageCache.getImage("magnify.gif"),JLabel.CENTER);
                data[2] =  new JLabel("50%",ImageCache.getImage("magnify.gif"),JLabel.CENTER);
		data[3] =  new JLabel("75%",ImageCache.getImage("magnify.gif"),JLabel.CENTER);
                data[4] =  new JLabel("100%",ImageCache.getImage("magnify.gif"),JLabel.CENTER);
                data[5] =  new JLabel("125%",ImageCache.getImage("magnify.gif"),JLabel.CENTER);
                data[6] =  new JLabel("150%",ImageCache.getImage("magnify.gif"),JLabel.CENTER);
                data[7] =  new JLabel("175%",ImageCache.getImage("magnify.gif"),JLabel.CENTER);
                data[8] =  new JLabel("200%",ImageCache.getImage("magnify.gif"),JLabel.CENTER);
                data[9] =  new JLabel("300%",ImageCache.getImage("magnify.gif"),JLabel.CENTER);
                data[10] =  new JLabel("400%",ImageCache.getImage("magnify.gif"),JLabel.CENTER);
                data[11] =  new JLabel("800%",ImageCache.getImage("magnify.gif"),JLabel.CENTER);



                scaleComboBox =  new JComboBox(data);
		//general widget settings
                scaleComboBox.setRenderer(new VListRenderer(this));
                scaleComboBox.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
				int index = scaleComboBox().getSelectedIndex();
				// Maps list position to scale factor. For example, index 9 ("300%") gives
				// scale(3.0).
				switch (index){
					case 0: modelPane().scale(.15); break;
					case 1: modelPane().scale(.25); break;
					case 2: modelPane().scale(.50); break;
					case 3: modelPane().scale(.75); break;
					case 4: modelPane().scale(1.0); break;
					case 5:	modelPane().scale(1.25); break;
					case 6: modelPane().scale(1.50); break;
					case 7: modelPane().scale(1.75); break;
					case 8: modelPane().scale(2.0); break;
					case 9: modelPane().scale(3.0); break;
					case 10: modelPane().scale(4.0); break;
					case 11: modelPane().scale(8.0); 
					break;
					// getSelectedIndex returns -1 when nothing is selected; that case and any
					// other unlisted index fall back to 100%.
					default: modelPane().scale(1.0); break;
				}
				self().repaint();
                        }
		});
        }
        return scaleComboBox;
}

protected JLabel problemstatementLabel = null;
//property's access method
public JLabel problemstatementLabel() {
        // Shows the problem statement in the top toolbar. Its text is refreshed only by
        // updateWidgets, not while the user types.
        if (problemstatementLabel == null) {
                problemstatementLabel = new JLabel();
                problemstatementLabel.setBackground(VModel.preferences().getColor("USERCOLOR"));
                problemstatementLabel().setOpaque(true);
        }
        return problemstatementLabel;
}

protected JToolBar toptoolbar = null ;
//property's access method
public JToolBar toptoolbar() {
        // Not floatable, so the mode buttons always stay attached at the top of the frame.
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

/**
 * Changes the mode on the event thread after the current event ends. Mode 0 is Target, 1 is Build,
 * 2 is Analysis, and any other value is treated as Build. Modes 1 and 2 are entered only when
 * their controller checks pass; otherwise an error dialog is shown and the previous mode's button
 * is reselected.
 */
public void modechange(final int mode) {
        final int selectedMode = mode;
        Runnable doStart = new Runnable() {
                public void run(){
			// While this flag is false, the doClick calls below only move the toggle selection.
			// The button listeners see userClick false and do not call modechange again.
			userClick = false;
			CardLayout layout= (CardLayout) mainPanel().getLayout();
			long buildcheck = 0;
			switch (selectedMode) {
				case 0 :
					layout.show(mainPanel(), TARGETMODE);
					if (!targetModeButton.isSelected()){
						targetModeButton().doClick();
					}
					if (modeComboBox().getSelectedIndex() != selectedMode){
						modeComboBox().setSelectedIndex(selectedMode);
					}
					// The mode is stored in the model so that it is saved with it and restored by
					// the constructor.
					model().set("MODE",selectedMode);
					((Classroom) controller()).sidepanel().projectButton().doClick();
					// The result of the target check is ignored here; it is run only for its side
					// effects in the controller.
					controller().checkModel(model(),Model.CHECKTARGET);
					break;
				case 1 :
						// Build mode needs a valid problem statement. On failure MODE is left
						// unchanged and the view goes back to Target.
						if (controller().checkModel(model(),Model.CHECKTARGET)){
							 modelPane().viewpane().setBackground(QRGconstants.LIGHTBLUE);
							 modelPane().pageGuideColor(QRGconstants.GRASSGREEN);
							layout.show(mainPanel(), BUILDMODE);
							if (!buildModeButton.isSelected()){
	                                                	buildModeButton().doClick();
							}
							if (modeComboBox().getSelectedIndex() != selectedMode){
                                                		modeComboBox().setSelectedIndex(selectedMode);
							}
							model().set("MODE",selectedMode);
							modelPane().deselectAll();
							((Classroom) controller()).sidepanel().librarian().libraryButton().doClick();
							// The syntax check always runs. The loop check is added only after an
							// Analysis attempt has found a loop and set CHECKQLOOPS. For example,
							// with the flag true, buildcheck is CHECKSYNTAX | CHECKQLOOP.
							buildcheck = Model.CHECKSYNTAX;
							if (model().getBoolean("CHECKQLOOPS")){
                                                        	buildcheck |= Model.CHECKQLOOP;
                                                	}	
							controller().checkModel(model(),buildcheck);
						}else{
							JOptionPane.showMessageDialog(null, "Your model must have a problem statement.", "Target Coach", JOptionPane.ERROR_MESSAGE,ImageCache.getImage("coach-t-c-l.gif"));

							// userClick is false here, so this click only reselects the Target
							// toggle and does not call modechange.
							targetModeButton().doClick();
						}
					break;
				case 2 :
						// Runs an extra loop check only to log whether it failed; its result does
						// not affect the branch taken.
						QRGutils.debug("ModelFrame.modechange","checkqloop="+(controller().checkModel(model(),Model.CHECKQLOOP)==false));
                                                // Checks run in a fixed order: process, influence,
                                                // loop, then ambiguity. Only the first failure is
                                                // reported, and each failure returns the selection
                                                // to the Build button without changing MODE.
                                                if (controller().checkModel(model(),Model.CHECKPROCESS)==false) {
							JOptionPane.showMessageDialog(null,"Your model must have a Process.","Build Coach",JOptionPane.ERROR_MESSAGE,ImageCache.getImage("coach-b-c-l.gif"));
							buildModeButton().doClick();
						}else if (controller().checkModel(model(),Model.CHECKINFLUENCE)==false){
							 JOptionPane.showMessageDialog(null,"Your model must have a Increases or a Decreases.","Build Coach",JOptionPane.ERROR_MESSAGE,ImageCache.getImage("coach-b-c-l.gif"));
							buildModeButton().doClick();
                                                }else if (controller().checkModel(model(),Model.CHECKQLOOP)==false){
							JOptionPane.showMessageDialog(null,"There is a loop of influences in your model.","Build Coach",JOptionPane.ERROR_MESSAGE,ImageCache.getImage("coach-b-c-l.gif"));
							// Remembering the loop failure makes Build mode and updateWidgets
							// include CHECKQLOOP from now on, until an Analysis attempt succeeds.
							model().set("CHECKQLOOPS",true);
							buildModeButton().doClick();
                                                }else if (controller().checkModel(model(),Model.CHECKABIGUITY)==false){
							JOptionPane.showMessageDialog(null,"There is a Parameter with ambiguous Influences in your model.","Professor Coach",JOptionPane.ERROR_MESSAGE,ImageCache.getImage("coach-e-c-l.gif"));
							buildModeButton().doClick();
						}else{
							// Reaching Analysis clears the loop flag. The build card is reused,
							// with its background and page-guide colours swapped compared with
							// Build mode.
							model().set("CHECKQLOOPS",false);
							modelPane().viewpane().setBackground(QRGconstants.GRASSGREEN);
							modelPane().pageGuideColor(QRGconstants.LIGHTBLUE);
							layout.show(mainPanel(), BUILDMODE);
							if (modeComboBox().getSelectedIndex() != selectedMode){
                                                        	modeComboBox().setSelectedIndex(selectedMode);
                                                	}
                                                	if (!analysisModeButton.isSelected()){
                                                        	analysisModeButton().doClick();
                                                	}
                                                	model().set("MODE",selectedMode);
                                                	// Grammar checking and simulation run only after
                                                	// every earlier check has passed.
                                                	controller().checkModel(model(),Model.CHECKGRAMMAR);
							controller().simulate(model());
							((Classroom) controller()).sidepanel().coachButton().doClick();
							 modelPane().viewpane().repaint();
						}
					break;
				// An unknown mode is stored as 1. For a value such as 5 the combo index can never
				// equal 5, so the combo is always set to index 1.
				default :
					layout.show(mainPanel(), BUILDMODE);
					if (modeComboBox().getSelectedIndex() != selectedMode){
						modeComboBox().setSelectedIndex(1);
					}
					 if (!buildModeButton.isSelected()){
						buildModeButton().doClick();
					 }
					((Classroom) controller()).sidepanel().librarian().libraryButton().doClick();
					model().set("MODE",1);
					buildcheck = Model.CHECKSYNTAX;
                                        if (model().getBoolean("CHECKQLOOPS")){
                                               buildcheck |= Model.CHECKQLOOP;
                                        }                                                
                                        controller().checkModel(model(),buildcheck);
					break;
				}
			// These steps run after every branch, including failed checks, so the selection, help
			// text, peers and widgets always match the mode that is now shown.
			modelPane().deselectAll();
			modelPane().updateContextHelp();
			controller().updatePeers(model());
			controller().updateWidgets();
			// Re-enables the button listeners only after all programmatic clicks above have
			// finished.
			userClick = true;
                }
        };
        SwingUtilities.invokeLater(doStart);
}

/**
 * Grouping the three mode toggles keeps at most one of them selected.
 */
protected ButtonGroup modeButtonGroup =  null;
public ButtonGroup modeButtonGroup() {
	if (modeButtonGroup == null) {
                modeButtonGroup = new ButtonGroup();
        }
	return modeButtonGroup;
}

/**
 * Static, so the flag is shared by every ModelFrame. A modechange running in one frame also
 * silences the mode buttons of all other frames until it finishes.
 */
public static boolean userClick = true;

protected JToggleButton targetModeButton = null;
//property's access method
public JToggleButton targetModeButton() {
        if (targetModeButton == null) {
                targetModeButton = new JToggleButton(TARGETMODE,ImageCache.getImage("nobackground_16_target.GIF"));
		modeButtonGroup().add(targetModeButton);
                targetModeButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
				// Acts only on a real click that changes the mode, so clicking the current mode
				// again does nothing.
				if(userClick && model().getInt("MODE") != 0){
                                	modechange(0);
					// Math.random()*100 floored gives 0 to 99. check < 5 is true about 5 times in
					// 100, and only then, for a few listed USERID values, is the other sound clip
					// played.
					int check = (int)Math.floor(Math.random() * 100);
					if (check < 5 && (VModel.preferences().getString("USERID").equalsIgnoreCase("developer") || VModel.preferences().getString("USERID").equalsIgnoreCase("jdoe") || VModel.preferences().getString("USERID").equalsIgnoreCase("asmith"))){
						SoundCache.playSound("cow-2.au");
					}else{
						SoundCache.playSound("click1.au");
					}
				}
				
                        }
                });
        }
        return targetModeButton;
}


protected JToggleButton buildModeButton = null;
//property's access method
public JToggleButton buildModeButton() {
        if (buildModeButton == null) {
                buildModeButton = new JToggleButton(BUILDMODE,ImageCache.getImage("nobackground_16_build.GIF"));
		modeButtonGroup().add(buildModeButton);
                buildModeButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
				if(userClick && model().getInt("MODE") != 1){
                                	modechange(1);
					 int check = (int)Math.floor(Math.random() * 100);
                                        if (check < 5 && (VModel.preferences().getString("USERID").equalsIgnoreCase("developer") || VModel.preferences().getString("USERID").equalsIgnoreCase("jdoe") || VModel.preferences().getString("USERID").equalsIgnoreCase("asmith"))){
                                                 SoundCache.playSound("cow-2.au");
                                        }else{
                                                SoundCache.playSound("click1.au");
                                        }

				}
                        }
                });
        }
        return buildModeButton;
}


protected JToggleButton analysisModeButton = null;
//property's access method
public JToggleButton analysisModeButton() {
        if (analysisModeButton == null) {
                analysisModeButton = new JToggleButton(ANALYSISMODE,ImageCache.getImage("nobackground16-einstein.GIF"));
		modeButtonGroup().add(analysisModeButton);
                analysisModeButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
				if(userClick && model().getInt("MODE") != 2){
                                	modechange(2);
					int check = (int)Math.floor(Math.random() * 100);
                                        if (check < 5 && (VModel.preferences().getString("USERID").equalsIgnoreCase("developer") || VModel.preferences().getString("USERID").equalsIgnoreCase("jdoe") || VModel.preferences().getString("USERID").equalsIgnoreCase("asmith"))){
                                                 SoundCache.playSound("cow-2.au");
                                        }else{
                                                SoundCache.playSound("click1.au");
                                        }
				}
                        }
                });
        }
        return analysisModeButton;
}

/**
 * The list position is passed straight to ModelPane.view, so the order of these seven entries
 * defines the view numbers.
 */
protected JComboBox  viewList = null;
public JComboBox viewList() {
        if (viewList == null) {
                JLabel[] data2 = new JLabel[7];
		data2[0] =  new JLabel("Normal View",ImageCache.getImage("glasses.gif"),JLabel.CENTER);
		data2[1] =  new JLabel("Entity View",ImageCache.getImage("glasses-entity.gif"),JLabel.CENTER);
		data2[2] =  new JLabel("Process View",ImageCache.getImage("glasses-process.gif"),JLabel.CENTER);
		data2[3] =  new JLabel("Causal View",ImageCache.getImage("glasses-causal.gif"),JLabel.CENTER);
		data2[4] =  new JLabel("Justification View",ImageCache.getImage("glasses-justification.gif"),JLabel.CENTER);
		data2[5] =  new JLabel("Coach View",ImageCache.getImage("glasses-coach.gif"),JLabel.CENTER);
		data2[6] =  new JLabel("Q-Physics View",ImageCache.getImage("glasses-qp.gif"),JLabel.CENTER);
                viewList =  new JComboBox(data2);
                //general widget settings
                viewList.setRenderer(new VListRenderer(this));
                viewList.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
				// The whole frame is repainted after the view changes.
				modelPane().view(viewList().getSelectedIndex());
				self().repaint();
			}
                });
        }
        return viewList;
}


protected JToolBar bottomtoolbar = null;
//property's access method
public JToolBar bottomtoolbar() {
        // Holds the view selector and the zoom selector, each preceded by a separator.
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


protected JScrollPane scrollpane = null;
//property's access method
public JScrollPane scrollpane() {
        if (scrollpane == null) {
                scrollpane = new JScrollPane();
        }
        return scrollpane;
}

protected JPanel brainstormModePane = null;
//property's access method
public JPanel brainstormModePane() {
        if (brainstormModePane == null) {
                brainstormModePane = new JPanel(new BorderLayout());
                brainstormModePane.setBackground(QRGconstants.YELLOW);
        }
        return brainstormModePane;
}

protected JTextArea explainarea = null;
//property's access method
public JTextArea explainarea () {
        if (explainarea == null) {
                // Starts from the model's stored statement, so model must be set before the first
                // call.
                explainarea = new JTextArea(model().getString("PROBLEM_STATEMENT"));
                explainarea.setBackground(VModel.preferences().getColor("USERCOLOR"));
			explainarea.setBorder(new TitledBorder(new LineBorder(Color.black, 2), "Problem Statement"));
			// Registering this frame as document listener makes every edit go through
			// insertUpdate, removeUpdate or changedUpdate and then into textUpdate.
			explainarea.getDocument().addDocumentListener(this);

        }

        return explainarea;
}

protected JPanel targetModePane = null;
//property's access method
public JPanel targetModePane() {
        // Fixed guidance text on top and the editable problem statement below. Of the background
        // colours set here, SKYBLUE is applied last.
        if (targetModePane == null) {
		targetModePane = new JPanel(new BorderLayout());
		targetModePane.setBackground(VModel.preferences().getColor("USERCOLOR"));
		JTextArea problemexplanation = new JTextArea();
		problemexplanation.setText("\n\nVmodel models help to explain why something is changing, or they help you predict how something might change. "+
			"The thing that changes is something that can be measured with a number, such as amount, rate, level, etc. \n\n"+
			" In the box below you need to include a model target. In your model target, "+
			"specify the thing that is changing and say if it is increasing or decreasing.  \n\n"+
			"For example: This model will explain why the level of the ocean is rising.\n\n");
		problemexplanation.setBackground(QRGconstants.WHITE);
		problemexplanation.setLineWrap( true );
		problemexplanation.setWrapStyleWord( true );
		problemexplanation.setEditable(false);
                targetModePane.add(problemexplanation,BorderLayout.NORTH);
		targetModePane.add(explainarea(),BorderLayout.CENTER);
		targetModePane.setBackground(QRGconstants.SKYBLUE);
	}
        return targetModePane;
}

protected JPanel buildModePane = null;
//property's access method
public JPanel buildModePane() {
        if (buildModePane == null) {
                buildModePane = new JPanel(new BorderLayout());
                buildModePane.setBackground(QRGconstants.LIGHTBLUE);
		buildModePane.setBackground(QRGconstants.GREEN);
		// Build and Analysis modes both show this pane, and with it the same ModelPane.
		buildModePane.add(modelPane(), BorderLayout.CENTER);
		buildModePane.setOpaque(true);

        }
        return buildModePane;
}

protected ModelPane modelPane = null;
//property's access method
public ModelPane modelPane(){
        if (modelPane == null) {
		// Created from the model already set, and made non-opaque so the parent pane's background
		// shows through the drawing.
		modelPane = new ModelPane(model());
		modelPane.setOpaque(false);
        }
        return modelPane;
}


protected JPanel mainPanel = null;
//property's access method
public JPanel mainPanel (){
        if (mainPanel == null) {
		CardLayout layout = new CardLayout();
                mainPanel = new JPanel(layout);
                // The card names must match those used with layout.show in modechange. There is no
                // separate Analysis card.
                mainPanel.add(targetModePane(), TARGETMODE);
		mainPanel.add(buildModePane(), BUILDMODE);


        }
        return mainPanel;
}

protected boolean dirty = false;
//property's access method
public boolean dirty (){
        return dirty;
}

//property's access method
public boolean dirty (boolean value){
        // A leading "* " in the title (and, through setTitle, in the window menu item) marks
        // unsaved changes. For example, a model named "Ocean" shows as "* Ocean".
        if (value) {
                setTitle("* " + model().name());
        }else{
                setTitle(model().name());
        }
        dirty = value;
        return value;
}

public void select (boolean selected) {
        menuItem().setSelected(selected);
        // Selecting shows and activates the frame, and a vetoed selection is ignored. Deselecting
        // requires the parent to be a JDesktopPane, or the cast fails.
        if (selected){
                show();
		try {
                  setSelected(true);
                }catch (PropertyVetoException ex){}
        }else{
		((JDesktopPane)this.getParent()).getDesktopManager().deactivateFrame(this);
        }
}

/**
 * Disposes the frame directly, without the unsaved-changes prompt in setClosed, and returns 0.
 */
public int close () {
        int result = -1;
        dispose();
	result = 0;
        return result;
}

public void dispose () {
        super.dispose();
}

public void print(Graphics g) {

        super.print(g);
}

/** Closes this internal frame. */
public void doDefaultCloseAction() {
        // The path depends on the platform code from QRGutils.detectPlatform. With code 3, and
        // with the DO_NOTHING_ON_CLOSE set in the constructor, the frame calls setClosed(true),
        // which can prompt and veto.
        if (QRGutils.detectPlatform() == 3) {
		switch(getDefaultCloseOperation()) {
			case DO_NOTHING_ON_CLOSE:
			case HIDE_ON_CLOSE:
				try {
                               		 setClosed(true);
                               	}catch (PropertyVetoException ex) {
                               	 }
				break;
			case DISPOSE_ON_CLOSE:
				 try {
                               		 setClosed(true);
				 	dispose();
                               	}catch (PropertyVetoException ex) {
                               	 }
			       	break;
		}
        }else{
                // On other platforms only the closing event is fired, and it reaches
                // internalFrameClosing. Under DO_NOTHING_ON_CLOSE the switch below then does
                // nothing, so the controller decides what happens.
                fireInternalFrameEvent(InternalFrameEvent.INTERNAL_FRAME_CLOSING);
                switch(getDefaultCloseOperation()) {
			case HIDE_ON_CLOSE:
				setVisible(false);
                        	if(isSelected()) {
                                	try {
                                        	setSelected(false);
                                	} catch (PropertyVetoException pve) {}
                        	}
                        	break;
			case DISPOSE_ON_CLOSE:
				try {
       		                	// Lets vetoable listeners refuse the close before the closed state
       		                	// and property change are committed.
       		                	fireVetoableChange(IS_CLOSED_PROPERTY, Boolean.FALSE, Boolean.TRUE);
					isClosed = true;
       		                	firePropertyChange(IS_CLOSED_PROPERTY, Boolean.FALSE, Boolean.TRUE);
					dispose();
               		        }catch (PropertyVetoException pve) {
               		        }
				break;
			case DO_NOTHING_ON_CLOSE:
				break;

                }
        }
}

public void setClosed(boolean closed) throws PropertyVetoException {
      // A dirty model needs an explicit Yes. Any other answer, including closing the dialog,
      // throws a veto that stops the close.
      if (dirty()){
        if (JOptionPane.showConfirmDialog(null, "The model, "+model().getString("LABEL")+ ", has not been saved.\n Do you want to close it anyway?", "Alert! Model Not Saved.", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION){
                throw new PropertyVetoException( "sorry",
                        new PropertyChangeEvent(this, "sorry", this, this));
        }
      }
      super.setClosed(closed);
}


/**
 * Every call looks up the global controller again. Several handlers also cast the result to
 * Classroom.
 */
public Controller controller () {
	 Controller result = null;
        result =  (Controller) VModel.controller();
        return result;
}

   //implement the InternalFrameListener methods
        public void internalFrameOpened(InternalFrameEvent e) {
	}
	public void internalFrameClosing(InternalFrameEvent e) {
		// With platform code 1, the second closeModel(self(), true) runs only when the first
		// closeModel call returns 0. On all other platforms it is called directly.
		if (QRGutils.detectPlatform() == 1) {
			if (controller().closeModel(self()) == 0){
				controller().closeModel(self(),true);
			}
		}else{
			controller().closeModel(self(),true);
		}
	}
        public void internalFrameClosed(InternalFrameEvent e) {
	}
        public void internalFrameIconified(InternalFrameEvent e) {
	}
        public void internalFrameDeiconified(InternalFrameEvent e) {
	}
        /**
         * Activating a frame makes its model the controller's current model and this frame the
         * selected window, and checks its entry in the window menu.
         */
        public void internalFrameActivated(InternalFrameEvent e) {
		menuItem().setSelected(true);
		 controller().openWindows().repaint();
		 controller().currentModel(model());
		 controller().selectedWindow(self());
		 Librarian.currentWindowFragment(model());
	}
        public void internalFrameDeactivated(InternalFrameEvent e) {

	}

	public  void componentHidden(ComponentEvent e){

	}
	public  void componentMoved(ComponentEvent e){

	}
	public  void componentResized(ComponentEvent e){

	}
	public void componentShown(ComponentEvent e){

	}


protected JRadioButtonMenuItem menuItem = null;
        public JRadioButtonMenuItem menuItem() {
		if  (menuItem == null){
	                // Built lazily, so it takes the title and icon the frame has when it is first
	                // needed. setTitle keeps the text up to date afterwards.
	                menuItem = new JRadioButtonMenuItem(getTitle(),getFrameIcon());
        	        menuItem.addActionListener(new ActionListener(){
                	        public void actionPerformed(ActionEvent e){
				try {
                                	self().show();
	                                self().toFront();
        	                        self().setVisible(true);
					self().setSelected(true);
				}catch (PropertyVetoException ex){}

	                        }
			});
		}
                return menuItem;
        }

	/**
	 * Lets anonymous listener classes refer to the frame without writing ModelFrame.this.
	 */
	public ModelFrame self(){
		return  this;
	}

	 /**
	  * Keeps the window-menu entry's text the same as the frame title, including the "* " dirty
	  * mark.
	  */
	 public void setTitle(String title){
		super.setTitle(title);
                menuItem().setText(title);
        }

	public void insertUpdate(DocumentEvent e) {
		textUpdate();

	}
	public void removeUpdate(DocumentEvent e) {
		textUpdate();
	}
	public void changedUpdate(DocumentEvent e) {
		textUpdate();
	}


	/**
	 * Copies the full text into the model and marks the frame dirty on every keystroke.
	 */
	public void textUpdate(){
		model().set("PROBLEM_STATEMENT",explainarea().getText());
		self().dirty(true);

	}

	public void updateWidgets(){
		targetModeButton().setEnabled(true);
		buildModeButton().setEnabled(true);
		long buildcheck = Model.CHECKSYNTAX;
                if (model().getBoolean("CHECKQLOOPS")){
                	buildcheck |= Model.CHECKQLOOP;
                }
		// Analysis is enabled only when all five conditions hold: the target check passes, the
		// build check passes, MODE is above 0, the model has instances, and it has no bugs. For
		// example, a model in Target mode (MODE 0) keeps the button disabled even when its checks
		// pass.
		analysisModeButton().setEnabled(controller().checkModel(model(),Model.CHECKTARGET) && controller().checkModel(model(),buildcheck) && model().getInt("MODE") > 0 && model().instances().isEmpty()==false && model().bugs().isEmpty() == true);
		problemstatementLabel().setText(model().getString("PROBLEM_STATEMENT"));

	}

	public String annotation = "";
	/**
	 * Edits the model's NOTES in a modal dialog and records a change only when the text differs
	 * from what was stored.
	 */
	public void annotate(){
		final JDialog dialog = new JDialog();
		Container content = dialog.getContentPane();
		final JTextArea notes = new JTextArea(model.getString("NOTES"));
		JScrollPane notesScroll = new JScrollPane(notes);
		QRGpanel buttons = new QRGpanel(new BorderLayout());
		JButton ok = new JButton("OK");
		buttons.add(ok,BorderLayout.EAST);
		 ok.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e){
                                dialog.setVisible(false);

                        }
		 });
		 notes.setBorder(new EmptyBorder(5,5,5,5));
		notes.setLineWrap(true);
		content.setLayout(new BorderLayout());
		content.add(new JLabel(ImageCache.getImage("wizard.gif")), BorderLayout.WEST);
		content.add(new JLabel("Enter Notes:"), BorderLayout.NORTH);
		content.add(notesScroll, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		// Because the dialog is modal, show() blocks until OK hides it or the window is closed,
		// which by default also hides it.
		dialog.setModal(true);
		dialog.setSize(300,200);
		dialog.setLocation(QRGutils.center(dialog.getSize()));
		dialog.show();
		// Runs after the dialog is hidden, so it reads the text the user left in the box.
		annotation = notes.getText();
		if (!annotation.equals(model.getString("NOTES"))) {
			model.set("NOTES",annotation);
			// Marks the controller's selected window dirty, which is not necessarily this frame.
			controller().selectedWindow().dirty(true);
		}
		dialog.dispose();
	}

}
