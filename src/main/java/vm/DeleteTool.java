/*
 * On a mouse press, deletes the page's selected entries, redraws the view and ends the tool at
 * once.
 */
package vm;

import java.awt.event.MouseEvent;

class DeleteTool extends Tool {
    public DeleteTool() {
        super("delete", "deletetool.gif");
    }

    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
        myToolbar.view.deleteSelected();
        myToolbar.view.redraw();
        myToolbar.toolFinished();
    }

}
