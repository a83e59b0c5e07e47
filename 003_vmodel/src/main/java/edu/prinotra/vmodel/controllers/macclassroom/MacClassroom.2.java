package edu.prinotra.vmodel.controllers.macclassroom;

import edu.prinotra.utils.ImageCache;
import edu.prinotra.vmodel.Definition;
import edu.prinotra.vmodel.Instance;
import edu.prinotra.vmodel.Model;
import edu.prinotra.vmodel.VModel;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;

public class MacClassroom extends VModel implements Controller{

    protected VModelSidePanel sidepanel=null;
    protected ModelOverviewDialog modelOverview=null;
    /**
     * comboModel and openWindows are static, so every instance shares one open-windows combo box,
     * built by the first call to openWindows().
     */
    protected static ComboModel comboModel=null;
    protected static JComboBox openWindows=null;

    public static class ComboRenderer extends JLabel implements ListCellRenderer {

        public ComboRenderer() {
            setOpaque(true);
        }

        /**
         * Every cell value must be a JInternalFrame, or the cast fails. A null value keeps the
         * text and icon left from the last cell drawn, because this one label is reused for every
         * cell.
         */
        public Component getListCellRendererComponent(
                                   JList list,
                                   Object value,
                                   int index,
                                   boolean isSelected,
                                   boolean cellHasFocus) {
            if (value != null) {
                setText( ((JInternalFrame)value).getTitle() );
                setIcon( ((JInternalFrame)value).getFrameIcon() );
           }
            setBackground(isSelected ? Color.blue : Color.white);
            setForeground(isSelected ? Color.white : Color.black);

           return this;
        }
    }
    
      public JComboBox openWindows() {
        if (openWindows==null) {
            openWindows= new JComboBox(comboModel()) ;
            openWindows.setRenderer(new ComboRenderer());
            openWindows.setOpaque(true);
        }
        return openWindows;
    }    
    
    /* button panels
     * 
     */
    protected JToolBar toolbar=null;
    public JToolBar toolbar() {
        if (toolbar==null) {
           toolbar=new JToolBar();  
           toolbar.setFloatable(false);
        }
        return toolbar;
    }  
    
    protected JToolBar toolbar2=null;
    public JToolBar toolbar2() {
        if (toolbar2==null) {
           toolbar2=new JToolBar();  
           toolbar2.setFloatable(false);
        }
        return toolbar2;
    }  
    
    protected JPanel toppanel=null;
    public JPanel toppanel() {return toppanel;}
    public JPanel toppanel(JPanel j) {
        toppanel=j; 
        return j;
    }
    
    protected JPanel topleftpanel=null;
    public JPanel topleftpanel() {return topleftpanel;}
    public JPanel topleftpanel(JPanel j) {
        topleftpanel=j; 
        return j;
    }
    
    protected JPanel toprightpanel=null;
    public JPanel toprightpanel() {return toprightpanel;}
    public JPanel toprightpanel(JPanel j) {
        toprightpanel=j; 
        return j;
    }
    
     /* main window work area
     */
    protected static JDesktopPane desktop=new JDesktopPane() ;
    public static JDesktopPane desktop() {return desktop;}
    public JDesktopPane desktop(JDesktopPane j) {
        desktop=j; 
        return j;
    }
    
    protected static JScrollPane desktopScrollPane=new JScrollPane() ;
    public static JScrollPane desktopScrollPane() {return desktopScrollPane;}
    public static JScrollPane desktopScrollPane(JScrollPane j) {
        desktopScrollPane=j; 
        return j;
    }
    
    /**
     * The selected window and the current model are static, so they are shared by all instances
     * even though their setters look like instance methods.
     */
    protected static ModelFrame selectedWindow=null;
    public ModelFrame selectedWindow() {return selectedWindow;}
    public ModelFrame selectedWindow(ModelFrame w) {
        this.selectedWindow=w;
        return w;
    }
    
    protected static Model currentModel=null;
    public Model currentModel() {return currentModel;}
    public Model currentModel(Model m) {
        this.currentModel=m;
        return m;
    }
     /* toolbar buttons
     * 
     */
      // alternates the coach button between showing the coach panel and the previous panel
      protected boolean stupidToggle=true ;
    protected JButton coachButton=null;
    public JButton coachButton() {
        if (coachButton==null) {
           coachButton=new JButton(ImageCache.getImage("coach-lb.gif"));
           coachButton.setToolTipText("Check your model.");
           coachButton.addActionListener( new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                 Model model=currentModel();
                 if (model!=null) {
                    // MODE picks the check. 0 checks the target, 1 checks the design, 2 checks
                    // everything, and any other value falls back to the design check.
                    int mode=model.getInt("MODE");
                    if (mode==0) {
                        checkModel(model,Model.CHECKTARGET,true);
                    } else if (mode==1) {
                        checkModel(model,Model.CHECKDESIGN,true);
                    } else if (mode==2) {
                        checkModel(model,Model.CHECKALL,true);
                    } else {
                        checkModel(model,Model.CHECKDESIGN,true); 
                    }
                    selectedWindow().modelPane().updateContextHelp() ;
                    // While stupidToggle is true, or in mode 2, the coach panel is shown. On the
                    // alternate clicks in the other modes, mode 1 opens the library if it is not
                    // already selected, and any other mode goes back to the project panel.
                    if ((stupidToggle) || ((mode==2))) {
                        sidepanel().coachButton().doClick();
                    } else {
                         if ((mode==1) && (!sidepanel().librarian().libraryButton().isSelected()))
                               sidepanel().librarian().libraryButton().doClick() ;
                           else 
                              sidepanel().projectButton().doClick();
                    }
                    // The flag flips on every click that has a model, including mode 2 clicks that
                    // always show the coach.
                    stupidToggle=!stupidToggle ;
                 }
              }
           });    
          
        } 
        return coachButton;
    }  
    protected JButton newModelButton=null;
    public JButton newModelButton() {
        if (newModelButton==null) {
            newModelButton=new JButton(ImageCache.getImage("newModel.gif"));   
            newModelButton.setToolTipText("New Model"); 
            newModelButton.setEnabled(true) ;
            newModelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    makeModel() ;
                }
            });
        }
        return newModelButton;
    }
     protected JButton openButton=null;
    public JButton openButton() {
        if (openButton==null) {
            openButton=new JButton(ImageCache.getImage("open.gif"));   
            openButton.setToolTipText("Open");
            openButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    load() ;
                }
            });
        }
        return openButton;
    }
    protected JButton saveButton=null;
    public JButton saveButton() {
        if (saveButton==null) {
            saveButton=new JButton(ImageCache.getImage("save.gif"));   
            saveButton.setToolTipText("Save");
            saveButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    save();
                }
            });
        }
        return saveButton;
    }
    
    protected JButton saveasButton=null;
    public JButton saveasButton() {
        if (saveasButton==null) {
            saveasButton=new JButton(ImageCache.getImage("saveas.gif"));   
            saveasButton.setToolTipText("Save As");
            saveasButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    save(false);
                }
            });
        }
        return saveasButton;
    }


    
    protected JButton notesButton=null;
    public JButton notesButton() {
        if (notesButton==null) {
            notesButton=new JButton(ImageCache.getImage("annotation.gif"));   
            notesButton.setToolTipText("Annotate");
            notesButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // This needs a selected window. With none, the click fails with a null
                    // dereference.
                    selectedWindow().annotate();
                }
            });
        }
        return notesButton;
    }
    protected JButton printButton=null;
    public JButton printButton() {
        if (printButton==null) {
            printButton=new JButton(ImageCache.getImage("print.gif"));   
            printButton.setToolTipText("Print");
            printButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                   // Printing runs on its own thread, so the event thread is not held up. Only
                   // failures in creating or starting that thread are caught here.
                   try {
                     Thread t=new PrintThread(MacClassroom.this) ;
                     t.start(); 
                   }
                   catch (Exception e1) {
                       
                   }
                }
            });
        }
        return printButton;
    }
    
    protected JButton printPreviewButton=null;
    public JButton printPreviewButton() {
        if (printPreviewButton==null) {
            printPreviewButton=new JButton(ImageCache.getImage("printpreview.gif"));   
            printPreviewButton.setToolTipText("Print Preview");
            printPreviewButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                     modelOverview().showPreview();
                }
            });
        }
        return printPreviewButton;
    }
    
    protected JButton undoButton=null;
    public JButton undoButton() {
        if (undoButton==null) {
            undoButton=new JButton(ImageCache.getImage("undo.gif"));   
            undoButton.setToolTipText("Undo");
            undoButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                     if (currentModel()!=null) {
                         ModelPane.Action a=selectedWindow().modelPane().undoAction() ;
                         if (a!=null) {
                            Definition d=null;
                            Instance instance=null;
                            Instance dependent=null ;
                            Instance independent=null ;
                            Instance relationship=null ;
                            int x=-1;
                            int y=-1;
                            int width=-1;
                            PeerElement element=null ;
                            Vector instances=null ;
                            Vector connects=null ;
                            String which=null ;
                            // The action names are compared with ==, which checks identity, not
                            // content. A branch only matches if the recorded name is the same
                            // String object as the literal, for example an interned compile-time
                            // constant. An equal string built at run time matches no branch, and
                            // that undo does nothing.
                            if (a.action()=="addElement") {
                               // Argument order for addElement: definition, instance, x, y, peer
                               // element, then the Vector of every instance the add created. Only
                               // the Vector is used to undo. Each instance in it is removed from
                               // the current model.
                               d=(Definition) a.arguments().elementAt(0) ; 
                               instance=(Instance) a.arguments().elementAt(1) ; 
                               x=((Integer)a.arguments().elementAt(2)).intValue() ;
                               y=((Integer)a.arguments().elementAt(3)).intValue() ; 
                               element=(PeerElement) a.arguments().elementAt(4) ;
                               instances=(Vector) a.arguments().elementAt(5) ;
                               Enumeration cEnum=instances.elements() ;
                               while (cEnum.hasMoreElements()) {
                               Instance n=(Instance) cEnum.nextElement() ;
                                   removeInstance(currentModel(),n) ;
                               }    
    	                       currentModel().log("undo."+a.action(),"definition="+d.id()+" instance="+instance); 
                           } else if (a.action()=="addConnect") {
      	                       // Argument order for addConnect: definition, instance, element,
      	                       // independent, dependent, x, y, width. Only the instance is
      	                       // removed, and it is removed from its own model rather than the
      	                       // current one.
      	                       d=(Definition) a.arguments().elementAt(0) ; 
                               instance=(Instance) a.arguments().elementAt(1) ;
                               element=(PeerElement) a.arguments().elementAt(2) ;
                               independent=(Instance) a.arguments().elementAt(3) ; 
                               dependent=(Instance) a.arguments().elementAt(4) ;
                               x=((Integer)a.arguments().elementAt(5)).intValue() ; 
                               y=((Integer)a.arguments().elementAt(6)).intValue() ; 
                               width=((Integer)a.arguments().elementAt(7)).intValue() ; 
	                           removeInstance(instance.model(),instance);
    	                       currentModel().log("undo."+a.action(),"definition="+d.id()+" instance="+instance.id()); 
                              
                           } else if (a.action()=="removeElement") {
                               ModelPane pane=selectedWindow().modelPane() ;
       	                       pane.deselectAll() ;  
                               // Argument 0 holds the removed instances and argument 1 holds
                               // connection triples of relationship id, independent id and
                               // dependent id. All instances are added back first, so the id
                               // lookups in the triples can find both endpoints.
                               instances=(Vector) a.arguments().elementAt(0) ; 
                               connects=(Vector) a.arguments().elementAt(1) ; 
                               Instance n=null;
                               PeerElement peer=null ;
                               Vector mumble=null ;
                               Enumeration cEnum=instances.elements() ;
                               while ((cEnum.hasMoreElements())) {
                                n=(Instance) cEnum.nextElement() ; 
                                   addInstance(currentModel(),n) ;
                               }  
                               // Each restored instance's peer is selected additively, so the
                               // restored group ends up selected.
                               Enumeration iEnum=instances.elements() ;
                               while (iEnum.hasMoreElements()) {
                                n=(Instance) iEnum.nextElement() ; 
                                peer=(PeerElement) n.peer() ;
                                pane.select((PeerElement)n.peer(),true) ; 
                               }
                               Enumeration iConnects=connects.elements() ;
                               while (iConnects.hasMoreElements()) {
                                   mumble=(Vector) iConnects.nextElement() ;
                                   // A triple whose relationship id no longer resolves is skipped.
                                   // An endpoint that does not resolve is passed as null.
                                   n=currentModel().findInstance((String)mumble.elementAt(0)) ;
                                   if (n!=null) {
                                       connect(currentModel(),n,currentModel().findInstance((String)mumble.elementAt(1)),currentModel().findInstance((String)mumble.elementAt(2))) ;

                                   }
                               }
    	                       currentModel().log("undo."+a.action(),"instances="+instances); 
                           }  else if (a.action()=="move") {
                               ModelPane pane=selectedWindow().modelPane() ;
    	                       pane.deselectAll() ;  
                               Vector selectionVector=a.arguments() ; 
                               PeerElement peer=null;
                               Enumeration oEnum=selectionVector.elements() ;
                               while (oEnum.hasMoreElements()) {
                                 peer=(PeerElement) oEnum.nextElement() ;
                                 // Move entries are flat groups of five: peer, then the new x and
                                 // y, then the old x and y. Each pass must take all five, or the
                                 // peer cast on the next pass lands on an Integer and fails.
                                 int new_x=((Integer)oEnum.nextElement()).intValue() ;
                                 int new_y=((Integer)oEnum.nextElement()).intValue() ;  
                                 int old_x=((Integer)oEnum.nextElement()).intValue() ;
                                 int old_y=((Integer)oEnum.nextElement()).intValue() ;  
                                 // The peer goes back to the first pair in its group, not the
                                 // second. Each peer is selected without adding to the selection,
                                 // so after this loop only the last peer is selected.
                                 peer.setPosition(new_x,new_y);
                                 pane.select(peer,false);
                               }   
                               // A second pass over the same five-item groups reselects every
                               // moved peer additively, so the whole moved group ends up selected.
                               // It must not run before the positions are set.
                               Enumeration rEnum=selectionVector.elements() ;
                               while (rEnum.hasMoreElements()) {
                                 peer=(PeerElement) rEnum.nextElement() ;
                                 int new_x=((Integer)rEnum.nextElement()).intValue() ;
                                 int new_y=((Integer)rEnum.nextElement()).intValue() ;  
                                 int old_x=((Integer)rEnum.nextElement()).intValue() ;
                                 int old_y=((Integer)rEnum.nextElement()).intValue() ;  
                                 pane.select(peer,true);
                               }    
    	                      
                           } else if (a.action()=="connect") {
                               ModelPane pane=selectedWindow().modelPane() ;
    	                       pane.deselectAll() ;  
                               relationship=(Instance) a.arguments().elementAt(0) ; 
                               independent=(Instance) a.arguments().elementAt(1) ; 
                               dependent=(Instance) a.arguments().elementAt(2) ; 
                               which=(String) a.arguments().elementAt(3) ; 
             
                               // Undoing a connect reconnects by the side recorded in "which".
                               // "BOTH" restores both ends. "INPUT" restores only the dependent.
                               // Any other value restores only the independent.
                               if (which.equalsIgnoreCase("BOTH")) {
                                    connect(currentModel(),relationship,independent,dependent) ;
                               } else if (which.equalsIgnoreCase("INPUT")) {
                                    connect(currentModel(),relationship,null,dependent) ;
                               } else {
                                   connect(currentModel(),relationship,independent,null) ;
                               }
    	                       currentModel().log("undo."+a.action(),"relationship= "+relationship+" independent="+independent+" dependent="+dependent) ; 
                               relationship.updatePeer();
                               selectedWindow().repaint();
                           } else if (a.action()=="disconnect") {
                               ModelPane pane=selectedWindow().modelPane() ;
    	                       pane.deselectAll() ;  
                               relationship=(Instance) a.arguments().elementAt(0) ; 
                               independent=(Instance) a.arguments().elementAt(1) ; 
                               dependent=(Instance) a.arguments().elementAt(2) ; 
                               which=(String) a.arguments().elementAt(3) ; 
             
	                           // Undoing a disconnect always reconnects both recorded ends,
	                           // whatever "which" says.
	                           connect(currentModel(),relationship,independent,dependent) ;
    	                       currentModel().log("undo."+a.action(),"relationship= "+relationship+" independent="+independent+" dependent="+dependent) ; 
                               relationship.updatePeer();
                               selectedWindow().repaint();
                           }  else if (a.action()=="twist") {
                               // Twist, flip and reverse are undone by applying the same operation
                               // once more to the peer at argument 0.
                               PeerElement peer=(PeerElement) a.arguments().elementAt(0) ;  
                               peer.turn() ;
                               peer.updatePeer() ;
                               selectedWindow().modelPane().drawpane().repaint();
                           }  else if (a.action()=="flip") {
                               PeerElement peer=(PeerElement) a.arguments().elementAt(0) ;  
                               peer.flip() ;  
                               peer.updatePeer() ;
                               selectedWindow().modelPane().drawpane().repaint();
                           } else if (a.action()=="reverse") {
                               PeerElement peer=(PeerElement) a.arguments().elementAt(0) ;  
                               peer.reverse() ;   
                               peer.updatePeer() ;
                               selectedWindow().modelPane().drawpane().repaint();
                           } else if (a.action()=="paste") {
                               ModelPane pane=selectedWindow().modelPane() ;
                               Instance n=null ;
                               pane.deselectAll() ;
                               // Only argument 1, the pasted instances, is used. They are selected
                               // and then deleted. This entry is logged under "redo." rather than
                               // "undo."
                               instances=(Vector) a.arguments().elementAt(1) ; 
                               PeerElement peer=null ;
                               Enumeration iEnum=instances.elements() ;
                               while (iEnum.hasMoreElements()) {
                                    n=(Instance) iEnum.nextElement() ; 
                                    peer=(PeerElement) n.peer() ;
                                    pane.select(peer,true) ; 
                               }
                               delete(false) ;
    	                       currentModel().log("redo."+a.action(),"instances="+instances); 
                              
                           }          
                        }
                     }
                     // The window is marked dirty on every click, even when there is no model or
                     // nothing to undo. That call also needs a selected window.
                     selectedWindow().dirty(true) ;
                }
            });
        }
        return undoButton;
    }
    
    protected JButton redoButton=null;
    
}
