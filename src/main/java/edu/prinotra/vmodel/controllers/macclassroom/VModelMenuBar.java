/*
 * Builds the VModel window's menu bar as a tree of Swing menus and items, each kept in a protected
 * field. Each field sits behind a getter that creates it on first call and a one-argument setter
 * that replaces it. The constructor runs makeMenuBar, which pulls each shown menu and item through
 * those getters and assembles File, Edit, View, Window and Help, leaving several file and edit
 * items out when QRGutils.isApplet() is true. Each item's listener defers its work with
 * SwingUtilities.invokeLater and then calls into the MacClassroom returned by controller(), which
 * is looked up only when the action runs. updateWidgets recomputes enabled states on demand from
 * the controller's current model, selection and clipboard, and from the item count of a static
 * Models menu shared by every instance.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

import edu.prinotra.utils.ImageCache;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.Model;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;

/**
 * Provides a menu bar for the VModel window. This class is a subclass of
 * {@link javax.swing.JMenuBar JMenuBar}. Menu item action is handled by the
 * controller {@link edu.prinotra.vmodel.VModel VModel}, so no methods of this class
 * actually "do anything" until handed to the controller for interpretation.
 * 
 * @see edu.prinotra.vmodel.VModel
 */

public class VModelMenuBar extends JMenuBar implements VModelConstants {

	/**
	 * Once construction returns, every menu and item that the bar shows exists with its listener.
	 * makeMenuBar reaches them through the getters, and none of the getters call controller(), so
	 * no controller is needed to build the bar.
	 */
	public VModelMenuBar() {
		super();
		makeMenuBar();
	}

	// //////////////////////////////////////////////////////////////////////////
	//
	// :file menu portal
	protected JMenu menuFile = null;

	/**
	 * Creates the File menu on first call and returns that same instance afterwards. makeMenuBar
	 * depends on this, since it calls menuFile() once per item added and every call must reach one
	 * menu.
	 */
	public JMenu menuFile() {
		if (menuFile == null) {
			menuFile = new JMenu("File");
		}
		return menuFile;
	}

	/**
	 * Stores and returns the given menu. The bar keeps whatever component makeMenuBar already
	 * added, so a replacement made later only changes what later getter calls, such as those in
	 * updateWidgets, return. The same holds for each one-argument setter in this class.
	 */
	public JMenu menuFile(JMenu m) {
		menuFile = m;
		return m;
	}

	// :file new menu item portal
	protected JMenuItem menuFileNew = null;

	/**
	 * The null check means the item, its icon and its listener are created only once, however
	 * often the getter runs. A second listener is never attached by calling the getter again.
	 */
	public JMenuItem menuFileNew() {
		if (menuFileNew == null) {
			menuFileNew = new JMenuItem("New Model", ImageCache
					.getImage("new.gif"));
			menuFileNew.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							controller().makeModel();
						}
					};
					// invokeLater queues the runnable on the event dispatch thread to run after
					// the current event has finished dispatching. So makeModel starts once the
					// menu has handled the click. Every listener in this class uses the same
					// pattern.
					SwingUtilities.invokeLater(doStart);
				}
			});
		}

		return menuFileNew;
	}

	public JMenuItem menuFileNew(JMenuItem m) {
		menuFileNew = m;
		return m;
	}

	// :file open menu item portal
	protected JMenuItem menuFileOpen = null;

	/**
	 * Added to the File menu only when QRGutils.isApplet() is false. updateWidgets still creates
	 * it through this getter and enables it in both modes.
	 */
	public JMenuItem menuFileOpen() {
		if (menuFileOpen == null) {
			menuFileOpen = new JMenuItem("Open Model File", ImageCache
					.getImage("open.gif"));
			menuFileOpen.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							controller().load();
						}
					};
					SwingUtilities.invokeLater(doStart);
				}

			});
		}

		return menuFileOpen;
	}

	public JMenuItem menuFileOpen(JMenuItem m) {
		menuFileOpen = m;
		return m;
	}

	// :file save menu item portal
	protected JMenuItem menuFileSave = null;

	/**
	 * Calls the no-argument save. Save As below differs only in passing false to save.
	 */
	public JMenuItem menuFileSave() {
		if (menuFileSave == null) {
			menuFileSave = new JMenuItem("Save Model File", ImageCache
					.getImage("save.gif"));
			menuFileSave.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							controller().save();
						}
					};
					SwingUtilities.invokeLater(doStart);
				}

			});
		}

		return menuFileSave;
	}

	public JMenuItem menuFileSave(JMenuItem m) {
		menuFileSave = m;
		return m;
	}

	// :file save as menu item portal
	protected JMenuItem menuFileSaveAs = null;

	public JMenuItem menuFileSaveAs() {
		if (menuFileSaveAs == null) {
			menuFileSaveAs = new JMenuItem("Save Model File As", ImageCache
					.getImage("saveas.gif"));
			menuFileSaveAs.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							controller().save(false);
						}
					};
					SwingUtilities.invokeLater(doStart);
				}

			});
		}

		return menuFileSaveAs;
	}

	public JMenuItem menuFileSaveAs(JMenuItem m) {
		menuFileSaveAs = m;
		return m;
	}

	// :import file menu
	protected JMenu menuFileImport = null;

	/**
	 * A plain container created lazily; makeMenuBar fills it with the XML and VMF items when not
	 * running as an applet.
	 */
	public JMenu menuFileImport() {
		if (menuFileImport == null) {
			menuFileImport = new JMenu("Import");
		}
		return menuFileImport;
	}

	public JMenu menuFileImport(JMenu m) {
		menuFileImport = m;
		return m;
	}

	// :import file sub menu
	protected JMenuItem menuFileImportXML = null;

	/**
	 * The import items carry no icon, and each calls its own loader on the controller: loadXML
	 * here and loadVMF in the next item.
	 */
	public JMenuItem menuFileImportXML() {
		if (menuFileImportXML == null) {
			menuFileImportXML = new JMenuItem("Import from XML");
			menuFileImportXML.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							controller().loadXML();
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}

		return menuFileImportXML;
	}

	public JMenuItem menuFileImportXML(JMenuItem m) {
		menuFileImportXML = m;
		return m;
	}

	// :import file sub menu
	protected JMenuItem menuFileImportVMF = null;

	public JMenuItem menuFileImportVMF() {
		if (menuFileImportVMF == null) {
			menuFileImportVMF = new JMenuItem("Import from VMF");
			menuFileImportVMF.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							controller().loadVMF();
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}

		return menuFileImportVMF;
	}

	public JMenuItem menuFileImportVMF(JMenuItem m) {
		menuFileImportVMF = m;
		return m;
	}

	// :export file menu
	protected JMenu menuFileExport = null;

	/**
	 * makeMenuBar places HTML first in this submenu, then a separator, then the image formats.
	 * updateWidgets enables the submenu as a whole only while a current model exists.
	 */
	public JMenu menuFileExport() {
		if (menuFileExport == null) {
			menuFileExport = new JMenu("Export");
		}
		return menuFileExport;
	}

	public JMenu menuFileExport(JMenu m) {
		menuFileExport = m;
		return m;
	}

	// :export file sub menu
	protected JMenuItem menuFileExportJPG = null;

	/**
	 * The image export items differ only in their label and in the format string passed to
	 * saveImage: JPEG here, then BMP, TIFF and PNM.
	 */
	public JMenuItem menuFileExportJPG() {
		if (menuFileExportJPG == null) {
			menuFileExportJPG = new JMenuItem("Export to JPEG");
			menuFileExportJPG.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							// The format name string is handed to the controller as is.
							controller().saveImage("JPEG");
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuFileExportJPG;
	}

	public JMenuItem menuFileExportJPG(JMenuItem m) {
		menuFileExportJPG = m;
		return m;
	}

	// :export file sub menu
	protected JMenuItem menuFileExportBMP = null;

	public JMenuItem menuFileExportBMP() {
		if (menuFileExportBMP == null) {
			menuFileExportBMP = new JMenuItem("Export to BMP");
			menuFileExportBMP.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							controller().saveImage("BMP");
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuFileExportBMP;
	}

	public JMenuItem menuFileExportBMP(JMenuItem m) {
		menuFileExportBMP = m;
		return m;
	}

	// :export file sub menu
	protected JMenuItem menuFileExportTIF = null;

	public JMenuItem menuFileExportTIF() {
		if (menuFileExportTIF == null) {
			menuFileExportTIF = new JMenuItem("Export to TIFF");
			menuFileExportTIF.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							controller().saveImage("TIFF");
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuFileExportTIF;
	}

	public JMenuItem menuFileExportTIF(JMenuItem m) {
		menuFileExportTIF = m;
		return m;
	}

	// :export file sub menu
	protected JMenuItem menuFileExportPNM = null;

	public JMenuItem menuFileExportPNM() {
		if (menuFileExportPNM == null) {
			// The label mentions .ppm, but saveImage receives only the string PNM below.
			menuFileExportPNM = new JMenuItem("Export to PNM (.ppm)");
			menuFileExportPNM.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							controller().saveImage("PNM");
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuFileExportPNM;
	}

	public JMenuItem menuFileExportPNM(JMenuItem m) {
		menuFileExportPNM = m;
		return m;
	}

	// :export file sub menu
	protected JMenuItem menuFileExportHTML = null;

	/**
	 * HTML export goes through saveHTML instead of saveImage and passes no format string.
	 */
	public JMenuItem menuFileExportHTML() {
		if (menuFileExportHTML == null) {
			menuFileExportHTML = new JMenuItem("Export to HTML");
			menuFileExportHTML.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							controller().saveHTML();
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuFileExportHTML;
	}

	public JMenuItem menuFileExportHTML(JMenuItem m) {
		menuFileExportHTML = m;
		return m;
	}

	// :close menu item portal
	protected JMenuItem menuFileClose = null;

	/**
	 * Close and Close All sit outside both isApplet checks, so they appear in both modes.
	 * updateWidgets enables them only while a current model exists.
	 */
	public JMenuItem menuFileClose() {
		if (menuFileClose == null) {
			menuFileClose = new JMenuItem("Close");
			menuFileClose.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							controller().closeModel();
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuFileClose;
	}

	public JMenuItem menuFileClose(JMenuItem m) {
		menuFileClose = m;
		return m;
	}

	// :close all menu item portal
	protected JMenuItem menuFileCloseAll = null;

	public JMenuItem menuFileCloseAll() {
		if (menuFileCloseAll == null) {
			menuFileCloseAll = new JMenuItem("Close All");
			menuFileCloseAll.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							controller().closeAllModels();
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuFileCloseAll;
	}

	public JMenuItem menuFileCloseAll(JMenuItem m) {
		menuFileCloseAll = m;
		return m;
	}

	// :print preview menu item portal
	protected JMenuItem menuFilePrintPreview = null;

	/**
	 * Calls showPreview on the controller's modelOverview object, the same object the Model
	 * Overview item uses with showOverview.
	 */
	public JMenuItem menuFilePrintPreview() {
		if (menuFilePrintPreview == null) {
			menuFilePrintPreview = new JMenuItem("Print Preview", ImageCache
					.getImage("printpreview.gif"));
			menuFilePrintPreview.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							controller().modelOverview().showPreview();
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}

		return menuFilePrintPreview;
	}

	public JMenuItem menuFilePrintPreview(JMenuItem m) {
		menuFilePrintPreview = m;
		return m;
	}

	// :print menu item portal
	protected JMenuItem menuFilePrint = null;

	/**
	 * Print first queues a runnable on the event dispatch thread. That runnable then hands the
	 * actual work to a new thread, so the queued runnable returns at once.
	 */
	public JMenuItem menuFilePrint() {
		if (menuFilePrint == null) {
			menuFilePrint = new JMenuItem("Print", ImageCache
					.getImage("print.gif"));
			menuFilePrint.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							// The try covers only creating and starting the thread; an exception
							// there is ignored. Exceptions thrown inside the new thread's run are
							// outside this try and are not caught by it.
							try {
								// printing runs on its own thread so the menu is not blocked
								Thread t = new Thread() {
									public void run() {
										// selectedWindow is read on the new thread, outside the
										// event dispatch thread. When it returns null, nothing is
										// raised and nothing is printed.
										ModelFrame win = controller()
										.selectedWindow();
								        if (win != null) {
								            // The window is raised first, then the thread pauses
								            // 300 milliseconds before calling printModel. If the
								            // sleep is interrupted, the exception is swallowed and
								            // printing still follows.
								            win.toFront();
								            try {
								                Thread.sleep(300);
								            } catch (Exception e) {}
								            controller().printModel();
								        }
									}
								};
								t.start();
							} catch (Exception e) {
							}
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}

		return menuFilePrint;
	}

	public JMenuItem menuFilePrint(JMenuItem m) {
		menuFilePrint = m;
		return m;
	}

	// :exit menu item portal
	protected JMenuItem menuFileExit = null;

	/**
	 * Exit calls quit. updateWidgets enables it in every state, so it is usable with no model
	 * open.
	 */
	public JMenuItem menuFileExit() {
		if (menuFileExit == null) {
			menuFileExit = new JMenuItem("Exit");
			menuFileExit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							controller().quit();
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuFileExit;
	}

	public JMenuItem menuFileExit(JMenuItem m) {
		menuFileExit = m;
		return m;
	}

	// :edit menu portal
	protected JMenu menuEdit = null;

	/**
	 * Holds cut, copy and paste, then select and deselect, then the two library items, plus
	 * Preferences outside applet mode.
	 */
	public JMenu menuEdit() {
		if (menuEdit == null) {
			menuEdit = new JMenu("Edit");
		}
		return menuEdit;
	}

	public JMenu menuEdit(JMenu m) {
		menuEdit = m;
		return m;
	}

	// :add to library menu portal
	protected JMenuItem menuEditAddToLibrary = null;

	/**
	 * Delegates to the controller's add-to-library button through doClick, which runs that
	 * button's listeners synchronously. The menu item and the button therefore share one action.
	 */
	public JMenuItem menuEditAddToLibrary() {
		if (menuEditAddToLibrary == null) {
			menuEditAddToLibrary = new JMenuItem("Add To Library", ImageCache
					.getImage("addToLibrary.gif"));
			menuEditAddToLibrary.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							controller().addToLibraryButton().doClick();
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuEditAddToLibrary;
	}

	public JMenuItem menuEditAddToLibrary(JMenuItem m) {
		menuEditAddToLibrary = m;
		return m;
	}

	// :add group to library menu portal
	protected JMenuItem menuEditAddGroupToLibrary = null;

	/**
	 * Works like the single add-to-library item but clicks the group button. updateWidgets enables
	 * this one for any non-empty selection, while the single item needs exactly one selected
	 * component.
	 */
	public JMenuItem menuEditAddGroupToLibrary() {
		if (menuEditAddGroupToLibrary == null) {
			menuEditAddGroupToLibrary = new JMenuItem("Add Group To Library",
					ImageCache.getImage("addGroupToLibrary.gif"));
			menuEditAddGroupToLibrary.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							controller().addGroupToLibraryButton().doClick();
						}

					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuEditAddGroupToLibrary;
	}

	public JMenuItem menuEditAddGroupToLibrary(JMenuItem m) {
		menuEditAddGroupToLibrary = m;
		return m;
	}

	// :select all menu item portal
	protected JMenuItem menuEditSelectAll = null;

	/**
	 * Does nothing when selectedModel() is null. Otherwise it calls selectAll on the model pane of
	 * selectedWindow().
	 */
	public JMenuItem menuEditSelectAll() {
		if (menuEditSelectAll == null) {
			menuEditSelectAll = new JMenuItem("Select All");
			menuEditSelectAll.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							if (controller().selectedModel() != null) {
								controller().selectedWindow().modelPane()
										.selectAll();
							}
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuEditSelectAll;
	}

	public JMenuItem menuEditSelectAll(JMenuItem m) {
		menuEditSelectAll = m;
		return m;
	}

	// :deselect all menu item portal
	protected JMenuItem menuEditDeSelectAll = null;

	/**
	 * Mirrors Select All, guarded by the same selectedModel() check, but calls deselectAll.
	 */
	public JMenuItem menuEditDeSelectAll() {
		if (menuEditDeSelectAll == null) {
			menuEditDeSelectAll = new JMenuItem("Deselect All");
			menuEditDeSelectAll.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							if (controller().selectedModel() != null) {
								controller().selectedWindow().modelPane()
										.deselectAll();
							}
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuEditDeSelectAll;
	}

	public JMenuItem menuEditDeSelectAll(JMenuItem m) {
		menuEditDeSelectAll = m;
		return m;
	}

	// :cut menu item portal
	protected JMenuItem menuEditCut = null;

	/**
	 * Cut guards on currentModel(), while Copy and Paste below guard on selectedModel(). The guard
	 * sits inside the runnable, so it is checked when the action runs, not when the menu is built.
	 */
	public JMenuItem menuEditCut() {
		if (menuEditCut == null) {
			menuEditCut = new JMenuItem("Cut", ImageCache.getImage("cut.gif"));
			menuEditCut.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							if (controller().currentModel() != null) {
								controller().cut();
							}
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuEditCut;
	}

	public JMenuItem menuEditCut(JMenuItem m) {
		menuEditCut = m;
		return m;
	}

	// :copy menu item portal
	protected JMenuItem menuEditCopy = null;

	public JMenuItem menuEditCopy() {
		if (menuEditCopy == null) {
			menuEditCopy = new JMenuItem("Copy", ImageCache
					.getImage("copy.gif"));
			menuEditCopy.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							if (controller().selectedModel() != null) {
								controller().copy();
							}
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuEditCopy;
	}

	public JMenuItem menuEditCopy(JMenuItem m) {
		menuEditCopy = m;
		return m;
	}

	// :paste menu item portal
	protected JMenuItem menuEditPaste = null;

	public JMenuItem menuEditPaste() {
		if (menuEditPaste == null) {
			menuEditPaste = new JMenuItem("Paste", ImageCache
					.getImage("paste.gif"));
			menuEditPaste.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							if (controller().selectedModel() != null) {
								controller().paste();
							}
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuEditPaste;
	}

	public JMenuItem menuEditPaste(JMenuItem m) {
		menuEditPaste = m;
		return m;
	}

	// :preferences menu item portal
	protected JMenuItem menuEditPreferences = null;

	/**
	 * Shows the controller's preferences dialog. makeMenuBar adds this item, after its own
	 * separator, only when QRGutils.isApplet() is false.
	 */
	public JMenuItem menuEditPreferences() {
		if (menuEditPreferences == null) {
			menuEditPreferences = new JMenuItem("Preferences");
			menuEditPreferences.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							controller().preferencesDialog().show();
						}

					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuEditPreferences;
	}

	public JMenuItem menuEditPreferences(JMenuItem m) {
		menuEditPreferences = m;
		return m;
	}

	// :view menu portal
	protected JMenu menuView = null;

	/**
	 * updateWidgets disables the whole View menu when there is no current model.
	 */
	public JMenu menuView() {
		if (menuView == null) {
			menuView = new JMenu("View");
		}
		return menuView;
	}

	public JMenu menuView(JMenu m) {
		menuView = m;
		return m;
	}

	// :cascade menu item portal
	protected JMenuItem menuViewCascade = null;

	/**
	 * makeMenuBar places Cascade and Tile in the Window menu, not the View menu. updateWidgets
	 * enables them only while the Models submenu holds at least one item.
	 */
	public JMenuItem menuViewCascade() {
		if (menuViewCascade == null) {
			menuViewCascade = new JMenuItem("Cascade Model Windows");
			menuViewCascade.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							controller().cascadeModelFrames();
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}

		return menuViewCascade;
	}

	public JMenuItem menuViewCascade(JMenuItem m) {
		menuViewCascade = m;
		return m;
	}

	// :tile menu item portal
	protected JMenuItem menuViewTile = null;

	public JMenuItem menuViewTile() {
		if (menuViewTile == null) {
			menuViewTile = new JMenuItem("Tile Model Windows");
			menuViewTile.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							controller().tileModelFrames();
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuViewTile;
	}

	public JMenuItem menuViewTile(JMenuItem m) {
		menuViewTile = m;
		return m;
	}

	// :problem menu item portal
	protected JCheckBoxMenuItem menuViewProblem = null;

	public JCheckBoxMenuItem menuViewProblem() {
		if (menuViewProblem == null) {
			menuViewProblem = new JCheckBoxMenuItem("Show Problem Statement");
			menuViewProblem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ActionEvent evnt = e;
					Runnable doStart = new Runnable() {
						public void run() {
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuViewProblem;
	}

	public JCheckBoxMenuItem menuViewProblem(JCheckBoxMenuItem m) {
		menuViewProblem = m;
		return m;
	}

	// :rulers menu item portal
	protected JCheckBoxMenuItem menuViewRulers = null;

	/**
	 * Starts checked. Swing toggles a check box menu item before firing its action, so isSelected,
	 * read inside the runnable, gives the new state that is passed to showRulers on the selected
	 * window's pane.
	 */
	public JCheckBoxMenuItem menuViewRulers() {
		if (menuViewRulers == null) {
			menuViewRulers = new JCheckBoxMenuItem("Show Rulers");
			menuViewRulers.setSelected(true);
			menuViewRulers.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					ActionEvent evnt = e;
					Runnable doStart = new Runnable() {
						public void run() {
							controller().selectedWindow().modelPane().showRulers(
									menuViewRulers().isSelected());
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuViewRulers;
	}

	public JCheckBoxMenuItem menuViewRulers(JCheckBoxMenuItem m) {
		menuViewRulers = m;
		return m;
	}

	// :view all menu item portal
	protected JRadioButtonMenuItem menuViewAll = null;

	public JRadioButtonMenuItem menuViewAll() {
		if (menuViewAll == null) {
			menuViewAll = new JRadioButtonMenuItem("View All Maps");
		}
		return menuViewAll;
	}

	public JRadioButtonMenuItem menuViewAll(JRadioButtonMenuItem m) {
		menuViewAll = m;
		return m;
	}

	// :view causal menu item portal
	protected JRadioButtonMenuItem menuViewCausal = null;

	public JRadioButtonMenuItem menuViewCausal() {
		if (menuViewCausal == null) {
			menuViewCausal = new JRadioButtonMenuItem("Highlight Causes");
		}
		return menuViewCausal;
	}

	public JRadioButtonMenuItem menuViewCausal(JRadioButtonMenuItem m) {
		menuViewCausal = m;
		return m;
	}

	// :view situation menu item portal
	protected JRadioButtonMenuItem menuViewSituation = null;

	public JRadioButtonMenuItem menuViewSituation() {
		if (menuViewSituation == null) {
			menuViewSituation = new JRadioButtonMenuItem(
					"Highlight Objects & Describers");
		}
		return menuViewSituation;
	}

	public JRadioButtonMenuItem menuViewSituation(JRadioButtonMenuItem m) {
		menuViewSituation = m;
		return m;
	}

	// :view evidence menu item portal
	protected JRadioButtonMenuItem menuViewEvidence = null;

	public JRadioButtonMenuItem menuViewEvidence() {
		if (menuViewEvidence == null) {
			menuViewEvidence = new JRadioButtonMenuItem(
					"Highlight Justify Map");
		}
		return menuViewEvidence;
	}

	public JRadioButtonMenuItem menuViewEvidence(JRadioButtonMenuItem m) {
		menuViewEvidence = m;
		return m;
	}

	// :hide justify menu item portal
	protected JRadioButtonMenuItem menuViewButJustify = null;

	public JRadioButtonMenuItem menuViewButJustify() {
		if (menuViewButJustify == null) {
			menuViewButJustify = new JRadioButtonMenuItem("Hide Justify Map");
		}
		return menuViewButJustify;
	}

	public JRadioButtonMenuItem menuViewButJustify(JRadioButtonMenuItem m) {
		menuViewButJustify = m;
		return m;
	}

	// :window menu portal
	protected JMenu menuWindow = null;

	/**
	 * Holds Cascade, Tile, the side panel check box and, last, the shared Models submenu.
	 */
	public JMenu menuWindow() {
		if (menuWindow == null) {
			menuWindow = new JMenu("Window");
		}
		return menuWindow;
	}

	public JMenu menuWindow(JMenu m) {
		menuWindow = m;
		return m;
	}

	// :window models menu portal
	protected static JMenu menuWindowModels = null;

	/**
	 * The field is static, so one Models menu is shared by every VModelMenuBar. This static getter
	 * lets code reach it, and create it lazily, without an instance.
	 */
	public static JMenu menuWindowModels() {
		if (menuWindowModels == null) {
			menuWindowModels = new JMenu("Models");
		}
		return menuWindowModels;
	}

	/**
	 * Although this is an instance method, it writes the static field, so the replacement is seen
	 * by every menu bar, not just this one.
	 */
	public JMenu menuWindowModels(JMenu m) {
		menuWindowModels = m;
		return m;
	}

	// :window models menu group
	protected ButtonGroup menuWindowModelsGroup = null;

	/**
	 * On first call it creates the group through the setter, so both paths store into the same
	 * field.
	 */
	public ButtonGroup menuWindowModelsGroup() {
		if (menuWindowModelsGroup == null) {
			menuWindowModelsGroup(new ButtonGroup());
		}
		return menuWindowModelsGroup;
	}

	public ButtonGroup menuWindowModelsGroup(ButtonGroup m) {
		menuWindowModelsGroup = m;
		return m;
	}

	// :side panel menu item portal
	protected JCheckBoxMenuItem menuWindowOntology = null;

	/**
	 * Starts checked. When toggled, it shows or hides the VModelSidePanel.self() instance
	 * according to getState, which already returns the new state when the action fires.
	 */
	public JCheckBoxMenuItem menuWindowOntology() {
		if (menuWindowOntology == null) {
			menuWindowOntology = new JCheckBoxMenuItem("Show Side Panel");
			menuWindowOntology.setSelected(true);
			menuWindowOntology.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							// In both the shown and hidden cases, the divider is then set to the
							// frame width minus 200 pixels. For example, a frame 1000 pixels wide
							// puts the divider at 800.
							VModelSidePanel.self().setVisible(
									menuWindowOntology().getState());
							// Hidden, the panel leaves the divider at the edge; it comes back as
							// wide as it starts.
							controller().splitpane().setDividerLocation(
									controller().frame().getSize().width - 200);
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}

		return menuWindowOntology;
	}

	public JCheckBoxMenuItem menuWindowOntology(JCheckBoxMenuItem m) {
		menuWindowOntology = m;
		return m;
	}

	// :model overview menu item portal
	protected JMenuItem menuWindowModelOverview = null;

	/**
	 * makeMenuBar puts this item at the top of the View menu, not the Window menu. It calls
	 * showOverview on the same modelOverview object that Print Preview uses.
	 */
	public JMenuItem menuWindowModelOverview() {
		if (menuWindowModelOverview == null) {
			menuWindowModelOverview = new JMenuItem("Model Overview", ImageCache
					.getImage("preview.gif"));
			menuWindowModelOverview.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							controller().modelOverview().showOverview();
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}

		return menuWindowModelOverview;
	}

	public JMenuItem menuWindowModelOverview(JMenuItem m) {
		menuWindowModelOverview = m;
		return m;
	}

	// :help menu portal
	protected JMenu menuHelp = null;

	public JMenu menuHelp() {
		if (menuHelp == null) {
			menuHelp = new JMenu("Help");
		}
		return menuHelp;
	}

	public JMenu menuHelp(JMenu m) {
		menuHelp = m;
		return m;
	}

	// :index menu item portal
	protected JMenuItem menuHelpIndex = null;

	/**
	 * Calls help on the controller. Keyboard Help below calls shortcutHelp instead.
	 */
	public JMenuItem menuHelpIndex() {
		if (menuHelpIndex == null) {
			menuHelpIndex = new JMenuItem("Index");
			menuHelpIndex.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							controller().help();
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuHelpIndex;
	}

	public JMenuItem menuHelpIndex(JMenuItem m) {
		menuHelpIndex = m;
		return m;
	}

	// :keys menu item portal
	protected JMenuItem menuHelpKeys = null;

	public JMenuItem menuHelpKeys() {
		if (menuHelpKeys == null) {
			menuHelpKeys = new JMenuItem("Keyboard Help");
			menuHelpKeys.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							controller().shortcutHelp();
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuHelpKeys;
	}

	public JMenuItem menuHelpKeys(JMenuItem m) {
		menuHelpKeys = m;
		return m;
	}

	// :coach menu item portal
	protected JMenuItem menuEMailCoach = null;

	/**
	 * Clicks the coach button first and then selects the e-mail tab. Because doClick runs the
	 * button's listeners synchronously before returning, the tab selection is applied last and is
	 * what remains selected.
	 */
	public JMenuItem menuEMailCoach() {
		if (menuEMailCoach == null) {
			menuEMailCoach = new JMenuItem("eMail Doctor V.");
			menuEMailCoach.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							controller().sidepanel().coachButton().doClick();
							controller().sidepanel().coachPanel().setSelectedComponent(controller().sidepanel().coachEmailPanel());
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuEMailCoach;
	}

	public JMenuItem menuEMailCoach(JMenuItem m) {
		menuEMailCoach = m;
		return m;
	}
	
	// :grammar coach menu item portal
	protected JMenuItem menuGrammarCoach = null;

	/**
	 * Does nothing without a current model. Otherwise it runs checkModel with Model.CHECKALL and
	 * true, then refreshes the selected pane's context help, then opens the coach. The tab it
	 * selects comes from controller().coachAskPanel(), while the e-mail item takes its tab from
	 * sidepanel().
	 */
	public JMenuItem menuGrammarCoach() {
		if (menuGrammarCoach == null) {
			menuGrammarCoach = new JMenuItem("VModel Coach");
			menuGrammarCoach.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
					public void run() {
						Model model = controller().currentModel();
						if (model != null) {
							controller().checkModel(model,
									Model.CHECKALL, true);
							controller().selectedWindow()
									.modelPane().updateContextHelp();
							controller().sidepanel().coachButton().doClick();
							controller().sidepanel().coachPanel().setSelectedComponent(controller().coachAskPanel());
						}
					}
				};
				SwingUtilities.invokeLater(doStart);
					
			}
			});
		}
		return menuGrammarCoach;
	}
	
	public JMenuItem menuGrammarCoach(JMenuItem m) {
		menuGrammarCoach = m;
		return m;
	}
	
	// :about menu item portal
	protected JMenuItem menuHelpAbout = null;

	/**
	 * Calls about on the controller; it is added last in the Help menu, after a separator.
	 */
	public JMenuItem menuHelpAbout() {
		if (menuHelpAbout == null) {
			menuHelpAbout = new JMenuItem("About");
			menuHelpAbout.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							controller().about();
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuHelpAbout;
	}

	public JMenuItem menuHelpAbout(JMenuItem m) {
		menuHelpAbout = m;
		return m;
	}

	/**
	 * Creates the VModel menubar.
	 */

	public void makeMenuBar() {

		// When true, the menus leave out Open, Save, Save As, Import, Export, Print Preview, Print
		// and Preferences, with the separators that go with them.
		boolean flag = QRGutils.isApplet();

		// /////////////////////////////////////////////////////////////////////////
		//
		// FILE MENU
		//
		add(menuFile());
		// New comes first in both modes. In applet mode, for example, the File menu reads New,
		// separator, Close, Close All, separator, Exit.
		menuFile().add(menuFileNew());

		if (!flag) {

			menuFile().add(menuFileOpen());
			menuFile().addSeparator();
			menuFile().add(menuFileSave());
			menuFile().add(menuFileSaveAs());
			menuFile().add(menuFileImport());
			menuFileImport().add(menuFileImportXML());
			menuFileImport().add(menuFileImportVMF());
			menuFile().add(menuFileExport());
			// The order here, HTML, separator, then JPEG, TIFF, BMP and PNM, is set only by these
			// calls, not by the order in which the getters are declared.
			menuFileExport().add(menuFileExportHTML());

			menuFileExport().addSeparator();

			menuFileExport().add(menuFileExportJPG());
			menuFileExport().add(menuFileExportTIF());
			menuFileExport().add(menuFileExportBMP());
			menuFileExport().add(menuFileExportPNM());

		}

		menuFile().addSeparator();
		menuFile().add(menuFileClose());
		menuFile().add(menuFileCloseAll());

		if (!flag) {
			menuFile().addSeparator();
			menuFile().add(menuFilePrintPreview());
			menuFile().add(menuFilePrint());
		}

		menuFile().addSeparator();
		menuFile().add(menuFileExit());

		// /////////////////////////////////////////////////////////////////////////
		//
		// EDIT MENU
		//
		add(menuEdit());
		// Cut, copy and paste come first, then select and deselect, then the two library items,
		// each group split off by a separator.
		menuEdit().add(menuEditCut());
		menuEdit().add(menuEditCopy());
		menuEdit().add(menuEditPaste());

		menuEdit().addSeparator();

		menuEdit().add(menuEditSelectAll());
		menuEdit().add(menuEditDeSelectAll());

		menuEdit().addSeparator();

		menuEdit().add(menuEditAddToLibrary());
		menuEdit().add(menuEditAddGroupToLibrary());

		if (!flag) {
			menuEdit().addSeparator();
			menuEdit().add(menuEditPreferences());
		}

		// /////////////////////////////////////////////////////////////////////////
		//
		// View MENU
		//
		add(menuView());

		// View holds only Model Overview, a separator and the rulers check box.
		menuView().add(menuWindowModelOverview());
		menuView().addSeparator();
		menuView().add(menuViewRulers());

		// /////////////////////////////////////////////////////////////////////////
		//
		// WINDOW MENU
		//
		add(menuWindow());
		menuWindow().add(menuViewCascade());
		menuWindow().add(menuViewTile());
		menuWindow().addSeparator();

		menuWindow().add(menuWindowOntology());
		menuWindow().addSeparator();

		// Because the Models menu is static, building a second VModelMenuBar adds this same JMenu
		// again, and Swing moves a component to its newest parent. The menu then appears only in
		// the newest bar.
		menuWindow().add(menuWindowModels());

		// /////////////////////////////////////////////////////////////////////////
		//
		// HELP MENU
		//
		add(menuHelp());
		// Help order is Index, Keyboard Help and VModel Coach, then the e-mail item, then About,
		// with separators between the groups.
		menuHelp().add(menuHelpIndex());
		menuHelp().add(menuHelpKeys());
		menuHelp().add(menuGrammarCoach());
		menuHelp().addSeparator();
		menuHelp().add(menuEMailCoach());
		menuHelp().addSeparator();
		menuHelp().add(menuHelpAbout());
	}

	/**
	 * Enables/disables menu widgets relative to what is available
	 */

	public void updateWidgets() {
		// selectedItems is true only when a window is selected and its pane's selectedComponents
		// is non-empty. The null check comes first so the pane is never read from a null window.
		boolean modelexists = controller().currentModel() != null;
		boolean selectedItems = controller().selectedWindow() != null
				&& !controller().selectedWindow().modelPane()
						.selectedComponents().isEmpty();

		// File, New, Open and Exit are switched on in every state; the rest of the file items
		// follow modelexists. Items left out in applet mode are still created by these getter
		// calls, but they are not in the bar.
		menuFile().setEnabled(true);
		menuFileNew().setEnabled(true);
		menuFileOpen().setEnabled(true);
		menuFileSave().setEnabled(modelexists);
		menuFileSaveAs().setEnabled(modelexists);
		menuFileExport().setEnabled(modelexists);
		menuFileClose().setEnabled(modelexists);
		menuFileCloseAll().setEnabled(modelexists);
		menuFilePrintPreview().setEnabled(modelexists);
		menuFilePrint().setEnabled(modelexists);
		menuFileExit().setEnabled(true);

		// For example, with a model open and two components selected, Copy, Cut, Deselect All and
		// Add Group To Library are enabled. Add To Library stays off because it needs a selection
		// size of exactly one.
		menuEditCopy().setEnabled(modelexists && selectedItems);
		menuEditCut().setEnabled(modelexists && selectedItems);
		// Reads the controller's clipboard field directly, so Paste depends on that field being
		// non-null and not on the system clipboard.
		menuEditPaste().setEnabled(
				modelexists && controller().clipboard != null);
		// Requires the current model to hold at least one instance. The && short-circuit means
		// currentModel() is dereferenced only when modelexists is true.
		menuEditSelectAll().setEnabled(
				modelexists && !controller().currentModel().instances().isEmpty());
		menuEditDeSelectAll().setEnabled(modelexists && selectedItems);
		menuEditAddToLibrary()
				.setEnabled(
						modelexists
								&& controller().selectedWindow().modelPane()
										.selectedComponents().size() == 1);
		menuEditAddGroupToLibrary().setEnabled(modelexists && selectedItems);

		menuView().setEnabled(modelexists);
		menuWindowModelOverview().setEnabled(modelexists);

		// Enabled only with a model. The check mark is then overwritten from the current model's
		// SHOWRULERS value, so switching models shows that model's setting; with no model, the
		// mark is left as it was.
		menuViewRulers().setEnabled(modelexists);
		if (modelexists)
			menuViewRulers().setSelected(controller().currentModel().getBoolean("SHOWRULERS"));
		// For example, with three entries in Models, Cascade, Tile and the Models submenu are
		// enabled; with none, all three are off.
		menuViewCascade().setEnabled(menuWindowModels().getItemCount() > 0);
		menuViewTile().setEnabled(menuWindowModels().getItemCount() > 0);
		menuWindowOntology().setEnabled(true);
		menuWindowModels().setEnabled(menuWindowModels().getItemCount() > 0);

		// The coach item follows modelexists, matching the guard inside its own listener.
		menuGrammarCoach().setEnabled(modelexists);
	}

	/**
	 * Looks up VModel.controller() on every call and casts it to MacClassroom, so the language
	 * throws ClassCastException if another controller type is installed. Listeners call this only
	 * when an action runs, never while the menu is being built.
	 */
	public MacClassroom controller() {
		MacClassroom result = (MacClassroom) (VModel.controller());
		return result;
	}

}
