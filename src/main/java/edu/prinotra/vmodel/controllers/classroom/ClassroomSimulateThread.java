package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.vmodel.Model;

import javax.swing.event.MouseInputAdapter;

/**
* Class: ClassroomSimulateThread
*
* This class represents a thread to handle
* simulations for the respective model.
*/

final class ClassroomSimulateThread
extends Thread {

    public void run() {
        // The glass pane is shown and given focus before simulating so mouse input goes to the
        // listener instead of the model pane until the simulation ends.
        my_Classroom.frame().getGlassPane().setVisible(true);
        my_Classroom.frame().getGlassPane().requestFocus();
        my_Classroom.frame().getGlassPane().addMouseListener(my_MouseListener);
        try {
            my_Classroom.simulate(my_Model);
        } finally {
            // Removal and hiding must follow simulate(); they run in finally so they also happen
            // if simulate() throws.
            my_Classroom.frame().getGlassPane().removeMouseListener(my_MouseListener);
            my_Classroom.frame().getGlassPane().setVisible(false);
        }
        // Context help and widgets are refreshed only after the glass pane is hidden, to reflect
        // the simulated state.
        my_Classroom.selectedWindow().modelPane().updateContextHelp();
        my_Classroom.updateWidgets();
    }

    ClassroomSimulateThread(MouseInputAdapter mouse_listener,
                            Model model,
                            Classroom classroom) {
        my_MouseListener = mouse_listener;
        my_Model = model;
        my_Classroom = classroom;
    }

    private final MouseInputAdapter my_MouseListener;
    private final Model my_Model;
    private final Classroom my_Classroom;
}
