/*
 * Tests that the classroom controller's e-mail dialog, which MacClassroom also uses, delivers the
 * selected model to the SMTP host named by the preferences. Before each test an SMTPStandIn host
 * starts on a free local port, and a VModel controller gets fresh preferences whose EMAILSERVER
 * and EMAILPORT point at it. The controller also gets a model holding a Pot entity, a Heat amount
 * and a hasAttribute link between them. send() fills in and submits the dialog, then reads back
 * the one message file the host kept. The last-but-one test stops the host first and waits for an
 * error window instead.
 */
package edu.prinotra.vmodel.controllers.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.prinotra.vmodel.BaseOntology;
import edu.prinotra.vmodel.Instance;
import edu.prinotra.vmodel.Model;
import edu.prinotra.vmodel.PREFERENCES;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelPreferences;
import edu.prinotra.vmodel.controllers.macclassroom.MacClassroom;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import smtp.SMTPStandIn;

/** Classroom (and MacClassroom, which uses the same dialog) e-mails the coach through the mail host the preferences name. */
public class EMailDialogTest {

  /**
   * Each test gets its own folder, so the first message the host keeps is always message-1.txt.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  SMTPStandIn mailHost;
  VModel base;
  Model model;

  @Before public void start() throws Exception {
    // Port 0 lets the system pick any free port; port() reads it back for EMAILPORT below.
    mailHost = new SMTPStandIn(0, tmp.newFolder("mailbox")).start();
    base = new VModel();
    VModel.controller(base);
    VModelPreferences prefs = VModel.preferences(new VModelPreferences(base));
    // The local preferences are replaced by an empty PREFERENCES element before the mail host and
    // port are set.
    VModelPreferences.localPreferences(new PREFERENCES("PREFERENCES"));
    prefs.set("EMAILSERVER", "127.0.0.1");
    prefs.set("EMAILPORT", mailHost.port());
    base.ontology();
    model = base.makeModel(true);
    // addDefinition answers a Vector; its first element is taken as the new instance.
    Instance pot = (Instance) base.addDefinition(model, BaseOntology.entity).elementAt(0);
    base.rename(model, pot, "Pot", false);
    Instance heat = (Instance) base.addDefinition(model, BaseOntology.amount).elementAt(0);
    base.rename(model, heat, "Heat", false);
    // This link puts both names, Pot and Heat, into the CML that the first test looks for.
    base.connect(model, BaseOntology.hasAttribute, pot, heat);
  }

  /**
   * The folder is read right after doClick, so the send has to finish inside the click; the host
   * writes the file before it answers 250 to the closing dot.
   */
  String send() throws Exception {
    EMailDialog dialog = new EMailDialog();
    dialog.showPanel();
    dialog.eMailAddress.setText("ann@student.example");
    dialog.eMailMessage.setText("Please look at my model.");
    dialog.coachRequest.setSelected(true);
    dialog.ok.doClick();
    assertEquals(1, mailHost.folder().list().length);
    return new String(Files.readAllBytes(new File(mailHost.folder(), "message-1.txt").toPath()), "ISO-8859-1");
  }

  @After public void stop() throws Exception {
    mailHost.stop();
  }

  @Test public void submittedModelReachesTheMailHost() throws Exception {
    new Classroom(base).selectedModel(model);
    String text = send();
    assertTrue(text, text.startsWith("Sender: ann@student.example\nRecipient: coach@school.example\n\n"));
    assertTrue(text, text.contains("TO: coach@school.example\nFROM: ann@student.example\nSUBJECT: VModel: \n\n"));
    assertTrue(text, text.contains("REQUEST: VModel Coach"));
    assertTrue(text, text.contains("\"Please look at my model.\""));
    // The model text must follow "Model:" and a newline exactly as toCML renders it.
    assertTrue(text, text.contains("Model:\n" + model.toCML()));
    assertTrue(text, text.contains(":NAME \"Pot\"") && text.contains(":NAME \"Heat\""));
  }

  /** A mail host that cannot be reached is reported, not taken for sent. */
  @Test public void unreachableMailHostIsReported() throws Exception {
    new Classroom(base).selectedModel(model);
    // With the host stopped, the connection is refused and the dialog must show an error.
    mailHost.stop();
    final EMailDialog dialog = new EMailDialog();
    // The click runs on the event thread, which leaves this thread free to look for the error
    // window and close it.
    SwingUtilities.invokeLater(new Runnable() { public void run() { dialog.ok.doClick(); } });
    // Polls up to 100 times, 100 ms apart (about ten seconds), for a showing JDialog titled
    // "E-Mail".
    for (int i = 0; i < 100; i++) {
      Window[] shown = Window.getWindows();
      for (int j = 0; j < shown.length; j++) {
        if (shown[j] instanceof JDialog && shown[j].isShowing() && "E-Mail".equals(((JDialog)shown[j]).getTitle())) {
          final Window error = shown[j];
          // invokeAndWait closes the window on the event thread before the test returns.
          SwingUtilities.invokeAndWait(new Runnable() { public void run() { error.dispose(); } });
          return;
        }
      }
      Thread.sleep(100);
    }
    fail("no error shown");
  }

  @Test public void macClassroomSendsItsSelectedModel() throws Exception {
    // MacClassroom shares the dialog, so send() must pick up the model selected here.
    new MacClassroom(base).selectedModel(model);
    String text = send();
    assertTrue(text, text.contains("Model:\n" + model.toCML()));
  }
}
