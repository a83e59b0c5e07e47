/*
 * Prints the model overview on a separate thread once started, for the MacClassroom given at
 * construction.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

final class MacClassroom$1 extends Thread {

    private final MacClassroom macClassroom;

    public void run() {
        macClassroom.modelOverview().printModel();
    }

    MacClassroom$1(MacClassroom macclassroom) {
        macClassroom = macclassroom;
    }
}
