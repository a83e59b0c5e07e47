/*
 * A modal Swing dialog that draws the current model onto an offscreen page image, shows it scaled
 * on a canvas, and sends it to an AWT print job. show() gets the bounding box of the visible
 * instances and splits it into 648x468 tiles. It then renders through drawPage (the whole model on
 * one image) or, in preview mode, drawPage2 (one tile or one page of coach help per image). Back
 * and forward step pageNumber between 0 and pageMax and redraw only the image. The printing paths
 * set printingP so that show() renders without showing the dialog. They run on worker threads
 * while the modal PrintProgressDialog is up.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

import edu.prinotra.utils.ImageCache;
import edu.prinotra.utils.QRGconstants;
import edu.prinotra.utils.QRGpanel;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.Instance;
import edu.prinotra.vmodel.Model;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelConstants;
import edu.prinotra.vmodel.controllers.common.HTMLpanel;
import edu.prinotra.vmodel.controllers.common.RotateFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * <p>
 * The dialog to show a model overview.
 * </p>
 */
public class ModelOverviewDialog extends JDialog
    implements VModelConstants, ActionListener, KeyListener
{
    /**
     * Progress window owned by the controller's frame. printModel and printPage get a print job,
     * then run the matching Aux method of the overview dialog on a new thread while this window is
     * shown.
     */
    public static class PrintProgressDialog extends JDialog
    {
        public JLabel label;
        public JProgressBar progressBar;
        /**
         * Total shown in the label by setPage; setPages sets it before each printed page.
         */
        public int maxPages;
	final ModelOverviewDialog dialog;

        public PrintProgressDialog(ModelOverviewDialog _dialog)
	{
	    super(_dialog.controller().frame(), "Print Progress");
	    dialog = _dialog;
            label = null;
            progressBar = null;
            maxPages = 0;
            // Being modal, setVisible(true) blocks the caller until the worker's queued
            // setVisible(false) runs.
            setModal(true);
            setSize(200,50);
            setLocation(QRGutils.center(dialog.controller().frame().getSize(), getSize()));
            label = new JLabel("Printing ...");
            progressBar = new JProgressBar();
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(label, "North");
            getContentPane().add(progressBar, "Center");
        }

        /**
         * Resets the bar to the range 0..pages at value 0. printModelAux calls this before every
         * page, so the range follows a pageMax that show() may recompute.
         */
        public void setPages(int pages)
	{
            maxPages = pages;
            label.setText("Printing ...");
            progressBar.setMinimum(0);
            progressBar.setMaximum(pages);
            progressBar.setValue(0);
        }
        
        /**
         * With maxPages 5, setPage(2) shows "Printing 2 of 5" and moves the bar to 2.
         */
        public void setPage(int page)
	{
            label.setText(("Printing "+page+" of "+maxPages));
            progressBar.setValue(page);
        }
        
        /**
         * Asks the user for a print job on the calling thread. A cancelled dialog returns null,
         * and then nothing is printed. The worker is started and this modal dialog shown on the
         * event thread, so the hide the worker queues there runs only once the dialog is up; the
         * calling thread waits until then.
         */
        public void printModel()
	{
	    PrintJob pjob = Toolkit.getDefaultToolkit().getPrintJob
		(dialog.controller().frame(), "VModel", null);
            label.setText("Printing...");
            if (pjob != null)
	    {
                try {
                    final Thread t = new Thread()
		    {
                            public void run()
			    {
                                dialog.printModelAux(pjob);
                                // Hiding the dialog ends its modal loop, so the invokeAndWait
                                // below can return and the calling thread continues.
                                SwingUtilities.invokeLater(new Runnable()
				{
                                        public void run()
					{
                                            setVisible(false);
                                        }
                                    });
                            }
                        };
                    // Print in a separate thread so the modal
                    // progress dialog can be shown meanwhile.
                    SwingUtilities.invokeAndWait(new Runnable()
		    {
                            public void run()
			    {
                                t.start();
                                setVisible(true);
                            }
                        });
                } catch (Exception err)
		{
                    // Catches the checked exceptions of invokeAndWait (interruption, or an
                    // exception thrown inside the runnable) and only logs them.
                    QRGutils.debugStackTrace(err);
                }
            }
        }
        
        /**
         * Same thread handoff as printModel, but the worker runs printPageAux, which prints only
         * the page currently rendered.
         */
        public void printPage()
	{
	    PrintJob pjob = Toolkit.getDefaultToolkit().getPrintJob
		(dialog.controller().frame(), "VModel", null);
            label.setText("Printing...");
            if (pjob != null)
	    {
                try {
                    final Thread t = new Thread()
		    {
                            public void run()
			    {
                                // Renders and prints one page; the hide queued below runs after
                                // it, whether or not printing succeeded.
                                dialog.printPageAux(pjob);
                                SwingUtilities.invokeLater(new Runnable()
				{
                                        public void run()
					{
                                            setVisible(false);
                                        }
                                    });
                            }
                        };
                    // Print in a separate thread so the modal
                    // progress dialog can be shown meanwhile.
                    SwingUtilities.invokeAndWait(new Runnable()
		    {
                            public void run()
			    {
                                t.start();
                                setVisible(true);
                            }
                        });
                } catch (Exception err)
		{
                    QRGutils.debugStackTrace(err);
                }
            }
        }
    }

    /**
     * Created lazily on first use and kept for later prints. Worker threads update its label and
     * bar during printing.
     */
    protected PrintProgressDialog progress = null;
    public PrintProgressDialog progress()
    {
	if (progress == null)
	{
	    progress = new PrintProgressDialog(this);
	}
	return progress;
    }

    /**
     * Picks the paged drawPage2 rendering and the fixed 692x512 image in show(); false gives the
     * whole-model image drawn by drawPage.
     */
    protected boolean previewP = false;
    public boolean previewP() { return previewP; }
    public boolean previewP(boolean f)
    {
	previewP = f;
	return f;
    }

    /**
     * Offscreen image that drawPage and drawPage2 draw into and the canvas paints. show() replaces
     * it on each call.
     */
    protected Image pageImage = null;
    public Image pageImage() { return pageImage; }
    public Image pageImage(Image i) { pageImage = i; return i; }

    protected JButton done = null;
    public JButton done() { return done; }

    public JButton done(JButton b) { done = b; return b; }

    protected JButton printButton = null;
    public JButton printButton()
    {
	if (printButton == null)
	{
	    printButton =
		new JButton("Print", ImageCache.getImage("print.gif"));
	}
	return printButton;
    }

    protected JButton printPreviewButton = null;
    public JButton printPreviewButton()
    {
	if (printPreviewButton == null)
	{
	    printPreviewButton = 
		new JButton
		("Print Preview",ImageCache.getImage("printpreview.gif"));
	    printPreviewButton.setToolTipText("Print Preview");
	    // Listener added here rather than in tools(), so the button switches to preview even
	    // before tools2 exists.
	    printPreviewButton.addActionListener(new ActionListener()
		{
		    public void actionPerformed(ActionEvent e)
		    {
			showPreview();
		    }
		});
	}
	return printPreviewButton;
    }

    protected JButton modelOverviewButton = null;
    public JButton modelOverviewButton()
    {
	if (modelOverviewButton == null)
	{
	    modelOverviewButton =
		new JButton("Model Overview",ImageCache.getImage("preview.gif"));
	    modelOverviewButton.setToolTipText("Print Preview");
	    // Returns from preview to the whole-model view.
	    modelOverviewButton.addActionListener(new ActionListener()
		{
		    public void actionPerformed(ActionEvent e)
		    {
			showOverview();
		    }
		});
	}
	return modelOverviewButton;
    }

    protected QRGpanel canvas = null;
    public QRGpanel canvas() { return canvas; }
    public QRGpanel canvas(QRGpanel c) { canvas = c; return c; }

    /**
     * Casts the global controller to this package's Controller; any other controller type fails
     * here with a ClassCastException.
     */
    public Controller controller()
    {
	return (Controller) VModel.controller();
    }

    /**
     * Zero-based page index; drawPage2 and the info label show it plus one.
     */
    protected int pageNumber = 0;
    public int pageNumber() { return pageNumber; }
    public int pageNumber(int n)
    {
	pageNumber = n;
	return n;
    }
    /**
     * In preview, the last valid zero-based page index after show() adjusts it; in overview, the
     * tile count.
     */
    protected int pageMax = 1;
    public int pageMax() { return pageMax; }
    public int pageMax(int n)
    {
	pageMax = n;
	return n;
    }

    protected JButton back = null;
    public JButton back()
    {
	return back;
    }

    public JButton back(JButton b)
    {
	back = b;
	return b;
    }

    protected JButton forward = null;
    public JButton forward()
    { return forward; }

    public JButton forward(JButton b)
    {
	forward = b;
	return b;
    }

    protected JLabel info = null;
    public JLabel info()
    { return info; }

    public JLabel info(JLabel label)
    {
	info = label;
	return label;
    }

    protected JButton printPageButton = null;
    public JButton printPageButton()
    {
	return printPageButton;
    }

    public JButton printPageButton(JButton b)
    {
	printPageButton = b;
	return b;
    }

    protected JButton printAllButton = null;
    public JButton printAllButton()
    {
	return printAllButton;
    }

    public JButton printAllButton(JButton b)
    {
	printAllButton = b;
	return b;
    }

//////////////////////////////////////////////////////////////////////
//// Overview Stuff.
////
    public HTMLpanel coachPanel = null;
    /**
     * True only while a print path calls show(); it skips showing the dialog and makes
     * drawCornerMarks draw nothing.
     */
    protected boolean printingP = false;

    /**
     * Sizes the overview toolbar to the dialog width less the Done button and 10 pixels. With a
     * 640-wide dialog and a 70-wide Done button, it gets 560. done() must exist, which the
     * constructor ensures.
     */
    public void showOverview()
    {
	Dimension s = null;
	Dimension ds = null;
	previewP(false);
	pageNumber(0);
	tools2().setVisible(false);
	tools().setVisible(true);
	s = getSize();
	ds = done().getSize();
	tools().setSize((s.width - ds.width - 10),(ds.height-10));
	tools().setPreferredSize(tools().getSize());
	show();
    }
    
    /**
     * Starts preview at page 0 with back disabled. The page count is not known until show() below
     * recomputes pageMax.
     */
    public void showPreview()
    {
	Dimension s = null;
	Dimension ds = null;
	previewP(true);
	pageNumber(0);
	back().setEnabled(false);
	forward().setEnabled(true);
	tools().setVisible(false);
	tools2().setVisible(true);
	s = getSize();
	ds = done().getSize();
	tools2().setSize((s.width - ds.width - 10),(ds.height-10));
	tools2().setPreferredSize(tools2().getSize());
	show();
    }
    
    
    /**
     * Recomputes the page layout and image from the model's current state and renders pageNumber
     * into it. It shows the dialog modally only when not printing.
     */
    public void show()
    {
	ModelPane modelpane = controller().selectedWindow().modelPane();
	Model model = controller().currentModel();
	Enumeration instances = null;
        Instance instance = null;
        Point fpos = null;
        Dimension fsiz = null;
        PeerElement peer = null;
        int fsizW = 0, fsizH = 0;
	int width=0,height=0;

	modelpane.deselectAll();
	// Runs a full check of the model before measuring it; whatever the check changes is drawn
	// after this call.
	controller().checkModel(model,Model.CHECKALL,true);
	// The component pane's size seeds the minimum corner, so instances placed beyond it still
	// widen the box through the max side.
	Dimension size = modelpane.componentpane().getSize();
	// The minimum starts at the pane size and the maximum at 0, so any visible instance narrows
	// the box. If no instance is visible, the box is empty and a default page is used below.
	int minX = size.width,minY = size.height,maxX = 0,maxY = 0;
	// Refreshes the pane before the peers' positions and sizes are read below.
	modelpane.reView();

	// Bounding box of all visible instances.
	instances = model.instances().elements();
	while (instances.hasMoreElements())
	{
	    instance = (Instance) instances.nextElement();
	    // Every instance's peer must be a PeerElement, or this cast throws.
	    peer = (PeerElement) instance.peer();
	    if (peer.isVisible())
	    {
		fpos = peer.getLocation();
		fsiz = peer.getSize();
		fsizW = fsiz.width;
		fsizH = fsiz.height;
		
		minX = Math.min(minX,fpos.x);
		minY = Math.min(minY,fpos.y);		
		maxX = Math.max(maxX,(fpos.x+fsizW));
		maxY = Math.max(maxY,(fpos.y+fsizH));
	    }
	}
	// An empty model, or one with no visible instance, has no bounding box, since minX/minY would
	// stay at the pane size and max at 0. Fall back to one 648x468 page at the origin.
	if (model.instances().isEmpty() || maxX < minX || maxY < minY)
	{
	    minY = minX = 0;
	    maxX = 648; maxY = 468;
	    width = maxX - minX;
	    height = maxY - minY;
	}
	else
	{
	    width = maxX - minX;
	    height = maxY - minY;
	}
	// Kept in fields because drawPage and drawPage2 translate by these values, and drawPage2 needs
	// the tile counts to place each page.
	modelMinX = minX;
	modelMinY = minY;
	modelWidth = width;
	modelHeight = height;
	// Tiles are 648 by 468. A 1000x500 box gives ceil(1000/648)=2 columns and ceil(500/468)=2
	// rows. The next two lines recompute the same product, so pageMax becomes 4.
	modelPagesX = (int) (Math.ceil((double) width/(double) 648));
	modelPagesY = (int) (Math.ceil((double) height/(double) 468));
	pageMax((int) (Math.ceil((double) width/(double) 648)));
	pageMax(pageMax() *
		((int) (Math.ceil((double) height/(double) 468))));
	if (previewP())
	{
	    // 692x512 is one 648x468 tile plus 44 pixels: 22 of margin on each side for the corner
	    // marks and footer.
	    pageImage(controller().frame().createImage(692,512));
	    // The coach panel is rebuilt from the controller's current context help on every show() in
	    // preview.
	    coachPanel = new HTMLpanel();
	    coachPanel.setSize(648,(468));
	    coachPanel.setPreferredSize(coachPanel.getSize());
	    coachPanel.viewPane().setSize(648,468);
	    coachPanel.viewPane().setPreferredSize(coachPanel.getSize());
	    String source = "<HTML><HEAD><TITLE>"+"Ask Doc V."+
		"</TITLE></HEAD><BODY>";
	    source += controller().updateContextHelp();
	    source +="</BODY></HTML>";
	    coachPanel.viewPane().setContentType("text/html");
	    coachPanel.viewPane().setText(source);
	    
	    // Turns the tile count into the last page index, with coach pages added. With 4 tiles and
	    // a view pane 900 high, pageMax = -1+4+ceil(900/468) = 5. Pages 0..5 appear as "of 6".
	    pageMax(-1+pageMax()+((int) (Math.ceil(coachPanel.viewPane().getHeight()/468.0))));
	}
	else
	{
	    // The overview image holds the whole box plus the same 44-pixel margins; a 1000x500 box
	    // gives a 1044x544 image.
	    pageImage(controller().frame().createImage
		      ((int) width + 44,(int) height + 44));
	}
	if (previewP())
	{
	    // drawPage2 also refreshes the info label that its footer text uses.
	    drawPage2(pageImage().getGraphics(),pageNumber());
	}
	else
	{
	    drawPage(pageImage().getGraphics(),pageNumber());
	}
	if (!printingP)
	{
	    // Modal, so super.show() blocks its caller until Done, Ctrl/Meta-W or a print path hides
	    // the dialog.
	    setModal(true);
	    setTitle
		(VModel.preferences().getString("USERNAME")+
		 " : "+controller().selectedModel().name());
	    super.show();
	    repaint();
	}
    }

    /**
     * Written by show() on each call: the box origin and size in pane coordinates, and its counts
     * of tile columns and rows.
     */
    public int modelMinX = 0,modelMinY = 0,modelWidth = 0,
	modelHeight = 0,modelPagesX = 0,modelPagesY = 0;

    /**
     * Draws 32-pixel L marks at the four corners, in a Graphics already moved 22 pixels in. The
     * right edge is at width-40 and the bottom at height-29. Printing leaves them out.
     */
    public void drawCornerMarks(Graphics pg)
    {
	if (!printingP)
	{
	    int width = pageImage().getWidth(null);
	    int height = pageImage().getHeight(null);
	    pg.drawLine(0,0,(0+0),(0+32));
	    pg.drawLine(0,0,(0+32),0);
	    pg.drawLine((width-44+4),0,(width-44+4),(0+32));
	    pg.drawLine((width-44+4),0,(width-44+4-32),0);
	    pg.drawLine(0,(height-33+4),0,(height-33+4-32));
	    pg.drawLine(0,(height-33+4),(0+32),(height-33+4));
	    pg.drawLine((width-44+4),(height-33+4),(width-44+4),
			(height-33+4-32));
	    pg.drawLine((width-44+4),(height-33+4),
			(width-44+4-32),(height-33+4));
	}
    }

    /**
     * Renders the whole model once. It fills white, draws corner marks at the image's inner bounds
     * and moves in 24 pixels. It clips to the box size and draws the tile grid. It then shifts by
     * the box origin so the top-left instance lands at the page origin. The page argument is not
     * used.
     */
    public void drawPage(Graphics pg,int page)
    {
	int width,height;
	int mnx = modelMinX;
	int mny = modelMinY;
	if (controller().selectedModel() != null)
	{
	    width = pageImage().getWidth(null);
	    height = pageImage().getHeight(null);
	    Rectangle clipbounds = pg.getClipBounds();
	    if (clipbounds == null)
	    {
		// With no clip set, the whole image is taken as the area to clear.
		clipbounds = new Rectangle(0,0,pageImage().getWidth(null),pageImage().getHeight(null));
	    }
	    
	    
	    pg.setColor(QRGconstants.WHITE);
	    pg.fillRect(0,0,clipbounds.width+5,clipbounds.height+5);
	    pg.setColor(QRGconstants.BLACK);
	    
	    pg.translate(22,22);
	    //border
	    pg.drawLine(0,0,(0+0),(0+32));
	    pg.drawLine(0,0,(0+32),0);
	    pg.drawLine((width-44+4),0,(width-44+4),(0+32));
	    pg.drawLine((width-44+4),0,(width-44+4-32),0);
	    // These bottom marks use height-40, unlike drawCornerMarks' height-29, because no footer
	    // line is drawn here.
	    pg.drawLine(0,(height-44+4),0,(height-44+4-32));
	    pg.drawLine(0,(height-44+4),(0+32),(height-44+4));
	    pg.drawLine((width-44+4),(height-44+4),(width-44+4),
			(height-44+4-32));
	    pg.drawLine((width-44+4),(height-44+4),
			(width-44+4-32),(height-44+4));
	
	    pg.setColor(QRGconstants.WHITE);
	    pg.translate(2,2);
	    // The clip limits drawing to the 1000x500 area of a 1044x544 image, so nothing from the
	    // model spills into the margins.
	    pg.setClip(0,0,(int) width-44,(int) height-44);	    pg.fillRect(0,0,(int) width-44,(int) height-44);
	    drawguides(pg,(int) width-44,(int) height-44);
	    
	    pg.translate(-mnx,-mny);
	    
	    // Connections are drawn first so that components are drawn over their ends.
	    controller().selectedWindow().modelPane().drawConnections(pg);
	    controller().selectedWindow().modelPane().componentpane().printComponents(pg);
	}
    }

    /**
     * Renders one page of the preview. Indices below the tile count show one 648x468 piece of the
     * model. Higher indices show a 468-pixel slice of the coach help. Both kinds get corner marks,
     * a footer line and a page label.
     */
    public void drawPage2(Graphics pg,int page)
    {
	int width,height;
	int mnx = modelMinX;
	int mny = modelMinY;
	if (controller().selectedModel() != null)
	{
	    width = pageImage().getWidth(null);
	    height = pageImage().getHeight(null);
	    Rectangle clipbounds = pg.getClipBounds();
	    // Set first because the footer strings below read this text.
	    info().setText("Page "+(page+1)+" of "+(pageMax()+1));
	    if (clipbounds == null)
	    {
		clipbounds = new Rectangle(0,0,pageImage().getWidth(null),pageImage().getHeight(null));
	    }
	    if (page<modelPagesX*modelPagesY)
	    {
		pg.setColor(QRGconstants.WHITE);
		pg.fillRect(0,0,clipbounds.width+5,clipbounds.height+5);
		pg.setColor(QRGconstants.BLACK);
		pg.translate(22,22);
		drawCornerMarks(pg);
		// The footer baseline is at height-30 in the moved space, 482 for the 512-high preview
		// image, just under the bottom marks.
		pg.drawString(controller().currentModel().getString("USERID")+
			      " : "+controller().currentModel().name()+
			      " : "+info().getText(),
			      2,height-44+4+10);
		pg.setColor(QRGconstants.WHITE);
		pg.translate(2,2);
		pg.setClip(0,0,(int) width-44,(int) height-44);
		pg.fillRect(0,0,(int) width-44,(int) height-44);
		drawguides2(pg,(int) width-44,(int) height-44,page);
		// Pages run down each column first. The column is (page/rows)%columns and the row is
		// page%rows. With 2x2 tiles, page 3 gives column 1 and row 1, so the shift is -minX-648,
		// -minY-468.
		pg.translate(-mnx-(((page/modelPagesY)%modelPagesX)*648),
			     -mny-(((page%modelPagesY))*468));
		controller().selectedWindow().modelPane().drawConnections(pg);
		controller().selectedWindow().modelPane().componentpane().printComponents(pg);
	    }
	    else
	    {
		// Pages after the model pages show the coach text.
		pg.setColor(QRGconstants.WHITE);
		// Same frame as a model page, so coach pages match in margins, marks and footer.
		pg.fillRect(0,0,clipbounds.width+5,clipbounds.height+5);
		pg.setColor(QRGconstants.BLACK);
		pg.translate(22,22);
		drawCornerMarks(pg);
		pg.drawString(controller().currentModel().getString("USERID")+
			      " : "+controller().currentModel().name()+
			      " : "+info().getText(),
			      2,height-44+4+10);
		pg.setColor(QRGconstants.WHITE);
		pg.translate(2,2);
		pg.setClip(0,0,(int) width-44,(int) height-44);
		pg.fillRect(0,0,(int) width-44,(int) height-44);
		drawguides2(pg,(int) width-44,(int) height-44,page);
		// Coach pages scroll the coach panel in 468-pixel steps, counting from the first page
		// after the model pages.
		pg.translate(0,-((page-(modelPagesX*modelPagesY))*468));

		// With 4 model pages, page 5 is shifted up 468 pixels and shows the coach text's second
		// slice.
		coachPanel.viewPane().print(pg);
	    }
	}
    }

    /**
     * Outlines the area, draws grid lines every 648 and 468 pixels, and labels each cell. The
     * labels go down each column first, matching drawPage2's page order. The caller's colour is
     * restored.
     */
    public void drawguides(Graphics g,int w,int h)
    {
	Color c = g.getColor();
	g.setColor(QRGconstants.LIGHTBLUE);
	int page = 0;
	g.drawRect(0,0,w-1,h-1);
	for (int x = 0; x < w; x += 648)
	{
	    g.drawLine(x,0,x,h);
	}
	for (int y = 0; y < h; y += 468)
	{
	    g.drawLine(0,y,w,y);
	}
	for (int x = 0; x < w; x += 648 )
	{
	    for (int y = 0; y < h; y += 468)
	    {
		g.drawString("Page "+(page++ +1),x+10,y+20);
	    }
	}
	
	g.setColor(c);
    }
    
    /**
     * Preview counterpart of drawguides: only the frame and this page's one-based label.
     */
    public void drawguides2(Graphics g,int w,int h,int page)
    {
	Color c = g.getColor();
	g.setColor(QRGconstants.LIGHTBLUE);
	g.drawRect(0,0,w-1,h-1);	
	g.drawString("Page "+(page+1),10,20);
	g.setColor(c);
    }

////////////////////////////////////////////////////////////
////  Printing.
////

    public void printPage()
    {
	progress().printPage();
    }

    /**
     * Reports 1 of 1, then re-renders the current page and mode into pageImage without showing the
     * dialog. The image is rotated a quarter turn, drawn at 50,50 on the job's graphics, and the
     * job is ended.
     */
    public void printPageAux(PrintJob pjob)
    {
	progress().setPages(1);
	progress().setPage(1);
        try
	{
	    if (controller().selectedModel() != null &&
		pjob != null)
	    {
		printingP = true;
		show();
		printingP = false;
		ImageFilter filter = new RotateFilter(Math.PI/2.0);
		ImageProducer producer	= null;
		Image rotatedImage = null;
		Graphics pj = null;
		
		producer = new FilteredImageSource(pageImage().getSource(),filter);
		rotatedImage = controller().frame().createImage(producer);
		pj = pjob.getGraphics();
		pj.drawImage(rotatedImage,50,50,null);
		pjob.end();
	    }
	}
        catch(Exception e)
	{ 
	    QRGutils.debug("ModelOverviewDialog.printPage","Error while printing.");
	    QRGutils.debugStackTrace(e);
	}
	// After printing, show() runs again with printingP false, so the image is re-rendered and the
	// dialog shown.
	progress().label.setText("Done.");
	show();
    }

    public void printModel()
    {
	progress().printModel();
    }

    /**
     * Saves visibility, mode and page, then prints every preview page and restores them. The loop
     * bound pageMax is read again on each pass. The first show() recomputes it for preview even if
     * the dialog was in overview mode.
     */
    public void printModelAux(PrintJob pjob)
    {
	boolean vis = isVisible();
	boolean prevP = previewP();
	int page = pageNumber();
	previewP(true);
        try
	{
	    if (controller().selectedModel() != null &&
		pjob != null)
	    {
		printingP = true;
		for (int p=0; p <= pageMax(); p++)
		{
		    pageNumber(p);
		    show();
		    // Updates the progress bar on every page. With pageMax 3 the label runs from "Printing
		    // 0 of 3" to "Printing 3 of 3".
		    progress().setPages(pageMax());
		    progress().setPage(p);
		    ImageFilter filter = new RotateFilter(Math.PI/2.0);
		    ImageProducer producer	= null;
		    Image rotatedImage = null;
		    Graphics pj = null;
		    producer = new FilteredImageSource(pageImage().getSource(),filter);
		    rotatedImage = controller().frame().createImage(producer);
		    pj = pjob.getGraphics();
		    pj.drawImage(rotatedImage,50,50,null);
		    // Disposing the job's page graphics ends that page, so the next getGraphics starts a
		    // new sheet.
		    pj.dispose();
		}
		pjob.end();		
		printingP = false;
	    }
	}
        catch(Exception e)
	{ 
	    QRGutils.debug("ModelOverviewDialog.printPage","Error while printing.");
	    QRGutils.debugStackTrace(e);
	}
	progress().label.setText("Done.");
	// Restoring the mode and page before show() renders the image as the user last saw it.
	previewP(prevP);
	pageNumber(page);
	if (vis)
	{
	    show();
	}
	setVisible(vis);
    }    

    public void actionPerformed(ActionEvent event)
    {
	Object source = event.getSource();
	// Back and forward exist only in the preview toolbar, so drawPage2 is the right renderer. Each
	// step clamps to 0..pageMax, sets both buttons from the new position, then redraws into the
	// existing image.
	if (source == back())
	{
	    pageNumber(pageNumber()-1);
	    if (pageNumber() < 0)
	    {
		pageNumber(0);
	    }
	    if (pageNumber()<pageMax())
	    {
		forward().setEnabled(true);
	    }
	    else
	    {
		forward().setEnabled(false);
	    }
	    if (pageNumber()>0)
	    {
		back().setEnabled(true);
	    }
	    else
	    {
		back().setEnabled(false);
	    }
	    //Only Re-renders the page.
	    drawPage2(pageImage().getGraphics(),pageNumber());	    
	    canvas().repaint();
	}
	else if (source == forward())
	{
	    pageNumber(pageNumber()+1);
	    // At pageMax 5 on page 5, the page stays 5 and forward is disabled.
	    if (pageNumber() > pageMax())
	    {
		pageNumber(pageMax());
	    }
	    if (pageNumber()<pageMax())
	    {
		forward().setEnabled(true);
	    }
	    else
	    {
		forward().setEnabled(false);
	    }
	    if (pageNumber()>0)
	    {
		back().setEnabled(true);  
	    }
	    else
	    {
		back().setEnabled(false);
	    }
	    //Only Re-renders the page.
	    drawPage2(pageImage().getGraphics(),pageNumber());
	    canvas.repaint();
	}
	else if (source == printPageButton())
	{
	    // The fallback image is created only when show() has never run.
	    if (pageImage() == null)
	    {
		pageImage(canvas().createImage(696,468));
	    }
	    try
	    {
		Thread t = new Thread()
		    {
			public void run()
			{
			    printPage();
			}
		    };
		// Print off the AWT event thread.
		t.start();
	    }
	    catch (Exception err)
	    {
	    }
	}
	else if ((source == printAllButton()) ||
		 (source == printButton()))
	{
	    try
	    {
		Thread t = new Thread()
		    {
			public void run()
			{
			    printModel();
			}
		    };
		// Print off the AWT event thread.
		t.start();
	    }
	    catch (Exception err)
	    {
	    }
	}
	else if (source == done())
	{
	    // Hiding the dialog ends the modal show() that displayed it.
	    this.setVisible(false);
	}
    }
    public void keyTyped(KeyEvent e)
    {
    }
    public void keyPressed(KeyEvent e)
    {
	int kcode = e.getKeyCode();
	int kmod = e.getModifiers();
        if (kcode == KeyEvent.VK_W)
	{
	    // The modifiers are compared for equality, so only Ctrl-W or Meta-W with no other modifier
	    // closes the dialog.
	    if ((kmod == KeyEvent.META_MASK) ||
		(kmod == (KeyEvent.CTRL_MASK)))	    
	    {
		setVisible(false);
	    }
	}
    }
    public void keyReleased(KeyEvent e)
    {   
    }


    /**
     * Bottom strip: Done at the east edge, the overview toolbar in the centre, the preview toolbar
     * at the west.
     */
    protected JPanel buttons = new JPanel(new BorderLayout());
    public JPanel buttons() { return buttons; }

    protected JToolBar tools = null;
    /**
     * Built only once because of the null check. That is also where this dialog is added as the
     * print button's listener, so it is added once.
     */
    public JToolBar tools()
    {
	if (tools == null)
	{
	    tools = new JToolBar();
	    tools.setFloatable(false);
	    // A 1x18 grid gives every toolbar item the same width.
	    tools.setLayout(new GridLayout(1,18));
	    tools().add(printButton());
	    printButton().addActionListener(this);
	    printButton().setEnabled(true);
	    printButton().addKeyListener(this);
	    tools().add(printPreviewButton());
	    tools().addSeparator();
	}
	return tools;
    }
    
    protected JToolBar tools2 = null;
    /**
     * Builds the preview toolbar. This is the only place back, forward, info, printAll and
     * printPage are created, so actionPerformed and showPreview need this method to have run,
     * which the constructor does.
     */
    public JToolBar tools2()
    {
	if (tools2 == null)
	{
	    tools2 = new JToolBar();
	    tools2.setFloatable(false);
	    back(new JButton(ImageCache.getImage("back.gif")));
	    back().setToolTipText("View Previous Page");
	    back().addActionListener(this);
	    // Both arrows start disabled; showPreview enables forward.
	    back().setEnabled(false);
	    back().addKeyListener(this);
	    tools2.add(back());
	    forward(new JButton(ImageCache.getImage("forward.gif")));
	    forward().setToolTipText("View Next Page");
	    forward().addActionListener(this);
	    forward().setEnabled(false);
	    forward().addKeyListener(this);
	    tools2.add(forward());
	    info(new JLabel(" Page 1 of 1"));
	    info().addKeyListener(this);
	    tools2.add(info());

	    tools2.addSeparator();
	    printAllButton(new JButton(ImageCache.getImage("print.gif")));
	    printAllButton().setToolTipText("Print All");
	    printAllButton().addActionListener(this);
	    printAllButton().setEnabled(true);
	    printAllButton().addKeyListener(this);
	    tools2.add(printAllButton());
	    printPageButton(new JButton(ImageCache.getImage("printpage.gif")));
	    printPageButton().setToolTipText("Print Page");
	    printPageButton().addActionListener(this);
	    printPageButton().setEnabled(true);
	    printPageButton().addKeyListener(this);
	    tools2.add(printPageButton());
	    tools2.addSeparator();
	    tools2.add(modelOverviewButton());
	    tools2.addSeparator();
	}
	return tools2;
    }

    /**
     * Lays out the dialog and creates both toolbars. The canvas paints pageImage, so show() must
     * have made the image before the canvas is first painted.
     */
    public ModelOverviewDialog()
    {
    	tools().setVisible(true);
	tools2().setVisible(true);
	addKeyListener(this);
	buttons().add(tools(),"Center");
	buttons().addKeyListener(this);
	done(new JButton("Done"));
	done().addActionListener(this);
	done().setEnabled(true);
	done().addKeyListener(this);
	buttons.add(done(), "East");
	buttons.add(tools(),"Center");
	buttons.add(tools2(),"West");
	getContentPane().add(buttons, "South");
	getContentPane().addKeyListener(this);
	canvas
	    (new QRGpanel()
	{
	    // Draws the page image scaled to fit, centered.
	    public void paint (Graphics g)
	    {
		// Fits the image by its tighter ratio and centres it on the other axis. A 692x512 image on
		// a 639x400 area gives scale 400/512=0.78125, width 540.6, and xoff 0.5*(639-540.6) of
		// about 49.
		double px = pageImage().getWidth(null);
		double py = pageImage().getHeight(null);
		double sx = (double) (canvas().getWidth() -1);
		double sy = (double) (canvas().getHeight() -1);
		double scale;
		double yoff,xoff;
		
		g.setColor(QRGconstants.WHITE);
		g.fillRect(0,0,g.getClipBounds().width,
				  g.getClipBounds().height);
		if ((px/py)  < (sx/sy))
		{
		    scale = (sy/py);
		    xoff = 0.5*(sx-(scale*px));
		    yoff = 0.0;
		}
		else
		{
		    scale = (sx/px);
		    xoff = 0.0;
		    yoff = 0.5*(sy-(scale*py));
		}
		g.translate((int) (xoff),(int) (yoff));
		g.drawImage(pageImage(),
			    0,0,
			    (int) (px*scale),(int) (py*scale),
			    null);
	    }
	}
	);
	canvas.addKeyListener(this);
	getContentPane().add(canvas,"Center");
	// 640x480 is the starting size that showOverview and showPreview use to size the toolbars.
	setSize(640,480);
    }
}
