/*
 * A split pane that starts with its divider at 0 and, on every property change, stores the divider
 * position in the preferences and then pulls the divider back inside the bounds set by the two
 * sides' minimum widths. The collapsed flag turns off the lower bound, so the left side can stay
 * at 0.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelConstants;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSplitPane;

public class VModelSplitPane extends JSplitPane implements VModelConstants
   {
    public VModelSplitPane()
       {
        super();
        setContinuousLayout(true);
        setOneTouchExpandable(true);
        setDividerLocation(0);
        addPropertyChangeListener(new PropertyChangeListener()
           {
            // setDividerLocation inside the handler fires this listener again; the flag makes that
            // nested call pass, so the clamped position stays.
            public boolean recurse = false;
            public void propertyChange(PropertyChangeEvent e)
               {
                if (recurse == false)
                   {
                    recurse = true;
                    JSplitPane source = (JSplitPane)e.getSource();
                    // Example: width 800, divider 8, left minimum 150 and right minimum 200 give
                    // siz = 158 and max = 592, so a location of 700 moves to 592 and one of 100
                    // moves to 158 unless collapsed.
                    int loc = source.getDividerLocation();
                    int wid = source.getSize().width;
                    int siz = source.getLeftComponent().getMinimumSize().width + source.getDividerSize();
                    int max = source.getSize().width-source.getRightComponent().getMinimumSize().width-source.getDividerSize();
                    // The location is saved before any clamping, and the nested change from
                    // setDividerLocation is skipped by the flag, so the stored value is the
                    // position before correction.
                    if (VModel.controller() != null) VModel.preferences().set("DIVIDER-LOCATION",loc);
                    // Clamping is skipped until the pane is wider than 10 pixels, so the starting
                    // location 0 is not moved before layout gives it a real size.
                    if (wid > 10)
                       {
                        if (loc > max)
                           {
                            source.setDividerLocation(max);
                           }
                        else if (collapsed() == false && loc < (siz))
                           {
                            source.setDividerLocation(siz);
                           }
                       }
                    recurse = false;
                   }
               }
           });
       }

    public boolean collapsed = false;
    public boolean collapsed(){return collapsed;}
    /**
     * Any change of the flag resets the divider to 0; when collapsed is true that 0 stays, and
     * when it is false the listener pushes it up to the lower bound once the pane is wider than 10
     * pixels.
     */
    public boolean collapsed(boolean newState)
       {
        boolean old = this.collapsed;
        this.collapsed = newState;
        if (old != newState) setDividerLocation(0);
        return collapsed;
       }   
   }
