package sun.awt.windows;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.peer.DialogPeer;
import java.awt.peer.FramePeer;

import sun.awt.SunToolkit;

import vm.IconDialogFrame;
import vm.ModelWindow;

/**
 * The MyToolkit class extends the WToolkit class to provide an interface to
 * embed (unmanaged) windows into the main window.
 *
 */
public class MyToolkit extends WToolkit {

	/**
	 * Only ModelWindow and IconDialogFrame frames get a MyFramePeer. Every other frame gets the
	 * default peer.
	 */
	public FramePeer createFrame(Frame frm) {
		if (!(frm instanceof ModelWindow) && 
			!(frm instanceof IconDialogFrame)) {
			return super.createFrame(frm);
		}
		MyFramePeer peer = new MyFramePeer(frm);
		SunToolkit.targetCreatedPeer(frm, peer);
		return peer;
	}

	/**
	 * Every dialog gets a MyDialogPeer, so each modal dialog also disables the main window while
	 * it is open.
	 */
	public DialogPeer createDialog(Dialog dlg) {
		MyDialogPeer peer = new MyDialogPeer(dlg);
		SunToolkit.targetCreatedPeer(dlg, peer);
		return peer;
	}

	//====================================================================

	/* Native functionality exposed to Frame classes */

	static native void embedFrame(Frame frame, FramePeer myFramePeer);

	static native void enableMainWindow(boolean enable);

	static native void activateFrame(FramePeer peer);

	static native void showFrame(FramePeer peer, boolean show);
}
