package vm;

import java.awt.Insets;

import javax.swing.JToolBar;

/**The toolbar class keeps a list of all the tools and knows which is the
 * current tool for its specific page view.
 */
public class Toolbar extends JToolBar {

    public Toolbar() { }

    public Toolbar(PageView v) {
		view = v; initToolList();
		setToolByName("select", true);
		setRollover(true);
		setFloatable(false);
		Insets no = new Insets(0,0,0,0);
		setMargin(no);
    }//end Toolbar(PageView)
    
    /**Populates this toolbar with its tools.
     */
    public void initToolList() {
		// Kept in a field so setTool can tell when the text tool is entered or left.
		textTool = new TextTool(); //special reference!
		addNewTool(new SelectTool());
		addNewTool(new ReservoirTool());
		addNewTool(new ConverterTool());
		addNewTool(new ArcTool());
		addNewTool(new FlowTool());
		addNewTool(new ModelTool());
		addNewTool(textTool);
		addNewTool(new AlignTool());
		addNewTool(new GridTool());
		addNewTool(new AliasTool());
		addNewTool(new ShowConvertersTool());
		addNewTool(new GlobalsTool());
		// RunTool and MadonnaTool are added only when a server is present.
		if (Madonna.app().server != null) {
			addNewTool(new RunTool());
			addNewTool(new MadonnaTool());
		}
		addNewTool(new DeleteTool());

    }//end initToolList

    private void addNewTool(Tool tool) {
		tool.myToolbar = this;
		add(tool);
    }//end addNewTool
    
    public static final int iconWidth = 44;
    public static final int iconHeight = 25;
	/**
	 *If a temporary tool is finished, then the mouse goes back
	 * to the SelectTool, unless the tool is locked.
	 */
	public void toolFinished() {
		setToolByName("select", false);
	}

	public Tool getToolByName(String n) {
		for (int i=0; i<getComponentCount(); i++) {
			// The cast assumes every child came through addNewTool.
			Tool tl = (Tool)getComponentAtIndex(i);
			// Matching ignores case. A tool with a null name never matches.
			if (n.equalsIgnoreCase(tl.name)) return tl;
		}
		// For an unknown name, setTool receives null and changes nothing.
		return null;
	}
	
	public void setToolByName(String n, boolean force) {
		Tool newTool = getToolByName(n);
		setTool(newTool, force);
	}//end setToolByName(String)
	
	   /**Set the current tool.
    *@param force if true, then the tool is changed even when the toolbar is locked.
    */
    public void setTool(Tool tool, boolean force) {
		// No change when the tool is already current, is null, or the toolbar is locked without
		// force.
		if (tool!=curTool && tool!=null && (!toolLock||force)) {
			if (curTool==textTool) view.setTextCursorEntry(null,0,0,1); 			
				//close text cursor if open
			if (!tool.name.equals("select")) lastTool = tool;
			curTool = tool;
			if (curTool==textTool) {
				// Entering the text tool locks the toolbar, so toolFinished after each click
				// leaves it active.
				toolLock = true;
				view.selectAll(false);
				view.repair();
			}
	    }//end if we have a new tool to switch to
    }//end setTool(Tool)

    public Tool getCurTool() { return curTool; }
    private Tool curTool = null;
	public Tool lastTool = null; //holds tool "under" temporary tool
	public boolean toolLock = false; //if true, then setTool ignores you

    public PageView view = null;
    public TextTool textTool = null;
}//end class Toolbar
