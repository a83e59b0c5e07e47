package edu.prinotra.vmodel.controllers.macclassroom;
import edu.prinotra.utils.ImageCache;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.Definition;
import edu.prinotra.vmodel.Instance;
import edu.prinotra.vmodel.Model;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.controllers.common.VModelFileFilter;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class MacClassroom extends VModel implements Controller {

    protected Definition selectedDefinition = null;
    public JFrame frame = null;
    protected static ModelFrame selectedWindow = null;
    protected static Model currentModel = null;

    protected JButton redoButton = null;

    /**
     * Creates the Redo button once. Each click replays the action returned by redoAction() of the
     * selected window's model pane and then marks that window dirty.
     */
    public JButton redoButton() {
        if (redoButton == null) {
            redoButton = new JButton(ImageCache.getImage("redo.gif"));
            redoButton.setToolTipText("Redo");
            redoButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (currentModel()!= null) {
						ModelPane.Action action = selectedWindow().modelPane().redoAction();
						if (action!=null) {
							// Action names are compared with ==, so the names stored in an action
							// must be the same String instances as these literals. Equal text
							// alone does not match any branch.
							if (action.action()=="addElement") {
								Definition definition = (Definition) action.arguments().elementAt(0);
								Instance instance = (Instance) action.arguments().elementAt(1);
								int x = ((Integer) action.arguments().elementAt(2)).intValue();
								int y = ((Integer) action.arguments().elementAt(3)).intValue();
								PeerElement peer = (PeerElement) action.arguments().elementAt(4);
								Vector instances = (Vector) action.arguments().elementAt(5);
								Enumeration items = instances.elements();
								while (items.hasMoreElements()) {
									addInstance(currentModel(), (Instance) items.nextElement());
								}
								currentModel().log("redo."+action.action(),"definition="+definition.id());
							}
							else if (action.action() == "addConnect") {
								Definition definition = (Definition) action.arguments().elementAt(0);
								Instance instance = (Instance) action.arguments().elementAt(1);
								PeerElement peer = (PeerElement) action.arguments().elementAt(2);	
                        	    // need to reestablish these incase model has been reread since action saved								
								Instance independent = (Instance) action.arguments().elementAt(3);
								Instance dependent = (Instance) action.arguments().elementAt(4);								
								int rotation = ((Integer) action.arguments().elementAt(5)).intValue();
								int reversal = ((Integer) action.arguments().elementAt(6)).intValue();
								int twist = ((Integer) action.arguments().elementAt(7)).intValue();																
								// The saved instances are looked up again by id, so the connection
								// is made to the objects in the current model even if it was
								// reread after the action was recorded.
								independent = currentModel().findInstance(independent.id());
								dependent = currentModel().findInstance(dependent.id());
								addInstance(currentModel(), instance);
								connect(currentModel(), instance, independent, dependent);
								instance.updatePeer();																
								currentModel().log("undo."+action.action(),"definition="+definition.id()+" instance="+instance.id());								
							}							
							else if (action.action() == "removeElement") {
								ModelPane pane = selectedWindow().modelPane();
								Instance candidate = null;
								pane.deselectAll();
								Vector instances = (Vector) action.arguments().elementAt(0);
								PeerElement peer = null;
								Enumeration enumeration = instances.elements();
								while (enumeration.hasMoreElements()) {
									candidate = (Instance) enumeration.nextElement();
									peer = (PeerElement) candidate.peer();
									pane.select(peer, true);
								}
								delete(false);
								currentModel().log("redo."+action.action(),"instances="+instances);
							}
							else if (action.action() == "move") {
								ModelPane pane = selectedWindow().modelPane();
								pane.deselectAll();
								Vector selectionVector = action.arguments();
								PeerElement candidate = null;
								Enumeration enumeration = selectionVector.elements();
								while (enumeration.hasMoreElements()) {
									candidate = (PeerElement) enumeration.nextElement();
									int oldx = ((Integer) enumeration.nextElement()).intValue();
									int oldy = ((Integer) enumeration.nextElement()).intValue();
									int newx = ((Integer) enumeration.nextElement()).intValue();
									int newy = ((Integer) enumeration.nextElement()).intValue();
									candidate.setPosition(newx, newy);
									pane.select(candidate, false);
								}
								// A second pass adds every moved peer to the selection after all
								// positions are set. Only the peer in each group of five is used
								// here.
								Enumeration enumeration1 = selectionVector.elements();
								while (enumeration1.hasMoreElements()) {
									candidate = (PeerElement) enumeration1.nextElement();
									int oldx = ((Integer) enumeration1.nextElement()).intValue();
									int oldy = ((Integer) enumeration1.nextElement()).intValue();
									int newx = ((Integer) enumeration1.nextElement()).intValue();
									int newy = ((Integer) enumeration1.nextElement()).intValue();
									pane.select(candidate, true);
								}
							}
							else if (action.action() == "connect") {
								ModelPane pane = selectedWindow().modelPane();
								pane.deselectAll();
								Instance relationship = (Instance) action.arguments().elementAt(0);
								Instance independent = (Instance) action.arguments().elementAt(1);
								Instance dependent = (Instance) action.arguments().elementAt(2);
								String which = (String) action.arguments().elementAt(3);
								// "BOTH" calls connect on the current model with null ends. Any
								// other value reconnects both stored ends in the relationship's
								// own model.
								if (which.equalsIgnoreCase("BOTH")) connect(currentModel(), relationship, null, null);
								else connect(relationship.model(), relationship, independent, dependent);
								currentModel().log("redo."+action.action(),"relationship= "+relationship+" independent="+independent+" dependent="+dependent);
								relationship.updatePeer();
								selectedWindow().repaint();
							}
							else if (action.action()=="disconnect") {
								ModelPane pane = selectedWindow().modelPane();
								pane.deselectAll();
								Instance relationship = (Instance) action.arguments().elementAt(0);
								Instance independent = (Instance) action.arguments().elementAt(1);
								Instance dependent = (Instance) action.arguments().elementAt(2);
								String which = (String) action.arguments().elementAt(3);
	                            // "BOTH" passes no ends, "INPUT" keeps only the dependent and any
	                            // other value keeps only the independent.
	                            if (which.equalsIgnoreCase("BOTH")) connect(currentModel(), relationship, null, null);
								else if (which.equalsIgnoreCase("INPUT")) connect(relationship.model(), relationship, null, dependent);
                                else connect(relationship.model(), relationship, independent, null);
								currentModel().log("redo."+action.action(),"relationship= "+relationship+" independent="+independent+" dependent="+dependent);
								relationship.updatePeer();
								selectedWindow().repaint();
							}
							else if (action.action() == "twist") {
								PeerElement peer = (PeerElement) action.arguments().elementAt(0);
								peer.twist();
								peer.updatePeer();
								((Controller) VModel.controller()).selectedWindow().modelPane().drawpane().repaint();
							}
							else if (action.action()=="flip") {
								PeerElement peer = (PeerElement) action.arguments().elementAt(0);
								peer.flip();
								peer.updatePeer();
								((Controller) VModel.controller()).selectedWindow().modelPane().drawpane().repaint();
							}
							else if (action.action()=="reverse") {
								PeerElement peer = (PeerElement) action.arguments().elementAt(0);
								peer.reverse();
								peer.updatePeer();
								selectedWindow().modelPane().drawpane().repaint();
							}
							else if (action.action() == "paste") {
								ModelPane pane = selectedWindow().modelPane();
								pane.deselectAll();
								// Element 0 of the paste arguments is not read. Element 1 holds
								// the instances and element 2 holds the connection records.
								Vector instances = (Vector) action.arguments().elementAt(1);
								Vector connects = (Vector) action.arguments().elementAt(2);
								Instance candidate = null;
								PeerElement peer = null;
								Vector mumble = null;
								Enumeration enumeration = instances.elements();
								while (enumeration.hasMoreElements()) {
									candidate = (Instance) enumeration.nextElement();
									addInstance(currentModel(), candidate);
								}
								// All pasted instances are added before any connection is
								// restored, so the ids looked up below can resolve to instances
								// pasted together.
								Enumeration enumeration1 = instances.elements();
								while (enumeration1.hasMoreElements()) {
									candidate = (Instance) enumeration1.nextElement();
									peer = (PeerElement) candidate.peer();
									pane.select((PeerElement) candidate.peer(), true);
								}
								Enumeration enumeration2 = connects.elements();
								while (enumeration2.hasMoreElements()) {
									// Each record holds three ids: relationship, independent and
									// dependent. Records whose relationship id is not found are
									// skipped, and missing ends are passed as null.
									mumble = (Vector) enumeration2.nextElement();
									candidate = currentModel().findInstance((String) mumble.elementAt(0));
									if (candidate!=null) connect(currentModel(), candidate, currentModel().findInstance((String) mumble.elementAt(1)), currentModel().findInstance((String) mumble.elementAt(2)));
								}
								currentModel().log("undo."+action.action(),"instances="+instances);
							}
						}
					}
					// Runs on every click, including when there is no model or nothing to redo,
					// and it needs a selected window to exist.
					selectedWindow().dirty(true);
				}
			});
        }
        return redoButton;
    }
    
    protected JButton selectButton = null;

    /**
     * Clears the librarian's tree selection and selected definition as well as the selection in
     * the model pane.
     */
    public JButton selectButton() {
        if (selectButton == null) {
            selectButton = new JButton(ImageCache.getImage("hand.gif"));
            selectButton.setToolTipText("Deselection Tool");
            selectButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
                    edu.prinotra.vmodel.controllers.macclassroom.Librarian.selectedTree().clearSelection();
                    edu.prinotra.vmodel.controllers.macclassroom.Librarian.selectedDefinition(null);
                    selectedWindow().modelPane().deselectAll();
				}
            });        
        }
        return selectButton;
    }
    
    protected JButton deleteButton = null;

    public JButton deleteButton() {
        if (deleteButton == null) {
            deleteButton = new JButton(ImageCache.getImage("delete.gif"));
            deleteButton.setToolTipText("Delete Selection");
            deleteButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				    delete(true);
				}
            });        
        }
        return deleteButton;
    }

    protected JButton copyButton = null;

    public JButton copyButton() {
        if (copyButton == null) {
            copyButton = new JButton(ImageCache.getImage("copy.gif"));
            copyButton.setToolTipText("Copy");
            copyButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				    copy();
				}
            });        
        }
        return copyButton;
    }

    protected JButton cutButton = null;

    public JButton cutButton() {
        if (cutButton == null) {
            cutButton = new JButton(ImageCache.getImage("cut.gif"));
            cutButton.setToolTipText("Cut");
            cutButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				    cut();
				}
            });        
        }
        return cutButton;
    }

    protected JButton pasteButton = null;

    public JButton pasteButton() {
        if (pasteButton == null) {
            pasteButton = new JButton(ImageCache.getImage("paste.gif"));
            pasteButton.setToolTipText("Paste");
            pasteButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				    paste();
				}
            });        
        }
        return pasteButton;
    }


    protected JButton groupButton = null;

    /**
     * The icon shows the model's "UNSKINNED" state when the button is first built. If no model
     * exists yet, the default group icon stays.
     */
    public JButton groupButton() {
        if (groupButton == null) {
            groupButton = new JButton(ImageCache.getImage("group.gif"));
            if (currentModel() != null) {		
                boolean b = currentModel().getBoolean("UNSKINNED");
                if (b) groupButton().setIcon(ImageCache.getImage("groupless.gif"));
                else groupButton().setIcon(ImageCache.getImage("group.gif"));            
            }
            
            groupButton.setToolTipText("Toggle Skins");
            groupButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				    // Each click flips "UNSKINNED", stores it on the model, swaps the icon and
				    // rebuilds the pane's view. This needs a current model.
				    boolean b = currentModel().getBoolean("UNSKINNED");
				    b = !b;
					currentModel().set("UNSKINNED", b);
					if (b) groupButton().setIcon(ImageCache.getImage("groupless.gif"));
					else groupButton().setIcon(ImageCache.getImage("group.gif"));
                    selectedWindow().modelPane().reView();
				}
            });        
        }
        return groupButton;
    }
    
    protected JButton addToLibraryButton = null;

    public JButton addToLibraryButton() {
        if (addToLibraryButton == null) {
            addToLibraryButton = new JButton(ImageCache.getImage("addToLibrary.gif"));
            addToLibraryButton.setToolTipText("Add My Stuff to My Library");
            addToLibraryButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Takes only the first selected peer, so at least one component must be
					// selected.
					addToLibrary(currentModel(), ((PeerElement) selectedWindow().modelPane().selectedComponents().elementAt(0)).instance());
				}
            });        
        }
        return addToLibraryButton;
    }    

    
    protected JButton addGroupToLibraryButton = null;

    public JButton addGroupToLibraryButton() {
        if (addGroupToLibraryButton == null) {
            addGroupToLibraryButton = new JButton(ImageCache.getImage("addGroupToLibrary.gif"));
            addGroupToLibraryButton.setToolTipText("Add Selected Stuff to My Library");
            addGroupToLibraryButton.addActionListener( new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // Collects the instance of every selected peer in selection order and adds them to the
		    // library as one group.
		    Vector stuff = new Vector();
		    Enumeration instances = selectedWindow().modelPane().selectedComponents().elements();
		    while (instances.hasMoreElements()) stuff.addElement(((PeerElement) instances.nextElement()).instance());
		    addToLibrary(currentModel(), stuff);
		}
            });        
        }
        return addGroupToLibraryButton;
    }    


    protected JFileChooser fileDialog = null;
    /**
     * Built once and reused, so the last filter, directory and type set by a caller carry over to
     * the next use. Only one file or directory can be chosen.
     */
    public JFileChooser fileDialog() {
        if (fileDialog ==null) {
            fileDialog (new JFileChooser());
            fileDialog.setFileHidingEnabled(true);
            fileDialog.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            fileDialog.setMultiSelectionEnabled(false);            
        }
        return fileDialog;
    }
    public JFileChooser fileDialog(JFileChooser f) {
        return (fileDialog=f);
    }


    protected VModelFileFilter modelFileFilter = null;
    public VModelFileFilter modelFileFilter() {
        if (modelFileFilter ==null) {
            modelFileFilter (new VModelFileFilter("vmf", "VModel File"));            
        }
        return modelFileFilter;
    }
    public VModelFileFilter modelFileFilter(VModelFileFilter f) {
        return (modelFileFilter=f);
    }

    protected VModelFileFilter modelXMLFileFilter = null;
    public VModelFileFilter modelXMLFileFilter() {
        if (modelXMLFileFilter ==null) {
            modelXMLFileFilter = new VModelFileFilter("xml","VModel XML File");
        }
        return modelXMLFileFilter;
    }
    public VModelFileFilter modelXMLFileFilter(VModelFileFilter f) {
        return (modelXMLFileFilter=f);
    }

    protected VModelFileFilter jpgFileFilter = null;
    public VModelFileFilter jpgFileFilter() {
        if (jpgFileFilter ==null) {
            jpgFileFilter (new VModelFileFilter("jpg", "JPEG File"));            
        }
        return jpgFileFilter;
    }
    public VModelFileFilter jpgFileFilter(VModelFileFilter f) {
        return (jpgFileFilter=f);
    }

    protected VModelFileFilter tifFileFilter = null;
    public VModelFileFilter tifFileFilter() {
        if (tifFileFilter ==null) {
            tifFileFilter (new VModelFileFilter("tif", "TIFF File"));            
        }
        return tifFileFilter;
    }
    public VModelFileFilter tifFileFilter(VModelFileFilter f) {
        return (tifFileFilter=f);
    }

    protected VModelFileFilter bmpFileFilter = null;
    public VModelFileFilter bmpFileFilter() {
        if (bmpFileFilter ==null) {
            bmpFileFilter (new VModelFileFilter("bmp", "BMP File"));            
        }
        return bmpFileFilter;
    }
    public VModelFileFilter bmpFileFilter(VModelFileFilter f) {
        return (bmpFileFilter=f);
    }


    protected VModelFileFilter pnmFileFilter = null;
    public VModelFileFilter pnmFileFilter() {
        if (pnmFileFilter ==null) {
            // Matches the "ppm" extension even though the label says PNM.
            pnmFileFilter = new VModelFileFilter("ppm","PNM File");
        }
        return pnmFileFilter;
    }
    public VModelFileFilter pnmFileFilter(VModelFileFilter f) {
        return (pnmFileFilter=f);
    }


    protected VModelFileFilter htmlFileFilter = null;
    public VModelFileFilter htmlFileFilter() {
        if (htmlFileFilter ==null) {
            htmlFileFilter (new VModelFileFilter("htm", "HTML File"));            
        }
        return htmlFileFilter;
    }
    public VModelFileFilter htmlFileFilter(VModelFileFilter f) {
        return (htmlFileFilter=f);
    }


    protected VModelFileFilter cmlFileFilter = null;
    public VModelFileFilter cmlFileFilter() {
        if (cmlFileFilter ==null) {
            cmlFileFilter (new VModelFileFilter("cml", "Compositional Modeling Language File"));
        }
        return cmlFileFilter;
    }
    public VModelFileFilter cmlFileFilter(VModelFileFilter f) {
        return (cmlFileFilter=f);
    }

    
    protected JDialog saveProgressDialog = null;
    protected JLabel saveProgressDialogLabel = null;
    protected JProgressBar saveProgressDialogBar = null;    
    /**
     * Built once on first use and reused for every save. It is modal and centred on the main
     * frame, with a 0-100 bar under a "Saving..." label.
     */
    public JDialog saveProgressDialog() {
        if (saveProgressDialog == null) {
            saveProgressDialog = new JDialog(frame(),"Save progress...", true);
            saveProgressDialog.getContentPane().setLayout(new BorderLayout());
            saveProgressDialogLabel = new JLabel("Saving...");
            saveProgressDialog.getContentPane().add(saveProgressDialogLabel, BorderLayout.NORTH);
            saveProgressDialogBar = new JProgressBar(0,100);
            saveProgressDialog.getContentPane().add(saveProgressDialogBar, BorderLayout.CENTER);
            saveProgressDialog().setSize(200,100);
            // Reads the frame field directly, so frame must already be set when the first save
            // happens.
            saveProgressDialog().setLocation(QRGutils.center(frame.getSize(),saveProgressDialog().getSize()));
        }
        return saveProgressDialog;
    }

    
  	/**
  	 * Chooses the save path from the model's "SAVEDONCE" flag, so a model never saved before goes
  	 * through the file chooser first.
  	 */
  	public int save() {
		return(save(currentModel().getBoolean("SAVEDONCE")));
	}
    
    /**
     * Written by the save worker thread and read by the Swing thread once the modal dialog closes.
     * It keeps the last result until the next save overwrites it.
     */
    int saveResult = -1;
    
    /**
     * Returns saveResult from the background save thread, or -1 when the dialog is cancelled, the
     * chosen file has no name, or starting the thread throws. Any other value comes from
     * save(String).
     */
    public int save(boolean savedB4) {
	    int result = -1;
	    // Builds the progress dialog before the worker thread starts, so the worker's
	    // setVisible(false) acts on the same dialog that is then shown.
	    saveProgressDialog();
		if (!savedB4) {
		    fileDialog().setDialogType(JFileChooser.SAVE_DIALOG);
	        fileDialog.setDialogTitle("Save VModel File");
	        fileDialog.setApproveButtonText("Save");
            String filename = currentModel().name();
            // The suggested file name always gets an .xml extension, matching the XML filter set
            // just below.
            filename = QRGutils.replaceExtension(filename, "xml");
	        String dir = QRGutils.QRGuserpath()+"models/";
	        String filepath = dir+filename;
	        File file = new File(filepath);
	        Image pic = null;
	        boolean loop = true;
	        fileDialog().setFileFilter(modelXMLFileFilter());
            fileDialog().setSelectedFile(file);
            // Uses the suggested file to set the starting folder of the chooser, so it opens in
            // the user's models directory.
            fileDialog().setCurrentDirectory(file);
            fileDialog().rescanCurrentDirectory();
            
            result = fileDialog().showDialog(frame(), null);

	        if (result == JFileChooser.APPROVE_OPTION) {
	            file = fileDialog.getSelectedFile();
	            filename = file.getName();
	            // Leaves the model's name and path untouched when the selected file has no name.
	            if (filename == null) return(-1);
	            String filename2 = QRGutils.stripExtension(filename);	            // name without .EXT
	            // The directory is stored with a trailing separator so that directory plus file
	            // name forms a full path, for example "models/" + "pump.xml".
	            dir = file.getParent() + QRGutils.QRGpathseparator(); // DIR with a trailing SEPARATOR
	            String filepath2 = dir + filename;
				this.selectedWindow().setTitle(filename);
				// The model name drops the extension while "FILE" keeps it, so "pump.xml" gives
				// the name "pump" and the file "pump.xml".
				currentModel().name(filename2);
				currentModel().set("FILEPATH", filepath2);
				currentModel().set("FILE", filename);
				currentModel().set("PATH", dir);
			    try {
				    // saves in the background while the modal progress dialog is shown
				    Thread t = new Thread() {
				        public void run() {
				            saveResult = save(filepath2);
				            saveProgressDialog().setVisible(false);
				        }
				    };
				    t.start();
			        // The dialog is modal, so this call blocks until the worker hides it.
			        // saveResult is read only after that return, which is why save(boolean) can
			        // hand back the worker's result.
			        saveProgressDialog().setVisible(true);
				}
				catch(Exception e) {
				    saveProgressDialog().setVisible(false);
				    saveResult = -1;
				}
				// If the chooser is cancelled, the code below is reached instead and saves to the
				// FILEPATH already stored on the model.
				return(saveResult);			    
			}
	    }
		try {
		    Thread t = new Thread() {
		        public void run() {
		            saveResult = save(currentModel().getString("FILEPATH"));
		            saveProgressDialog().setVisible(false);
		        }
		    };
		    t.start();
	        saveProgressDialog().setVisible(true);
	    }
	    catch (Exception e) {
	        saveProgressDialog().setVisible(false);
	        saveResult = -1;
	    }
	    return(saveResult);
	}


}
