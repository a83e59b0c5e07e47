/*
 * A JPanel that defaults to BorderLayout; when it is not opaque, print skips its own painting and
 * prints only its child components.
 */
package edu.prinotra.utils;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class QRGpanel extends JPanel implements QRGconstants
{
   public QRGpanel()
   {super(new BorderLayout());}
   
   public QRGpanel(LayoutManager layout)
   {super(layout);}
   
   public void print(Graphics g)
   {
      if(isOpaque()) {super.print(g);}
      else {printComponents(g);}
   }// print(Graphics g)
   
}// QRGpanel
