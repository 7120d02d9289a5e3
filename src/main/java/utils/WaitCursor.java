package utils;

import java.awt.Component;
import java.awt.Cursor;

/**
 * Shows the wait cursor over a component until release restores the cursor it had before.
 */
public class WaitCursor {
	public WaitCursor(Component comp) {
		this.comp = comp;
		old = comp.isCursorSet() ? comp.getCursor() : null;
		comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void release() {
		comp.setCursor(old);
	}

	Component comp;
	Cursor old;
}
