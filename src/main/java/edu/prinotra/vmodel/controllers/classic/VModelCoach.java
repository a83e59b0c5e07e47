/*
 * Links a coach to its owning VModel and keeps its mood as one of four int codes, starting at
 * HAPPY; the setters return the value they assign.
 */
package edu.prinotra.vmodel.controllers.classic;

public class VModelCoach implements VModelConstants {
	
	public VModel system;
	public VModelCoach(VModel owner) {
		system(owner);
	}
	public VModel system() { return system; }
	public VModel system(VModel newSystem) { return system = newSystem; }
	
	//	Coach state and reinforcement
	//
	public static final int HAPPY = 0, INDIFFERENT = 1, ANGRY = 2, PUZZLED = 3;
	public int state = HAPPY;
	public int state() { return state; }
	public int state(int newState) { return state = newState; }
	

}
