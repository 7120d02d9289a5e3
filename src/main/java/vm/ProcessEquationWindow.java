/*
 * Shows one document's equation text in a frame and highlights whole lines on request. Closing the
 * frame only hides it.
 */
package vm;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ProcessEquationWindow extends Frame {
	public ProcessEquationWindow(ProcessClient client, int docId) {
		this.client = client;
		this.docId = docId;
		setLayout(new BorderLayout());
		add(ta, BorderLayout.CENTER);
		setBounds(0, 0, 300, 400);
		setVisible(true);
		setTitle("Equations - " + docId);

		addWindowListener(new MyWindowAdapter(this));

	}

	public void selectEquationsByLine(int startLine, int endLine) {
		// An empty range is widened to cover a single line.
		if (endLine==startLine){
			endLine = startLine + 1;
		}
		String text=ta.getText();
		int start=0,idx=0;
		// Lines count from 0. For example, with text "a\nbb\nc", startLine 1 and endLine 1, the
		// selection is 2..5, which is "bb\n".
		for (int i=0; i<startLine;i++){
			idx=text.indexOf('\n',start);
			start=idx<0 ? text.length() : idx+1; // the last line may have no newline
		}
		int end=0;
		idx=0;
		for (int i=0; i<endLine;i++){
			idx=text.indexOf('\n',end);
			end=idx<0 ? text.length() : idx+1;
		}
		ta.select(start,end);
	}

	static class MyWindowAdapter extends WindowAdapter {
		private final ProcessEquationWindow window;

		MyWindowAdapter(ProcessEquationWindow window) {
			this.window=window;
		}

		public void windowClosing(WindowEvent we) {
			window.hide();
		}
	}

	TextArea ta = new TextArea();
	int docId;
	ProcessClient client;
}
