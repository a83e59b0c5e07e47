/*
 * Acts as the top-level display for a model, holding a CAD editing pane and a problem-statement
 * pane in the same place and switching between them by visibility. Mode 100 shows the problem pane
 * and mode 5 shows the CAD pane, and any other mode falls back to 5. The inner ProblemPane reads
 * the model's statement when shown and writes edits back through updateProblemStatement. The panel
 * listens to its own move and resize events to keep the CAD pane at its size, and groupSelected
 * creates, names and places a new group display.
 */
package edu.prinotra.vmodel.controllers.classic;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

//---------------------------------------------------------//
// VModelPeerModel is the display for VModelModels.
// >>>> Note: for better or worse, Model is the parent
// >>>> panel of the display for a VModel
//---------------------------------------------------------//
public class VModelPeerModel extends VModelPanel
	implements VModelConstants, VModelPeer, ComponentListener {

//------------------------- peer ------------------------//
protected VModelElement peer = null;
public VModelElement peer() { return peer; }
public VModelElement peer(VModelElement p) {
	peer = p;
	return p;
}

//------------------------- model ------------------------//
protected VModelModel model = null;
public VModelModel model() { return model; }
public VModelModel model(VModelModel m) {
	model = m;
	return m;
}

//--------------------- problemPane ----------------------//
static public class ProblemPane extends VModelPanel
								 implements VModelConstants {
	/**
	 * The owner reference lets the pane reach the model and clear the owner's update flag.
	 */
	private final VModelPeerModel owner;
	public JLabel problemicon = null;
	public JTextArea explainarea = null;
	public Color color     = null;
	/**
	 * Holds the last text pushed to the model.
	 */
	public String originalProblemStatement = "";
	public String problemtext = "";
	ButtonGroup pschoice = new ButtonGroup();
	public JRadioButton brain = null;
	public JRadioButton describe = null;
	public JRadioButton modelit = null;

	/**
	 * Fills a four-row grid with the goal choices, the instructions, the editable statement area
	 * and an example line.
	 */
	public ProblemPane(VModelPeerModel owner, VModelGUI gui) {
		super(gui);
		this.owner = owner;
		setBackground(color = gui().preferences().getColor("COLOR") );
		setLayout(new GridLayout(4,1));
		JPanel choicearea = new JPanel(new GridLayout(4,1));
		brain = new JRadioButton("brainstorm.",false);
		describe = new JRadioButton("describe and relate basic objects.",false);
		modelit = new JRadioButton("make a model about a change in amounts.",false);
		brain.setOpaque(false);
		describe.setOpaque(false);
		modelit.setOpaque(false);
		pschoice.add(brain);
		pschoice.add(describe);
		pschoice.add(modelit);
		choicearea.setLayout(new GridLayout(4,1));
		choicearea.setBackground(Color.white);
		JTextArea choicelabel = new JTextArea("I am making a model to...");
		choicelabel.setBackground(Color.white);
		choicelabel.setLineWrap(true);
		choicelabel.setWrapStyleWord(true);
		choicelabel.setRows(4);
		choicelabel.setEditable(false);
		choicearea.add(choicelabel);
		choicearea.add(brain);
		choicearea.add(describe);
		choicearea.add(modelit);

		add(choicearea);
		JTextArea problemexplanation = new
			JTextArea("If you are making a model to explain a change, please write what that change is in the space below.\n\nThe thing that changes is usually something that can be measured with a number, such as amount, rate, level, etc. You should say if it is increasing or decreasing.");
		problemexplanation.setBackground(QRGconstants.WHITE);
		problemexplanation.setLineWrap(true);
		problemexplanation.setWrapStyleWord(true);
		add(problemexplanation);
		explainarea = new JTextArea();
		explainarea.setBackground(color = gui().preferences().getColor("COLOR") );
		explainarea.setBorder(new TitledBorder(
								new LineBorder(Color.black,2),"Problem Statement"));
		add(explainarea);
		JTextArea problemstatement = new JTextArea("For example: This model will explain why the level of the ocean is rising.");
		problemstatement.setBackground(QRGconstants.WHITE);
		// A GridLayout ignores the SOUTH constraint, so this text simply fills the fourth row.
		add(problemstatement,BorderLayout.SOUTH);
	}

	/**
	 * getText() runs twice, and the first call may write a substituted label into the area before
	 * the model receives it.
	 */
	public void updateProblemStatement() {
		QRGutils.debug("VModelPeerModel","updateProblemStatement");
		owner.model().problemStatement(getText());
		originalProblemStatement = getText();
		owner.problemPaneUpdateFlag = false;
	}

	/**
	 * An empty, null or "???" statement (in any case) is replaced by the selected choice's label,
	 * which is also written into the area. For example, an empty area with describe selected
	 * returns "describe and relate basic objects.". With modelit or no choice selected, the text
	 * is returned unchanged.
	 */
	public String getText() {
		String text = explainarea.getText();
		if(text == null || text.equals("") || text.equalsIgnoreCase("???") ) {
			if(brain.isSelected()) {
				explainarea.setText(text=brain.getLabel());
			}
			else if(describe.isSelected() ) {
				explainarea.setText(text=describe.getLabel());
			}
		}
		return text;
	}

	public void setText(String s) {
		explainarea.setText(s);
	}

}

protected ProblemPane problemPane = null;
public ProblemPane problemPane() {
	if(problemPane == null) {
		problemPane(new ProblemPane(this,gui()));
	}
	return problemPane;
}
public ProblemPane problemPane(ProblemPane p) {
	problemPane = p;
	return p;
}

//------------------------ cadPane --------------------------//
protected VModelCAD cadPane = null;
	/**
	 * Built on first use, with this panel's model and peer.
	 */
	public VModelCAD cadPane() {
		if(cadPane == null) {
			cadPane(new VModelCAD(gui(),model(),peer()));
		}
		return cadPane;
	}
	public VModelCAD cadPane(VModelCAD p) {
		cadPane = p;
		return p;
	}

//------------------------ displayMode ----------------------//
public int displayMode(int m) {
	peer().set("DISPLAY_MODE",m);
	switch(m) {
		case 100 :
			cadPane().setVisible(false);
			// Showing the problem pane reloads the model's statement, which replaces whatever is
			// currently in the text area.
			problemPane().setText(model().problemStatement());
			problemPane().setVisible(true);
			break;
		case 5 :
			problemPane().setVisible(false);
			cadPane().setVisible(true);
			cadPane().setSize(getSize().width,getSize().height);
			break;
		default :
			displayMode(5);
			break;
	}
	validate();
	return peer().getInt("DISPLAY_MODE");
}


//--------------------- groupSelected() ---------------------//
public void groupSelected() {
	VModelElement newGroup = model().makeGroup();
	int x = cadPane().hbar().getValue();
	int y = cadPane().vbar().getValue();
	int w = cadPane().view().getExtentSize().width;
	int h = cadPane().view().getExtentSize().height;
	String label =
		JOptionPane.showInputDialog("What would you like to call th new group?");
	if(label == null || label.equals("")) return;
	newGroup.set("LABEL",label);
	// Each offset is half of the scroll position plus the visible extent. For example, with x=100
	// and w=400, XOFFSET is 250.
	newGroup.set("XOFFSET",(x+w)/2);
	newGroup.set("YOFFSET",(y+h)/2);
	newGroup.set("HAS-EXTENDED-ELEMENTS",false);
	newGroup.set("SKINNED",false);
	newGroup.set("DISPLAY_MODE",2);
	model().addGroup(newGroup);
	VModelPeerGroup groupPeer = new VModelPeerGroup(gui(),model(),newGroup);
	// Mode 2 gives the new group the box view.
	groupPeer.displayMode(2);
	cadPane().componentpane().add(groupPeer);
	groupPeer.groupSelected(groupPeer);
	groupPeer.setSize(groupPeer.getPreferredSize().width,groupPeer.getPreferredSize().height);
	validate();
	repaint();
} //end - groupSelected


//--------------- ComponentListener Methods -------------//
public void componentHidden(ComponentEvent e) {}
/**
 * Moves and resizes both keep the CAD pane at exactly this panel's size.
 */
public void componentMoved(ComponentEvent e) {
		 cadPane().setSize(getSize().width,getSize().height);
}
public void componentResized(ComponentEvent e) {
	cadPane().setSize(getSize().width,getSize().height);
}
public void componentShown(ComponentEvent e) {}

/**
 * Cleared once the problem statement has been pushed to the model.
 */
public boolean problemPaneUpdateFlag = false;
public void updateProblemStatement() {
	problemPane().updateProblemStatement();
}

//--------------------------- init ----------------------------//
public VModelPeerModel(VModelGUI gui,VModelModel model,VModelElement peer) {
	super(gui);
	model(model);
	peer(peer);
	// Registers this panel as the element's display.
	peer.peer(this);
	// Both panes are added with the Center constraint. The CAD pane starts hidden and the problem
	// pane visible, so a model opens on its problem statement.
	add(cadPane(),"Center");
	cadPane().setVisible(false);
	add(problemPane(),"Center");
	problemPane().setVisible(true);
	addComponentListener(this);
	setBackground(QRGconstants.RED);
	problemPane().setText(model().problemStatement());
}

//---------------------------------------------------------//
} // end class - VModelPeerModel
//---------------------------------------------------------//
