/*
 * Combines VModelConstants and VMController with getting and setting a wrapped VModel.
 */
package edu.prinotra.vmodel.controllers.classic;

public interface Controller extends VModelConstants, edu.prinotra.vmodel.VModel.VMController {
	edu.prinotra.vmodel.VModel vmodel();
	edu.prinotra.vmodel.VModel vmodel(edu.prinotra.vmodel.VModel v);
}
