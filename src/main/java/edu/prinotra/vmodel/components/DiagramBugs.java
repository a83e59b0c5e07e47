package edu.prinotra.vmodel.components;

import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.Model;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** A window listing the bugs of a model: the problem messages of each element in Model.bugs()
 *  (for a wrong prediction: what was predicted and what the simulation gave).
 */
public class DiagramBugs extends JFrame {

  /** the model whose bugs are listed */
  protected Model model = null;

  /** the list of bug messages */
  protected JList list = new JList();

  public DiagramBugs(Model model) {
    this.model = model;
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
    JButton ok = new JButton("OK");
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    JPanel buttons = new JPanel();
    buttons.add(ok);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    setSize(new Dimension(500, 250));
    // Centred for the initial 500 by 250 size; widening it in showBugs does not re-centre the
    // window.
    setLocation(QRGutils.center(getSize()));
  }

  /** Fills the list from the model's bugs and shows the window. */
  public void showBugs() {
    Vector lines = new Vector();
    for (Enumeration e = model.bugs().keys(); e.hasMoreElements();) {
      // Every key of bugs() must map to a Vector; a null from getbugs throws NullPointerException.
      Vector problems = model.getbugs((String)e.nextElement());
      // problems holds code/message pairs
      for (int i = 1; i < problems.size(); i += 2) {
        lines.addElement(problems.elementAt(i));
      }
    }
    list.setListData(lines);
    // wide enough for the longest message
    setSize(Math.max(500, list.getPreferredSize().width + 40), getHeight());
    setTitle("Bugs in " + model.name() + ": " + lines.size());
    setVisible(true);
    toFront();
  }
}
