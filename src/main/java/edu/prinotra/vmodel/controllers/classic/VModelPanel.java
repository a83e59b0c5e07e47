/*
 * Panel that holds a reference to the GUI and, when built with one, registers that GUI as its own
 * key listener so the GUI receives key events from the panel.
 */
package edu.prinotra.vmodel.controllers.classic;

public class VModelPanel
extends QRGpanel
{
		protected VModelGUI gui = null;
		public VModelGUI gui()
		{ return gui; }
		public VModelGUI gui(VModelGUI g)
		{
			gui = g;
			return g;
		}

		public VModelPanel()
		{
			super();
		}
		public VModelPanel(VModelGUI gui)
		{
			super();
			gui(gui);
			addKeyListener(gui());
		}
}
