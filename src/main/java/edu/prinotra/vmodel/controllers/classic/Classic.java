/*
 * Starts the application as a controller around an existing VModel. The one-argument constructor
 * stores itself and the given VModel, then runs init, which registers this object through
 * controller(...) and sets the shared initDone flag. go() hands control to VModel.main with no
 * arguments.
 */
package edu.prinotra.vmodel.controllers.classic;

import edu.prinotra.vmodel.controllers.common.SoundCache;

public class Classic extends edu.prinotra.vmodel.VModel implements Controller {
	/**
	 * Leaves self and vmodel null and skips init, so initDone is not set by this constructor.
	 */
	public Classic() {}

	public Classic(edu.prinotra.vmodel.VModel v) {
		self(this);
		vmodel(v);
		init();
	}
	
	/**
	* Provide accessor methods for the instance variable <code>self</code>.
	*/
	protected Classic self = null;
	public Classic self() {
		return self;
	}
	public Classic self(Classic c) {
		self = c;
		return self;
	}

	/**
	* Provide accessor methods for the instance variable <code>vmodel</code>.
	*/
	protected edu.prinotra.vmodel.VModel vmodel = null;
	public edu.prinotra.vmodel.VModel vmodel() {
		return vmodel;
	}
	public edu.prinotra.vmodel.VModel vmodel(edu.prinotra.vmodel.VModel v) {
		vmodel = v;
		return vmodel;
	}

	public void init() {
		controller(this);
		if (userIsDeveloper())
				SoundCache.playSound("fanfare.au");
		initDone = true;
	}
	/**
	 * Static, so it is shared by every instance; it turns true once the first init finishes and is
	 * never cleared here.
	 */
	public static boolean initDone = false;

	public void go() {
		VModel.main(new String[0]);
	}
}
