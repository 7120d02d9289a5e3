/*
 * Toolbar tool that adds a new reservoir to the page, either where the page is clicked or where a
 * drag from the tool ends. Both paths go through reservoirMouseDown, which makes the new reservoir
 * the only selection and marks the document modified. The tool is then released, except after a
 * click made with Control held.
 */
package vm;

import java.awt.Point;
import java.awt.event.MouseEvent;

class ReservoirTool extends Tool
{
    public ReservoirTool()
    {
        super("reservoir", "reservoirtool.gif");
    }

    // reservoirMouseDown
    private void reservoirMouseDown( PageView pgview, Point pt )
    {
        ModelInfo modelInfo = pgview.modelInfo_;
        if (modelInfo != null)
        {
            pgview.selectAll(false);
            // The point becomes the icon's centre, so a click at (100, 60) centres the reservoir
            // there before any grid snap.
            ReservoirInfo pe = new ReservoirInfo( modelInfo, pt.x, pt.y );
            pgview.select(pe,true);
            pgview.repair();
            // Snapping comes after the selection change, so only the new reservoir is moved.
            if (pgview.gridOn)
                pgview.snapToGridSelectedEntries();
            pe.getDocument().setModify(true);
        }
    }

    // for a click on the page
    public boolean pageMouseDown(MouseEvent e)
    {
        if (!super.pageMouseDown(e)) return false;
        reservoirMouseDown(myToolbar.view,e.getPoint());
        // control key locks the tool
        if (!e.isControlDown())
            myToolbar.toolFinished();
        return true;
    }

    // for a release on the page
    public void mouseReleased(MouseEvent e)
    {
       myToolbar.view.endDragOutline();
       if (dragged)
       {
            ModelWindow modelWindow = myToolbar.view.cont;
            // The drag point is shifted by the window's scroll offsets and up by the toolbar icon
            // height before the reservoir is placed.
            dragpt.x += modelWindow.getHScroll();
            dragpt.y += modelWindow.getVScroll() - Toolbar.iconHeight;
            reservoirMouseDown( myToolbar.view, dragpt );
            myToolbar.toolFinished();
       }
    }

    public void mouseDragged(MouseEvent e)
    {
        super.mouseDragged(e);
        // The outline is drawn only below the toolbar's icon row.
        if (e.getY() > Toolbar.iconHeight)
            myToolbar.view.dragOutline(dragpt.x,dragpt.y,false);
    }
}
