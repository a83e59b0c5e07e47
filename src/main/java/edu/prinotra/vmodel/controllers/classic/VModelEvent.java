package edu.prinotra.vmodel.controllers.classic;

import java.util.Vector;

/**
 * <p>The system level event class.</p>
 */
public class VModelEvent extends VModelElement implements VModelConstants {

    ////////////////////////////////////////////////////////////////////////////////
    // Static Variables and Methods
    ////////////////////////////////////////////////////////////////////////////////
    // Class-Wide Variables
    //
        //// ListenerObjects
        /**
         * A place to keep the listeners.
         */
	protected static Vector listeners = null;
        /**
         * Creates the shared list on first use, so callers never see null unless null is passed to
         * the setter below.
         */
        public static Vector listeners() {
            if (listeners == null) listeners(new Vector());
            return listeners;
        }
        /**
         * Replaces the list for every event and listener in the program, because the field is
         * static.
         */
        public static Vector listeners(Vector list) {
            listeners = list;
            return list;
        }

    ////////////////////////////////////////////////////////////////////////////////
    // Method Definitions
    //
    
        //// ListenerObjectMethods

        /**
         * A way to add a listener to listener group.
         */
	public static void addListener(VModelEventListener listener){
	    // Listeners are called in the order they were added; adding the same listener twice makes
	    // it receive each event twice.
	    listeners().addElement(listener);
	}

        /**
         * A way to remove a listener from the listener group.
         */
	public boolean removeListener(VModelEventListener listener){
	    // Although this is an instance method, it edits the same static list that addListener
	    // fills, so any event instance can remove any listener.
	    return listeners().removeElement(listener);
	}


    /**
     * Signal a VModelEvent.
     * Iterate through the listener list announcing the event.
     * Processing stops when all elements have been processed,
     * or if event() ever returns false.
     */
    public static boolean signal(VModelEvent event) {
	// With no listeners registered the loop never runs and signal reports true.
	boolean result = true;
	VModelEventListener listener = null;
	// The size is read again on each pass, so a listener added during dispatch is also called for
	// this event, and a removal shifts later listeners down one index so one is skipped.
	for (int i = 0; i < listeners().size(); i++) {
	    listener = (VModelEventListener) listeners().elementAt(i);
	    result &= listener.event(event);
	    // The first false ends dispatch; listeners after it never see the event, and the caller
	    // gets false.
	    if (!result) break;
	}
	return result;
    }


    ////////////////////////////////////////////////////////////////////////////////
    // Instance Variables and Methods
    ////////////////////////////////////////////////////////////////////////////////
    // Instance Variables
    //
    	//// eventID
        /**
	 * A name by which this event type can be identified.
         */
    	protected String eventID = null;
    	public String eventID() { return eventID; }
    	public String eventID(String id) {
	    eventID = id;
            return id;
	}


    	//// origin
        /**
         * The object that generated this event.
         */
    	protected Object origin = null;
    	public Object origin() { return origin; }
    	public Object origin(Object source) {
	    origin = source;
            return source;
	}


    	//// description
        /**
	 * A String describing what happened in this event.
	 */
    	protected String description = "";
    	public String description() {
	    return description;
	}
        public String description(String text) {
            description = text;
            return text;
        }


    	//// argument1
        /**
	 * An argument pertaining to this event.
	 */
    	protected Object argument1 = null;
    	public Object argument1() { return argument1; }
        public Object argument1(Object value) {
            argument1 = value;
            return value;
        }


    	//// argument2
        /**
	 * An argument pertaining to this event.
	 */
    	protected Object argument2 = null;
    	public Object argument2() { return argument2; }
        public Object argument2(Object value) {
            argument2 = value;
            return value;
        }


    	//// argument3
        /**
	 * An argument pertaining to this event.
	 */
    	protected Object argument3 = null;
    	public Object argument3() { return argument3; }
        public Object argument3(Object value) {
            argument3 = value;
            return value;
        }


    ////////////////////////////////////////////////////////////////////////////////
    // Constructors

    /**
     * Construct a VModelEvent.
     *
     * @param	eventID		A String by which this event can be identified.
     * @param	origin			The object that generated this event.
     * @param	description		A String describing what happened in this event.
     */
     public VModelEvent(String eventID, Object origin, String description) {
	 // Every event is built as an element of kind "EVENT"; the setters run afterwards, so they
	 // overwrite any fields the superclass set up.
	 super("EVENT");
	 eventID(eventID);
	 origin(origin);
	 description(description);
    }


    public VModelEvent(String eventID, Object origin, String description, Object argument1) {
	// Each longer constructor chains to the one with one fewer argument, so unset trailing
	// arguments stay null.
	this(eventID, origin, description);
	argument1(argument1);
    }


    public VModelEvent(String eventID, Object origin, String description, Object argument1, Object argument2) {
	this(eventID, origin, description, argument1);
	argument2(argument2);
    }


    public VModelEvent(String eventID, Object origin, String description, Object argument1, Object argument2, Object argument3) {
	this(eventID, origin, description, argument1, argument2);
	argument3(argument3);
    }


    ////////////////////////////////////////////////////////////////////////////////
    // Inner Interfaces
    /**
     * The listener object for the event.
     */
     public static interface VModelEventListener {
	 /**
	  * Return false to stop later listeners from receiving this event.
	  */
	 boolean event(VModelEvent event);
	}
}
