package edu.prinotra.vmodel.controllers.classroom;

/**
 * Holds the marker interface PeerElement.Interface. PeerElement implements this holder and the
 * interface in it, so PeerElement.Interface resolves as an inherited member type; a class may not
 * implement an interface nested in itself.
 */
public interface PeerElementTypes
{
	// Marks the components on the model pane that stand for model elements.
	public interface Interface { }
}
