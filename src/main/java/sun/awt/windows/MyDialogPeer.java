package sun.awt.windows;

import java.awt.Dialog;

/**
 * The MyDialogPeer class is identical to WDialogPeer, 
 * except that before showing a modal dialog (which disables
 * all other windows of that thread but not of other threads)
 * this also disables the main app window.
 *
 */
class MyDialogPeer extends WDialogPeer {

	MyDialogPeer(Dialog dlg) {
		super(dlg);
	}

	void showModal() {
		isModal = true;
		// modalCount is shared by all dialogs, so only the first open modal dialog disables the
		// main window and only the last one to close enables it again.
		if (modalCount++ == 0) {
			MyToolkit.enableMainWindow(false);
		}
		super.showModal();
	}

	void endModal() {
		super.endModal();
		if (--modalCount == 0) {
			MyToolkit.enableMainWindow(true);
		}
		isModal = false;
	}

	public void hide() {
		super.hide();
	}

	private boolean isModal = false;
	private static int modalCount = 0;	
}
