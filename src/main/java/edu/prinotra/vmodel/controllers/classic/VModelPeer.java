package edu.prinotra.vmodel.controllers.classic;

/**
 * {@link VModelPeer} an interface to VModel peer elements
 * <br/><br/>
 * Defines the protocol for views.
 */
public interface VModelPeer
extends VModelConstants
{
	public VModelElement peer();
	public VModelElement peer(VModelElement p);
	public VModelModel model();
	public VModelModel model(VModelModel m);
	public VModelGUI gui();
	public VModelGUI gui(VModelGUI g);
	/**
	 * Returns the mode actually applied, which may differ from the one requested.
	 */
	public int displayMode(int mode);
}
