/*
 * Thread that shows or hides the selected model's problem statement to match the checked state of
 * the menu item that fired the event; it needs that source to be a JCheckBoxMenuItem and the
 * model's peer a VModelFrame.
 */
package edu.prinotra.vmodel.controllers.classic;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;

final class ProblemStatementThread extends Thread {

    public void run() {
        ((VModelFrame) gui.selectedModel().peer()).showProblemStatement(((JCheckBoxMenuItem) evnt.getSource()).getState());
    }

    ProblemStatementThread(ActionEvent evnt, VModelGUI gui) {
	super();
	this.evnt=evnt;
	this.gui=gui;
    }

    private final ActionEvent evnt;
    private final VModelGUI gui;
}
