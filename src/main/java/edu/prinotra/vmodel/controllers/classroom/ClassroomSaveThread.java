package edu.prinotra.vmodel.controllers.classroom;

/**
* This class represents a thread to handle 
* saving the model to the given file path.
*/

final class ClassroomSaveThread
extends Thread {
   public void run() {
      // The result is stored on the classroom instead of returned, because run() cannot return a
      // value; it is readable only after this thread finishes.
      my_Classroom.saveResult =
      my_Classroom.save(my_FilePath);
   }
   ClassroomSaveThread(String file_path,
                       Classroom classroom) {
      my_FilePath = file_path;
      my_Classroom = classroom;
   }
   private final Classroom my_Classroom;
   private final String my_FilePath;
}
