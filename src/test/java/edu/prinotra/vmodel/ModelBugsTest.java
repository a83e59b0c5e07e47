/*
 * Builds small models in a fresh VModel with controller, preferences and ontology set up, then
 * checks bug finding and loop checking. predictBugs is expected to flag only a quantity whose
 * state runs against its prediction, to drop bugs left from a former run, and to make no bug
 * window when none remain. The loop test wires two qprop links into a cycle and expects checkModel
 * to report it.
 */
package edu.prinotra.vmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Model.predictBugs: the bugs are the predictions the states contradict. */
public class ModelBugsTest {

	@Test
	public void onlyContradictedPredictionsAreBugs() {
		VModel vmodel = new VModel();
		VModel.controller(vmodel);
		new VModelPreferences(vmodel);
		vmodel.ontology();
		Model model = vmodel.makeModel(true);
		Instance wrong = (Instance)vmodel.addDefinition(model, BaseOntology.amount).elementAt(0);
		Instance right = (Instance)vmodel.addDefinition(model, BaseOntology.level).elementAt(0);
		Instance unknown = (Instance)vmodel.addDefinition(model, BaseOntology.amount).elementAt(0);
		Instance steady = (Instance)vmodel.addDefinition(model, BaseOntology.amount).elementAt(0);
		// Of the four pairs only this one has opposite directions; the others are equal, an
		// UNKNOWN prediction, or an UNCHANGED state against a prediction.
		wrong.state("INCREASING");       wrong.predictedState("DECREASING");
		right.state("DECREASING");       right.predictedState("DECREASING");
		unknown.state("INCREASING");     unknown.predictedState("UNKNOWN");
		steady.state("UNCHANGED");       steady.predictedState("INCREASING");
		// A stale bug on a right prediction, which predictBugs must drop for the count to be 1.
		model.setbugs(right);            // left from an earlier check

		model.predictBugs();
		assertEquals(1, model.bugs().size());
		assertTrue(model.bugs().containsKey(wrong.id()));
		assertEquals("Error #21", model.getbugs(wrong).elementAt(0));

		// once the prediction holds, no bug is left and no bug window is made
		wrong.clearProblems();
		wrong.predictedState("INCREASING");
		model.predictBugs();
		assertTrue(model.bugs().isEmpty());
		assertNull(model.displayBugs());
	}

	@Test
	public void qpropLoopIsFoundWhenNamesAreReadFromAFile() {
		VModel vmodel = new VModel();
		VModel.controller(vmodel);
		new VModelPreferences(vmodel);
		vmodel.ontology();
		Model model = vmodel.makeModel(true);
		Instance a = (Instance)vmodel.addDefinition(model, BaseOntology.amount).elementAt(0);
		Instance b = (Instance)vmodel.addDefinition(model, BaseOntology.level).elementAt(0);
		Instance ab = vmodel.connect(model, BaseOntology.qpropPlus, a, b);
		Instance ba = vmodel.connect(model, BaseOntology.qpropPlus, b, a);
		// a loaded model holds each name as a string of its own
		ab.input(new String(a.id()));
		ba.output(new String(a.id()));
		// A false result is what this test expects when the loop between a and b is found.
		assertFalse(model.checkModel(Model.CHECKQLOOP, true));
	}
}
