/*
 * Draws a relationship element as a colored label panel ringed by four arrow labels, and offers
 * popup-menu actions to turn, reverse or disconnect it. The constructor builds the label panel,
 * picks an arrow icon set from the element's COLOR, creates the four edge labels and then calls
 * setOrientation(), which shows one opposite pair of labels and writes the chosen ORIENTATION back
 * into the peer. twist() and flip() read that stored value to compute the next one, so the peer's
 * ORIENTATION property is the state they share. makePopupMenu() adds lazily built menu items whose
 * listeners call back into these methods or into the model.
 */
package edu.prinotra.vmodel.controllers.classic;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class VModelPeerRelationship extends VModelPeerElement implements VModelConstants {

   /**
    * Edge labels that hold the arrow icons; setOrientation() shows either north and south or east
    * and west, never both pairs at once.
    */
   protected JLabel north = null;
   public JLabel north() { return north; }
   public JLabel north(JLabel l) {
      north = l;
      return l;
   }

   protected JLabel south = null;
   public JLabel south() { return south; }
   public JLabel south(JLabel l) {
      south = l;
      return l;
   }

   protected JLabel east = null;
   public JLabel east() { return east; }
   public JLabel east(JLabel l) {
      east = l;
      return l;
   }

   protected JLabel west = null;
   public JLabel west() { return west; }
   public JLabel west(JLabel l) {
      west = l;
      return l;
   }

   /**
    * Arrow icons chosen once in the constructor from the element color; setOrientation() copies
    * them onto the edge labels.
    */
   protected ImageIcon up = null;
   public ImageIcon up() { return up; }
   public ImageIcon up(ImageIcon i) {
      up = i;
      return i;
   }

   protected ImageIcon down = null;
   public ImageIcon down() { return down; }
   public ImageIcon down(ImageIcon i) {
      down = i;
      return i;
   }

   protected ImageIcon left = null;
   public ImageIcon left() { return left; }
   public ImageIcon left(ImageIcon i) {
      left = i;
      return i;
   }

   protected ImageIcon right = null;
   public ImageIcon right() { return right; }
   public ImageIcon right(ImageIcon i) {
      right = i;
      return i;
   }

   protected Color color = null;
   public Color color() { return color; }
   public Color color(Color c) {
      color = c;
      return c;
   }

   protected VModelPeerMarker inputMarker = null;
   public VModelPeerMarker inputMarker() { return inputMarker; }
   public VModelPeerMarker inputMarker(VModelPeerMarker m) {
      inputMarker = m;
      return m;
   }

   protected VModelPeerMarker outputMarker = null;
   public VModelPeerMarker outputMarker() { return outputMarker; }
   public VModelPeerMarker outputMarker(VModelPeerMarker m) {
      outputMarker = m;
      return m;
   }

   /**
    * Turns a quarter step clockwise: NORTH to EAST, EAST to SOUTH, SOUTH to WEST, and WEST or any
    * other stored value to NORTH.
    */
   public void twist() {
      if (peer().getString("ORIENTATION").equalsIgnoreCase("NORTH")) {
         setOrientation("EAST");
      } else if (peer().getString("ORIENTATION").equalsIgnoreCase("EAST")) {
         setOrientation("SOUTH");
      } else if (peer().getString("ORIENTATION").equalsIgnoreCase("SOUTH")) {
         setOrientation("WEST");
      } else {
         setOrientation("NORTH");
      }
   }

   /**
    * Turns half a turn: NORTH and SOUTH swap, EAST goes to WEST, and WEST or any other stored
    * value goes to EAST.
    */
   public void flip() {
      if (peer().getString("ORIENTATION").equalsIgnoreCase("NORTH")) {
         setOrientation("SOUTH");
      } else if (peer().getString("ORIENTATION").equalsIgnoreCase("EAST")) {
         setOrientation("WEST");
      } else if (peer().getString("ORIENTATION").equalsIgnoreCase("SOUTH")) {
         setOrientation("NORTH");
      } else {
         setOrientation("EAST");
      }
   }

   /**
    * Reapplies whatever orientation the peer already stores, as the constructor needs after it
    * creates the edge labels.
    */
   public void setOrientation() {
      setOrientation(peer().getString("ORIENTATION"));
   }

   /**
    * The four edge labels must already be assigned, or the calls below fail. All four are hidden
    * first so that only the pair picked below stays visible.
    */
   public void setOrientation(String orientation) {
      north().setVisible(false);
      south().setVisible(false);
      east().setVisible(false);
      west().setVisible(false);
      if (orientation.equalsIgnoreCase("NORTH")) {
         north().setIcon(up);
         // A directional relationship shows the same arrow on both ends, so both point one way,
         // for example up and up. Otherwise the ends point apart, up on top and down below.
         if (peer().getBoolean("DIRECTIONAL")) {
            south().setIcon(up);
         } else {
            south().setIcon(down);
         }
         north().setVisible(true);
         south().setVisible(true);
      } else if (orientation.equalsIgnoreCase("SOUTH")) {
         south().setIcon(down);
         if (peer().getBoolean("DIRECTIONAL")) {
            north().setIcon(down);
         } else {
            north().setIcon(up);
         }
         north().setVisible(true);
         south().setVisible(true);
      } else if (orientation.equalsIgnoreCase("EAST")) {
         east().setIcon(right);
         if (peer().getBoolean("DIRECTIONAL")) {
            west().setIcon(right);
         } else {
            west().setIcon(left);
         }
         east().setVisible(true);
         west().setVisible(true);
      } else {
         // Any value other than NORTH, SOUTH or EAST, including an unknown string, is treated as
         // WEST, and WEST is what gets stored in the peer.
         orientation = "WEST";
         west().setIcon(left);
         if (peer().getBoolean("DIRECTIONAL")) {
            east().setIcon(left);
         } else {
            east().setIcon(right);
         }
         east().setVisible(true);
         west().setVisible(true);
      }
      // Storing the result here keeps twist() and flip() working from the orientation actually
      // drawn.
      peer().set("ORIENTATION",orientation);
      // Swapping a vertical arrow pair for a horizontal pair changes the preferred size, so the
      // component is resized to match. The parent is repainted to clear the area the old shape
      // covered.
      setSize(getPreferredSize().width,getPreferredSize().height);
      if (getParent() != null) {
         getParent().repaint();
      }
      validate();
   }

   protected JMenuItem menuitemReverse = null;
   /**
    * Built on first call with its listener attached once; later calls return the same item.
    * Passing a new item to the setter replaces it without adding a listener.
    */
   public JMenuItem menuitemReverse() {
      if (menuitemReverse ==  null) {
         menuitemReverse(new JMenuItem("Reverse"));
         menuitemReverse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
               ActionEvent e = ev;
               try {
                  Thread t = new Thread() {
                     public void run() {
                        // The model reverses the relationship first, and the arrows are then
                        // flipped so the drawing matches the new direction. This runs on the
                        // Swing event thread, where the menu item fires.
                        model().reverse(peer());
                        VModelPeerRelationship.this.flip();
    } };
                  // run() rather than start(), so reversing the model and flipping the arrows
                  // finish before the listener returns.
                  t.run();
} catch (Exception e2434) {         }}});      }
      return menuitemReverse;
   }
   public JMenuItem menuitemReverse(JMenuItem m) {
      menuitemReverse = m;
      return m;
   }

   protected JMenuItem menuitemTwist = null;
   /**
    * Built on first call like the Reverse item. The listener turns the arrows a quarter step on
    * the calling thread.
    */
   public JMenuItem menuitemTwist() {
      if (menuitemTwist ==  null) {
         menuitemTwist(new JMenuItem("Twist"));
         menuitemTwist.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
               ActionEvent e = ev;
               try {
                  Thread t = new Thread() {
                     public void run() {
                        VModelPeerRelationship.this.twist();
                     }
                  };
                  t.run();
               } catch (Exception e3) {
               }
            }
         });
      }
      return menuitemTwist;
   }
   public JMenuItem menuitemTwist(JMenuItem m) {
      menuitemTwist = m;
      return m;
   }

   protected JMenuItem menuitemFlip = null;
   /**
    * Built on first call like the Reverse item. The listener turns the arrows half a turn on the
    * calling thread.
    */
   public JMenuItem menuitemFlip() {
      if (menuitemFlip ==  null) {
         menuitemFlip(new JMenuItem("Flip"));
         menuitemFlip.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
               ActionEvent e = ev;
               try {
                  Thread t = new Thread() {
                     public void run() {
                        VModelPeerRelationship.this.flip();
                     }
                  };
                  t.run();
} catch (Exception e31) {         }}});      }
      return menuitemFlip;
   }
   public JMenuItem menuitemFlip(JMenuItem m) {
      menuitemFlip = m;
      return m;
   }

   protected JMenuItem menuitemDisconnectInput = null;
   /**
    * Built on first call; makePopupMenu() resets its text each time the menu is built, so it names
    * the current input.
    */
   public JMenuItem menuitemDisconnectInput() {
      if (menuitemDisconnectInput ==  null) {
         menuitemDisconnectInput(new JMenuItem("Disconnect Input"));
         menuitemDisconnectInput.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
               ActionEvent e = ev;
               try {
                  Thread t = new Thread() {
                     public void run() {
                        // This block runs on a new thread started below, so the listener returns
                        // before the model drops the input link. The model's own view is then
                        // repainted to remove the line.
                        model().disconnect(peer(), peer().input());
                        ((JComponent) model().peer()).repaint();
} }; t.start(); } catch (Exception e4678) {
               }
            }
         });
      }
      return menuitemDisconnectInput;
   }
   public JMenuItem menuitemDisconnectInput(JMenuItem m) {
      menuitemDisconnectInput = m;
      return m;
   }

   protected JMenuItem menuitemDisconnectOutput = null;
   /**
    * Built on first call like the Disconnect Input item; makePopupMenu() resets its text to name
    * the current output.
    */
   public JMenuItem menuitemDisconnectOutput() {
      if (menuitemDisconnectOutput ==  null) {
         menuitemDisconnectOutput(new JMenuItem("Disconnect Output"));
         menuitemDisconnectOutput.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
               ActionEvent e = ev;
               try {
                  Thread t = new Thread() {
                     public void run() {
                        // Runs on a separate thread, like the input case, and repaints the model's
                        // view afterward.
                        model().disconnect(peer(), peer().output());
                        ((JComponent) model().peer()).repaint();
} }; t.start(); } catch (Exception e46) {
               }
            }
         });
      }
      return menuitemDisconnectOutput;
   }
   public JMenuItem menuitemDisconnectOutput(JMenuItem m) {
      menuitemDisconnectOutput = m;
      return m;
   }

   /**
    * Adds relationship entries to the menu that the superclass builds. Menu items are reused
    * across calls, so only their text and the set of items added change from one build to the
    * next.
    */
   public void makePopupMenu(){
   super.makePopupMenu();
   JMenuItem coachMenuItem = gui().makeCoachMenuItem("Grammar Coach", peer());
   // The coach item's icon shows whether the model considers this element connectable.
   if (model().checkConnectable(peer()))
      coachMenuItem.setIcon(gui().getImage("smiley-coach-small.gif"));
   else
      coachMenuItem.setIcon(gui().getImage("puzzle-coach-small.gif"));
   menu.add(coachMenuItem);
   // Describer relationships get no Reverse entry; every other type does.
   if (!peer().typep("DESCRIBER")) {
      menu().addSeparator();
      menu().add(menuitemReverse());
   }
   menu().addSeparator();
   menu().add(menuitemTwist());
   menu().add(menuitemFlip());

   // Disconnect All appears only when the element has at least one link: an input, an output or
   // any entry in connections.
   if (peer().input() != null || peer().output() != null || !peer().connections().isEmpty()) {
      menu().addSeparator();
      menu().add(menuitemDisconnectAll());
   }

   if (peer().input() != null) {
      // The input is labeled through the model's label(), while the output below uses its raw
      // LABEL string.
      menuitemDisconnectInput().setText(new StringBuffer("Disconnect ").append(peer().input().getString("TYPE")).append(": ").append(model.label(peer().input())).toString());
      menu().add(menuitemDisconnectInput());
   }
   if (peer().output() != null) {
      menuitemDisconnectOutput().setText(new StringBuffer("Disconnect ").append(peer().output().getString("TYPE")).append(": ").append(peer().output().getString("LABEL")).toString());
      menu().add(menuitemDisconnectOutput());
   }
   if (!peer().connections().isEmpty()) {
      menu().add(menuitemDisconnectConnections());
   }
   }

   public void showPopupMenu(int x, int y)   {
      super.showPopupMenu(x, y);
   }

   /**
    * The argument is ignored. The mode is always stored and returned as 0.
    */
   public int displayMode(int m) {
      peer().set("DISPLAY_MODE",0);
      return 0;
   }

   public VModelPeerRelationship(VModelGUI gui, VModelModel model, VModelElement peer) {
      super(gui,model,peer);

      VModelPanel relationshipPane = new VModelPanel(gui);

      JLabel typelabel = new JLabel(peer().getString("TYPE"));
      VModelPanel lpanel = makeLinksPanel(gui);

      // An editable relationship shows its LABEL in a text field that listens for focus and key
      // events. Otherwise the static type label is shown.
      if (peer().getBoolean("EDITABLE")) {
         label(new JTextField(peer().getString("LABEL")));
         label().setBorder(new LineBorder(peer().getColor("COLOR"),1));
         label().addFocusListener(this);
         label().addKeyListener(new TextKeyAdapter(this));
      }
      // Set the TypeLabel Foreground to White
      // and set the Links Panel background to the relationship color

      typelabel.setForeground(QRGconstants.WHITE);
      lpanel.setBackground(peer().getColor("COLOR"));

      // Width is the shown label's preferred width plus the links panel's own, at a fixed height
      // of 18.
      if (peer().getBoolean("EDITABLE")) {
         lpanel.setSize(label().getPreferredSize().width+lpanel.getPreferredSize().width,18);
      } else {
         lpanel.setSize(typelabel.getPreferredSize().width+lpanel.getPreferredSize().width,18);
      }

      lpanel.setBorder(new EmptyBorder(1,1,1,1));
      if (peer().getBoolean("EDITABLE")) {
         // Index 0 places the label before any link entries already in the panel.
         lpanel.add(label(),0);
      } else {
         lpanel.add(typelabel,0);
      }
      lpanel.revalidate();

      relationshipPane.setOpaque(false);
      relationshipPane.add(lpanel,"Center");
      relationshipPane.revalidate();

      relationshipPane.setLocation(peer().getInt("XOFFSET"), peer().getInt("YOFFSET"));

      // The preferred height is reduced by three to keep the white space from being so high.
      // The width is at least as wide as the label panel, so the white background spans the text.
      relationshipPane.setSize(Math.max(lpanel.getPreferredSize().width,relationshipPane.getPreferredSize().width),relationshipPane.getPreferredSize().height-3);

      this.add(relationshipPane,"Center");

      color(peer().getColor("COLOR"));
      // Colors are compared by identity, so only these exact constant instances select a colored
      // icon set. Any other Color gets the black arrows.
      if (color() == QRGconstants.BLUE) {
         up(gui().getImage("blue-up-arrow.gif"));
         down(gui().getImage("blue-down-arrow.gif"));
         left(gui().getImage("blue-left-arrow.gif"));
         right(gui().getImage("blue-right-arrow.gif"));
      } else if (color() == QRGconstants.PINK) {
         up(gui().getImage("pink-up-arrow.gif"));
         down(gui().getImage("pink-down-arrow.gif"));
         left(gui().getImage("pink-left-arrow.gif"));
         right(gui().getImage("pink-right-arrow.gif"));
      } else if (color() == QRGconstants.DARKRED) {
         up(gui().getImage("red-up-arrow.gif"));
         down(gui().getImage("red-down-arrow.gif"));
         left(gui().getImage("red-left-arrow.gif"));
         right(gui().getImage("red-right-arrow.gif"));
      } else {
         up(gui().getImage("black-up-arrow.gif"));
         down(gui().getImage("black-down-arrow.gif"));
         left(gui().getImage("black-left-arrow.gif"));
         right(gui().getImage("black-right-arrow.gif"));
      }
      this.add(north(new JLabel()),"North");
      this.add(south(new JLabel()),"South");
      this.add(east(new JLabel()),"East");
      this.add(west(new JLabel()),"West");

      // Centering the north and south labels lines the vertical arrows up with the middle of the
      // label panel.
      north().setHorizontalAlignment(SwingConstants.CENTER);
      south().setHorizontalAlignment(SwingConstants.CENTER);

      // Called last, after the icons and edge labels exist, because setOrientation() uses both.
      setOrientation();

   }
}
