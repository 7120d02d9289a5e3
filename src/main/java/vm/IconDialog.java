/*
 * Shows a modal dialog for editing one page entry's formula, its optional graph data and, for
 * reservoirs, a difference-equation flag. The constructor builds lists of required inputs and
 * globals, a keypad, lock and graph buttons, the formula field and OK and Cancel; show then loads
 * the original entry's formula. List picks and keypad buttons splice text into the formula field
 * at its selection, while graph edits stay in the local graphData until OK. clickedOkButton writes
 * the formula, graph data and flag to the original entry, then damages and repairs dependents and
 * closes the dialog. Cancel, Escape and closing the window only dispose, but the lock checkbox
 * applies at once.
 */
package vm;

import JEngine.Token;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class IconDialog extends JDialog implements FocusListener, KeyListener,
	ActionListener, ItemListener, WindowListener,
	MouseListener
{
	private FocusMonitor focusMonitor;

	public IconDialog (Frame parent, PageEntry pe)
	{
		// The dialog is modal and its title is the entry's name followed by its unique id.
		super (parent, pe.name() + " " + pe.uniqueId, true);

		parentFrame = parent;
		curEntry = pe;
		graphData = pe.getGraphData();

		String formulaLabelText;
		// Reservoirs get an INIT label and a difference-equation checkbox seeded from the original
		// entry; other entries leave diffEqnCheck null, which later layout steps and OK test.
		if (pe.isReservoir()) {
			formulaLabelText = "INIT " + pe.nameLHS() + " =";
			diffEqnCheck = new Checkbox("Difference Equation", ((ReservoirInfo) pe.getOriginal()).getDifferenceEqn());
			diffEqnCheck.addItemListener(this);
			diffEqnCheck.addMouseListener(this);
		} else {
			formulaLabelText = pe.nameLHS() + " =";
			diffEqnCheck = null;
		}

		Panel requiredPanel = new Panel(new BorderLayout());
		requiredInputLabel = new Label("Required Inputs:");
		requiredInputList = new List();
		// An AWT List fires an action on double-click or Enter on an item; actionPerformed routes
		// it to updateFormula.
		requiredInputList.addActionListener(this);
		requiredInputList.addMouseListener(this);
		requiredPanel.add(requiredInputLabel, BorderLayout.NORTH);
		requiredPanel.add(requiredInputList, BorderLayout.CENTER);

		// list of variable (flow, aux, etc.) inputs
		Panel optionalPanel = new Panel(new BorderLayout());
		Label optionalInputLabel = new Label("Optional Inputs:");
		optionalInputList = new List();
		optionalInputList.addActionListener(this);
		optionalInputList.addMouseListener(this);
		optionalPanel.add(optionalInputLabel, BorderLayout.NORTH);
		optionalPanel.add(optionalInputList, BorderLayout.CENTER);

		Panel inputPanel = new Panel(new GridLayout(2, 1));
		inputPanel.add(requiredPanel);
		inputPanel.add(optionalPanel);

		// keypad buttons
		GridBagLayout layout = new GridBagLayout();
		// The one layout and the one constraint object c are reused for every panel below, so the
		// order of the settings made on c matters.
		GBC c = new GBC(4);
		c.fill = GridBagConstraints.BOTH;
		Panel keyPanel = new Panel(layout);
		// Keypad buttons have no handler of their own; actionPerformed inserts their labels into
		// the formula.
		keyPanel.add(newSquareButton("7"), c.cell(0, 0));
		keyPanel.add(newSquareButton("8"), c.cell(0, 1));
		keyPanel.add(newSquareButton("9"), c.cell(0, 2));
		keyPanel.add(newSquareButton("()"), c.cell(0, 3));
		keyPanel.add(newSquareButton("4"), c.cell(1, 0));
		keyPanel.add(newSquareButton("5"), c.cell(1, 1));
		keyPanel.add(newSquareButton("6"), c.cell(1, 2));
		keyPanel.add(newSquareButton("/"), c.cell(1, 3));
		keyPanel.add(newSquareButton("1"), c.cell(2, 0));
		keyPanel.add(newSquareButton("2"), c.cell(2, 1));
		keyPanel.add(newSquareButton("3"), c.cell(2, 2));
		keyPanel.add(newSquareButton("*"), c.cell(2, 3));
		keyPanel.add(newSquareButton("0"), c.cell(3, 0));
		keyPanel.add(newSquareButton("."), c.cell(3, 1));
		keyPanel.add(newSquareButton("+"), c.cell(3, 2));
		keyPanel.add(newSquareButton("-"), c.cell(3, 3));

		// lock checkbox and graph buttons
		c.fill = GridBagConstraints.NONE;
		// The checkbox starts from the entry's current lock state.
		lockCheck = new Checkbox("Lock Position", pe.getLock());
		lockCheck.addItemListener(this);
		lockCheck.addMouseListener(this);
		createGraphButton = newButton("Create Graph");
		editGraphButton = newButton("Edit Graph");
		deleteGraphButton = newButton("Delete Graph");
		Panel miscPanel = new Panel(layout);
		c.anchor = GridBagConstraints.WEST;
		miscPanel.add(lockCheck, c.cell(0, 0));
		miscPanel.add(createGraphButton, c.cell(1, 0));
		miscPanel.add(editGraphButton, c.cell(2, 0));
		miscPanel.add(deleteGraphButton, c.cell(3, 0));

		// the formula being edited
		formulaLabel = new Label(formulaLabelText);
		formulaField = new TextField(40);
		formulaField.addKeyListener(this);
		formulaField.addFocusListener(this);
		Panel formulaPanel = new Panel(new BorderLayout());
		formulaPanel.add(formulaLabel, BorderLayout.WEST);
		formulaPanel.add(formulaField, BorderLayout.CENTER);

		// OK/Cancel buttons
		cancelButton = newButton("Cancel");
		okButton = newButton("OK");
		Panel okPanel = new Panel(layout);
		c.setGap(8);
		// With the checkbox present it takes the spare width, which pushes Cancel and OK to the
		// right.
		if (diffEqnCheck != null) {
			c.weightx = 1.0;
			okPanel.add(diffEqnCheck, c.cell(0, 0));
			c.weightx = 0.0;
		}
		okPanel.add(cancelButton, c.cell(0, 1));
		okPanel.add(okButton, c.cell(0, 2));

		// layout dialog
		JPanel jp = new JPanel();
		setContentPane(jp);
		jp.setLayout(layout);
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		c.weightx = 1.0;
		jp.add(inputPanel, c.bcell(0, 0));
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.SOUTH;
		c.weighty = 0.0;
		c.weightx = 0.0;
		// On Macintosh the keypad is built but never added.
		if (!Madonna.app().isMacintosh) {
			jp.add(keyPanel, c.bcell(0, 1));
		}
		jp.add(miscPanel, c.bcell(0, 2));
		c.gridwidth = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		jp.add(formulaPanel, c.bcell(1, 0));
		// Without the checkbox, the OK panel keeps its natural size and sits at the east edge.
		if (diffEqnCheck == null) {
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
		}
		jp.add(okPanel, c.bcell(2, 0));

		// finish initialization
		setResizable(false);
		setBackground(Color.white);
		if (focusMonitor != null)
			focusMonitor.setFocus(formulaField);
		addWindowListener(this);
		addKeyListener(this);
		// Graph buttons are enabled from graphData before the dialog opens.
		updateGraphButtons();
		// Required inputs show the names of the entry's inputs; optional inputs show every global
		// of the document's top model.
		Enumeration requiredInputs = pe.listRequiredInputs().elements();
		while (requiredInputs.hasMoreElements()) {
			PageEntry p = (PageEntry) requiredInputs.nextElement();
			requiredInputList.add(p.nameLHS());
		}
		ModelInfo mi = curEntry.getDocument().getTopModel();
		Vector globalsList = mi.getGlobalsList();
		for (int i = 0; i < globalsList.size(); ++i) {
			optionalInputList.add((String) globalsList.elementAt(i));
		}
	}

	public void show()
	{
		// The formula is loaded and fully selected before super.show, because a modal show blocks
		// until the dialog closes; typing then replaces the whole formula.
		pack();
		WindowUtils.positionDialog(this);
		formulaField.setText(curEntry.getOriginal().getFormula());
		formulaField.selectAll();
		super.show();
	}

	private Button newButton(String label)
	{
		Button btn = new WideButton(label);
		btn.addActionListener(this);
		btn.addMouseListener(this);
		return btn;
	}

	private Button newSquareButton(String label)
	{
		Button btn = new WideButton(label, 1, true);
		btn.addActionListener(this);
		btn.addMouseListener(this);
		return btn;
	}

	private void updateGraphButtons()
	{
		boolean graphExists = (graphData != null);
		// Create needs no graph and a non-reservoir entry; Edit and Delete need an existing graph.
		createGraphButton.setEnabled(!graphExists && !(curEntry instanceof ReservoirInfo));
		editGraphButton.setEnabled(graphExists);
		deleteGraphButton.setEnabled(graphExists);
	}

	// Event handling
	// --------------

	public void focusGained(FocusEvent e) {
		if (focusMonitor != null) {
			focusMonitor.setFocus(null);
		}

		// remember that the first focus event has been seen
		if (!initialSelect) {
			initialSelect = true;
		}
	}

	// This holds the last Component that processed a mousePressed event.
	private Component capture;

	// Indicates whether the mouse is inside capture's bounds.
	private boolean inside;

	public void mousePressed(MouseEvent e) {
		capture = e.getComponent();
		inside = true;
	}

	/**
	 * Only a release on the component that took the press counts; a release after dragging out of
	 * it, or on either list, asks the focus monitor to return focus to the formula field.
	 */
	public void mouseReleased(MouseEvent e) {
		if (e.getComponent() == capture) {
			if ((capture == requiredInputList || capture == optionalInputList || !inside)
					&& focusMonitor != null) {
				focusMonitor.setFocus(formulaField);
			}
			capture = null;
		}
	}

	/**
	 * Entered and exited are tracked only for the captured component, so inside tells whether the
	 * pointer is still over it.
	 */
	public void mouseEntered(MouseEvent e) {
		if (e.getComponent() == capture) {
			inside = true;
		}
	}

	public void mouseExited(MouseEvent e) {
		if (e.getComponent() == capture) {
			inside = false;
		}
	}

	/**
	 * Closing the window discards the edits, just as Cancel does.
	 */
	public void windowClosing(WindowEvent e) {
		clickedCancelButton();
	}

	/**
	 * Registered on both the formula field and the dialog: Enter commits, Clear or Escape cancels.
	 */
	public void keyPressed(KeyEvent e) {
		int key = e.getKeyCode();

		switch (key) {
		case KeyEvent.VK_ENTER:
			clickedOkButton();
			break;

		case KeyEvent.VK_CLEAR:
		case KeyEvent.VK_ESCAPE:
			clickedCancelButton();
			break;

		default:
			break;
		}
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();

		if (src instanceof Button) {
			if (focusMonitor != null) {
				focusMonitor.setFocus(formulaField);
			}

			if (src == createGraphButton || src == editGraphButton) {
				// bring up graph input dialog
				UIGraphInputDialog gid = new UIGraphInputDialog(parentFrame, graphData);
				gid.show();
				// A null result leaves graphData unchanged; a non-null one replaces it and
				// refreshes the buttons, and nothing reaches the entry before OK.
				String result = gid.getResult();
				if (result != null) {
					graphData = result;
					updateGraphButtons();
				}
			} else if (src == deleteGraphButton) {
				// delete the graph
				graphData = null;
				updateGraphButtons();
			} else if (src == okButton) {
				clickedOkButton();
			} else if (src == cancelButton) {
				clickedCancelButton();
			} else {
				// insert button label at current insertion point
				insert(formulaField, ((Button) src).getLabel());
			}
		} else if (src == requiredInputList) {
			updateFormula(requiredInputList);
		} else if (src == optionalInputList) {
			updateFormula(optionalInputList);
		}
	}

	/**
	 * Replaces the field's selection with the chosen list item and puts the caret after it; text
	 * "a+b" with "b" selected (2 to 3) and item "k" gives "a+k" with the caret at 3.
	 */
	private void updateFormula(java.awt.List list) {
		String selected = list.getSelectedItem();

		String full = formulaField.getText();
		int start = formulaField.getSelectionStart();
		int end = formulaField.getSelectionEnd();

		// construct the resulting formula
		String newstr = full.substring(0, start) + selected
				+ full.substring(end);

		formulaField.setText(newstr);
		int endOfInsert = start + selected.length();
		formulaField.select(endOfInsert, endOfInsert);
	}

	public void itemStateChanged(ItemEvent e) {
		if (focusMonitor != null) {
			focusMonitor.setFocus(formulaField);
		}

		if (e.getSource() == lockCheck) {
			// The lock goes to the entry at once, so it survives Cancel.
			curEntry.setLock(lockCheck.getState());
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void focusLost(FocusEvent e) {
	}

	public void windowOpened(WindowEvent e) {
		// Focus goes to the formula field each time the dialog opens or is activated.
		formulaField.requestFocusInWindow();
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
		formulaField.requestFocusInWindow();
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	// Updating
	// --------

	// Insert specified string at current insertion point and adjust insertion
	// point accordingly.
	private void insert(TextComponent tc, String contents) {
		String full = tc.getText();
		int start = tc.getSelectionStart();
		int end = tc.getSelectionEnd();

		// construct the resulting formula
		String newstr = full.substring(0, start) + contents
				+ full.substring(end);

		tc.setText(newstr);

		// Example: field "x" with the caret at 1, inserting "()", gives "x()" and sel 3, moved
		// back to 2.
		int sel = start + contents.length();
		// After "()" the caret goes between the parentheses.
		if (contents.equals("()")) {
			sel--;
		}
		tc.select(sel, sel);
	}

	public void clickedOkButton() {
		if (curEntry == null) {
			return;
		}

		try {
			// Edits go to the original entry, not curEntry; the formula is set first, so a parse
			// failure stops before the graph data or the flag are written.
			PageEntry pe = curEntry.getOriginal();

			pe.setFormula(formulaField.getText());
			pe.setGraphData(graphData);
			if (pe.isReservoir()) {
				((ReservoirInfo) pe).setDifferenceEqn(diffEqnCheck.getState());
			}
		}

		catch (JEngine.ParseException e) {
			// The offending token's span is selected in the field and the dialog stays open for
			// correction.
			Token t = e.getToken();

			formulaField.select(t.getPos(), t.getPos() + t.getLen());
			Madonna.app().alert1(parentFrame, e.getMessage());
			return;
		}

		catch (Exception e) {
			// Any other failure also only alerts and leaves the dialog open.
			Madonna.app().alert1(parentFrame, e.getMessage());
			return;
		}

		// Make sure dependent variables are damaged.
		curEntry.damageAll();
		// Recalculate dependent variables.
		curEntry.getDocument().repairAll();
		// Marks the document as modified, then closes the dialog along the same path as Cancel.
		curEntry.getDocument().setModify(true);

		clickedCancelButton();
	}

	private void clickedCancelButton() {
		// dispose closes the modal dialog, which lets the blocked show call return.
		dispose();
	}

	private boolean initialSelect = false;
	private Label formulaLabel;
	private Label requiredInputLabel;
	private Button okButton;
	private Button cancelButton;
	private Button createGraphButton;
	private Button editGraphButton;
	private Button deleteGraphButton;
	private java.awt.List requiredInputList;
	private java.awt.List optionalInputList;
	private TextField formulaField;
	private Checkbox lockCheck;
	private Checkbox diffEqnCheck;
	private Frame parentFrame;
	private PageEntry curEntry;
	/**
	 * Working copy of the entry's graph, null when there is none; clickedOkButton writes it back.
	 */
	private String graphData;
}
