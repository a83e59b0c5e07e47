package edu.prinotra.vmodel;

import javax.swing.tree.TreeNode;

/**
 * The types that belong to an Ontology. They stand here, not inside Ontology, because a class may
 * not implement a type nested in itself; Ontology implements this interface, so every
 * Ontology.Element, Ontology.OntInterface and Ontology.Category reference names them.
 */
public interface OntologyTypes
{
   /** anything filed in an ontology: a Definition, a Model or another Ontology */
   public interface Element extends TreeNode
   {
      public String id();
      /** the id of the ontology the element is filed under */
      public String category();
      /**
       * The setting form of category, paired with the reading form above.
       */
      public String category(String category);
   }

   /** an ontology that can be searched for its elements */
   public interface OntInterface extends Element
   {
      public Element findElement(String id);
   }

   /** a folder of the library trees, with its own help page */
   public interface Category extends Element
   {
      public String name();
      public String helpURL();
   }

   /** kinds of library definitions the classroom Librarian tells apart for its help pages */
   public class Entity extends Definition {}
   /**
    * These five add nothing to Definition. Only their class tells the kinds apart, so code that
    * sorts definitions must test the class itself.
    */
   public class Process extends Definition {}
   public class Attribute extends Definition {}
   public class Substance extends Definition {}
   public class Thing extends Definition {}
}
