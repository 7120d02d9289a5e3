/*
 * A toolbar tool that places a new ModelInfo entry for the view's current model at a clicked or
 * drag-dropped point. The new entry becomes the only selection, snaps to the grid when the grid is
 * on, and marks its document modified.
 */
package vm;

import java.awt.Point;
import java.awt.event.MouseEvent;

class ModelTool
  extends Tool
{
     public ModelTool()
     {
	  super("submodel", "modeltool.gif");
     }
     
     private void modelMouseDown(PageView v, Point p)
     {
	  // Nothing is placed when the view has no model set.
	  if (v.modelInfo_ != null) {
	       v.selectAll(false);
	       PageEntry pe = new ModelInfo(v.modelInfo_, p.x, p.y);
	       v.select(pe,true);
	       v.repair();
	       if (v.gridOn)
		    v.snapToGridSelectedEntries();
	       pe.getDocument().setModify(true);
	  }
     }
     
     public boolean pageMouseDown(MouseEvent e)
     {
	  if (!super.pageMouseDown(e)) return false;
	  modelMouseDown(myToolbar.view, e.getPoint());
	  // Holding Control keeps the tool active after placing an entry.
	  if (!e.isControlDown())
	      myToolbar.toolFinished();
	  return true;
     }

     public void mouseReleased(MouseEvent e) {
	 myToolbar.view.endDragOutline();
	 if (dragged) {
	     // convert the drop point to page coordinates
	     ModelWindow cont=myToolbar.view.cont;
	     dragpt.x += cont.getHScroll();
	     // The toolbar icon height is also subtracted from y, besides adding the scroll offsets.
	     dragpt.y += cont.getVScroll()-Toolbar.iconHeight;
	     modelMouseDown(myToolbar.view,dragpt);
	     myToolbar.toolFinished();
	 }
     }

     public void mouseDragged(MouseEvent e) {
	 super.mouseDragged(e);
	 // The outline is drawn only while the pointer is below the toolbar icon height.
	 if (e.getY()>Toolbar.iconHeight) {
	     myToolbar.view.dragOutline(dragpt.x,dragpt.y,false);
	 }
     }
}
