/*
 * Defers opening an IconDialog. The constructor posts an OpenEvent aimed at this frame. When the
 * event thread dispatches it, processEvent runs handleEvent, which shows the dialog with this
 * frame as owner and then disposes the frame.
 */
package vm;

import java.awt.AWTEvent;
import java.awt.Frame;

public class IconDialogFrame extends Frame {
	IconDialogFrame(PageEntry p) {
		super();
		enableEvents(0);	// Enable custom events
		getToolkit().getSystemEventQueue().
										postEvent(new OpenEvent(this, this, p));
	}

	protected void processEvent(AWTEvent evt) {
		if (evt instanceof OpenEvent)
			((OpenEvent)evt).handleEvent();
		else
			super.processEvent(evt);
	}

	// Custom event.
	private static class OpenEvent extends AWTEvent {
		private PageEntry pe;
		private final IconDialogFrame frame;
		public OpenEvent(IconDialogFrame f, Frame src, PageEntry p) {
			// 2000 is just above AWTEvent.RESERVED_ID_MAX, so this id cannot clash with AWT's own
			// event ids.
			super(src, 2000);
			frame = f;
			pe = p;
		}
		public void handleEvent() {
			IconDialog icd = new IconDialog((Frame)getSource(), pe);
			icd.show();
			frame.dispose();	// No longer needed.
		}
	}
}
