package vm;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
Class that makes an alert dialog box.  Use it as follows:
<pre>
	new UIAlertDialog(parentFrame, "Hello, World", new String[] {"OK", "Cancel"}).show();
</pre><p>
first parameter: the parent frame of the dialog
second parameter: the text to display above the buttons (can be null)
third parameter: the buttons to offer (OK is offered by default)
*/

public class UIAlertDialog extends Dialog implements ActionListener,
													 KeyListener, WindowListener {
	
	private Frame   parent;
	private Button[] buttons;
	
	/**
    Instantiates a UIAlertDialog object whose parent window is i_parent,
    which delivers an alert bearing the message i_message, which offers the
    buttons in i_buttons.
	*/
	public UIAlertDialog(Frame i_parent, String i_message,
												 String[] i_buttons) {
		// Modal, so show blocks until close has disposed the dialog.
		super(i_parent, "Alert", true);
		parent = i_parent;
		setResizable(false);
		setBackground (Color.white);
		if (i_buttons==null || i_buttons.length==0) {
			// at the very least, offer 'OK'
			i_buttons = new String[1] ;
			i_buttons[0] = "OK";
		}
		if (i_message!=null) add(new TextLabel(i_message), "Center");

		Panel bot = new Panel();
		// One row with one column per button, so the buttons share the width equally.
		bot.setLayout(new GridLayout(1,0));
		buttons = new Button[i_buttons.length];
		for (int i=0; i<i_buttons.length; i++) {
			buttons[i] = new WideButton(i_buttons[i]);
			buttons[i].addActionListener(this);
			// Lets Enter on a focused button act as a click.
			buttons[i].addKeyListener(this);
			// Each button sits in its own Panel so it keeps its preferred size instead of filling
			// the grid cell.
			Panel p = new Panel(); p.add(buttons[i]);
			bot.add(p);
		}
    add(bot, "South");
		addWindowListener(this);
		addKeyListener(this);
		pack();
		WindowUtils.positionDialog(this);
	}
	
	/**
    Displays this dialog box in a modal state.
	*/
	public void show() {
		// keepFocus stays set on the page view while the alert is up and is cleared in close. The
		// cast assumes a ModelWindow contains a PageView.
		if (parent instanceof ModelWindow) {
			PageView view = (PageView) ((ModelWindow) parent).contained();
			view.keepFocus = true;
		}
		// Returns only after the dialog has closed.
		super.show();
	}
	
	/**
    Disposes of this dialog box.
	*/
	private void close()
	{ 
		if (parent instanceof ModelWindow) {
			PageView view = (PageView) ((ModelWindow) parent).contained();
			view.keepFocus = false;
		}
    dispose();
	}
	
	/**
    Called by the underlying framework in response to the clicking of one of
    the dialog box's buttons.
	*/
	public void actionPerformed(ActionEvent e) { clickButton((Button) e.getSource()); }
	
	
	/**
    Called by the underlying framework in response to key strokes in the
    dialog box.
	*/
	public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
			case KeyEvent.VK_ENTER:
				Object btn = e.getSource();
				// Enter clicks only when the key event came from a button. Enter on the dialog
				// itself does nothing.
				if (btn instanceof Button) clickButton((Button) btn);
				break;
			case KeyEvent.VK_CLEAR: case KeyEvent.VK_ESCAPE:
				// Closes without choosing a button, so getButtonClicked stays -1.
				close();
				break;
		}
	}

	/**
    Called by the underlying framework in response to the release of a key
    */
	public void keyReleased(KeyEvent e) {}
	/**
    Called by the underlying framework in response to the typing a key
    */
	public void keyTyped(KeyEvent e) {}
	
	
	/**
    Called by the underlying framework in response to a button click
	*/
	private void clickButton(Button btn) {
		// The index follows the order of the labels passed to the constructor. An unknown source
		// leaves it unchanged.
		for (int i=0; i<buttons.length; i++)
			if (buttons[i] == btn) {
				buttonClicked = i;
				break;
			}
		close();
	}
	
	/**
    Called by the underlying framework in response to the appearance of the
    dialog box onscreen.
	*/
	public void windowOpened(WindowEvent e) { getToolkit().beep(); }
	
	/**
    Called by the underlying framework in response to the close box of the
    dialog box.
	*/
	public void windowClosing(WindowEvent e) { close(); }
	

	/**
    Returns the number of the button clicked
	*/
	public int getButtonClicked() { return buttonClicked; }
	
	public void windowClosed(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	
	
/**
 * Stays -1 until a button is clicked. Escape, Clear and the close box all leave it at -1.
 */
private int buttonClicked = -1;

}
