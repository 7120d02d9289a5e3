/*
 * Modal dialog for editing the top model's globals as free text. The constructor loads the current
 * text and centres a 400 by 300 window on the screen. OK, or Enter while a button has focus,
 * stores the text through setGlobals; Cancel, Escape or closing the window discard it. Every path
 * ends in doClose, which disposes the dialog.
 */
package vm;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;

import javax.swing.JPanel;

public class GlobalsDialog extends Dialog implements ActionListener, KeyListener, WindowListener
{
    public
    GlobalsDialog (ModelWindow mw)
    {
	super(mw, "Globals", true);
	doc = mw.getDocument();

	setLayout(new BorderLayout());
	add(ta, "Center");
	JPanel btnPanel = new JPanel();
	add(btnPanel, "South");
	btnPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
	btnPanel.add(cancelButton);
	btnPanel.add(okButton);

	addWindowListener(this);
	setResizable(true);
	setBackground(Color.white);

	Dimension dim = new Dimension(400, 300);
	setSize(dim);
	Toolkit tk = Toolkit.getDefaultToolkit();
	int scrWidth = (int)tk.getScreenSize().getWidth();
	int scrHeight = (int)tk.getScreenSize().getHeight();
	setLocation(scrWidth / 2 - dim.width / 2, scrHeight / 2 - dim.height / 2);
	ta.setText(doc.getTopModel().getGlobals());
    }

    private Button
    newButton(String label)
    {
	Button btn = new WideButton(label);
	btn.addActionListener(this);
	// Key handling sits on the buttons only, so Enter and Escape close the dialog only while a
	// button has focus.
	btn.addKeyListener(this);
	return btn;
    }

    private void
    doClose(boolean ok)
    {
	if (ok) {
	    try {
		// A failed save is only printed to standard output; the dialog still closes and the edited
		// text is dropped.
		doc.getTopModel().setGlobals(ta.getText());
	    } catch (IOException io) {
		System.out.println(io.getMessage());
	    }
	}
	dispose();
    }

    public void
    actionPerformed(ActionEvent e)
    {
	// Any source other than the OK button is treated as Cancel.
	doClose(e.getSource() == okButton);
    }

    public void
    keyPressed(KeyEvent e)
    {
	switch (e.getKeyCode()) {
	case KeyEvent.VK_ENTER:
	    doClose(true);
	    break;
	case KeyEvent.VK_ESCAPE:
	    doClose(false);
	    break;
	default:
	    break;
	}
    }

    public void keyReleased(KeyEvent e) { }
    public void keyTyped(KeyEvent e) { }

    public void windowOpened(WindowEvent e) { }
    public void windowClosing(WindowEvent e) { doClose(false); }
    public void windowClosed(WindowEvent e) { }
    public void windowActivated(WindowEvent e) { }
    public void windowDeactivated(WindowEvent e) { }
    public void windowIconified(WindowEvent e) { }
    public void windowDeiconified(WindowEvent e) { }

    /**
     * Field initializers run before the constructor body, so these components already exist when
     * it adds them.
     */
    private TextArea ta = new TextArea();
    private Button okButton = newButton("OK");
    private Button cancelButton = newButton("Cancel");
    private Document doc; // holds the top model
}
