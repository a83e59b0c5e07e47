/*
 * Adds one radio menu item for each model frame. The constructor registers the item in the gui's
 * models group and models menu, choosing the item asks the gui to select its frame, and close()
 * takes the item out of both again.
 */
package edu.prinotra.vmodel.controllers.classic;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JRadioButtonMenuItem;

public class ModelFrameMenuItem extends JRadioButtonMenuItem {
	/**
	* Provide accessor methods for the instance variable <code>gui</code>.
	*/
	protected VModelGUI gui = null;
	public VModelGUI gui() {
		return gui;
	}
	public VModelGUI gui(VModelGUI g) {
		gui = g;
		return gui;
	}

	/**
	* Provide accessor methods for the instance variable <code>frame</code>.
	*/
	protected VModelFrame frame = null;
	public VModelFrame frame() {
		return frame;
	}
	public VModelFrame frame(VModelFrame f) {
		frame = f;
		return frame;
	}

	public void close() {
		// Uses the gui's fields directly, while the constructor adds through the accessors; both
		// reach the same group and menu only if those accessors return these fields.
		gui().menuWindowModelsGroup.remove(this);
		gui().menuWindowModels.remove(this);
	}

	public ModelFrameMenuItem(VModelGUI gui, VModelFrame frame,
			String label, ImageIcon image) {
		super(label, image);
		frame(frame);
		// gui must be set before the two add calls below, which go through gui().
		gui(gui);
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				gui().select(frame());
			}
		});
		gui().menuWindowModelsGroup().add(this);
		gui().menuWindowModels().add(this);
	}
}
