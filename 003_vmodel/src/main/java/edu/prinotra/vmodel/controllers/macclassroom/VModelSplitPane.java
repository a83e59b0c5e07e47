/*
 * Split pane whose property listener saves the divider location to preferences as DIVIDER-LOCATION
 * once a controller exists, and keeps the divider between both sides' minimum widths; setting
 * collapsed removes the lower limit.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelConstants;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSplitPane;

public class VModelSplitPane extends JSplitPane implements VModelConstants {

  public VModelSplitPane() {
    setContinuousLayout(true);
    setOneTouchExpandable(true);
    setDividerLocation(0);

    addPropertyChangeListener(
        new PropertyChangeListener() {
          // Set while the handler runs, so events fired by its own setDividerLocation calls return
          // at once instead of re-entering the handler.
          public boolean recurse = false;

          public void propertyChange(PropertyChangeEvent e) {
            if (!recurse) {
              recurse = true;
              JSplitPane source = (JSplitPane) e.getSource();
              int loc = source.getDividerLocation();
              int wid = source.getSize().width;
              int siz =
                  source.getLeftComponent().getMinimumSize().width + source.getDividerSize();
              int max =
                  source.getSize().width
                      - source.getRightComponent().getMinimumSize().width
                      - source.getDividerSize();
              if (VModel.controller() != null) {
                VModel.preferences().set("DIVIDER-LOCATION", loc);
              }
              // keep the divider between the minimum sizes of both sides
              if (wid > 10) {
                // Example: width 800, minimums 150 left and 200 right, and divider 10 give siz 160
                // and max 590, so 700 becomes 590 and, unless collapsed, 50 becomes 160.
                if (loc > max) {
                  source.setDividerLocation(max);
                } else {
                  if (!collapsed() && loc < siz) {
                    source.setDividerLocation(siz);
                  }
                }
              }
              recurse = false;
            }
          }
        });
  }

  public boolean collapsed = false;

  public boolean collapsed() {
    return collapsed;
  }

  /**
   * Moves the divider to 0 only when the flag changes, and returns the new value.
   */
  public boolean collapsed(boolean collapsedParam) {
    boolean ret = collapsed;
    collapsed = collapsedParam;
    if (ret != collapsed) {
      setDividerLocation(0);
    }
    return collapsed;
  }

}
