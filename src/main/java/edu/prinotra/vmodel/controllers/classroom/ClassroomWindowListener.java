/*
 * Forwards a window-closing event to the Classroom it was built with by calling its quit method.
 */
package edu.prinotra.vmodel.controllers.classroom;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ClassroomWindowListener
extends WindowAdapter
{

	private final Classroom classroom;

	public void windowClosing(WindowEvent e){
		classroom.quit();
	}

	ClassroomWindowListener(Classroom classroom){
		this.classroom = classroom;
	}
}
