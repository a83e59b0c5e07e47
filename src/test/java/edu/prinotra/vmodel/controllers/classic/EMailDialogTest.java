package edu.prinotra.vmodel.controllers.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import smtp.SMTPStandIn;

/** The classic program e-mails the coach: the message reaches the mail host the preferences name. */
public class EMailDialogTest {

  /**
   * A fresh folder for each test, removed after it.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  SMTPStandIn mailHost;
  VModelGUI gui;

  @Before public void start() throws Exception {
    // Port 0 lets the mail host choose a free port; port() reads it back for the ini.
    mailHost = new SMTPStandIn(0, tmp.newFolder("mailbox")).start();
    // a root of its own: the shipped classic data, and a vmodel.ini pointing the mail at the stand-in
    File root = tmp.newFolder("root");
    // Only the ontology folder is made. vmodel.dat goes into resources2, which mkdirs creates as a
    // parent.
    new File(root, "resources2/ontology").mkdirs();
    for (String name : new String[] {"vmodel.dat", "ontology/build.ont", "ontology/library.ont"}) {
      // Source paths are relative to the working directory.
      Files.copy(new File("resources2/" + name).toPath(), new File(root, "resources2/" + name).toPath(),
          StandardCopyOption.REPLACE_EXISTING);
    }
    FileWriter ini = new FileWriter(new File(root, "vmodel.ini"));
    ini.write("<PREFERENCES EMAILSERVER=\"127.0.0.1\" EMAILPORT=\"" + mailHost.port() + "\">\n"
        + "   <STUDENT FORCE-LOGIN=\"false\" />\n</PREFERENCES>\n");
    ini.close();

    // the start of classic.VModel.vmodelInit, from that root
    VModel system = new VModel();
    QRGutils.isApplet(false);
    QRGutils.QRGroot(root.getPath() + "/");
    system.preferences(new VModelPreferences(system));
    system.preferences().loadDataPrefs();
    gui = new VModelGUI(system);
  }

  @After public void stop() throws Exception {
    mailHost.stop();
    // frame() may be null if setup stopped midway. Disposing the window keeps one test's window
    // from outliving it.
    if (gui != null && gui.frame() != null) ((java.awt.Window) gui.frame()).dispose();
  }

  @Test public void submittedModelReachesTheMailHost() throws Exception {
    // two describers placed on the new model, as a click on the canvas places them
    VModelCAD cad = ((VModelPeerModel) gui.selectedModel().modelElement().peer()).cadPane();
    for (String type : new String[] {"AMOUNT", "RATE"}) {
      VModelElement placed = gui.cloneElement(VModelOntology.find("ATTRIBUTE", type));
      placed.set("XOFFSET", 100);
      placed.set("YOFFSET", 100);
      cad.addVModelElement(placed);
    }

    EMailDialog dialog = gui.eMailDialog();
    dialog.coachAddress.setText("coach@lab.example");
    dialog.eMailAddress.setText("ann@student.example");
    dialog.eMailSubject.setText("VModel: " + gui.selectedModel().label());
    dialog.eMailMessage.setText("Please look at my model.");
    dialog.coachRequest.setSelected(true);
    // the Purpose boxes and the message box, the last field, lie in the pane above the buttons
    dialog.addNotify();
    dialog.validate();
    java.awt.Rectangle box = dialog.eMailMessage.getBounds();
    // The message box must have height and end inside textPanel, not run under the buttons.
    assertTrue(box.toString(), box.height > 0 && box.y + box.height <= dialog.infoPane().textPanel.getHeight());
    dialog.infoPane().ok.doClick();

    File kept = new File(mailHost.folder(), "message-1.txt");
    // ISO-8859-1 maps each byte to one char, so any byte the mail host kept reads back.
    String text = new String(Files.readAllBytes(kept.toPath()), "ISO-8859-1");
    // The kept file begins with envelope sender and recipient, then a blank line, then the message
    // as sent.
    assertTrue(text, text.startsWith("Sender: ann@student.example\nRecipient: coach@lab.example\n\n"));
    assertTrue(text, text.contains("TO: coach@lab.example\nFROM: ann@student.example\nSUBJECT: VModel: "
        + gui.selectedModel().label() + "\n\n"));
    assertTrue(text, text.contains("REQUEST: VModel Coach"));
    assertTrue(text, text.contains("\"Please look at my model.\""));
    assertTrue(text, text.contains("Model:\n<MODEL "));
    assertTrue(text, text.contains("TYPE = \"AMOUNT\""));
    assertTrue(text, text.contains("TYPE = \"RATE\""));
    // Exactly one file, so the message was sent once.
    assertEquals(1, mailHost.folder().list().length);
  }
}
