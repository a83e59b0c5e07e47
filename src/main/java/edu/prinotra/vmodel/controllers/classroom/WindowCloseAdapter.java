package edu.prinotra.vmodel.controllers.classroom;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A window adapter that quits the classroom controller when the window is closing.
 */
final class WindowCloseAdapter extends WindowAdapter {

	private final Classroom classroom;
	
	public void windowClosing(WindowEvent e) {

		// Closing the window quits the whole classroom controller, not just this window.
		classroom.quit();
	
	}

	WindowCloseAdapter(Classroom classroom) {

		this.classroom = classroom;
	
	}
}
