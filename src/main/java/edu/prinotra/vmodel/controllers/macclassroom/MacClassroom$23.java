/*
 * Saves the current model to the path held under its FILEPATH entry on its own thread, storing the
 * result in saveResult.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

final class MacClassroom$23 extends Thread {

    private final MacClassroom macClassroom;

    public void run() {
        macClassroom.saveResult = macClassroom.save(macClassroom.currentModel().getString("FILEPATH"));
    }

    MacClassroom$23(MacClassroom macclassroom) {
        macClassroom = macclassroom;
    }
}
