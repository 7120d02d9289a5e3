/*
 * Toolbar tool that toggles the page view's grid, sets its tooltip to the next click's action and
 * repaints the whole view.
 */
package vm;

import java.awt.event.MouseEvent;

class GridTool extends Tool
{
    public GridTool()
    {
	super("grid", "gridtool.gif");
    }
    
    public void mouseClicked(MouseEvent e)
    {
	PageView view = myToolbar.view;

	view.gridOn = !view.gridOn;

	if (view.gridOn) 
	    setToolTipText("turn grid off");
	else 
	    setToolTipText("turn grid on");
	
	view.damageAll();
	view.repair();

	myToolbar.toolFinished();
    }
}
