/*
 * Runs a model simulation on its own thread while the frame's glass pane is visible, focused and
 * carrying the given mouse listener, so mouse input over the window goes to the pane during the
 * run. Afterwards the pane is cleared and hidden, then context help and widgets are refreshed.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

import edu.prinotra.vmodel.Model;

import javax.swing.event.MouseInputAdapter;

final class MacClassroom$46 extends Thread {

    private final Model model;
    private final MacClassroom macClassroom;
    private final MouseInputAdapter listener;

    public void run() {
        
        macClassroom.frame().getGlassPane().setVisible(true);
        macClassroom.frame().getGlassPane().requestFocus();
        macClassroom.frame().getGlassPane().addMouseListener(listener);
        try {
            macClassroom.simulate(model);
        } finally {
            // The listener comes off and the pane hides once simulate ends, normally or by an
            // exception.
            macClassroom.frame().getGlassPane().removeMouseListener(listener);
            macClassroom.frame().getGlassPane().setVisible(false);
            // Context help and widgets are refreshed in the finally block as well, so the display
            // is updated even when simulate throws.
            macClassroom.selectedWindow().modelPane().updateContextHelp();
            macClassroom.updateWidgets();
        }
    }

    MacClassroom$46(MouseInputAdapter mouseinputadapter, Model model1,MacClassroom m) {
        listener = mouseinputadapter;
        model = model1;
        macClassroom=m;
    }
}
