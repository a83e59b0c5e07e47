package edu.prinotra.vmodel.controllers.macclassroom;

import edu.prinotra.vmodel.controllers.common.HTMLbrowser;

import java.awt.Dimension;

final class PeerElement$38
  implements Runnable
{
  private final PeerElement element;
  
  PeerElement$38(PeerElement peerelement)
  {
    element = peerelement;
  }
  
  public void run()
  {
    // The window title is "VModel Help: " followed by the element's name; the popup is 700 by
    // 300.
    HTMLbrowser.popupBrowser(new StringBuffer("VModel Help: ").append(element.name()).toString(), element.helpURL(), new Dimension(700, 300));
  }
}
