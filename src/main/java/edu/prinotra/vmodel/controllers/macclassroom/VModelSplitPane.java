/*
 * Keeps a split pane's divider within bounds set by the components' minimum widths: no further
 * right than leaves the right component its minimum, and, unless collapsed, no further left than
 * the left component's minimum. The same clamp runs from a listener on every property change and
 * from updateshape, sharing the recurse flag so a clamp's own divider move does not re-enter. Each
 * pass also saves the divider location in preferences when a controller exists.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelConstants;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSplitPane;

/** Custom JSplitPane component, with primitive constraint layout
 */
public class VModelSplitPane extends JSplitPane implements VModelConstants {

	public VModelSplitPane() {
		super();
		setContinuousLayout(true);
		setOneTouchExpandable(true);
        setDividerLocation(0);
            // Primitive constraint system keeping the divider between the components' minimum sizes
		addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				// Moving the divider here fires further property changes; the flag lets those
				// nested events pass, so the clamped position stays and nothing loops.
				if (!recurse) {
					recurse = true;
					int loc, siz, max, wid;
					JSplitPane source = (JSplitPane) e.getSource();
					loc = source.getDividerLocation();
					wid = source.getSize().width;
					// siz is the smallest allowed location; e.g. left minimum 150 and divider 8
					// give siz 158, so a divider at 40 moves to 158.
					siz = source.getLeftComponent().getMinimumSize().width + source.getDividerSize();
					// max is the largest allowed location; e.g. width 500, right minimum 100 and
					// divider 8 give 392.
					max = source.getSize().width - source.getRightComponent().getMinimumSize().width - source.getDividerSize();
					if (VModel.controller()!=null) VModel.preferences().set("DIVIDER-LOCATION",loc);
					// Widths of 10 or less, as before layout, skip clamping, so a tiny pane does
					// not drive the divider to a negative max.
					if (wid > 10) {
                        // The right-side limit is checked first and wins when the two limits
                        // conflict.
                        if (loc > max) source.setDividerLocation(max);
						else if (! collapsed()) {
							if (loc < siz) source.setDividerLocation(siz);
						}
					}
					recurse = false;
				}
			}
		});
	}

	public boolean recurse = false;
    public void updateshape() {
        if (!recurse) {
            recurse = true;
            int loc, siz, max, wid;
            JSplitPane source = this;
            loc = source.getDividerLocation();
            wid = source.getSize().width;
            siz = source.getLeftComponent().getMinimumSize().width + source.getDividerSize();
            max = source.getSize().width - source.getRightComponent().getMinimumSize().width - source.getDividerSize();
            if (VModel.controller()!=null) VModel.preferences().set("DIVIDER-LOCATION",loc);
            if (wid > 10) {
                if (loc > max) source.setDividerLocation(max);
                else if (! collapsed()) {
                    if (loc < siz) source.setDividerLocation(siz);
                }
            }
            recurse = false;
        } else {
            // collapsed(true) runs before recurse is cleared, so the listener ignores the divider
            // move to 0 this may cause.
            collapsed(true);
            recurse = false;
        }
    }

    public boolean collapsed =false;
    public boolean collapsed() { return collapsed; }
    /**
     * Returns the new state, not the old one; the divider is reset to 0 only when the state
     * actually changes, in either direction.
     */
    public boolean collapsed(boolean b) {
        boolean result=collapsed;
        collapsed = b;
        if (result != b) setDividerLocation(0);
        return collapsed;
    }

}
