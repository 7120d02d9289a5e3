package vm;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * Window placement shared by the dialogs.
 */
public class WindowUtils {
	/**
	 * Places a packed dialog by its current size, centred horizontally with its centre a third of
	 * the way down the screen, as UITextDialog does. The owner is not used: it may be null or hidden.
	 */
	public static void positionDialog(Dialog dialog) {
		Dimension d = dialog.getSize();
		Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
		dialog.setLocation(Math.max(0, (s.width - d.width) / 2), Math.max(0, s.height / 3 - d.height / 2));
	}
}
