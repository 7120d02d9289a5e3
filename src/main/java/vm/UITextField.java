/*
 * An AWT text field whose setText ignores null, keeping the current text.
 */
package vm;

import java.awt.TextField;

public class UITextField extends TextField {
	
	UITextField (int n) { super (n); }
	UITextField () { super (); }
	
	public void setText (String t) {
		if (t != null) { //null text is ignored
			super.setText(t);
		}
	}
}
