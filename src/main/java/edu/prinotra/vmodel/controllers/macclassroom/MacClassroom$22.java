/*
 * Saves the model to the given file path on its own thread, storing the returned result in the
 * MacClassroom's saveResult field.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

final class MacClassroom$22 extends Thread {

    private final MacClassroom macClassroom;
    private final String filepath;

    public void run() {
        macClassroom.saveResult = macClassroom.save(filepath);
    }

    MacClassroom$22(String s,MacClassroom m) {
        filepath = s;
        macClassroom=m;
    }
}
