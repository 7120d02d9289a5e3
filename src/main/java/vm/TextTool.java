package vm;

import java.awt.event.MouseEvent;

/**
 * Text tool button. Clicking the page with it resumes an existing text entry or starts a new one.
 */
class TextTool extends Tool {
	public TextTool() {
		super("text", "texttool.gif");
	}

    /**Handles a mouse down with the text tool active.
     *
     *<P>Clicking on an existing text entry resumes editing it.
     * Clicking on an empty spot creates a new text entry there and
     * places the text cursor in it.
	 */
	private void textMouseDown(PageView v, MouseEvent e) {
		Madonna app = Madonna.app();
		Mouse mx = app.getMouse();
		int winx, winy;
 		PageEntry clicked;
 		TextInfo pe;
		mx.setSrc(v);
		mx.setDst(v);
		ModelWindow mw = v.cont;
		if (v.modelInfo_ != null) { //else new diagram, so don't bother
			v.selectAll(false);
			v.repair();
			winx = e.getX();
			winy = e.getY();
			clicked = v.getEntryAtPosition(winx, winy, false);
			if (clicked != null) {
				if (clicked.isText() && mw != null) { 
					//resume editing old
					v.setTextCursorEntry((TextInfo)clicked, winx, winy,
						e.getClickCount()); 
					mx.state = Mouse.MOUSE_DRAG_TEXT;
				} //end clicked some text so let user try to edit it
			} else {
				//clicked nowhere; create new
				pe = new TextInfo(v.modelInfo_, winx, winy);
				v.damage(pe);
					//do before place cursor
				v.setTextCursorEntry(pe, winx, winy, 1);
				v.repair();
				pe.getDocument().setModify(false);
					//so moving and first modify in document will cause
					//action enabler to be notified
			}
		}
	}//end textMouseDown(PageView,MouseEvent)
	
	//tool dragged off the toolbar onto the page: create the entry where released
	public void mouseReleased(MouseEvent e) {
		// dragged is true only when the last drag went below the icon row, so a plain click on the
		// button creates nothing.
		if (dragged) {
			ModelWindow w = myToolbar.view.cont;
			// Adds the scroll offsets and this button's place in the toolbar and subtracts the icon
			// row height, so textMouseDown can read the point as a page position.
			int x = w.getHScroll()+getX(), y = w.getVScroll()+getY()-Toolbar.iconHeight;
			e.translatePoint(x, y); 
			textMouseDown(myToolbar.view, e);
			myToolbar.toolFinished();
		}
	}//end mouseReleased

	public boolean pageMouseDown(MouseEvent e) {
		PageView v = myToolbar.view;
		textMouseDown(v, e);
		// Without Control, this asks the toolbar to return to the select tool. setTool ignores the
		// request while the toolbar is locked.
		if (!e.isControlDown())
			myToolbar.toolFinished();
		return true;
	}

	/**This is called repeatedly with a MouseEvent describing the
	 *drag only after a MouseEvent has gone by describing a mouse down.
	 *It is sent to destination of mouse down.
	 */
	private void textMouseDrag(PageView v, MouseEvent e) {
		Madonna app = Madonna.app();
		Mouse mx = app.getMouse();
		// Drags that follow no recorded mouse down are ignored.
		if (mx.getSrc() == null) return;
		if (mx.state == Mouse.MOUSE_DRAG_TEXT && v.textCursorEntry != null) {
			v.textCursorEntry.dragTextCursor(e.getX(), e.getY());
			v.damage(v.textCursorEntry);
			v.repair();
		}
	}
	/**Drags the text cursor when the mouse is in the text cursor state.
	 */
	public void pageMouseDrag(MouseEvent e) {
		textMouseDrag(myToolbar.view, e);
		if (!e.isControlDown())
			myToolbar.toolFinished();
	}
	
	public void pageMouseMove(MouseEvent e) {
		myToolbar.view.adjustCursor(e, false);
	}

}
