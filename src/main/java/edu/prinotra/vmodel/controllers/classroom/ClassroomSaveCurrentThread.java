package edu.prinotra.vmodel.controllers.classroom;

/**
* This class represents a thread to handle 
* saving the current model to its own file path.
*/

final class ClassroomSaveCurrentThread
extends Thread {
   public void run() {
      // Saves back to the path held in the current model's FILEPATH entry, so the current model
      // must exist when the thread runs.
      my_Classroom.saveResult =
      my_Classroom.save
                   (my_Classroom.currentModel().getString("FILEPATH"));
   }
   ClassroomSaveCurrentThread(Classroom classroom) {
      my_Classroom = classroom;
   }
   private final Classroom my_Classroom;
}
