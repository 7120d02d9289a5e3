/*
 * Swing panel that edits Jython scripts kept in an in-memory list model and sends the pane text to
 * a JythonConsole to run or load. Typing in the text pane marks the editor dirty. Before any
 * button action runs, dirty text is copied back into the list entry whose name matches the current
 * script name. ScriptsDialog and ScriptNameDialog are modal dialogs that work on the editor's list
 * model to open, delete or name scripts. saveScriptAs writes the pane text to a .py file, and the
 * console field must be set through the two-argument constructor before Run or Load is used.
 */
package jython;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import utils.WaitCursor;
import utils.YNMessageBox;

public class JythonEditor
	extends JPanel implements KeyListener, ActionListener
{

	// a file chooser object shared by anyone needing it
	protected static JFileChooser fileChooser = null;

	/**
	 * Initial text given to the two-argument constructor, which also places it in the script pane.
	 */
	String data;
	/**
	 * Name of the list entry the pane is editing; saveScript finds the entry by comparing against
	 * this, and null means no entry.
	 */
	String currentScriptName;
	JythonConsole console;
	JTextPane scriptPane = new JTextPane();
	/**
	 * Set by any key press in the script pane and cleared by saveScript or importScript; it drives
	 * whether Save is enabled.
	 */
	boolean dirty;
	JPanel buttonPanel = null;
	JButton saveButton = new JButton("Save");
	JButton newButton = new JButton("New...");
	JButton scriptsButton = new JButton("Scripts...");
	JButton importButton = new JButton("Import...");
	JButton runButton = new JButton("Run");
	JButton loadButton = new JButton("Load");

	/**
	 * Holds JythonScript entries and is the same model shown by ScriptsDialog's list, so deleting
	 * there removes entries here; newScript and importScript refuse names already present.
	 */
	public DefaultListModel scriptListModel = new DefaultListModel();


	/**
	 * Writes every entry in list order through JythonScript.saveMe, giving one tagged block per
	 * script that JythonScript.loadMe can read back one at a time.
	 */
	private void saveJythonScripts(BufferedWriter bw) throws IOException
	{
		for(int i = 0; i < this.scriptListModel.size(); ++i)
		{
			JythonScript jscript = (JythonScript)scriptListModel.elementAt(i);
			jscript.saveMe(bw);
		}
	}

	/**
	*  A dialog used to select which script to open
	*/
	private static class ScriptsDialog
			extends JDialog implements ActionListener, ListSelectionListener {

		JList scriptList;
		JPanel mainPanel;
		JPanel buttonPanel;
		JButton deleteButton;
		JButton openButton;
		JButton cancelButton;

		private final JythonEditor editor;


		/**
		 * A single JLabel reused for every cell, showing the script's name with the list's normal
		 * or selection colours.
		 */
		static class MyCellRenderer extends JLabel implements ListCellRenderer {

			private final ScriptsDialog dialog;

			MyCellRenderer(ScriptsDialog dialog) {
				this.dialog = dialog;
			}

			// This method is called each time a cell in a list
			// must be drawn. The job of this method is to configure
			// the renderer for the approprate state and return it. In this
			// case the renderer is 'this' since JLabel's configuration
			// methods are sufficient.

			public Component getListCellRendererComponent(
					JList list, // the list
					Object value,            // value to display
					int index,               // cell index
					boolean isSelected,      // is the cell selected
					boolean cellHasFocus)    // the list and the cell have the focus
			{
				JythonScript myScript = (JythonScript) value;
				setText(myScript.name);

				if (isSelected) {
					setBackground(list.getSelectionBackground());
					setForeground(list.getSelectionForeground());
				} else {
					setBackground(list.getBackground());
					setForeground(list.getForeground());
				}

				setEnabled(list.isEnabled());
				setFont(list.getFont());
				// A JLabel paints its background only when opaque, so without this the selection
				// colour would not show.
				setOpaque(true);
				return this;
			}
		}

		/**
		 * Re-evaluated on each selection change so Delete and Open are enabled only while a row is
		 * selected.
		 */
		public void valueChanged(ListSelectionEvent lse) {
			this.updateButtons();
		}

		/**
		 * Builds a modal dialog directly over the editor's list model; because it is modal,
		 * centerOnScreen's setVisible call blocks until the dialog is disposed.
		 */
		public ScriptsDialog(JythonEditor editor, String title) {
			this.editor = editor;
			scriptList = new JList(this.editor.scriptListModel);
			mainPanel = new JPanel();
			buttonPanel = new JPanel();
			deleteButton = new JButton("Delete");
			openButton = new JButton("Open");
			cancelButton = new JButton("Cancel");

			setModal(true);
			setSize(400, 280);
			setTitle(title);

			getContentPane().setLayout(new BorderLayout());

			getContentPane().add(mainPanel, BorderLayout.CENTER);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);

			cancelButton.addActionListener(this);
			openButton.addActionListener(this);
			deleteButton.addActionListener(this);

			buttonPanel.add(cancelButton);
			buttonPanel.add(openButton);
			buttonPanel.add(deleteButton);


			scriptList.setCellRenderer(new MyCellRenderer(this));

			scriptList.addListSelectionListener(this);

			// Double-clicking an entry opens the selected script
			scriptList.addMouseListener(new MyMouseAdapter(this, this));

			JScrollPane listScrollPane = new JScrollPane(scriptList);
			listScrollPane.setPreferredSize(new Dimension(380, 200));

			mainPanel.add(listScrollPane, BorderLayout.CENTER);
			// openScript reads a single getSelectedValue, so only one row may be selected.
			this.scriptList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			// Sets the starting state: with no row selected yet, Delete and Open begin disabled.
			this.updateButtons();
		}

		static class MyMouseAdapter extends MouseAdapter {

			ScriptsDialog sd;

			private final ScriptsDialog dialog;

			public MyMouseAdapter(ScriptsDialog dialog, ScriptsDialog sd) {
				this.dialog = dialog;
				this.sd = sd;
			}

			public void mouseClicked(MouseEvent me) {
				// Any click count above one counts as a double-click and opens the selected row.
				if (me.getClickCount() > 1) {
					this.dialog.openScript();
				}
			}
		}

		private void updateButtons() {
			boolean selected = this.scriptList.getSelectedIndex() >= 0;
			this.deleteButton.setEnabled(selected);
			this.openButton.setEnabled(selected);
		}

		/**
		 * Delete removes the selected entry and leaves the dialog open; Cancel closes it without
		 * touching the editor.
		 */
		public void actionPerformed(ActionEvent ae) {

			if (ae.getSource() == this.deleteButton) {
				int idx = scriptList.getSelectedIndex();
				if (idx >= 0) {
					this.editor.scriptListModel.remove(idx);
					scriptList.validate();
				}
			} else if (ae.getSource() == this.cancelButton) {
				dispose();
			} else if (ae.getSource() == this.openButton) {
				this.openScript();
			}
		}

		/**
		 * Loads the selected entry's name and text into the editor, then refreshes the editor's
		 * buttons and closes the dialog. With no selection it only closes. The pane is set
		 * directly rather than through setData, and dirty is already false because actionPerformed
		 * ran saveScript before the dialog opened.
		 */
		public void openScript() {
			JythonScript jscript = (JythonScript) this.scriptList.getSelectedValue();
			if (jscript != null) {
				this.editor.setCurrentScriptName(jscript.name);
				this.editor.scriptPane.setText(jscript.text);
			}
			this.editor.updateButtons();
			dispose();
		}
	}


	/**
	 * Lets an enclosing split pane shrink the editor down to 100x100.
	 */
	public Dimension getMinimumSize() {
		return new Dimension(100, 100);
	}


	/**
	 * Leaves console null, so Run and Load need the two-argument constructor.
	 */
	public JythonEditor() {
		try {
			scriptPane.addKeyListener(this);
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exceptions from jbInit are printed, not thrown, so construction always returns. Filling the
	 * pane with setText fires no key events, so the initial text starts out not dirty.
	 */
	public JythonEditor(JythonConsole console, String data) {

		this.console = console;

		this.data = data;

		try {
			scriptPane.addKeyListener(this);

			scriptPane.setText(data);

			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	public String getName() {
		return this.currentScriptName;
	}

	/**
	 * Save follows the dirty flag, Run and Load need non-empty pane text, and New and Import stay
	 * enabled; it is rerun after every dirty change or text load.
	 */
	public void   updateButtons() {
		String text = this.scriptPane.getText();
		importButton.setEnabled(true);
		newButton.setEnabled(true);
		saveButton.setEnabled(this.dirty);
		runButton.setEnabled(text.length() > 0);
		loadButton.setEnabled(text.length() > 0);
		updateTitle();
	}

	private void updateTitle() {
	}

	public void setDirty(boolean isDirty) {
		this.dirty = isDirty;
		this.updateButtons();
	}

	public void setData(String data) {
		this.scriptPane.setText(data);
		this.updateButtons();
	}

	/**
	 * Centres the dialog on this panel's location within its parent, not on the screen. Example: a
	 * panel at (0,0) sized 400x600 with a 200x100 dialog puts the dialog at (100, 250).
	 */
	private void centerDialog(Dialog dlg) {
		Dimension dim = this.getSize();
		Point pt = this.getLocation();
		Dimension dlgDim = dlg.getSize();

		dlg.setLocation(pt.x + (dim.width / 2) - (dlgDim.width / 2), pt.y + (dim.height / 2) - (dlgDim.height / 2));
	}

	/**
	 * Every button first commits dirty pane text into the current list entry through saveScript,
	 * then acts on its source. Of the called methods only saveScriptAs declares IOException, and
	 * its message is shown in a message box.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			saveScript();
			if (ae.getSource() == runButton) {
				doRun();
			} else if (ae.getSource() == loadButton) {
				doLoad();
			} else if (ae.getSource() == saveButton) {
				saveScriptAs();
			} else if (ae.getSource() == newButton) {
				newScript();
			} else if (ae.getSource() == scriptsButton) {
				showScriptsDialog();
			} else if (ae.getSource() == importButton) {
				importScript();
			}
		} catch(IOException io) {
			JOptionPane.showMessageDialog(this, io.getMessage());
		}
	}

	/**
	 * Runs the whole pane text through console.exec with a wait cursor; failures are printed, and
	 * the WaitCursor is released in finally.
	 */
	public void   doRun() {
		WaitCursor w = new WaitCursor(this.console.getJythonPanel());
		try {
			this.console.jythonPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			this.console.exec(this.scriptPane.getText());

			this.console.jythonPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			w.release();
		}
	}


	/**
	 * Hands the pane text to console.executeCommandSet rather than exec, under a WaitCursor.
	 */
	public void   doLoad() {
		WaitCursor w = new WaitCursor(this.console.getJythonPanel());
		this.console.executeCommandSet(this.scriptPane.getText());
		w.release();
	}

	/**
	 * Returns YNMessageBox.CANCEL only when the user cancels the prompt. Otherwise it returns NO,
	 * including after a YES answer that ran saveScript; when not dirty it returns NO without
	 * asking.
	 */
	public int checkModified() {
		int retval = YNMessageBox.NO;

		if(this.dirty) {
			String name = this.getName();

			YNMessageBox yn = new YNMessageBox(null, "Close modified script",
			                                   name +  " has been modified. "
			                                   + " Do you want to save the changes?");
			this.centerDialog(yn);
			yn.setVisible(true);
			// retval is read right after setVisible, so the box has to block until the user
			// answers.
			if(yn.retval == YNMessageBox.YES) {
				this.saveScript();
			} else if(yn.retval == YNMessageBox.CANCEL) {
				retval = yn.retval;
			}
			yn.dispose();
		}
		return retval;
	}

	/**
	 * Prompt whose text field still holds the entered name after the dialog closes; Cancel empties
	 * the field so callers see an empty name.
	 */
	static class ScriptNameDialog
			extends JDialog implements ActionListener {

		public JTextField ta;
		JPanel buttonPanel;
		JButton cancelButton;
		JButton okButton;

		private final JythonEditor editor;

		public ScriptNameDialog(JythonEditor editor) {
			this.editor = editor;

			ta = new JTextField();
			buttonPanel = new JPanel();
			cancelButton = new JButton("Cancel");
			okButton = new JButton("OK");

			setModal(true);
			setSize(400, 100);
			getContentPane().setLayout(new BorderLayout());
			setTitle("Enter script name: ");

			getContentPane().add(ta, BorderLayout.CENTER);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);

			buttonPanel.add(cancelButton);
			buttonPanel.add(okButton);

			ta.addActionListener(this);
			cancelButton.addActionListener(this);
			okButton.addActionListener(this);
		}


		/**
		 * OK, and Enter in the text field, keep the typed name; only Cancel clears it before
		 * closing.
		 */
		public void   actionPerformed(ActionEvent ae) {
			if(ae.getSource() == this.cancelButton) {
				ta.setText("");
			}
			dispose();
		}
	}

	/**
	 * Exact, case-sensitive match against every entry's name.
	 */
	public boolean scriptExists(String name) {
		for(int i = 0; i < this.scriptListModel.size(); ++i) {
			JythonScript js = (JythonScript)scriptListModel.elementAt(i);
			if(js.name.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Offers to save, then clears the pane and current name unless that prompt was cancelled, and
	 * asks for a name. The modal name dialog is shown by centerOnScreen, so its field is read only
	 * after it closes. An empty name adds nothing, and a duplicate shows a message and adds
	 * nothing.
	 */
	public void   newScript() {

		int retval = this.checkModified();
		if(retval != YNMessageBox.CANCEL) {
			this.setCurrentScriptName(null);
			this.setData("");
		}

		ScriptNameDialog snd = new ScriptNameDialog(this);
		this.centerOnScreen(snd);
		String name = snd.ta.getText();
		if(name.length() > 0) {
			if(this.scriptExists(name)) {
				JOptionPane.showMessageDialog(this, "A script named " + name + " already exists.");
				return;
			}
			// The new entry starts with empty text and becomes the current script.
			scriptListModel.addElement(new JythonScript(name));
			this.setCurrentScriptName(name);
		}
	}
	
	public void setCurrentScriptName(String name){
		this.currentScriptName = name;
		this.updateTitle();
	}

	/**
	 * Reads a file chosen through JythonConsole.getScriptFile into a new entry named after the
	 * file, such as model.py, and makes it current. A null file, a duplicate name or null data
	 * from loadFile each end without change.
	 */
	public void   importScript() {
		
		this.checkModified();
		File file = JythonConsole.getScriptFile();
		if(file == null) return;
		
		String name = file.getName();
		if(this.scriptExists(name)) {
			JOptionPane.showMessageDialog(this, "A script named " + name + " already exists.");
			return;
		}
		
		String data = this.console.loadFile(file);
		
		if(data != null) {
			JythonScript jscript = new JythonScript(file.getName());
			jscript.text = data;
			this.scriptListModel.addElement(jscript);
			this.setCurrentScriptName(jscript.name);
			this.setData(data);
			// Clears any dirty flag left over when the save prompt was answered No, so the freshly
			// loaded text does not count as modified.
			this.setDirty(false);
		}
	}

	/**
	 * Example: a 1920x1080 screen and a 400x100 dialog give (760, 490). It also shows the dialog,
	 * so for a modal dialog it returns only after the dialog closes.
	 */
	public void    centerOnScreen(JDialog dlog) {
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		dlog.setLocation(
		        (dim.width / 2)  - (dlog.getSize().width / 2),
		        (dim.height / 2) - (dlog.getSize().height / 2));
		dlog.setVisible(true);
	}

	public void   showScriptsDialog() {
		ScriptsDialog osd = new ScriptsDialog(this, "Scripts");
		this.centerOnScreen(osd);
	}

	/**
	 * Copies pane text into every entry whose name equals currentScriptName; with a null name
	 * equals never matches, so only the flag is cleared. Nothing is written to disk here.
	 */
	public void   saveScript() {

		if(this.dirty) {
			for(int i = 0; i < this.scriptListModel.size(); ++i) {
				JythonScript jscript = (JythonScript) scriptListModel.elementAt(i);
				if(jscript.name.equals(currentScriptName)) {
					jscript.text = scriptPane.getText();
				}
			}
			this.setDirty(false);
		}
	}

	/**
	 * Any key, including arrows or modifiers, marks the script modified.
	 */
	public void keyPressed(KeyEvent ke) {
		this.setDirty(true);
	}

	public void keyReleased(KeyEvent ke) {
	}

	public void keyTyped(KeyEvent ke) {
	}

	/**
	 * Puts two rows of three buttons (New, Import, Scripts; then Save, Run, Load) above the
	 * scrolling text pane, each wired to this editor's actionPerformed.
	 */
	private void jbInit() throws Exception {

		JPanel buttonPanel = new JPanel(new GridLayout(2, 3));

		saveButton.addActionListener(this);
		newButton.addActionListener(this);
		importButton.addActionListener(this);
		runButton.addActionListener(this);
		loadButton.addActionListener(this);
		scriptsButton.addActionListener(this);

		buttonPanel.add(newButton);
		buttonPanel.add(importButton);
		buttonPanel.add(scriptsButton);

		buttonPanel.add(saveButton);
		buttonPanel.add(runButton);
		buttonPanel.add(loadButton);

		this.setBackground(Color.white);

		this.setSize(new Dimension(400, 600));
		this.setLayout(new BorderLayout());

		JScrollPane sp = new JScrollPane(scriptPane);

		add(sp, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.NORTH);


		// Sets the starting button state; with an empty pane, Run and Load start disabled.
		this.updateButtons();
	}


	/*
	 * Writes the editor text to a user-chosen .py file
	 */
	public void saveScriptAs() throws IOException {

		// The chooser opens in the user's home directory every time.
		String dir = System.getProperty("user.home");

		JFileChooser fc = new JFileChooser(dir);


		ExampleFileFilter filter = new ExampleFileFilter(new String[]{"py"}, "Python scripts");
		filter.setExtensionListInDescription(false);
		fc.addChoosableFileFilter(filter);
		// Only the .py filter is offered.
		fc.setAcceptAllFileFilterUsed(false);
		fc.setFileFilter(filter);

		fc.setDialogTitle("Save Jython Script As...");
		int result = fc.showSaveDialog(this);
		if(result != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = fc.getSelectedFile();
		if(file != null) {
			// The suffix check is case-sensitive: "test" becomes "test.py", and "test.PY" becomes
			// "test.PY.py".
			if(!file.getName().endsWith(".py")) {
				file = new File( (file.getAbsolutePath()) + ".py");
			}

			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			boolean done = false;
			String text = this.scriptPane.getText();
			// Re-reads the text line by line, so \n, \r or \r\n breaks are all written as the
			// platform line separator.
			BufferedReader br = new BufferedReader(new StringReader(text));
			String sep = System.getProperty("line.separator");
			try {
				while(!done) {
					String line = br.readLine();
					if(line == null) {
						done = true;
					} else {
						bw.write(line + sep);
					}
				}
			} finally {
				// Closing in finally flushes the buffer and releases the file even if a write
				// fails.
				bw.close();
			}
		}
	}
}
