/*
 * Toolbar tool that makes an alias in the view, then finishes itself and repaints.
 */
package vm;

import java.awt.event.MouseEvent;

/**
 * AliasTool defines an alias.
 * 
 */
class AliasTool extends Tool {

	public AliasTool() {
		super("alias", "aliastool.gif");
	}

	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		myToolbar.view.makeAlias();
		myToolbar.toolFinished();
		myToolbar.view.repair();
	}
}
