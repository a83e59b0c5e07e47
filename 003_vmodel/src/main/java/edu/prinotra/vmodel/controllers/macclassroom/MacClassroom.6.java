package edu.prinotra.vmodel.controllers.macclassroom;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.Instance;
import edu.prinotra.vmodel.Model;
import edu.prinotra.vmodel.VModel;
import java.awt.Image;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

// Builds the HTML help text that the coach panel shows for the current model,
// depending on the model's mode.
public class MacClassroom extends VModel implements Controller {

    // Icon to be used on the window bar
    protected Image icon = null;

    // The macclassroom window last clicked on (can be used by controls).
    protected static ModelFrame selectedWindow = null;

    protected static Model currentModel = null;

    // Text to be shown on the coach panel.

    public String updateContextHelp() {

        // msg collects the HTML piece by piece, and the whole string is returned at the end.
        String msg = "";
        String coachgif = "";
        URL    urlstring   = null;
        Model model = currentModel();

        // MODE picks the coach: 0 is the Target Coach, 1 is the Builder, and any other value is
        // the Professor. A value of 2 also adds the simulation results for each selected element.
        int pit = model.getInt("MODE");

        if (pit== 0){
            // The icon depends on the problem statement and on how many bugs there are compared
            // with instances. If the statement is empty, both tests fail and the "c" icon is used,
            // even when there are no bugs.
            if ((model.bugs().isEmpty() && !model.getString("PROBLEM_STATEMENT").equalsIgnoreCase(""))) {
                coachgif = "coach-t-h-l.gif";
            } else if (model.bugs().size() >= model.instances().size() && !model.getString("PROBLEM_STATEMENT").equalsIgnoreCase("")) {
                // With 3 bugs and 3 instances this branch gives the "a" icon. With 1 bug and 3
                // instances the last branch gives the "c" icon.
                coachgif = "coach-t-a-l.gif";
            } else {
                coachgif = "coach-t-c-l.gif";
            }

            // This is declared outside the try so the debug message can name the file. It prints
            // null if makeQRGpath throws before the assignment.
            File imageFile = null;
            try{
                String sep = QRGutils.QRGpathseparator();

                imageFile = new File (QRGutils.makeQRGpath ("resources" + sep + "icons" + sep + coachgif));
                urlstring = QRGutils.fileToURL (imageFile);
            } catch (Exception e) {
                QRGutils.debug ("Couldn't make url for " + imageFile);
            }

            // If the URL could not be built, urlstring is still null and the tag is written as
            // src="null". The problem statement is inserted as raw HTML, without escaping.
            msg += "<P><IMG src=\"" + urlstring + "\"><B><FONT COLOR=BLUE>The Target Coach thinks before modeling.</FONT></B><BR>";
            msg += "<H2>Model Target</H2>";
            if (!model.getString("PROBLEM_STATEMENT").equalsIgnoreCase("")) {
                msg += model.getString("PROBLEM_STATEMENT");
            } else {
                msg += "<FONT COLOR=RED><B>You have not entered a Problem Statement yet.</B></FONT>";
            }

        } else if (model.getInt("MODE") == 1) {
            // An empty bug list is tested first. So a model with no instances and no bugs gets the
            // "h" icon, not the "a" icon that the size test would give.
            if (model.bugs().isEmpty()) {
                coachgif = "coach-b-h-l.gif";
            } else if (!model.bugs().isEmpty() && model.bugs().size() >= model.instances().size()) {
                coachgif = "coach-b-a-l.gif";
            } else {
                coachgif = "coach-b-c-l.gif";
            }

            // A failure here is ignored silently, and the image tag then carries src="null".
            try{
               String[] pathto = {"resources", "icons", coachgif};
               File imageFile = new File (QRGutils.makeQRGpath (pathto));
                urlstring = QRGutils.fileToURL (imageFile);
            } catch (Exception e) {}


            msg += "<P><IMG src=\"" + urlstring + "\"><B><FONT COLOR=BLUE>The Builder examines your links.</FONT></B>";

            msg += "<H2>Model Target</H2>";
            if (!model.getString("PROBLEM_STATEMENT").equalsIgnoreCase("")) {
                msg += model.getString("PROBLEM_STATEMENT");
            } else {
                msg += "<FONT COLOR=RED><B>You have not entered a Problem Statement yet.</B></FONT>";
            }

            msg += "<H2>Selected Modeling Elements</H2>";

            // selectedWindow() must already be set when mode is not 0. This line calls through it
            // without a null check.
            if (selectedWindow().modelPane().selectedComponents().size() > 0) {

                PeerElement obj = null;
                Enumeration e = selectedWindow().modelPane().selectedComponents().elements();

                while (e.hasMoreElements()) {
                    // Every selected component must be a PeerElement, or this cast throws
                    // ClassCastException.
                    obj = (PeerElement) e.nextElement();
                    msg += "<P><B>You have selected the " + obj.typeName() + " named " + obj.name() + ".</B><UL>";

                    // These type tests are independent, so an element matching several types gets
                    // one line for each.
                    if (obj.typep ("Thing")) {
                        msg += "<LI>" + obj.name() + " is a Thing.</LI>";
                    }
                    if (obj.typep ("Multiple Thing")) {
                        msg += "<LI>" + obj.name() + " is a Multiple Thing.</LI>";
                    }
                    if (obj.typep ("Substance")) {
                        msg += "<LI>" + obj.name() + " is a Substance.</LI>";
                    }
                    if (obj.typep ("Process")) {
                        msg += "<LI>" + obj.name() + " is a Process.</LI>";
                    }
                    if (obj.typep ("Measurable")) {
                        msg += "<LI>" + obj.name() + " is a Measurable.</LI>";
                    }
                    if (obj.typep ("RELATIONSHIP")) {
                        msg += "<LI>" + obj.name() + " is a relationship.</LI>";
                    }
                    if (obj.typep ("CAUSAL-RELATIONSHIP")) {
                        msg += "<LI>" + obj.name() + " is a causal relationship.</LI>";
                    }
                    if (obj.typep ("CONSTRAINT-RELATIONSHIP")) {
                        msg += "<LI>" + obj.name() + " is a comparer relationship.</LI>";
                    }

                    // predictedState() and state() must not return null. An empty or UNKNOWN
                    // prediction means none was made.
                    if (obj.typep ("ATTRIBUTE") || obj.typep ("PROCESSRATE")) {
                        if (!obj.predictedState().equalsIgnoreCase ("UNKNOWN") && !obj.predictedState().equalsIgnoreCase("")) {
                            if (obj.predictedState().equalsIgnoreCase("INCREASING")) {
                                msg += "<LI>You predicted that this " + obj.typeName() + " is increasing.</LI>";
                            }
                            if (obj.predictedState().equalsIgnoreCase("DECREASING")) {
                                msg += "<LI>You predicted that this " + obj.typeName() + " is decreasing.</LI>";
                            }
                            if (obj.predictedState().equalsIgnoreCase("CONSTANT")) {
                                msg += "<LI>You predicted that this " + obj.typeName() + " is not changing.</LI>";
                            }
                        }

                        // An assumed value is read from state(). In mode 2 the same field is
                        // reported below as the simulation result.
                        if (obj.isAssumption ()) {
                            if (obj.state().equalsIgnoreCase("INCREASING")) {
                                msg += "<LI>You have assumed that this " + obj.typeName() + " is increasing.</LI>";
                            }
                            if (obj.state().equalsIgnoreCase("DECREASING")) {
                                msg += "<LI>You have assumed that this " + obj.typeName() + " is decreasing.</LI>";
                            }
                            if (obj.state().equalsIgnoreCase("CONSTANT")) {
                                msg += "<LI>You have assumed that this " + obj.typeName() + " is not changing.</LI>";
                            }
                        }
                    }
                    // PROBLEMS must hold an even number of entries, alternating error number and
                    // message. An odd count makes the second nextElement() throw
                    // NoSuchElementException.
                    if (obj.getVector("PROBLEMS").size() > 0) {
                        msg += "<LI><FONT COLOR=RED>" + obj.name() + " has the following problems: </FONT><UL>";
                        String  errnum = null;
                        String  errmsg = null;
                        // PROBLEMS holds pairs of error number and message
                        Enumeration inner = obj.getVector("PROBLEMS").elements();
                        while (inner.hasMoreElements()) {
                            // The error number is read only to step past it; just the message is
                            // shown.
                            errnum = (String) inner.nextElement();
                            errmsg = (String) inner.nextElement();
                            msg += "<LI>" + errmsg + "</LI>";
                        }
                        msg += "</UL></LI>";
                    }

                    msg += "</UL>";
                }
            } else {
                msg += "<FONT COLOR=BLUE><B>You have not selected anything for the builder to think about.</B></FONT>";
            }

            msg += "<H2>Model Check</H2>";

            // The empty-model check comes before the bug list. Any bugs recorded on a model with
            // no instances are not shown.
            if (model.instances().isEmpty()) {
                msg += "<FONT COLOR=RED><B>You have not added any modeling elements to your model.</B></FONT>";

            } else if (!model.bugs().isEmpty()) {

                // problems2() is laid out in the same number and message pairs. Its messages are
                // printed before the per-element bugs.
                Enumeration e = model.problems2().elements();
                while (e.hasMoreElements()) {
                    String  errnum = (String) e.nextElement();
                    String  errmsg = (String) e.nextElement();
                    msg += "<FONT COLOR=RED><B>" + errmsg + "</B></FONT><BR><BR>";
                }

                Vector bug = null;
                Vector errlist = null;
                String nam = null;
                Instance inst = null;
                String errnum = null;
                String errmsg = null;
                Object tmpobj = null;
                URL iconURL = null;

                // each bug is a pair of the faulty object and its list of errors
                e = model.bugs().elements();
                while (e.hasMoreElements()) {
                    // Each bug must be a Vector with the object at index 0 and its error list at
                    // index 1. Objects that are not an Instance are skipped without output.
                    bug = (Vector) e.nextElement();
                    tmpobj= bug.elementAt(0);

                    errlist = (Vector) bug.elementAt(1);

                    if (tmpobj instanceof Instance) {
                        inst = (Instance) tmpobj;
                        if (inst != null)  {

                            try{
                                String[] pathto = {"resources", "icons", inst.icon()};
                                File imageFile = new File (QRGutils.makeQRGpath (pathto));
                                // iconURL is not reset for each bug. If this lookup fails, the
                                // icon of the previous bug is shown instead, or null for the first
                                // one.
                                iconURL = QRGutils.fileToURL (imageFile);
                            } catch (Exception exc) {}


                            if (!inst.typep ("RELATIONSHIP")) {
                                msg += "<FONT COLOR=RED><IMG src=\"" + iconURL + "\"><B>" + inst.typeName() + "</B> " + inst.name() + "</FONT><UL>";
                            } else {
                                // A relationship is shown as "input type output". An endpoint that
                                // findInstance cannot resolve is shown as "(nothing)".
                                Instance inp2 = model.findInstance (inst.input());
                                Instance out2 = model.findInstance (inst.output());
                                String inpS = "(nothing)";
                                String outS = "(nothing)";
                                if (inp2 != null) {
                                    inpS = inp2.name();
                                }
                                if (out2!= null) {
                                    outS = out2.name();
                                }
                                msg += "<FONT COLOR=RED><IMG src=\"" + iconURL + "\">" + inpS + " <B>" + inst.typeName() + "</B> " + outS + "</FONT><UL>";
                            }
                            // The error list is walked two entries at a time: number, then
                            // message. An odd length makes elementAt(i+1) throw
                            // ArrayIndexOutOfBoundsException.
                            for(int i = 0; i < errlist.size(); i += 2) {
                                errnum = (String) errlist.elementAt(i);
                                errmsg = (String) errlist.elementAt(i+1);
                                msg += "<LI>" + errmsg + "</LI>";
                            }
                            msg += "</UL>";

                        }
                    }
                }

            } else {
                msg += "<FONT COLOR=GREEN><B>The Builder can find no problems with your model.</B></FONT>";
            }

        }
        else {
            // This uses the same thresholds as the Builder, tested the other way round. Fewer bugs
            // than instances gives "c", otherwise "a". For example, 2 bugs and 2 instances gives
            // "a".
            if (model.bugs().isEmpty()) {
                coachgif = "coach-e-h-l.gif";
            } else if (model.bugs().size() < model.instances().size()) {
                coachgif = "coach-e-c-l.gif";
            } else {
                coachgif = "coach-e-a-l.gif";
            }


            try{
                String[] pathto = {"resources", "icons", coachgif};
                File imageFile = new File (QRGutils.makeQRGpath (pathto));
                urlstring = QRGutils.fileToURL (imageFile);
            } catch (Exception e) {}

            msg += "<P><IMG src=\"" + urlstring + "\"><B><FONT COLOR=BLUE>The Professor analyzes your work.</FONT></B>";

            msg += "<H2>Model Target</H2>";
            if (!model.getString("PROBLEM_STATEMENT").equalsIgnoreCase("")) {
                msg += model.getString("PROBLEM_STATEMENT");
            } else {
                msg += "<FONT COLOR=RED><B>You have not entered a Problem Statement yet.</B></FONT>";
            }

            msg += "<H2>Selected Modeling Elements</H2>";

            if (selectedWindow().modelPane().selectedComponents().size() > 0) {

                PeerElement obj = null;
                Enumeration e = selectedWindow().modelPane().selectedComponents().elements();

                while (e.hasMoreElements()) {
                    obj = (PeerElement) e.nextElement();
                    msg += "<P><B>You have selected the " + obj.typeName() + " named " + obj.name() + ".</B><UL>";

                    if (obj.typep ("Thing")) {
                        msg += "<LI>" + obj.name() + " is a Thing.</LI>";
                    }
                    if (obj.typep ("Multiple Thing")) {
                        msg += "<LI>" + obj.name() + " is a Multiple Thing.</LI>";
                    }
                    if (obj.typep ("Substance")) {
                        msg += "<LI>" + obj.name() + " is a Substance.</LI>";
                    }
                    if (obj.typep ("Process")) {
                        msg += "<LI>" + obj.name() + " is a Process.</LI>";
                    }
                    if (obj.typep ("Measurable")) {
                        msg += "<LI>" + obj.name() + " is a Measurable.</LI>";
                    }
                    if (obj.typep ("RELATIONSHIP")) {
                        msg += "<LI>" + obj.name() + " is a relationship.</LI>";
                    }
                    if (obj.typep ("CAUSAL-RELATIONSHIP")) {
                        msg += "<LI>" + obj.name() + " is a causal relationship.</LI>";
                    }
                    if (obj.typep ("CONSTRAINT-RELATIONSHIP")) {
                        msg += "<LI>" + obj.name() + " is a comparer relationship.</LI>";
                    }

                    if (obj.typep ("ATTRIBUTE") || obj.typep ("PROCESSRATE")) {
                        if (!obj.predictedState().equalsIgnoreCase ("UNKNOWN") && !obj.predictedState().equalsIgnoreCase("")) {
                            if (obj.predictedState().equalsIgnoreCase("INCREASING")) {
                                msg += "<LI>You predicted that this " + obj.typeName() + " is increasing.</LI>";
                            }
                            if (obj.predictedState().equalsIgnoreCase("DECREASING")) {
                                msg += "<LI>You predicted that this " + obj.typeName() + " is decreasing.</LI>";
                            }
                            if (obj.predictedState().equalsIgnoreCase("CONSTANT")) {
                                msg += "<LI>You predicted that this " + obj.typeName() + " is not changing.</LI>";
                            }
                        }

                        if (obj.isAssumption ()) {
                            if (obj.state().equalsIgnoreCase("INCREASING")) {
                                msg += "<LI>You have assumed that this " + obj.typeName() + " is increasing.</LI>";
                            }
                            if (obj.state().equalsIgnoreCase("DECREASING")) {
                                msg += "<LI>You have assumed that this " + obj.typeName() + " is decreasing.</LI>";
                            }
                            if (obj.state().equalsIgnoreCase("CONSTANT")) {
                                msg += "<LI>You have assumed that this " + obj.typeName() + " is not changing.</LI>";
                            }
                        }

                        // Only mode 2 reports simulation results. The other modes from 2 upward
                        // show the Professor view without them.
                        if (pit == 2) {

                            if (obj.state().equalsIgnoreCase("INCREASING")) {
                                msg += "<LI>After Simulation this " + obj.typeName() + " is increasing.</LI>";
                            }
                            if (obj.state().equalsIgnoreCase("DECREASING")) {
                                msg += "<LI>After Simulation this " + obj.typeName() + " is decreasing.</LI>";
                            }
                            if (obj.state().equalsIgnoreCase("CONSTANT")) {
                                msg += "<LI>After Simulation this " + obj.typeName() + " is not changing.</LI>";
                            }
                            if (obj.state().equalsIgnoreCase("UNKNOWN")) {
                                msg += "<LI>After Simulation this " + obj.typeName() + " is unknown.</LI>";
                            }
                            if (obj.state().equalsIgnoreCase("AMBIGUOUS")) {
                                // AMBIGUOUS and UNCHANGED explain why no direction could be found.
                                // Any prediction that was made will still be reported below as not
                                // matching.
                                msg += "<LI>I can't see how this " + obj.typeName() + " is changing because there are multiple arrows going into it that would change it in opposite directions. Fix this by making an arrow stronger or by making an assumption (right click).</LI>";
                            }
                            if (obj.state().equalsIgnoreCase("UNCHANGED")) {
                                msg += "<LI>I can't see how this " + obj.typeName() + " is changing because either no arrows go into it, or there is an influence from a parameter that I can't figure out.</LI>";
                            }
                            if (!obj.predictedState().equalsIgnoreCase ("UNKNOWN") && !obj.predictedState().equalsIgnoreCase("")) {
                                // The comparison ignores case. For example, a prediction of
                                // "increasing" matches a state of "INCREASING".
                                if (!obj.predictedState().equalsIgnoreCase(obj.state())) {
                                    msg += "<LI><FONT COLOR=RED><B>Your prediction " + obj.predictedState() + " does not match the results!</B></FONT></LI>";
                                } else {
                                    msg += "<LI><FONT COLOR=GREEN><B>Your prediction matches the results!</B></FONT></LI>";
                                }
                            }
                        }

                    }
                    // Like the Builder branch, this needs PROBLEMS to hold number and message
                    // pairs.
                    if (obj.getVector("PROBLEMS").size() > 0) {
                        msg += "<LI><FONT COLOR=RED>" + obj.name() + " has the following problems: </FONT><UL>";
                        String  errnum = null;
                        String  errmsg = null;
                        Enumeration inner = obj.getVector("PROBLEMS").elements();
                        while (inner.hasMoreElements()) {
                            errnum = (String) inner.nextElement();
                            errmsg = (String) inner.nextElement();
                            msg += "<LI>" + errmsg + "</LI>";
                        }
                        msg += "</UL></LI>";
                    }

                    msg += "</UL>";
                }
            } else {
                // The Professor view reuses the Builder's wording when nothing is selected.
                msg += "<FONT COLOR=BLUE><B>You have not selected anything for the builder to think about.</B></FONT>";
            }


            msg += "<H2>Model Summary</H2>";
            // The summary is added only in the Professor view, between the selection and the model
            // check.
            msg += modelSummary(model);

            msg += "<H2>Model Check</H2>";

            if (model.instances().isEmpty()) {
                msg += "<FONT COLOR=RED><B>You have not added any modeling elements to your model.</B></FONT>";

            } else if (!model.bugs().isEmpty()) {

                // This list is also read in number and message pairs, so its length must be even.
                Enumeration e = model.problems2().elements();
                while (e.hasMoreElements()) {
                    String  errnum = (String) e.nextElement();
                    String  errmsg = (String) e.nextElement();
                    msg += "<FONT COLOR=RED><B>" + errmsg + "</B></FONT><BR><BR>";
                }

                Vector bug = null;
                Vector errlist = null;
                String nam = null;
                Instance inst = null;
                String errnum = null;
                String errmsg = null;
                Object tmpobj = null;
                URL iconURL = null;

                // Each bug here must again be a Vector of the faulty object and its error list.
                e = model.bugs().elements();
                while (e.hasMoreElements()) {
                    bug = (Vector) e.nextElement();
                    tmpobj= bug.elementAt(0);

                    errlist = (Vector) bug.elementAt(1);

                    if (tmpobj instanceof Instance) {
                        inst = (Instance) tmpobj;
                        if (inst != null)  {

                            try{
                               String[] pathto = {"resources", "icons", inst.icon()};
                               File imageFile = new File (QRGutils.makeQRGpath (pathto));
                                // As in the Builder branch, a failed lookup leaves the previous
                                // bug's icon URL in place.
                                iconURL = QRGutils.fileToURL (imageFile);
                            } catch (Exception exc) {

                            }

                            if (!inst.typep ("RELATIONSHIP")) {
                                msg += "<FONT COLOR=RED><IMG src=\"" + iconURL + "\"><B>" + inst.typeName() + "</B> " + inst.name() + "</FONT><UL>";
                            } else {
                                Instance inp2 = model.findInstance (inst.input());
                                Instance out2 = model.findInstance (inst.output());
                                String inpS = "(nothing)";
                                String outS = "(nothing)";
                                if (inp2 != null) {
                                    inpS = inp2.name();
                                }
                                if (out2!= null) {
                                    outS = out2.name();
                                }
                                msg += "<FONT COLOR=RED><IMG src=\"" + iconURL + "\">" + inpS + " <B>" + inst.typeName() + "</B> " + outS + "</FONT><UL>";
                            }
                            // The error list must have an even length, as in the Builder branch.
                            for(int i = 0; i < errlist.size(); i += 2) {
                                errnum = (String) errlist.elementAt(i);
                                errmsg = (String) errlist.elementAt(i+1);
                                msg += "<LI>" + errmsg + "</LI>";
                            }
                            msg += "</UL>";

                        }
                    }
                }

            } else {
                msg += "<FONT COLOR=GREEN><B>The Professor can find no problems with your model.</B></FONT>";
            }

        }

        return msg;
    }

}

// end of MacClassroom class
