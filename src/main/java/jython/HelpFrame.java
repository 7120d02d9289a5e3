/*
 * Frame that shows the given text in a scrollable, read-only text area filling the window, sized
 * 400 by 400 pixels.
 */
package jython;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class HelpFrame extends JFrame {
    JTextArea ta = new JTextArea();
    public HelpFrame(String title, String str) {
	this.setTitle(title);
	this.getContentPane().setLayout(new BorderLayout());
	JScrollPane sp = new JScrollPane(ta);
	this.getContentPane().add(sp, BorderLayout.CENTER);
	this.setSize(400, 400);
	ta.setText(str);
	ta.setEditable(false);
    }
}
