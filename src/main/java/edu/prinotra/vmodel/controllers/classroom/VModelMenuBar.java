/*
 * Builds the classroom menu bar. Each menu and item is created on first request by a no-argument
 * getter that caches it in a protected field, and a matching one-argument setter replaces that
 * cached instance. The constructor runs makeMenuBar, which calls the getters in a fixed order to
 * assemble File, Edit, View, Window and Help. When QRGutils.isApplet reports true, it leaves out
 * the Open, Save, Export, Print and Preferences entries. Each item's listener only queues a
 * Runnable with SwingUtilities.invokeLater, and that Runnable fetches the controller from VModel
 * when it runs. updateWidgets enables or disables the File entries and Model Overview according to
 * whether the controller has a selected model.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.utils.ImageCache;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelConstants;
import edu.prinotra.vmodel.controllers.common.PNM;
import edu.prinotra.vmodel.controllers.common.TIFF;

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
 * Building the bar never touches the controller: makeMenuBar only creates items and attaches
 * listeners, and controller() is reached only when a queued action runs. So the bar can be
 * constructed before the controller is ready.
 */
public class VModelMenuBar extends JMenuBar implements VModelConstants {
	/**
	 * Field initializers run after super() and before this body, so makeMenuBar finds every
	 * instance field null and creates each item exactly once.
	 */
	public VModelMenuBar() {
		super();
		makeMenuBar();
	}

	// ----------------------------------------------------------------------------
	protected JMenu menuFile = null;

	/**
	 * Getter pattern shared by every menu and item below: return the cached field, creating it on
	 * first call, so makeMenuBar and updateWidgets always reach the same instance.
	 */
	public JMenu menuFile() {
		if (menuFile == null) {
			menuFile = new JMenu("File");
		}
		return menuFile;
	}

	/**
	 * Setter pattern shared by every member below: it only reassigns the field. A replacement
	 * passed in after makeMenuBar has run is not placed on the bar, and the old instance stays
	 * where it was added.
	 */
	public JMenu menuFile(JMenu menu) {
		menuFile = menu;
		return menu;
	}

	// ----------------------------------------------------------------------------
	protected JMenuItem menuFileNew = null;

	/**
	 * The first call also attaches the listener. A replacement installed through the setter
	 * carries only whatever listeners it already had.
	 */
	public JMenuItem menuFileNew() {
		if (menuFileNew == null) {
			menuFileNew = new JMenuItem("New Model", ImageCache
					.getImage("new.gif"));
			// Every listener in this class queues its work with invokeLater instead of running it,
			// so actionPerformed returns at once and the controller call runs after the current
			// event has been handled.
			menuFileNew.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							// controller() is looked up at run time, so the call always reaches
							// whatever controller VModel holds at that moment.
							controller().makeModel();
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuFileNew;
	}

	public JMenuItem menuFileNew(JMenuItem item) {
		menuFileNew = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	protected JMenuItem menuFileOpen = null;

	public JMenuItem menuFileOpen() {
		if (menuFileOpen == null) {
			menuFileOpen = new JMenuItem("Open Model File", ImageCache
					.getImage("open.gif"));

			menuFileOpen.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						// The cast to Classroom throws ClassCastException if VModel's controller
						// is some other Controller. The same holds for every Classroom cast below.
						public void run() {
							((edu.prinotra.vmodel.controllers.classroom.Classroom) controller())
									.load();
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuFileOpen;
	}

	public JMenuItem menuFileOpen(JMenuItem item) {
		menuFileOpen = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	protected JMenuItem menuFileSave = null;

	public JMenuItem menuFileSave() {
		if (menuFileSave == null) {
			menuFileSave = new JMenuItem("Save Model File", ImageCache
					.getImage("save.gif"));

			menuFileSave.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							((edu.prinotra.vmodel.controllers.classroom.Classroom) controller())
									.save();
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuFileSave;
	}

	public JMenuItem menuFileSave(JMenuItem item) {
		menuFileSave = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	protected JMenuItem menuFileSaveAs = null;

	/**
	 * Differs from Save only in calling save with false. It has no icon.
	 */
	public JMenuItem menuFileSaveAs() {
		if (menuFileSaveAs == null) {
			menuFileSaveAs = new JMenuItem("Save Model File As");

			menuFileSaveAs.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							((edu.prinotra.vmodel.controllers.classroom.Classroom) controller())
									.save(false);
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuFileSaveAs;
	}

	public JMenuItem menuFileSaveAs(JMenuItem item) {
		menuFileSaveAs = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	protected JMenu menuFileExport = null;

	/**
	 * Container for the four export items only; it has no listener of its own. updateWidgets
	 * disables it as a whole, which keeps its items out of reach when no model is selected.
	 */
	public JMenu menuFileExport() {
		if (menuFileExport == null) {
			menuFileExport = new JMenu("Export");
		}
		return menuFileExport;
	}

	public JMenu menuFileExport(JMenu menu) {
		menuFileExport = menu;
		return menu;
	}

	// ----------------------------------------------------------------------------
	// PARENT-Export
	protected JMenuItem menuFileExportJPG = null;

	/**
	 * The three image exports share one controller method and differ only in the format name
	 * passed: "JPEG" here, "TIFF" and "PNM" below.
	 */
	public JMenuItem menuFileExportJPG() {
		if (menuFileExportJPG == null) {
			menuFileExportJPG = new JMenuItem("Export to JPEG");

			menuFileExportJPG.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							controller().saveImage("JPEG");
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuFileExportJPG;
	}

	public JMenuItem menuFileExportJPG(JMenuItem item) {
		menuFileExportJPG = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	// PARENT-Export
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

	public JMenuItem menuFileExportTIF(JMenuItem item) {
		menuFileExportTIF = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	// PARENT-Export
	protected JMenuItem menuFileExportPNM = null;

	public JMenuItem menuFileExportPNM() {
		if (menuFileExportPNM == null) {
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

	public JMenuItem menuFileExportPNM(JMenuItem item) {
		menuFileExportPNM = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	// PARENT-Export
	protected JMenuItem menuFileExportHTML = null;

	/**
	 * HTML goes through saveHTML instead of saveImage, so it takes no format name.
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

	public JMenuItem menuFileExportHTML(JMenuItem item) {
		menuFileExportHTML = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	protected JMenuItem menuFileClose = null;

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

	public JMenuItem menuFileClose(JMenuItem item) {
		menuFileClose = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	protected JMenuItem menuFileCloseAll = null;

	/**
	 * Close acts through closeModel and this item through closeAllModels. updateWidgets enables
	 * both only while a model is selected.
	 */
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

	public JMenuItem menuFileCloseAll(JMenuItem item) {
		menuFileCloseAll = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	protected JMenuItem menuFilePrintPreview = null;

	/**
	 * Uses the same modelOverview object as the Model Overview item in the Window menu; this item
	 * calls showPreview, that one showOverview.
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

	public JMenuItem menuFilePrintPreview(JMenuItem item) {
		menuFilePrintPreview = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	protected JMenuItem menuFilePrint = null;

	public JMenuItem menuFilePrint() {
		if (menuFilePrint == null) {
			menuFilePrint = new JMenuItem("Print", ImageCache
					.getImage("print.gif"));

			menuFilePrint.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							((edu.prinotra.vmodel.controllers.classroom.Classroom) controller())
									.printModel();
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuFilePrint;
	}

	public JMenuItem menuFilePrint(JMenuItem item) {
		menuFilePrint = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	protected JMenuItem menuFileExit = null;

	/**
	 * Exit stays enabled in updateWidgets whatever the selection.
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

	public JMenuItem menuFileExit(JMenuItem item) {
		menuFileExit = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	protected JMenu menuEdit = null;

	public JMenu menuEdit() {
		if (menuEdit == null) {
			menuEdit = new JMenu("Edit");
		}
		return menuEdit;
	}

	public JMenu menuEdit(JMenu menu) {
		menuEdit = menu;
		return menu;
	}

	// ----------------------------------------------------------------------------
	protected JMenuItem menuEditSelectAll = null;

	/**
	 * Runs only while a model is selected, then goes through selectedWindow() to that window's
	 * model pane. With no selected model the click does nothing.
	 */
	public JMenuItem menuEditSelectAll() {
		if (menuEditSelectAll == null) {
			menuEditSelectAll = new JMenuItem("Select All");

			menuEditSelectAll.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							if (controller().selectedModel() != null) {
								controller().selectedWindow().modelPane().selectAll();
							}
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuEditSelectAll;
	}

	public JMenuItem menuEditSelectAll(JMenuItem item) {
		menuEditSelectAll = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	protected JMenuItem menuEditCut = null;

	/**
	 * Cut, Copy and Paste all share this guard. With no selected model the queued Runnable returns
	 * without calling the controller.
	 */
	public JMenuItem menuEditCut() {
		if (menuEditCut == null) {
			menuEditCut = new JMenuItem("Cut", ImageCache.getImage("cut.gif"));

			menuEditCut.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							if (controller().selectedModel() != null) {
								((Classroom) controller()).cut();
							}
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuEditCut;
	}

	public JMenuItem menuEditCut(JMenuItem item) {
		menuEditCut = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	protected JMenuItem menuEditCopy = null;

	public JMenuItem menuEditCopy() {
		if (menuEditCopy == null) {
			menuEditCopy = new JMenuItem("Copy", ImageCache.getImage("copy.gif"));

			menuEditCopy.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							if (controller().selectedModel() != null) {
								((Classroom) controller()).copy();
							}
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuEditCopy;
	}

	public JMenuItem menuEditCopy(JMenuItem item) {
		menuEditCopy = item;
		return item;
	}

	// ----------------------------------------------------------------------------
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
								((Classroom) controller()).paste();
							}
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuEditPaste;
	}

	public JMenuItem menuEditPaste(JMenuItem item) {
		menuEditPaste = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	protected JMenuItem menuEditGroup = null;

	/**
	 * Not guarded by a selected model: it calls doClick on the controller's group button, so the
	 * button's own listeners decide what happens. A disabled button fires no action from doClick.
	 */
	public JMenuItem menuEditGroup() {
		if (menuEditGroup == null) {
			menuEditGroup = new JMenuItem("Group", ImageCache
					.getImage("group.gif"));

			menuEditGroup.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							((Classroom) controller()).groupButton().doClick();
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuEditGroup;
	}

	public JMenuItem menuEditGroup(JMenuItem item) {
		menuEditGroup = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	protected JMenuItem menuEditPreferences = null;

	/**
	 * Appears only outside applet mode, since makeMenuBar adds it inside the !isApplet block.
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

	public JMenuItem menuEditPreferences(JMenuItem item) {
		menuEditPreferences = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	protected JMenu menuView = null;

	public JMenu menuView() {
		if (menuView == null) {
			menuView = new JMenu("View");
		}
		return menuView;
	}

	public JMenu menuView(JMenu menu) {
		menuView = menu;
		return menu;
	}

	// ----------------------------------------------------------------------------
	protected JMenuItem menuViewCascade = null;

	/**
	 * Despite the menuView prefix, Cascade and Tile are placed in the Window menu by makeMenuBar.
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

	public JMenuItem menuViewCascade(JMenuItem item) {
		menuViewCascade = item;
		return item;
	}

	// ----------------------------------------------------------------------------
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

	public JMenuItem menuViewTile(JMenuItem item) {
		menuViewTile = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	protected JCheckBoxMenuItem menuViewProblem = null;

	/**
	 * isSelected is read inside the queued Runnable, after Swing has already toggled the checkbox,
	 * so it yields the new state. Only the selected window's label changes; with no window
	 * selected, only the checkmark moves.
	 */
	public JCheckBoxMenuItem menuViewProblem() {
		if (menuViewProblem == null) {
			menuViewProblem = new JCheckBoxMenuItem("Show Problem Statement");

			menuViewProblem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					final ActionEvent evnt = e;
					Runnable doStart = new Runnable() {
						public void run() {
							if (controller().selectedWindow() != null) {
								controller().selectedWindow().problemstatementLabel()
										.setVisible(menuViewProblem().isSelected());
							}
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuViewProblem;
	}

	public JCheckBoxMenuItem menuViewProblem(JCheckBoxMenuItem item) {
		menuViewProblem = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	protected JCheckBoxMenuItem menuViewRulers = null;

	/**
	 * Starts checked. Each click applies the new state to the selected window's model pane only,
	 * so other open windows keep their own ruler setting.
	 */
	public JCheckBoxMenuItem menuViewRulers() {
		if (menuViewRulers == null) {
			menuViewRulers = new JCheckBoxMenuItem("Show Rulers");
			menuViewRulers.setSelected(true);

			menuViewRulers.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					final ActionEvent evnt = e;
					Runnable doStart = new Runnable() {
						public void run() {
							if (controller().selectedWindow() != null) {
								controller().selectedWindow().modelPane().showRulers(
										menuViewRulers().isSelected());
							}
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuViewRulers;
	}

	public JCheckBoxMenuItem menuViewRulers(JCheckBoxMenuItem item) {
		menuViewRulers = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	protected JRadioButtonMenuItem menuViewAll = null;

	/**
	 * This and the next three radio items get no listener and no ButtonGroup here, so selecting
	 * one does nothing by itself. makeMenuBar does not add them to any menu.
	 */
	public JRadioButtonMenuItem menuViewAll() {
		if (menuViewAll == null) {
			menuViewAll = new JRadioButtonMenuItem("View All Maps");
		}
		return menuViewAll;
	}

	public JRadioButtonMenuItem menuViewAll(JRadioButtonMenuItem item) {
		menuViewAll = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	protected JRadioButtonMenuItem menuViewCausal = null;

	public JRadioButtonMenuItem menuViewCausal() {
		if (menuViewCausal == null) {
			menuViewCausal = new JRadioButtonMenuItem("Highlight Causes");
		}
		return menuViewCausal;
	}

	public JRadioButtonMenuItem menuViewCausal(JRadioButtonMenuItem item) {
		menuViewCausal = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	protected JRadioButtonMenuItem menuViewSituation = null;

	public JRadioButtonMenuItem menuViewSituation() {
		if (menuViewSituation == null) {
			menuViewSituation = new JRadioButtonMenuItem(
					"Highlight Objects & Describers");
		}
		return menuViewSituation;
	}

	public JRadioButtonMenuItem menuViewSituation(JRadioButtonMenuItem item) {
		menuViewSituation = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	protected JRadioButtonMenuItem menuViewEvidence = null;

	public JRadioButtonMenuItem menuViewEvidence() {
		if (menuViewEvidence == null) {
			menuViewEvidence = new JRadioButtonMenuItem(
					"Highlight Justify Map");
		}
		return menuViewEvidence;
	}

	public JRadioButtonMenuItem menuViewEvidence(JRadioButtonMenuItem item) {
		menuViewEvidence = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	protected JRadioButtonMenuItem menuViewButJustify = null;

	public JRadioButtonMenuItem menuViewButJustify() {
		if (menuViewButJustify == null) {
			menuViewButJustify = new JRadioButtonMenuItem("Hide Justify Map");
		}
		return menuViewButJustify;
	}

	public JRadioButtonMenuItem menuViewButJustify(JRadioButtonMenuItem item) {
		menuViewButJustify = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	protected JMenu menuWindow = null;

	public JMenu menuWindow() {
		if (menuWindow == null) {
			menuWindow = new JMenu("Window");
		}
		return menuWindow;
	}

	public JMenu menuWindow(JMenu menu) {
		menuWindow = menu;
		return menu;
	}

	// ----------------------------------------------------------------------------
	protected static JMenu menuWindowModels = null;

	/**
	 * Static, so every VModelMenuBar shares one Models menu. A Swing component has a single
	 * parent, so adding it in a later bar's makeMenuBar moves it out of the earlier bar.
	 */
	public static JMenu menuWindowModels() {
		if (menuWindowModels == null) {
			menuWindowModels = new JMenu("Models");
		}
		return menuWindowModels;
	}

	/**
	 * An instance method that writes the static field, so it replaces the Models menu seen by
	 * every instance.
	 */
	public JMenu menuWindowModels(JMenu menu) {
		menuWindowModels = menu;
		return menu;
	}

	// ----------------------------------------------------------------------------
	protected ButtonGroup menuWindowModelsGroup = null;

	/**
	 * Created on demand through its own setter. Unlike the Models menu, this group is per
	 * instance. Buttons added to it are mutually exclusive: selecting one clears the others.
	 */
	public ButtonGroup menuWindowModelsGroup() {
		if (menuWindowModelsGroup == null) {
			menuWindowModelsGroup(new ButtonGroup());
		}
		return menuWindowModelsGroup;
	}

	public ButtonGroup menuWindowModelsGroup(ButtonGroup group) {
		menuWindowModelsGroup = group;
		return group;
	}

	// ----------------------------------------------------------------------------
	protected JCheckBoxMenuItem menuWindowOntology = null;

	/**
	 * Starts checked to match the side panel being shown at start. getState reads the
	 * already-toggled value when the Runnable runs.
	 */
	public JCheckBoxMenuItem menuWindowOntology() {
		if (menuWindowOntology == null) {
			menuWindowOntology = new JCheckBoxMenuItem("Show Model Library");
			menuWindowOntology.setSelected(true);

			menuWindowOntology.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							// The divider is set to frame width minus 200 whether the panel is
							// being shown or hidden; for example, a 1000-pixel-wide frame puts it
							// at 800.
							VModelSidePanel.self()
									.setVisible(menuWindowOntology().getState());
							// Hidden, the panel leaves the divider at the edge; it comes back as
							// wide as it starts.
							((edu.prinotra.vmodel.controllers.classroom.Classroom) controller()).splitpane()
									.setDividerLocation(controller().frame().getSize().width - 200);
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuWindowOntology;
	}

	public JCheckBoxMenuItem menuWindowOntology(JCheckBoxMenuItem item) {
		menuWindowOntology = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	protected JMenuItem menuWindowModelOverview = null;

	public JMenuItem menuWindowModelOverview() {
		if (menuWindowModelOverview == null) {
			menuWindowModelOverview = new JMenuItem("Model Overview", ImageCache
					.getImage("preview.gif"));

			menuWindowModelOverview.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							// Enabled by updateWidgets only while a model is selected.
							controller().modelOverview().showOverview();
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuWindowModelOverview;
	}

	public JMenuItem menuWindowModelOverview(JMenuItem item) {
		menuWindowModelOverview = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	protected JMenu menuHelp = null;

	public JMenu menuHelp() {
		if (menuHelp == null) {
			menuHelp = new JMenu("Help");
		}
		return menuHelp;
	}

	public JMenu menuHelp(JMenu menu) {
		menuHelp = menu;
		return menu;
	}

	// ----------------------------------------------------------------------------
	protected JMenuItem menuHelpIndex = null;

	/**
	 * Help goes through the Classroom-specific help method, so it needs the same cast as the file
	 * commands.
	 */
	public JMenuItem menuHelpIndex() {
		if (menuHelpIndex == null) {
			menuHelpIndex = new JMenuItem("Index");

			menuHelpIndex.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							((Classroom) controller()).help();
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuHelpIndex;
	}

	public JMenuItem menuHelpIndex(JMenuItem item) {
		menuHelpIndex = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	protected JMenuItem menuEMailCoach = null;

	public JMenuItem menuEMailCoach() {
		if (menuEMailCoach == null) {
			menuEMailCoach = new JMenuItem("eMail Doctor V.");
			menuEMailCoach.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuEMailCoach;
	}

	public JMenuItem menuEMailCoach(JMenuItem item) {
		menuEMailCoach = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	protected JMenuItem menuGrammarCoach = null;

	/**
	 * Like Group, it clicks a controller button instead of calling a method, so this menu item and
	 * that button run the same listeners.
	 */
	public JMenuItem menuGrammarCoach() {
		if (menuGrammarCoach == null) {
			menuGrammarCoach = new JMenuItem("VModel Coach");
			menuGrammarCoach.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							((Classroom) controller()).coachButton().doClick();
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuGrammarCoach;
	}

	public JMenuItem menuGrammarCoach(JMenuItem item) {
		menuGrammarCoach = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	protected JMenuItem menuHelpAbout = null;

	/**
	 * About is added after the final separator, so it is the last entry in Help.
	 */
	public JMenuItem menuHelpAbout() {
		if (menuHelpAbout == null) {
			menuHelpAbout = new JMenuItem("About");

			menuHelpAbout.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable doStart = new Runnable() {
						public void run() {
							((Classroom) controller()).about();
						}
					};
					SwingUtilities.invokeLater(doStart);
				}
			});
		}
		return menuHelpAbout;
	}

	public JMenuItem menuHelpAbout(JMenuItem item) {
		menuHelpAbout = item;
		return item;
	}

	// ----------------------------------------------------------------------------
	// METHODS

	public void makeMenuBar() {
		// Read once and applied to three blocks below. In applet mode the skipped getters are not
		// called here; updateWidgets still creates Open, Save, Save As, Export, Print Preview and
		// Print through their getters later, but those items are never attached to the bar.
		boolean isApplet = QRGutils.isApplet();

		// Make and add the menus in order
		this.add(menuFile());
		menuFile().add(menuFileNew());
		if (!isApplet) {
			menuFile().add(menuFileOpen());
			menuFile().addSeparator();
			menuFile().add(menuFileSave());
			menuFile().add(menuFileSaveAs());

			// The Export submenu sits under File and lists HTML first, then a separator, then the
			// JPEG, TIFF and PNM items.
			menuFile().add(menuFileExport());
			menuFileExport().add(menuFileExportHTML());
			menuFileExport().addSeparator();
			menuFileExport().add(menuFileExportJPG());
			menuFileExport().add(menuFileExportTIF());
			menuFileExport().add(menuFileExportPNM());
		}
		// This separator is added in both modes, so in applet mode New is followed directly by a
		// separator and then Close.
		menuFile().addSeparator();
		menuFile().add(menuFileClose());
		menuFile().add(menuFileCloseAll());
		if (!isApplet) {
			menuFile().addSeparator();

			menuFile().add(menuFilePrintPreview());
			menuFile().add(menuFilePrint());
		}
		menuFile().addSeparator();
		menuFile().add(menuFileExit());

		this.add(menuEdit());
		menuEdit().add(menuEditSelectAll());
		menuEdit().addSeparator();
		menuEdit().add(menuEditCut());
		menuEdit().add(menuEditCopy());
		menuEdit().add(menuEditPaste());
		menuEdit().add(menuEditGroup());
		if (!isApplet) {
			menuEdit().addSeparator();
			menuEdit().add(menuEditPreferences());
		}

		this.add(menuView());
		// The View menu holds only the two checkboxes; the radio items above are not placed here.
		menuView().add(menuViewProblem());
		menuView().add(menuViewRulers());

		this.add(menuWindow());
		menuWindow().add(menuViewCascade());
		menuWindow().add(menuViewTile());
		menuWindow().addSeparator();
		menuWindow().add(menuWindowOntology());
		menuWindow().addSeparator();
		menuWindow().add(menuWindowModelOverview());
		menuWindow().addSeparator();
		// The shared static Models submenu goes last in Window, after the third separator.
		menuWindow().add(menuWindowModels());

		this.add(menuHelp());
		menuHelp().add(menuHelpIndex());
		// Help order: Index, Coach, separator, the eMail item, separator, About.
		menuHelp().add(menuGrammarCoach());
		menuHelp().addSeparator();
		menuHelp().add(menuEMailCoach());
		menuHelp().addSeparator();
		menuHelp().add(menuHelpAbout());

		return;
	}

	public void updateWidgets() {
		// File, New, Open and Exit are always enabled. Every other entry here follows whether
		// controller().selectedModel() is non-null. For example, with no model selected, Save,
		// Save As, Export, Close, Close All, Print Preview, Print and Model Overview are all
		// disabled.
		this.menuFile().setEnabled(true);
		this.menuFileNew().setEnabled(true);
		this.menuFileOpen().setEnabled(true);
		// selectedModel() is called again for each item rather than once, so each line checks the
		// controller's current selection.
		this.menuFileSave().setEnabled(controller().selectedModel() != null);
		this.menuFileSaveAs().setEnabled(controller().selectedModel() != null);
		this.menuFileExport().setEnabled(controller().selectedModel() != null);
		this.menuFileClose().setEnabled(controller().selectedModel() != null);
		this.menuFileCloseAll().setEnabled(controller().selectedModel() != null);
		this.menuFilePrintPreview().setEnabled(
				controller().selectedModel() != null);
		this.menuFilePrint().setEnabled(controller().selectedModel() != null);
		this.menuFileExit().setEnabled(true);

		// Edit, View and Help items are left alone here; Cut, Copy, Paste, Select All and the View
		// checkboxes do their own null checks when run.
		this.menuWindowModelOverview().setEnabled(
				controller().selectedModel() != null);
	}

	/**
	 * Casts VModel's controller to the Controller type on every call. A null controller passes the
	 * cast, and the callers then fail when they dereference it. Any other type throws
	 * ClassCastException.
	 */
	public Controller controller() {
		Controller result = (Controller) VModel.controller();
		return result;
	}

}
