/*
 * Builds the AWT menu bar for a flowchart window and routes every menu choice to the window's
 * commands by label. The constructor creates the menus, fills them and registers this object as
 * listener on each item. actionPerformed matches the chosen item's label against the names in the
 * window's command list and executes each match. menuSelected greys out items whose command
 * reports itself disabled. fillMenu and the three nested listener classes turn directory listings
 * into items that send a display request, with the document id and the chosen file name, to the
 * application's server.
 */
package vm;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class FlowchartMenuBar extends MenuBar implements ActionListener,MenuListener
{
	/**
	 * Window whose commands the items act on; setCurModelWindow changes it, but the other handlers
	 * reset it to fixedModelWindow whenever that is non-null.
	 */
	private ModelWindow mw;
	/**
	 * Set once in the constructor to the same window as mw; when non-null it overrides any later
	 * setCurModelWindow call in menuSelected and actionPerformed.
	 */
	private ModelWindow fixedModelWindow;
	
	/**
	 * The indented item fields below each belong to the menu declared just above them; their
	 * labels double as action commands matched against command names.
	 */
	public MyMenu fileMenu = new MyMenu("File",this);
		MenuItem closeFlowchartItem = new MenuItem("Close Flowchart");
		MenuItem newFlowchartItem = new MenuItem("New Flowchart");
		MenuItem openModelItem = new MenuItem("Open Model");
		MenuItem closeModelItem = new MenuItem("Close Model");
		MenuItem saveModelItem = new MenuItem("Save Model");
		MenuItem saveModelAsItem = new MenuItem("Save Model As");
		MenuItem discardFlowchartItem = new MenuItem("Discard Flowchart");
		MenuItem pageSetupFlowchartItem = new MenuItem("Page Setup");
		MenuItem printFlowchartItem = new MenuItem("Print Flowchart");
	
	public MyMenu editMenu = new MyMenu("Edit",this);
		/**
		 * These shortcuts use the platform menu modifier only, e.g. the Copy item fires on the
		 * menu key plus C.
		 */
		MenuItem cutItem = new MenuItem("Cut",new MenuShortcut(KeyEvent.VK_X));
		MenuItem copyItem = new MenuItem("Copy",new MenuShortcut(KeyEvent.VK_C));
		MenuItem pasteItem = new MenuItem("Paste",new MenuShortcut(KeyEvent.VK_V));
		MenuItem deleteItem = new MenuItem("Delete",new MenuShortcut(KeyEvent.VK_DELETE));
		MenuItem selectAllItem = new MenuItem("Select All",new MenuShortcut(KeyEvent.VK_A));
		MenuItem copyImageItem = new MenuItem("Copy Image");
		MenuItem iconInfoItem = new MenuItem("Icon Info...");
		MenuItem textSettingsItem = new MenuItem("Text Settings...");
		MenuItem findOriginalItem = new MenuItem("Find Original");
	
		public MyMenu submodelsMenu = new MyMenu("Submodels",this);
		/**
		 * The second argument true means Shift must also be held, so Group fires on menu key plus
		 * Shift plus G.
		 */
		MenuItem groupItem = new MenuItem("Group",new MenuShortcut(KeyEvent.VK_G,true));
		MenuItem ungroupItem = new MenuItem("Ungroup",new MenuShortcut(KeyEvent.VK_U,true));
		MenuItem moveToParentItem = new MenuItem("Move To Parent");
		MenuItem showParentWindowItem = new MenuItem("Show Parent Window");
	
	public MyMenu appearanceMenu = new MyMenu("Appearance",this);
		MenuItem redrawItem = new MenuItem("Redraw");
		MenuItem backgroundColorItem = new MenuItem("Background Color...");
		MenuItem importImageItem = new MenuItem("Import Image...");
		MenuItem removeImageItem = new MenuItem("Remove Image");
		MenuItem iconVisibilityItem = new MenuItem("Icon Visibility...");
	
	public MyMenu toolsMenu = new MyMenu("Tools",this);
		MenuItem selectItem = new MenuItem("Select");
		MenuItem reservoirItem = new MenuItem("Reservoir");
		MenuItem formulaItem = new MenuItem("Formula");
		MenuItem arcItem = new MenuItem("Arc");
		MenuItem flowItem = new MenuItem("Flow");
		MenuItem submodelItem = new MenuItem("Submodel");
		MenuItem textItem = new MenuItem("Text");
	
	public MyMenu arrangeMenu = new MyMenu("Arrange",this);
		MenuItem frontItem = new MenuItem("Front");
		MenuItem backItem = new MenuItem("Back");
		MenuItem leftItem = new MenuItem("Left");
		MenuItem rightItem = new MenuItem("Right");
		MenuItem topItem = new MenuItem("Top");
		MenuItem bottomItem = new MenuItem("Bottom");
		MenuItem horizontallyItem = new MenuItem("Horizontally");
		MenuItem verticallyItem = new MenuItem("Vertically");
		MenuItem snapToGridItem = new MenuItem("Snap To Grid");
		MenuItem globalsItem = new MenuItem("Globals...");
		
	public MyMenu helpMenu = new MyMenu("Help",this);
		MenuItem aboutItem = new MenuItem("About Berkeley Madonna...");
		MenuItem registerItem = new MenuItem("Register...");

	/**
	 * These three menus are not attached in the constructor; fillMenu can fill any of them with
	 * one item per file name.
	 */
	Menu examplesMenu = new MyMenu("Examples",this);
	Menu howdoiMenu = new MyMenu("How Do I",this);
	Menu userLibraryMenu = new MyMenu("User Library",this);

	MenuItem equationHelpItem = new MenuItem("Equation Help");

	public FlowchartMenuBar(ModelWindow mw) {
		super();
		
		this.mw = mw;
		// Remembered apart from mw so a later setCurModelWindow cannot move the handlers off this
		// window while it is non-null.
		fixedModelWindow = mw;
		
		add(fileMenu);
			fileMenu.add(closeFlowchartItem);closeFlowchartItem.addActionListener(this);
			fileMenu.add(newFlowchartItem);newFlowchartItem.addActionListener(this);
			fileMenu.add(openModelItem);openModelItem.addActionListener(this);
			fileMenu.add(closeModelItem);closeModelItem.addActionListener(this);
			fileMenu.add(saveModelItem);saveModelItem.addActionListener(this);
			fileMenu.add(saveModelAsItem);saveModelAsItem.addActionListener(this);
			fileMenu.add(discardFlowchartItem);discardFlowchartItem.addActionListener(this);
			// A MenuItem labelled "-" is shown by AWT as a separator line rather than a selectable
			// item.
			fileMenu.add(new MenuItem("-"));
			fileMenu.add(pageSetupFlowchartItem);pageSetupFlowchartItem.addActionListener(this);
			fileMenu.add(printFlowchartItem);printFlowchartItem.addActionListener(this);
			fileMenu.add(new MenuItem("-"));

		add(editMenu);
			editMenu.add(cutItem);cutItem.addActionListener(this);
			editMenu.add(copyItem);copyItem.addActionListener(this);
			editMenu.add(pasteItem);pasteItem.addActionListener(this);
			editMenu.add(deleteItem);deleteItem.addActionListener(this);
			editMenu.add(selectAllItem);selectAllItem.addActionListener(this);
			editMenu.add(new MenuItem("-"));
			editMenu.add(copyImageItem);copyImageItem.addActionListener(this);
			editMenu.add(iconInfoItem);iconInfoItem.addActionListener(this);
			editMenu.add(textSettingsItem);textSettingsItem.addActionListener(this);
			editMenu.add(findOriginalItem);findOriginalItem.addActionListener(this);
			// globalsItem is declared among the Arrange items but is placed in the Edit menu here.
			editMenu.add(globalsItem);globalsItem.addActionListener(this);

		add(submodelsMenu);
			submodelsMenu.add(groupItem);groupItem.addActionListener(this);
			submodelsMenu.add(ungroupItem);ungroupItem.addActionListener(this);
			submodelsMenu.add(moveToParentItem);moveToParentItem.addActionListener(this);
			submodelsMenu.add(showParentWindowItem);showParentWindowItem.addActionListener(this);
		
		add(appearanceMenu);
			appearanceMenu.add(redrawItem);redrawItem.addActionListener(this);
			appearanceMenu.add(backgroundColorItem);backgroundColorItem.addActionListener(this);
			appearanceMenu.add(importImageItem);importImageItem.addActionListener(this);
			appearanceMenu.add(removeImageItem);removeImageItem.addActionListener(this);
			appearanceMenu.add(iconVisibilityItem);iconVisibilityItem.addActionListener(this);

		add(toolsMenu);
			toolsMenu.add(selectItem);selectItem.addActionListener(this);
			toolsMenu.add(reservoirItem);reservoirItem.addActionListener(this);
			toolsMenu.add(formulaItem);formulaItem.addActionListener(this);
			toolsMenu.add(arcItem);arcItem.addActionListener(this);
			toolsMenu.add(flowItem);flowItem.addActionListener(this);
			toolsMenu.add(submodelItem);submodelItem.addActionListener(this);
			toolsMenu.add(textItem);textItem.addActionListener(this);

		add(arrangeMenu);
			arrangeMenu.add(frontItem);frontItem.addActionListener(this);
			arrangeMenu.add(backItem);backItem.addActionListener(this);
			arrangeMenu.add(leftItem);leftItem.addActionListener(this);
			arrangeMenu.add(rightItem);rightItem.addActionListener(this);
			arrangeMenu.add(topItem);topItem.addActionListener(this);
			arrangeMenu.add(bottomItem);bottomItem.addActionListener(this);
			arrangeMenu.add(horizontallyItem);horizontallyItem.addActionListener(this);
			arrangeMenu.add(verticallyItem);verticallyItem.addActionListener(this);
			arrangeMenu.add(snapToGridItem);snapToGridItem.addActionListener(this);


		add(helpMenu);
			helpMenu.add(aboutItem);aboutItem.addActionListener(this);
			helpMenu.add(registerItem);registerItem.addActionListener(this);
			helpMenu.add(new MenuItem("-"));
			helpMenu.add(equationHelpItem);equationHelpItem.addActionListener(this);
	}
	
	/**
	 * Upper-cases the first character and every lower-case letter that follows a space, leaving
	 * all else unchanged; e.g. "dir/user library" becomes "Dir/user Library", since the letter
	 * after '/' is not preceded by a space.
	 */
	private String firstCaps(String str)
	{
		String ret = "";
		char prev = ' ';
		for (int i=0;i<str.length();i++) {
			char ch = str.charAt(i);
			if (prev == ' ' && Character.isLowerCase(ch))
				ch = Character.toUpperCase(ch);
			ret = ret + ch;
			prev = ch;
		}
		return ret;
	}

	/**
	 * Lists the entries of dirname, prefixed by workingDirectory when that is non-null, and if
	 * that fails retries with the whole path run through firstCaps; returns null when both
	 * attempts fail.
	 */
	private String[] getFileList(String workingDirectory, String dirname)
	{
		String[] children = null;
		
		if (workingDirectory != null)
			dirname = workingDirectory+"/"+dirname;
	
		File dir = new File(dirname);
		// File.list returns null when the path is not a readable directory, which is the signal
		// for the retry below.
		children = dir.list();
		
		if (children == null) {
			dirname = firstCaps(dirname);
			dir = new File(dirname);
			children = dir.list();
		}
		
		return children;
	}
	
	/**
	 * Adds one item per directory entry to whichMenu, each wired to listener; the entry order is
	 * whatever File.list gives, and nothing is added when no directory is found.
	 */
	public void fillMenu(Menu whichMenu, String dirname, ActionListener listener) {
		// First tries dirname relative to the process's current directory, then below the
		// application's working directory.
		String[] children = getFileList(null,dirname);
		if (children == null)
			children = getFileList(Madonna.app().workingDirectory,dirname);
		if (children != null) {
			for (int i=0;i<children.length;i++) {
				String filename = children[i];
				// With no explicit action command, the item's label (the bare file name) is what
				// the listener receives from getActionCommand.
				MenuItem mi = new MenuItem(filename);
				mi.addActionListener(listener);
				whichMenu.add(mi);
			}
		}
	}
	
	/**
	 * Sends "displayExample", the current document's id and the chosen file name, separated by
	 * spaces, to the client; the two listeners below differ only in the leading word.
	 */
	class ExamplesMenuListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ae) {
			Flowchart server = Madonna.app().server;
			// Nothing is sent while the application has no server; these listeners read mw
			// directly, without the fixedModelWindow reset used elsewhere.
			if (server != null)
				server.sendToClient("displayExample "+mw.doc.getId()+" "+ae.getActionCommand());
		}
	}
	
	class UserLibraryMenuListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ae) {
			Flowchart server = Madonna.app().server;
			if (server != null)
				server.sendToClient("displayUserLibrary "+mw.doc.getId()+" "+ae.getActionCommand());
		}
	}
	
	class HowdoiMenuListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ae) {
			Flowchart server = Madonna.app().server;
			if (server != null)
				server.sendToClient("displayHowDoI "+mw.doc.getId()+" "+ae.getActionCommand());
		}
	}
	
	/**
	 * Menu that reports its action events to the owning menu bar as well as to any item listeners.
	 */
	class MyMenu extends Menu
	{
		public MyMenu(String name,FlowchartMenuBar fmb) {
			// The true argument makes this a tear-off menu where the platform supports it.
			super(name,true);
			addActionListener(fmb);
		}
	}
	
	public void menuCanceled(MenuEvent e) {
	}
	
	public void menuDeselected(MenuEvent e) {
	}
	
	/**
	 * Refreshes enabled states from the current window's commands; the File,
	 * Cut/Copy/Paste/Delete/Select All and Help items are left as they are.
	 */
	public void menuSelected(MenuEvent e) {
		if (fixedModelWindow != null)
			mw = fixedModelWindow;

		// Each item is enabled only when a window is present and its matching command reports
		// enabled; with no window every item listed here is disabled.
		groupItem.setEnabled(mw != null && mw.cmd_Group.enabled());
		importImageItem.setEnabled(mw != null && mw.cmd_ImportImage.enabled());
		copyImageItem.setEnabled(mw != null && mw.cmd_CopyDiagram.enabled());
		iconInfoItem.setEnabled(mw != null && mw.cmd_IconInfo.enabled());
		textSettingsItem.setEnabled(mw != null && mw.cmd_TextSettings.enabled());
		findOriginalItem.setEnabled(mw != null && mw.cmd_FindOriginal.enabled());
		ungroupItem.setEnabled(mw != null && mw.cmd_Ungroup.enabled());
		moveToParentItem.setEnabled(mw != null && mw.cmd_MoveToParent.enabled());
		showParentWindowItem.setEnabled(mw != null && mw.cmd_ShowParentWindow.enabled());
		redrawItem.setEnabled(mw != null && mw.cmd_Redraw.enabled());
		backgroundColorItem.setEnabled(mw != null && mw.cmd_BackgroundColor.enabled());
		importImageItem.setEnabled(mw != null && mw.cmd_ImportImage.enabled());
		removeImageItem.setEnabled(mw != null && mw.cmd_RemoveImage.enabled());
		iconVisibilityItem.setEnabled(mw != null && mw.cmd_IconVisibility.enabled());
		selectItem.setEnabled(mw != null && mw.cmd_ToolSelect.enabled());
		reservoirItem.setEnabled(mw != null && mw.cmd_ToolReservoir.enabled());
		formulaItem.setEnabled(mw != null && mw.cmd_ToolFormula.enabled());
		arcItem.setEnabled(mw != null && mw.cmd_ToolArc.enabled());
		flowItem.setEnabled(mw != null && mw.cmd_ToolFlow.enabled());
		submodelItem.setEnabled(mw != null && mw.cmd_ToolSubmodel.enabled());
		textItem.setEnabled(mw != null && mw.cmd_ToolText.enabled());
		frontItem.setEnabled(mw != null && mw.cmd_ArrangeFront.enabled());
		backItem.setEnabled(mw != null && mw.cmd_ArrangeBack.enabled());
		leftItem.setEnabled(mw != null && mw.cmd_AlignLeft.enabled());
		rightItem.setEnabled(mw != null && mw.cmd_AlignRight.enabled());
		topItem.setEnabled(mw != null && mw.cmd_AlignTop.enabled());
		bottomItem.setEnabled(mw != null && mw.cmd_AlignBottom.enabled());
		// These four items have no enabled test of their own and depend only on a window being
		// present.
		horizontallyItem.setEnabled(mw != null);
		verticallyItem.setEnabled(mw != null);
		snapToGridItem.setEnabled(mw != null);
		globalsItem.setEnabled(mw != null);
	}

	/**
	 * Any exception, including one from a command, is caught here and printed with a
	 * "FlowchartMenu: " prefix, so it does not reach AWT's event dispatch.
	 */
	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		try {
			if (fixedModelWindow != null)
				mw = fixedModelWindow;
			// Walks the whole list rather than stopping at the first hit, so every command whose
			// name equals the label runs, in list order.
			for (int i=0;i<mw.commands.size();i++) {
				Command command = (Command)mw.commands.elementAt(i);
				String name = command.getName();
				// Commands without a name never match.
				if (name != null && name.equals(cmd)) {
					command.execute();
				}
			}
		} catch (Exception ex) { System.out.println ("FlowchartMenu: "+ex.getMessage()); }
	}
	
	/**
	 * Takes lasting effect only when this bar was built with a null window; otherwise the fixed
	 * window is restored before menus are refreshed or commands run.
	 */
	public void setCurModelWindow(ModelWindow mw) {
		this.mw = mw;
	}
}
