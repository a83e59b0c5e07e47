package edu.prinotra.vmodel;

import java.util.Vector;

/**
 * The types that belong to VModel. They stand here, not inside VModel, because a class may not
 * implement a type nested in itself; VModel implements this interface, so every
 * VModel.VMController reference names the one below.
 */
public interface VModelTypes
{
   /**
    * What the rest of the program asks of the running controller, through VModel.controller().
    * VModel implements all of it; each controller extends VModel and overrides what it shows.
    */
   public interface VMController
   {
      public void go();
      /** copies the live settings into the preferences before they are saved */
      public void updatePreferences();
      /**
       * TestController saves its preferences and libraries here, then calls VModel's quit and
       * returns true.
       */
      public boolean quit();
      public Model makeModel(boolean b);
      /**
       * TestController reads the new instance from element 0 of the returned Vector.
       */
      public Vector addDefinition(Model model, Definition definition);
      public Definition addToLibrary(Model model, Instance instance);
      /** connects a relationship inside a Definition, with no model */
      public Instance connect(Instance relationship, Instance source, Instance target);
      /** a null source or target disconnects that end */
      public Instance connect(Model model, Instance relationship, Instance source, Instance target);
      public boolean checkModel(Model model, long checks);
      public boolean checkModel(Model model, long checks, boolean reset);
      public boolean simulate(Model model);
      public void updatePeers(Model model);
   }
}
