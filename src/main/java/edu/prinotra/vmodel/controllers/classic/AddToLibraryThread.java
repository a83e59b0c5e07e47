/*
 * Runs the Add To Library action for one peer object. If a peer ontology has the same LABEL as the
 * owner's element (ignoring case), it asks whether to overwrite. If there is no match, or the user
 * agrees, it adds the element to the library and redisplays the owner.
 */
package edu.prinotra.vmodel.controllers.classic;

import javax.swing.JOptionPane;

final class AddToLibraryThread extends Thread {
   private final VModelPeerObject owner;

   public void run() {
      QRGutils.debug("VModelPeerObject", "menuitemSubtype");
      boolean continueProcessing = true;
      VModelPeerOntology ontology = null;
      VModelElement peer = owner.peer();
      
      // Only the first matching ontology is asked about, because the loop breaks after the first
      // dialog.
      for (int i=0; i<VModelPeerOntology.allPeerOntologies().size(); i++) {
       ontology=(VModelPeerOntology)
       VModelPeerOntology.allPeerOntologies().elementAt(i);
       
       if(ontology.peer().getString("LABEL").equalsIgnoreCase(peer.getString("LABEL"))){

           // showConfirmDialog returns 0 for Yes, so No or closing the dialog stops the library
           // update.
           continueProcessing = JOptionPane.showConfirmDialog(
               null, peer.getString("TYPE")+", already exists.\n Do you want to overwrite it?", 
               "Alert! "+peer.getString("TYPE")+" Exists", 
               JOptionPane.YES_NO_OPTION) == 0;
           break;
       }
      }
      
      if(continueProcessing){
        owner.model().savePrep();
        owner.model().addToLibrary(owner.peer());
        // drop the cached panes so they are rebuilt on redisplay
        owner.objectPane(null);
        owner.boxPane(null);
        owner.displayMode();

      }
   }

   AddToLibraryThread(VModelPeerObject owner) {
      this.owner = owner;
   }
}
