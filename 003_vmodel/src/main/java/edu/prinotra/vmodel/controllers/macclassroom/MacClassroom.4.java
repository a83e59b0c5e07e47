package edu.prinotra.vmodel.controllers.macclassroom;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiWriter;
import com.sun.jimi.core.options.JPGOptions;

import edu.prinotra.utils.CMLio;
import edu.prinotra.utils.ImageCache;
import edu.prinotra.utils.QRGconstants;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.utils.XMLio;
import edu.prinotra.vmodel.Definition;
import edu.prinotra.vmodel.Instance;
import edu.prinotra.vmodel.Model;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelConstants;
import edu.prinotra.vmodel.controllers.common.TIFF;
import edu.prinotra.vmodel.controllers.common.VModelFileFilter;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public class MacClassroom 
extends VModel
implements Controller
{

	////////////////////////////////////////////////////////////////
	// ATTRIBUTES
	////////////////////////////////////////////////////////////////
	public JFrame frame = null; 

protected static Vector listDataListeners = null;
protected static ComboModel comboModel = null;
protected static JComboBox openWindows = null;
protected static JDesktopPane desktop = new JDesktopPane();;		
protected static JScrollPane desktopScrollPane = new JScrollPane();
protected static ModelFrame selectedWindow = null;
protected static Model currentModel = null;		
	
protected JFileChooser fileDialog = null;	

protected VModelFileFilter modelFileFilter = null;
	
protected VModelFileFilter modelXMLFileFilter = null;

protected VModelFileFilter jpgFileFilter = null;
	
protected VModelFileFilter tifFileFilter = null;
	
protected VModelFileFilter bmpFileFilter = null;

protected JDialog saveProgressDialog = null;
protected JProgressBar saveProgressDialogBar = null;
protected JLabel saveProgressDialogLabel = null;

////////////////////////////////////////////////////////////////
// FILE IO
////////////////////////////////////////////////////////////////

public int save(String filename) {
	// The progress bar moves in steps of 25: model file, CML, XML, then the library reload. The
	// model is marked saved, retitled and made clean before the file writes start.
	saveProgressDialog();
	saveProgressDialogBar.setValue(0);
	saveProgressDialogLabel.setText(
		new StringBuffer("Saving ").append(currentModel().getString("FILE")).append(" ...").toString());

	saveProgressDialog().setSize(saveProgressDialog().getMinimumSize());
	saveProgressDialog().setLocation(QRGutils
		.center(frame.getSize(), saveProgressDialog().getSize()));
	
	// The value read here is not used. SAVEDONCE is set to true just below, whatever it was
	// before.
	currentModel().getBoolean("SAVEDONCE");
	int result = -1;
	
	currentModel().set("SAVEDONCE", true);
	selectedWindow().setTitle(currentModel().getString("FILE"));
	currentModel().name(currentModel().getString("FILE"));
	
	selectedWindow().dirty(false);

	currentModel().save(filename);
	
	saveProgressDialogBar.setValue(25);
	CMLio.save(QRGutils.replaceExtension(filename,"cml"), currentModel());
	saveProgressDialogBar.setValue(50);
	
	saveXML(filename);
	saveProgressDialogBar.setValue(75);
	
	
	// The user's model list is cleared and reloaded from disk so the library shows the file just
	// written.
	myModels().removeAll();
	loadMyModels();
	saveProgressDialogBar.setValue(100);
	myLibrary().reload(myModels());
	result = 0;
	
	saveProgressDialog().setVisible(false);
	
	return result;
}

public void saveXML(String filename) {
	Definition def = makeDefinition(currentModel());
	XMLio.save(QRGutils.replaceExtension(filename,"xml"),def);
}

public Model loadVMF() {
	fileDialog().setDialogType(JFileChooser.OPEN_DIALOG);
	  	fileDialog().setDialogTitle("Open VModel File");
		fileDialog().setApproveButtonText("Open");
	String filename = "";	
	String dir = new StringBuffer(String.valueOf(QRGutils.QRGuserpath()))
		  .append("models/").toString();
	String filepath = new StringBuffer(String.valueOf(dir)).append(filename).toString();
	File file = new File(filepath);
	Image pic = null;
	int result = 0;
	boolean loop = true;
	
	fileDialog().setFileFilter(modelFileFilter());
		fileDialog().setSelectedFile( file );
		fileDialog().setCurrentDirectory( file );
		fileDialog().rescanCurrentDirectory();
		
		result = fileDialog()
			.showDialog(frame(), null);
		if (result==JFileChooser.APPROVE_OPTION) {
			file = fileDialog().getSelectedFile();
			filename = file.getName();
			
			// A name with no known model extension gets ".vmf" added. The file is then loaded from
			// the chosen file's parent directory.
			if ( filename!=null ) {
				if ( 
					!filename.endsWith(".vmf")
					&&
					!filename.endsWith(".xml")
					&&
					!filename.endsWith(".cml")
				   ) {
					filename = QRGutils.addExtension(filename,"vmf");
				}
				dir = new StringBuffer(String.valueOf(file.getParent()))
	 				.append(QRGutils.QRGpathseparator()).toString();
				return load(dir,filename);
			}
		} 
	return null;
}	
	
public Model load() {
	return loadXML();
}

public Model load(String dir,String filename) {
	Model result = null;
	result = load(new StringBuffer(String.valueOf(dir)).append(filename).toString());
	return result;
}

public Model loadXML() {
	fileDialog().setDialogType(JFileChooser.OPEN_DIALOG);
	  	fileDialog().setDialogTitle("Open VModel XML File");
		fileDialog().setApproveButtonText("Open");
	String filename = "";	
	String dir = new StringBuffer(String.valueOf(QRGutils.QRGuserpath()))
		  .append("models/").toString();
	String filepath = new StringBuffer(String.valueOf(dir)).append(filename).toString();
	File file = new File(filepath);
	Image pic = null;
	int result = 0;
	boolean loop = true;

	fileDialog().setFileFilter(modelXMLFileFilter());
		fileDialog().setSelectedFile( file );
		fileDialog().setCurrentDirectory( file );
		fileDialog().rescanCurrentDirectory();
		
		result = fileDialog()
			.showDialog(frame(), null);
		if (result==JFileChooser.APPROVE_OPTION) {
			file = fileDialog().getSelectedFile();
			if ( file!=null ) {
				filename = file.getName();
				
				if ( filename!=null ) {
					if ( 
						!filename.endsWith(".vmf")
						&&
						!filename.endsWith(".xml")
						&&
						!filename.endsWith(".cml")
					   ) {
						// Same as the ".vmf" dialog, but a name with no known extension gets
						// ".xml" added.
						filename = QRGutils.addExtension(filename,"xml");
					}
					dir = new StringBuffer(String.valueOf(file.getParent()))
		 				.append(QRGutils.QRGpathseparator()).toString();
					return load(dir,filename);
				}
			}
		} 
	return null;
}	

/**
 * Only ".vmf" and ".xml" paths load. Any other extension, including ".cml", returns null. A ".vmf"
 * file that fails to load beeps and returns null, and only a successful one is added to the
 * desktop.
 */
public Model load(String filepath) {
	Model result = null;
	if (filepath.endsWith(".vmf") ) {
		result = (Model)Model.load(filepath);
		if ( result!=null ) {
			result.set("SAVEDONCE",true);
			add(result);
		} else {
			QRGutils.beep();
		}		
	} else {
		if ( filepath.endsWith(".xml") ) {
			Definition def = (Definition)XMLio.load(filepath);
			
			// The XML definition's key-value pairs are copied into a new model. The structural
			// keys and connection lists are then cleared before addDefinition rebuilds them at
			// 0,0, so stale references from the definition are not kept.
			result = makeModel();
			result.plist(result.copyKeyValuePairs(def).plist());
			result.connections(new Vector());
			result.connectors(new Vector());
			result.removeKey("CHILDINSTANCES");
			result.removeKey("PARENTINSTANCES");
			result.removeKey("INPUTS");
			result.removeKey("OUTPUTS");
			result.removeKey("CAUSALINPUTS");
			result.removeKey("CAUSALOUTPUTS");

			addDefinition(result,def, 0,0,false,false);	
			result.set("SAVEDONCE",true);
		}
	}
	return result;
}		

////////////////////////////////////////////////////////////////
// 	DOCUMENT-WINDOW MANAGEMENT METHODS
////////////////////////////////////////////////////////////////	
public int closeAllModels() {
	// Frames are closed from last to first, each selected first so it becomes the current model.
	// The first Cancel stops the loop and returns -1, and the frames already closed stay closed.
	JInternalFrame frames[] = desktop().getAllFrames();
	ModelFrame frame = null;
	
	for ( int i=frames.length-1; i>=0; i-- ) {
		frame = (ModelFrame)frames[i];
		frame.select(true);
		if (closeModel((ModelFrame)frame)==-1) {
			return -1;
		}
	}
	return 0;
}

public int closeModel() {
	return closeModel(selectedWindow(),false);
}	

public int closeModel(ModelFrame frame, boolean aux) {
	int result = 0;
	
	if ( aux ) {
		result = closeModelAux(frame);
	} else {
		result = closeModel(frame);
	}
	return result;
}
	


/**
 * A dirty frame asks Save, Close or Cancel. Save saves the current model and then closes, Close
 * discards, and Cancel (or closing the dialog) returns -1 and leaves the frame open.
 */
public int closeModel(ModelFrame frame) {
	String options[] = {"Save","Close","Cancel"};
	int result = 0;
	Model model = frame.model();
	
	if ( frame.dirty() ) {
		int choice = JOptionPane.showOptionDialog(null,
			  new StringBuffer("The model, ").append(model.name()).append(", has not been saved.\n").toString(), 
			  "Alert! Model Not Saved.",
			  JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE, 
			  ImageCache.getImage("coach-ml.gif"), 
			  options, options[0]); 
			
			if ( choice==0 ) {
			  	((MacClassroom)VModel.controller()).save();
			} else if ( choice==2 ) {
				result = -1;
			}
	}
	
	if ( result == 0 ) {
		closeModelAux(frame);
	}
	return result;
}

public int closeModelAux(ModelFrame frame) {
	int result = 0;
	Model model = frame.model();
	
	VModelMenuBar.menuWindowModels().remove(frame.menuItem());

	frame.close();
	frame.dispose();
	// When the last frame closes, the selection, the current model and the combo model are
	// cleared. A fresh empty model is created unless the ALLOW-EMPTY-DESKTOP preference is set.
	if ( desktop().getAllFrames().length==0 ) {
		selectedWindow(null);
		currentModel(null);
		comboModel(null);
		openWindows().setModel(comboModel());
		openWindows.setRenderer(new ComboRenderer());
		frame.menuItem().doClick();
		if ( !VModel.preferences().getBoolean("ALLOW-EMPTY-DESKTOP") ) {
			makeModel();
		}
	} else {
		// If the closed frame held the current model, the top remaining frame is selected so a
		// current model still exists.
		if ( model == currentModel() ) {
			((ModelFrame)desktop().getAllFrames()[0]).select(true);
		}
	}
	repaint();
	if ( desktop().getAllFrames().length>0 ) {
		((ModelFrame)desktop().getAllFrames()[0]).menuItem().setSelected(true);
	}

	return result;
}			
	
protected ButtonGroup menuButtonGroup = null;
public ButtonGroup menuButtonGroup() {
	if (menuButtonGroup==null) {
		menuButtonGroup = new ButtonGroup();
	}
	return menuButtonGroup;
}

protected static int nextWindowLocationX = 10;
protected static int nextWindowLocationY = 10;
/** Returns the next size for new document windows. */
public Dimension nextWindowSize () {
	Dimension result = 
		QRGutils.calcWindowSize(desktopScrollPane().getSize());
	return result;
}
/** Returns the location of the top left corner for new windows.*/
public Point nextWindowLocation () {
	// The location handed back is the value from before this call. The stored position then moves
	// 10 pixels down and right, and resets to 5 once a window of nextWindowSize would pass the
	// scroll pane's right or bottom edge, leaving a 10-pixel margin.
	Point result = new Point(nextWindowLocationX,nextWindowLocationY);
	int width = desktopScrollPane().getSize().width - 10 - nextWindowSize().width;
	int height = desktopScrollPane().getSize().height - 10 - nextWindowSize().height;
	
	nextWindowLocationX += 10;
	nextWindowLocationY += 10;
	
	if ( nextWindowLocationX>width ) {
		nextWindowLocationX = 5;
	}
	if ( nextWindowLocationY>height ) {
		nextWindowLocationY = 5;
	}
	
	return result;
}
	
public void add(Model model) {
	ModelFrame window = new ModelFrame(model);
	
	window.setLocation(nextWindowLocation());  
	window.setSize(nextWindowSize());
	//and prefered size...
	window.setPreferredSize(window.getSize());
	if ( VModel.preferences().getBoolean("MAXIMIZE-NEW-MODELS") ) {
		window.reshape(0,0,desktop().getWidth(),desktop().getHeight());
	}
	window.setVisible(true);
	window.dirty(true);
	VModelMenuBar.menuWindowModels().add(window.menuItem());
	menuButtonGroup().add(window.menuItem());
	desktop().add(window);	
	// Setting the combo model to null and then reading it back through comboModel() presumably
	// rebuilds it, so the new frame shows in the list. The menu item is clicked so the new window
	// becomes the selected one.
	comboModel(null);
	openWindows().setModel(comboModel());
	window.menuItem().doClick();
}

public void tileModelFrames() {
	tileModelFrames(desktop().getAllFrames());
}
public void tileModelFrames(Container[] frames) {
	int counter = frames.length; 	
	int rows = 0;         	 
	int cols = 0; 
	int extra = 0;
	int width = 0;
	int height = 0;
	int r = 0; 
	int c = 0;
	int xoffset = 0;
	int yoffset = 0; 
	int length = frames.length;
	int desktopheight = 0;
	JInternalFrame selectedFrame = null;
	
	for (int i=0; i<length; i++) {
		if ( ((JInternalFrame)frames[i]).isSelected() ) {
			selectedFrame = (JInternalFrame)frames[i];
		}
	}
	
	// Grid sizing: rows is the floor of the square root of the frame count and cols is count/rows.
	// With 5 frames, rows=2 and cols=2 leave extra=1, so the count is bumped to 6, giving rows=2,
	// cols=3, extra=0. With no frames rows is 0 and the division throws.
	rows = (int)Math.sqrt(counter); 
	cols = counter / rows;
	extra = counter - rows*cols;

	// When the count does not fill a rectangle, the grid is planned for one more cell, so one
	// column ends up shorter and the rows are recomputed below.
	if (extra != 0) {
		counter++;
		rows = (int)Math.sqrt(counter);
		cols = counter / rows;
		extra = counter - rows*cols;
	}
	// Each cell is the desktop size divided by the grid. The loop below can only widen or heighten
	// it to fit the largest minimum size, so frames may run past the desktop edge.
	width = desktop().getWidth() / cols;
	desktopheight = desktop().getHeight();
	height = desktopheight / rows;	
	for (int i=0; i<length; i++) {
			if (width < ((JInternalFrame)frames[i]).getContentPane().getMinimumSize().width) 
				width = ((JInternalFrame)frames[i]).getContentPane().getMinimumSize().width + 10;

			if (height < ((JInternalFrame)frames[i]).getMinimumSize().height) 
				height = ((JInternalFrame)frames[i]).getMinimumSize().height + 32;
		}
	// Frames are placed column by column, top to bottom. Each frame is un-maximised and
	// de-iconified first so that reshape takes effect.
	for (int j=0; j<length; j++) {
		try {
			((JInternalFrame)frames[j]).setMaximum(false);
			((JInternalFrame)frames[j]).setIcon(false);
			((JInternalFrame)frames[j]).reshape(c*width, r*height, width, height);  

			// After the first cols-extra columns, each later column gets one more row with a
			// shorter height. This keeps the leftover frames filling the desktop height.
			if (++r == rows) { 
				r = 0;         
				c++;
				if ((c == (cols-extra))) {
					rows++;
					height = desktopheight / rows;
				}
			}     
		} catch (Exception pve) { 
			pve.printStackTrace();
		}
	}   
	if ( selectedFrame!=null ) {
			try {
				selectedFrame.show();
				selectedFrame.toFront();
				selectedFrame.setVisible(true);
				selectedFrame.setSelected(true); 				
			} 
			catch (java.beans.PropertyVetoException pve) {}
	}
}


public void cascadeModelFrames() {
	cascadeModelFrames(desktop().getAllFrames());
}
public void cascadeModelFrames(Container[] frames) {
	int fDistance = 20;
	int x = 10;
	int y = 10;
	int width = 0;
	int height = 0;
	int xoffset = 0;
	int yoffset = 0;
	int desktopheight = 0;
	int length = frames.length;
	JInternalFrame selectedFrame = null;
	
	width = desktop().getWidth() / 2;
	desktopheight = desktop().getHeight();
	height = desktopheight / 2;
	
	for (int i=0; i<length; i++) {
		if ( ((JInternalFrame)frames[i]).isSelected() ) {
			selectedFrame = (JInternalFrame)frames[i];
		}
		
		if (width < ((JInternalFrame)frames[i]).getContentPane().getMinimumSize().width) 
			width = ((JInternalFrame)frames[i]).getContentPane().getMinimumSize().width + 10;
		if (height < ((JInternalFrame)frames[i]).getMinimumSize().height) 
			height = ((JInternalFrame)frames[i]).getMinimumSize().height + 32;
	}
	// Frames are placed from the back of the array to the front, each offset by fDistance (20)
	// from the last. The offsets wrap by width or height once they pass it, so the stack stays
	// inside the first window-sized area.
	for (int i=frames.length-1; i>=0; i--) {
		try {
			((JInternalFrame)frames[i]).setMaximum(false);
			((JInternalFrame)frames[i]).setIcon(false);
			((JInternalFrame)frames[i]).reshape(xoffset + x, yoffset + y, width, height);  
			x = x + fDistance;
			y = y + fDistance;
			if(x > width)
				x = x + -width;
			if(y > height)
				y = y + -height;
		} catch (Exception pve) { pve.printStackTrace(); }
	}
	if ( selectedFrame!=null ) {
			try {
				selectedFrame.show();
				selectedFrame.toFront();
				selectedFrame.setVisible(true);
				selectedFrame.setSelected(true); 				
			} 
			catch (java.beans.PropertyVetoException pve) {}
	}
}

	public static class ComboModel implements VModelConstants, ComboBoxModel, ListModel {

		//ComboBoxModel Interface		
		public Object getSelectedItem() {			
			// The combo shows the desktop's first frame as its selection, or null when the desktop
			// has no frames.
			Object result = null;
			if ( getSize()>0 ) {
				result = MacClassroom.desktop().getAllFrames()[0];
			}
			return  result;
		}
		public void setSelectedItem(Object anItem) {
			if ( anItem instanceof JInternalFrame ) {
				JInternalFrame frame = (JInternalFrame)anItem;
				frame.toFront();
				try {
					if ( frame.isIcon() ) {
						frame.setIcon(false);
					}
					frame.setSelected(true);
					// The viewport scrolls to the frame only when the frame's top-left corner is
					// outside the visible area.
					if ( !desktopScrollPane().getViewport().getViewRect().contains(frame.getLocation()) ) {
						desktopScrollPane().getViewport().setViewPosition(frame.getLocation());
					}
				} 
				catch (java.beans.PropertyVetoException pve) { }
			}
		}
		
		//ListModel Interface
		public void addListDataListener(ListDataListener l) {
			listDataListeners().addElement(l);
		}
		public void removeListDataListener(ListDataListener l) {
			listDataListeners().removeElement(l);
		}
		public Object getElementAt(int index) {
			Object result = null;
			// An index past the frame count gives null. A negative index is not checked.
			if ( index<getSize() ) {
				result = desktop().getAllFrames()[index];
			} 
			return result;
		}
		public int getSize() {
			int result = MacClassroom.desktop().getAllFrames().length;
			return result;
		}
	}

	public static class ComboRenderer extends JLabel implements javax.swing.ListCellRenderer {
		public ComboRenderer() {
			setOpaque(true);
		}
		public Component getListCellRendererComponent(JList list, Object value, int index, 
                boolean isSelected, boolean cellHasFocus) {
			// A null value, as when no frames exist, keeps the text and icon from the previous
			// render.
			if ( value!=null ) {
				setText(((JInternalFrame)value).getTitle());
				setIcon(((JInternalFrame)value).getFrameIcon());
			}
			setBackground( isSelected ? Color.blue : Color.white );
			setForeground( isSelected ? Color.white : Color.black);
			
			return this;
		}
	}	

	public void saveImage(String type) {
		//MUST SET THE FILE NAME HERE then call other method!

		fileDialog().setDialogType(JFileChooser.SAVE_DIALOG);
	  	fileDialog.setDialogTitle("Export TIFF File");
		fileDialog.setApproveButtonText("Export");
		
		String name = selectedModel().getString("NAME");
		String dir = new StringBuffer(String.valueOf(QRGutils.QRGuserpath()))
			  .append("models/").toString();
		// These comparisons use ==, so they match only identical String instances, such as literal
		// constants. Any other value falls through to JPEG.
		if ( type == "JPEG" ) {
			if ( !name.toUpperCase().endsWith(".JPG")) {
				name = QRGutils.replaceExtension(name,"jpg");
			}
		} else if ( type == "TIFF" ) {
			if ( !name.toUpperCase().endsWith(".TIF")) {
				name = QRGutils.replaceExtension(name,"tif");
			}
		} else if ( type == "BMP" ) {
			if ( !name.toUpperCase().endsWith(".BMP")) {
				name = QRGutils.replaceExtension(name,"bmp");
			}
		} else {
			if ( !name.toUpperCase().endsWith(".JPG")) {
				name = QRGutils.replaceExtension(name,"jpg");
			}
			type = "JPEG";
		}
		String filepath = new StringBuffer(String.valueOf(dir)).append(name).toString();
		File file = new File(filepath);
		int result = 0;

		fileDialog().setDialogType(JFileChooser.SAVE_DIALOG);
		fileDialog.setApproveButtonText("Export");
		if ( type=="JPEG" ) {
		  	fileDialog.setDialogTitle("Export VModel JPG Image File");
			fileDialog().setFileFilter(jpgFileFilter());
		} else if ( type=="TIFF"  ) {
		  	fileDialog.setDialogTitle("Export VModel TIF Image File");
			fileDialog().setFileFilter(tifFileFilter());
		} else if ( type=="BMP"  ) {
		  	fileDialog.setDialogTitle("Export VModel BMP Image File");
			fileDialog().setFileFilter(bmpFileFilter());
		} else {
		  	fileDialog.setDialogTitle("Export VModel JPG Image File");
			fileDialog().setFileFilter(jpgFileFilter());
		}
			fileDialog().setSelectedFile( file );
			fileDialog().setCurrentDirectory( file );
			fileDialog().rescanCurrentDirectory();
			
			result = fileDialog()
				.showDialog(frame(), null);
			if (result==JFileChooser.APPROVE_OPTION) {
				file = fileDialog().getSelectedFile();
				name = file.getName();
				// Here the directory is joined with "/" rather than QRGpathseparator(), unlike the
				// load dialogs.
				dir = new StringBuffer(String.valueOf(file.getParent())).append("/").toString();

				if ( name!=null ) {
					saveImage(type,new StringBuffer(String.valueOf(dir)).append(name).toString());
				}
			} 
	}
	public void saveImage(String type, String name ) {
		ModelPane modelpane = selectedWindow().modelPane();
		Model model = currentModel();
		modelpane.deselectAll();
		Dimension size = modelpane.viewpane().getSize();
		int width = 0;
		int height = 0;
		// The minimum starts at the view size and the maximum at 0, so the union of visible peers'
		// bounds sets the crop. If no peer is visible, width and height come out negative.
		int minX = size.width;
		int minY = size.height
			;
		int maxX = 0;
		int maxY = 0;
		Point fpos = null;
		Dimension fsiz = null;
		int fsizW = 0; int fsizH = 0;
		Instance instance = null;
		PeerElement peer = null;
		
		for (Enumeration instances=model.instances().elements(); instances.hasMoreElements();) {
			instance = (Instance)instances.nextElement();
			peer = (PeerElement)instance.peer();
			if ( peer.isVisible() ) {
				fpos = peer.getLocation();
				fsiz = peer.getSize();
				fsizW = fsiz.width ;
				fsizH = fsiz.height ;
				minX = Math.min(minX,fpos.x);
				minY = Math.min(minY,fpos.y);
				maxX = Math.max(maxX,fpos.x+fsizW);
				maxY = Math.max(maxY,fpos.y+fsizH);
			}
		}
		// An empty model exports a fixed 648 by 468 image from the origin.
		if (model.instances().isEmpty()) {
			minY = 0;
			minX = 0;
			maxX = 648;
			maxY = 468; 
			width = maxX - minX;
			height = maxY - minY;
		} else {
			width = maxX - minX ;
			height = maxY - minY ;
		}
		Image img = modelpane.viewpane().createImage(width,height);
		Graphics ig = img.getGraphics();
		int result = 0;
		// The graphics are shifted so the top-left of the crop lands at 0,0. The background is set
		// to white only while painting, then put back.
		ig.translate(-minX,-minY);
		Color fi = modelpane.viewpane().getBackground();
		modelpane.viewpane().setBackground(QRGconstants.WHITE);
		modelpane.viewpane().paint(ig);
		modelpane.viewpane().setBackground(fi);
		if (type=="JPEG"  ) {
			if ( !name.toUpperCase().endsWith(".JPG")) {
				name = QRGutils.replaceExtension(name,"jpg");
			}
			saveJPEG(img, name);
		} else if (type=="TIFF"  ) {
			TIFF tiff = new TIFF();
			if ( !name.toUpperCase().endsWith(".TIF")) {
				name = QRGutils.replaceExtension(name,"tif");
			}
			tiff.encode(img, name, 1);
		} else if (type=="BMP"  ) {
			if ( !name.toUpperCase().endsWith(".BMP")) {
				name = QRGutils.replaceExtension(name,"bmp");
			}
			saveBMP(img, name);
		} else {
			if ( !name.toUpperCase().endsWith(".JPG")) {
				name = QRGutils.replaceExtension(name,"jpg");
			}
			saveJPEG(img, name);
		}
	}
	
	public void saveJPEG(Image pic, String filepath) {
		try {
			JPGOptions fo = new JPGOptions( );
			// Quality 90 is set on Jimi's JPEG options. Any failure while writing is reported only
			// as a warning, and no file is guaranteed to exist.
			fo.setQuality( 90 );
			
			JimiWriter jw = Jimi.createJimiWriter(filepath);
			jw.setSource(pic);
			if (fo != null) {
				jw.setOptions(fo);
			}
			jw.putImage(filepath);
		} catch (Exception e) {
			QRGutils.warn("MacClassroom.saveJPEG","IOException in saveJPEG()");
		}
	}		
}
