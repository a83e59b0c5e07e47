package edu.prinotra.vmodel.controllers.macclassroom;

import edu.prinotra.vmodel.Model;

import javax.swing.event.MouseInputAdapter;

final class MacClassroomSimulation extends Thread {

    private final Model model;
    private final MouseInputAdapter listener;
    private final MacClassroom macClassroom;

    /**
     * The glass pane stays visible and holds the listener for the whole simulation, so mouse
     * events go to the listener instead of the widgets beneath. Both are removed once
     * simulate ends, also by an exception; help and widgets are then refreshed.
     */
    public void run() {
        macClassroom.frame().getGlassPane().setVisible(true);
        macClassroom.frame().getGlassPane().requestFocus();
        // Catch mouse events
        macClassroom.frame().getGlassPane().addMouseListener(listener);
        try {
            macClassroom.simulate(model);
        } finally {
            macClassroom.frame().getGlassPane().removeMouseListener(listener);
            macClassroom.frame().getGlassPane().setVisible(false);
            macClassroom.selectedWindow().modelPane().updateContextHelp();
            macClassroom.updateWidgets();
        }
    }

    MacClassroomSimulation(final MouseInputAdapter controller, final Model aModel,
            final MacClassroom thisClassroom) {
        listener = controller;
        model = aModel;
        macClassroom = thisClassroom;
    }
}
