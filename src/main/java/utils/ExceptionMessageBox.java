/*
 * The constructor lays out the short message at the top, the hidden details pane in the centre and
 * the two buttons at the bottom, and one listener serves both buttons.
 */
package utils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows an error message, with a details panel that holds the detailed text and, when an
 * exception is given, its stack trace. The details can be edited and copied into a bug report.
 */
public class ExceptionMessageBox extends JDialog implements ActionListener {
	public ExceptionMessageBox(Exception ex, String title, String simple, String detailed) {
		setTitle(title);
		JTextArea message = new JTextArea(simple);
		message.setEditable(false);
		message.setLineWrap(true);
		message.setWrapStyleWord(true);
		message.setOpaque(false);
		getContentPane().add(message, BorderLayout.NORTH);

		// A null detailed text counts as empty, so with only an exception the details begin with a
		// newline and then the stack trace.
		String text = detailed != null ? detailed : "";
		if (ex != null) {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			text += "\n" + sw;
		}
		detailsText.setText(text);
		details.setVisible(false);
		getContentPane().add(details, BorderLayout.CENTER);

		JPanel pan = new JPanel(new FlowLayout());
		pan.add(showDetails);
		pan.add(ok);
		showDetails.addActionListener(this);
		ok.addActionListener(this);
		getContentPane().add(pan, BorderLayout.SOUTH);
		setSize(450, 180);
		setLocationRelativeTo(null);
	}

	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == ok) {
			dispose();
		} else {
			boolean show = !details.isVisible();
			details.setVisible(show);
			showDetails.setText(show ? "Hide Details" : "Show Details");
			setSize(450, show ? 450 : 180);
			validate();
		}
	}

	/**
	 * These initialisers run before the constructor body, even though they are declared below it,
	 * so the constructor can use them.
	 */
	JTextArea detailsText = new JTextArea(12, 40);
	JScrollPane details = new JScrollPane(detailsText);
	JButton showDetails = new JButton("Show Details");
	JButton ok = new JButton("OK");
}
