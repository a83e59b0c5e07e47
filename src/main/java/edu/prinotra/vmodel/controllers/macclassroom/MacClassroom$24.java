/*
 * Handles the main window's close request: when quit agrees, the frame is disposed and the JVM
 * exits; otherwise the frame is shown again so the window stays open.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MacClassroom$24 extends WindowAdapter {

    private final MacClassroom macClassroom;

    public void windowClosing(WindowEvent windowevent) {
        if (macClassroom.quit()) {
            macClassroom.frame().dispose();
            System.exit(0);
        } else
            macClassroom.frame().setVisible(true);
    }

    MacClassroom$24(MacClassroom macclassroom) {
        macClassroom = macclassroom;
    }
}
