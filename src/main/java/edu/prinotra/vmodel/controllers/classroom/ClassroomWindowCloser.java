/*
 * On a window-close request, asks the classroom to quit: if quit() agrees, disposes the frame and
 * exits the JVM; otherwise shows the frame again.
 */
package edu.prinotra.vmodel.controllers.classroom;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ClassroomWindowCloser
extends WindowAdapter {
   public void windowClosing(WindowEvent we) {
      if (my_Classroom.quit()) {
         my_Classroom.frame().dispose();
         System.exit(0);
      } else {
         my_Classroom.frame().setVisible(true);
      }
   }
   ClassroomWindowCloser(Classroom classroom) {
      my_Classroom = classroom;
   }
   private final Classroom my_Classroom;
}
