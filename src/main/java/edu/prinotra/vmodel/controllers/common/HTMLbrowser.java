package edu.prinotra.vmodel.controllers.common;

import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.VModelConstants;

import java.awt.Dimension;
import java.io.IOException;
import java.net.URL;

import javax.swing.JFrame;

/**
A frame that shows HTML pages in an HTMLpanel.
*/
public class HTMLbrowser
	extends JFrame
	implements VModelConstants
{
	
	/**
	The constructor for the dialog.
	*/
	public HTMLbrowser() {
	
		// panel() creates the panel on first use, so the content pane gets the same panel that
		// later calls use.
		getContentPane().add(panel(), "Center");

	}

	/**
	The constructor for the dialog.
	@param fileBase the base address for the page.
	@param page the name of the page to open the browser up on.
	*/
	public HTMLbrowser(String fileBase, String page) {

		this();
		gotoPage(fileBase, page);
	}

	/**
	The constructor for the dialog.
	@param page the name of the page to open the browser up on.
	*/
	public HTMLbrowser(String page) {

		// A bare page name is looked up under the help folder of the project root.
		this(QRGutils.QRGroot() + "resources/help/", page);
	}

	/**
	The HTML panel shown in this browser.
	*/
	protected HTMLpanel panel = null;

	/**
	The HTML panel shown in this browser, created on first use.
	@return the HTML panel.
	*/
	public HTMLpanel panel()
	{
		if (this.panel == null)
		{
			this.panel = new HTMLpanel();
		}
		return this.panel;
	}
		
    public void gotoPage(String base, String page) {
    	
    	panel().gotoPage(base, page);
    	// Every page change shows the frame and brings it to the front.
    	setVisible(true);
		toFront();
	
	}
 
	public void setPage(String address) {

		panel().setPage(address);
	
	}

	public void setPage(URL isURL) throws IOException {

		try {
			
			panel().setPage(isURL);
		
		} catch (IOException e) {
		
			// The exception is caught only to be rethrown unchanged, so callers still handle the
			// IOException.
			throw e;
		
		}
	
	}

	public void setBase(String isURL) 
	{ panel().setBase(isURL); }

	public void setBase(URL isURL) 
	{ panel().setBase(isURL); }

	/**
	A class level HTMLbrowser pointer.
	VModel should only ever have one so pointer is made available from anywhere in VModel.
	*/
	public static HTMLbrowser popupBrowser = null;

	/**
	Show the given page in the shared popup browser, creating it if it does not exist yet.
	*/
	public static HTMLbrowser popupBrowser(String windowTitle, String pageURL, Dimension windowSize)
	{
		if (popupBrowser == null) {
			popupBrowser = new HTMLbrowser(pageURL);
		} else {
			popupBrowser.gotoPage(QRGutils.QRGroot() + "resources/help/", pageURL);
		}
		popupBrowser.setTitle(windowTitle);
		popupBrowser.setSize(windowSize);
		popupBrowser.setVisible(true);
		return popupBrowser;
	}

}
