/*
 * Places a new converter entry on the page, either at the point the page is clicked or where a
 * drag from the toolbar icon ends. The new entry is selected, snapped to the grid when the grid is
 * on, and the document is marked modified.
 */
package vm;

import java.awt.Point;
import java.awt.event.MouseEvent;

class ConverterTool extends Tool {
    public ConverterTool() {
        super("formula", "convertertool.gif");
    }

    private void converterMouseDown(PageView view, Point pt) {
        if (view.modelInfo_ != null) {
            view.selectAll(false);

            ConverterInfo pe = new ConverterInfo(view.modelInfo_, pt.x, pt.y);
            view.select(pe, true);
            view.repair();

            if (view.gridOn)
                view.snapToGridSelectedEntries();

            pe.getDocument().setModify(true);
        }
    }

    public boolean pageMouseDown(MouseEvent e) {
        if(!super.pageMouseDown(e)) return false;
        converterMouseDown(myToolbar.view, e.getPoint());
        // Holding Control keeps the tool active, so several converters can be placed in a row.
        if(!e.isControlDown())
            myToolbar.toolFinished();
        return true;
    }

    public void mouseReleased(MouseEvent e) {
        myToolbar.view.endDragOutline();
        if (this.dragged) {
            ModelWindow modelWindow = this.myToolbar.view.cont;
            // The drag point is in toolbar coordinates; adding the scroll offsets and subtracting
            // the icon row height moves it into page coordinates.
            this.dragpt.x += modelWindow.getHScroll();
            this.dragpt.y += modelWindow.getVScroll() - Toolbar.iconHeight;
            converterMouseDown(this.myToolbar.view, this.dragpt);
            this.myToolbar.toolFinished();
        }
    }

    public void mouseDragged(MouseEvent e) {
        super.mouseDragged(e);
        // The outline is drawn only while the pointer is below the icon row.
        if (e.getY() > Toolbar.iconHeight) {
            this.myToolbar.view.dragOutline(this.dragpt.x, this.dragpt.y, true);
        }
    }

}
