/*
 * Modal yes/no/cancel prompt. The caller builds it, calls setVisible(true), which blocks until the
 * dialog is hidden, and then reads retval. Closing the window instead of pressing a button leaves
 * retval at its default 0, which equals CANCEL.
 */
package utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * YNMessageBox invokes a Yes No Cancel dialog box for messages.
 */
public class YNMessageBox extends JDialog implements ActionListener {
	public YNMessageBox(Frame frame, String title, String str) {
		super(frame, true);
		parentFrame = frame;

		// pack() below replaces this size with the preferred size.
		setSize(300, 60);
		setTitle(title);

		JLabel lab = new JLabel(str, JLabel.CENTER);
		getContentPane().add(lab, BorderLayout.CENTER);

		JPanel pan = new JPanel(new FlowLayout());
		getContentPane().add(pan, BorderLayout.SOUTH);
		pan.add(no);

		// spacers between the No and Cancel buttons
		pan.add(new JPanel());
		pan.add(new JPanel());

		pan.add(cancel);
		pan.add(yes);

		no.addActionListener(this);
		cancel.addActionListener(this);
		yes.addActionListener(this);

		addWindowListener(new MyWindowAdapter());
		// pack runs before center so that center reads the final dialog size.
		pack();
		center();
	}

	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source.equals(yes)) {
			retval = YNMessageBox.YES;
		} else if (source.equals(no)) {
			retval = YNMessageBox.NO;
		} else if (source.equals(cancel)) {
			retval = YNMessageBox.CANCEL;
		}
		// Hiding rather than disposing ends the modal wait and leaves retval readable.
		setVisible(false);
	}

	private void center() {
		if (parentFrame != null) {
			Dimension dim = parentFrame.getSize();
			Point pt = parentFrame.getLocation();
			Dimension dlgDim = getSize();

			// Example: a parent at (100,100) sized 400x300 and a dialog of 200x80 give
			// (100+200-100, 100+150-40) = (200,210).
			setLocation(pt.x + dim.width / 2 - dlgDim.width / 2, pt.y + dim.height
					/ 2 - dlgDim.height / 2);
		}
	}

	/** possible values of retval - YES, NO or CANCEL */
	public static int YES = 1;
	public static int NO = -1;
	public static int CANCEL = 0;
	public int retval;

	Frame parentFrame;

	JButton yes = new JButton("Yes");
	JButton no = new JButton("No");
	JButton cancel = new JButton("Cancel");
}
