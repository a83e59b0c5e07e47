/*
 * Writes preferences, project files and ontology libraries into a temporary user folder and reads
 * them back through VModelPreferences, XMLio and Ontology, comparing values. The TemporaryFolder
 * rule gives each test a new folder, and userFolder points QRGutils at it before each test runs.
 * Further tests check the lookup order of the three preference sets, quote escaping in CML, and
 * that a definition sits under one ontology at a time.
 */
package edu.prinotra.vmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.prinotra.utils.QRGutils;
import edu.prinotra.utils.XMLio;

import java.awt.Color;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The files every job stands on: preferences, project and libraries, written and read back. */
public class DataLayerTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Before public void userFolder() {
    // Points the user path at this test's folder, so saved preference files land there and not in
    // a real user's folder.
    QRGutils.QRGuserpath(tmp.getRoot().getPath() + File.separator);
  }

  @Test public void localPreferencesSurviveQuitAndLogin() {
    VModelPreferences prefs = new VModelPreferences(null);
    // A new empty local set is installed first, so the values below go into it and saveLocalPrefs
    // writes just these.
    VModelPreferences.localPreferences(new PREFERENCES("PREFERENCES"));
    prefs.set("USERNAME", "Ann Example");
    prefs.set("SOUND", true);
    prefs.set("BUGS", 2);
    prefs.set("USERCOLOR", Color.blue);
    // Quotes and an ampersand in the value check that they survive the write and the read.
    prefs.set("PROBLEM", "why \"hot\" & cold?");
    VModelPreferences.saveLocalPrefs();

    // Replacing the local set with an empty one before loading shows the values come back from the
    // file, not from memory.
    VModelPreferences.localPreferences(new PREFERENCES("PREFERENCES"));
    assertNotNull(VModelPreferences.loadLocalPrefs("VModel.ini"));
    assertEquals("Ann Example", prefs.getString("userName"));
    assertTrue(prefs.getBoolean("sound"));
    assertEquals(2, prefs.getInt("BUGS"));
    assertEquals(Color.blue, prefs.getColor("userColor"));
    assertEquals("why \"hot\" & cold?", VModelPreferences.localPreferences().getString("PROBLEM"));
  }

  @Test public void preferencesLookLocalThenGlobalThenData() {
    VModelPreferences prefs = new VModelPreferences(null);
    VModelPreferences.dataPreferences(new PREFERENCES("PREFERENCES")).set("SOUND", "true");
    VModelPreferences.globalPreferences(new PREFERENCES("PREFERENCES")).set("SOUND", "false");
    VModelPreferences.localPreferences(new PREFERENCES("PREFERENCES"));
    // Local is empty, so the read falls to global, whose "false" wins over data's "true".
    assertEquals("false", prefs.getString("SOUND"));
    // set writes only into the local set, which now answers first, while global keeps "false".
    prefs.set("SOUND", true);
    assertTrue(prefs.getBoolean("SOUND"));
    assertEquals("false", VModelPreferences.globalPreferences().getString("SOUND"));
    assertEquals("", prefs.getString("NO-SUCH-KEY"));
  }

  @Test public void projectFileReadsBackAsProject() {
    PROJECT project = new PROJECT("PROJECT");
    project.set("CONTROLLER", "edu.prinotra.vmodel.controllers.classroom.Classroom");
    project.set("FOLDER", "classroom");
    project.set("LIBRARY", "classroom.xml");
    String path = tmp.getRoot().getPath() + "/classroom.vmp";
    XMLio.save(path, project);

    PROJECT back = (PROJECT) XMLio.load(path);
    assertEquals("edu.prinotra.vmodel.controllers.classroom.Classroom", back.getString("CONTROLLER"));
    // "classroom" was stored but the folder reads back as "classroom/"; the clone below shows the
    // slash in the stored FOLDER value too.
    assertEquals("classroom/", back.getFolder());
    assertEquals("classroom.xml", back.getString("LIBRARY"));
    // No BACKGROUND was set, so it reads as an empty string.
    assertEquals("", back.getBackground());
    assertEquals("classroom/", ((PROJECT) back.clone()).getString("FOLDER"));
  }

  /** the CML written beside a saved model keeps a name with quotes in one string */
  @Test public void cmlEscapesQuotesInAName() {
    VModel vmodel = new VModel();
    VModel.controller(vmodel);
    new VModelPreferences(vmodel);
    vmodel.ontology();
    Model model = vmodel.makeModel(true);
    // addDefinition returns a vector whose first element is the new instance.
    Instance pot = (Instance) vmodel.addDefinition(model, BaseOntology.amount).elementAt(0);
    pot.set("NAME", "the \"hot\" pot");
    // The escaped quotes must sit inside one quoted NAME string; the whole CML is the failure
    // message.
    assertTrue(model.toCML(), model.toCML().contains(":NAME \"the \\\"hot\\\" pot\""));
  }

  /** realizeProject writes the built-in library once and reads it back on later starts */
  @Test public void projectLibraryReadsBackWithTheSameElements() {
    // built once in a program, as the programs do
    Ontology library = ClassroomOntology.initialized ? ClassroomOntology.self : new ClassroomOntology();
    String path = tmp.getRoot().getPath() + "/classroom.xml";
    XMLio.save(path, library);

    Ontology back = (Ontology) XMLio.load(path);
    // The file reads back as a plain Ontology, not the subclass, so the checks compare ids, names
    // and elements.
    assertEquals(Ontology.class, back.getClass());
    assertEquals(library.id(), back.id());
    assertEquals(library.name(), back.name());
    // Element ids are compared in flatten order, so the order must survive too.
    assertEquals(ids(library.flatten()), ids(back.flatten()));

    Definition thing = (Definition) back.findElement("CLASSROOM-Thing");
    Definition original = (Definition) library.findElement("CLASSROOM-Thing");
    assertEquals(original.documentation(), thing.documentation());
    assertEquals(original.helpURL(), thing.helpURL());
    Instance instance = (Instance) thing.connectors().elementAt(0);
    assertEquals(((Instance) original.connectors().elementAt(0)).name(), instance.name());
    // After loading, a definition's category equals the id of the element it hangs under.
    assertEquals(thing.category(), ((Ontology.Element) thing.getParent()).id());
  }

  @Test public void ontologyFilesElementsUnderOneCategory() {
    Ontology a = new Ontology("A-FOLDER", "A", "", "");
    Ontology b = new Ontology("B-FOLDER", "B", "", "");
    Definition d = new Definition();
    a.add(d);
    // Adding the same definition twice leaves a single child.
    a.add(d);
    assertEquals(1, a.getChildCount());
    // Adding to b moves the definition out of a, leaving a a leaf.
    b.add(d);
    assertTrue(a.isLeaf());
    assertSame(b, d.getParent());
    b.remove(d);
    // Removing it from its ontology clears its category to an empty string.
    assertEquals("", d.category());
  }

  /**
   * Collects element ids in the vector's order, so two lists compare by id and order.
   */
  private static Vector ids(Vector elements) {
    Vector ids = new Vector();
    for (Enumeration e = elements.elements(); e.hasMoreElements(); )
      ids.addElement(((Ontology.Element) e.nextElement()).id());
    return ids;
  }
}
