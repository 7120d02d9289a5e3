/*
 * A modal dialog edits the string, font, style, size, background flag and colours of the selected
 * page entries. The constructor builds the controls and init fills them from the one selected
 * entry or from the TextInfo defaults; show lays everything out with absolute bounds through
 * arrange. Key presses and choice or checkbox actions set a per-setting changed flag and turn that
 * setting's marker label yellow. OK, or Enter, reads the controls through updateCurrent and
 * applies only the flagged settings, either to the selection or, with "Apply to all", to every
 * local entry and to the defaults. It then repairs the document and disposes of the dialog.
 */
package vm;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.JDialog;

public class UITextDialog extends JDialog implements KeyListener {

	private FocusMonitor focusMonitor;

	public UITextDialog(Frame parent) {
		super(parent, "Text Dialog", true);
		// The focus monitor exists only when Cn.enableFocusMonitor is set.
		if (Cn.enableFocusMonitor) {
			focusMonitor = new FocusMonitor(this);
		}
		if (focusMonitor != null) focusMonitor.setFocus(stringField);
		if (parent instanceof ModelWindow) mw = (ModelWindow)parent;
		setBackground(Color.white);
		// col1 is the x of the input column: the left inset plus 15, leaving room for the 8-pixel
		// changed markers at x 0.
		col1 = getInsets().left + 15;
		foregroundButton = new Button ("Foreground color");
		backgroundButton = new Button ("Background color");
		stringField = new UITextField (30);
		stringField.addKeyListener(this);
		fontChoice = new Choice();
		fontChoice.addItem("SansSerif");
		fontChoice.addItem("Serif");
		// styleChoice is built in its field initializer, so only its items are added here; "bold"
		// and "italic" must match the strings compared in updateCurrent.
		styleChoice.addItem("plain");
		styleChoice.addItem("bold");
		styleChoice.addItem("italic");
		sizeLabel = new Label("points");
		sizeField = new UITextField(5);
		sizeField.addKeyListener(this);
		showBackgroundCheck = new Checkbox("Show background");
		// With no layout manager, every component gets its place from setBounds in arrange.
		getContentPane().setLayout(null);
		setResizable(false);
		// init must run after every control above exists, because it writes into them.
		init();
	} //end ctor(Frame) 

	/** 
     * Marks edited fields as changed; Enter confirms, Escape cancels.
     */
	public void keyPressed(KeyEvent ke) {
		// Any key pressed in a field, Enter included, marks it changed, so confirming with Enter
		// in the text field also sets stringChanged.
		if (ke.getSource() == stringField) {
			stringChangedLabel.setBackground(changedColor);
			stringChanged = true;
		} else if (ke.getSource() == sizeField) {
			sizeChangedLabel.setBackground(changedColor);
			sizeChanged = true;
		}
		
		if(ke.getKeyCode()==KeyEvent.VK_ENTER) {
			clickedOKButton();
		}
		if(ke.getKeyCode()==KeyEvent.VK_ESCAPE) { clickedCancelButton(); }
	} //end keyPressed(KeyEvent)
    
	public void keyReleased (KeyEvent ke) {}
	public void keyTyped (KeyEvent ke) {}

	/**
	*Fills the fields from the single selected entry, or from the
	*text defaults otherwise.
	*/
	private void init() {
		// Only stringChanged is reset here; the other flags start false from their field defaults.
		stringChanged = false;
		if (mw != null) {
			Vector vec = mw.getModelInfo().getSelectedIcons();
			// Exactly one selected entry supplies the values; none or several fall back to the
			// TextInfo defaults, and the string field is left as it is.
			if (vec.size() == 1) {
				PageEntry pe = (PageEntry) vec.elementAt(0);
				fontChoice.select(pe.getFontName());
				styleChoice.select(pe.getFontStyle());
				stringField.setText(pe.getString());
				stringField.selectAll();
				sizeField.setText(String.valueOf(pe.getFontSize()));
				showBackgroundCheck.setState(pe.getShowBackground());
				foregroundPanel.setBackground(pe.getTextForegroundColor());
				backgroundPanel.setBackground(pe.getTextBackgroundColor());
			} else {
				fontChoice.select(TextInfo.defFontName);
				styleChoice.select(TextInfo.defFontStyle);
				sizeField.setText(String.valueOf(TextInfo.defFontSize));
				showBackgroundCheck.setState(TextInfo.defShowBackground);
				foregroundPanel.setBackground(TextInfo.defForeground);
				backgroundPanel.setBackground(TextInfo.defBackground);
			} //end single selection
		} //end have mw to get selected text
	} //end init

	private void addit(Component comp) {
		getContentPane().add( comp );
	} //end addit
		
	private void arrange() {
		// Rows are 25 pixels apart; the 40-pixel-tall string field advances two rows.
		int row = 29;
		int rowheight = 25;

		// The content is 220 by 338 plus the insets on each side.
		setSize(getInsets().left + getInsets().right + 220,
			getInsets().top + getInsets().bottom + 180+138 + 20);
		Dimension d = getSize();
		// Fields stretch to sz-col1-4; with 4-pixel side insets the width is 228, sz 224, col1 19,
		// so the string field is 201 wide.
		int sz = d.width - getInsets().left;

		addit( stringChangedLabel );
		stringChangedLabel.setBounds(0,row, 8,23);
		addit( stringField );
		stringField.setBounds(col1,row, sz-col1-4,40);
		row += rowheight*2;

		addit( fontChangedLabel );
		fontChangedLabel.setBounds(0,row, 8,23);
		addit( fontChoice );
		fontChoice.setBounds(col1,row, sz-col1-4,20);
		row += rowheight;

		addit(styleChangedLabel);
		styleChangedLabel.setBounds(0,row, 8,23);
		addit(styleChoice);
		styleChoice.setBounds(15,row, 80,23);
		row += rowheight;
		
		addit( sizeChangedLabel );
		sizeChangedLabel.setBounds(0,row, 8,23);
		// The "points" label sits at x 50, just right of the 30-wide size field.
		sizeLabel.setBounds(50,row, 50,23);
		addit( sizeLabel );
		addit( sizeField );
		sizeField.setBounds(col1,row, 30,20);
		row += rowheight;

		addit(showBackgroundChangedLabel);
		showBackgroundChangedLabel.setBounds(0,row, 8,23);
		addit( showBackgroundCheck );
		showBackgroundCheck.setBounds(col1, row, 130,20);
		row += rowheight;

		int fButtonWidth = 130;
		addit(backgroundChangedLabel);
		backgroundChangedLabel.setBounds(0,row, 8,23);
		addit( backgroundPanel );
		backgroundPanel.setBounds(10,row, 23,23);
		addit( backgroundButton );
		// Centred on the dialog width.
		backgroundButton.setBounds(d.width/2 - fButtonWidth/2,row,fButtonWidth,Cn.BUTTON_HEIGHT);
		row += rowheight;

		addit(foregroundChangedLabel);
		foregroundChangedLabel.setBounds(0,row, 8,23);
		addit( foregroundPanel );
		foregroundPanel.setBounds(10,row, 23,23);
		addit( foregroundButton );
		foregroundButton.setBounds(d.width/2-fButtonWidth/2,row,fButtonWidth,Cn.BUTTON_HEIGHT);
		row += rowheight;

		addit( applyToAllCheck );
		applyToAllCheck.setBounds(d.width/2-fButtonWidth/2,row,fButtonWidth,23);
		row += rowheight;

		addit( cancelButton );
		// Cancel is placed one row above OK.
		cancelButton.setBounds(d.width/2-Cn.BUTTON_WIDTH/2,row, Cn.BUTTON_WIDTH,Cn.BUTTON_HEIGHT);
		row += rowheight;
		addit( okButton );
		okButton.setBounds(d.width/2-Cn.BUTTON_WIDTH/2,row, Cn.BUTTON_WIDTH,Cn.BUTTON_HEIGHT);
	} //end arrange
		
	public void show() {
		arrange();
		Dimension d = getSize();
		Dimension s = getToolkit().getScreenSize();
		// Centred horizontally, with the dialog's centre a third of the way down the screen.
		setLocation((s.width-d.width)/2, s.height/3 - d.height/2);
		super.show();
	} //end show

	/**
	 * Button clicks, choice selections and checkbox toggles are told apart by event.target; every
	 * action event is reported as handled, even an unmatched one.
	 */
	public boolean handleEvent(Event event) {
		if (event.id == Event.ACTION_EVENT) {
			if (event.target == cancelButton) {
				clickedCancelButton();
			} else if (event.target == okButton) {
				clickedOKButton();
			} else if (event.target == foregroundButton) {
				changeColor(true);
			} else if (event.target == backgroundButton) {
				changeColor(false);
			} else if (event.target == fontChoice) {
				fontChangedLabel.setBackground(changedColor);
				fontChanged = true;
			} else if (event.target == styleChoice) {
				styleChangedLabel.setBackground(changedColor);
				styleChanged = true;
			} else if (event.target == showBackgroundCheck) {
				showBackgroundChangedLabel.setBackground(changedColor);
				showBackgroundChanged = true;
			} //end if which component
			return true;
		} else if (event.id == Event.WINDOW_DESTROY) {
			// Closing the window hides the dialog rather than disposing of it.
			hide();
			return true;
		} //end else if not value changed
		return super.handleEvent (event);
	} //end handleEvent(Event)
	
	private void updateCurrent() { //update when change anything
		// Non-numeric text makes parseInt throw, which ends in clickedOKButton's catch, so the
		// message is printed and the dialog stays open.
		curFontSize = Integer.parseInt(sizeField.getText());
		// Clamped to 6..36.
		curFontSize = Math.max(minFontSize, curFontSize);
		curFontSize = Math.min(maxFontSize, curFontSize);
		curShowBackground = showBackgroundCheck.getState();
		curFontName = fontChoice.getSelectedItem();
		// Any style item other than "bold" or "italic" gives Font.PLAIN.
		curFontStyle = Font.PLAIN;
		String str = styleChoice.getSelectedItem();
		if (str.equals("bold")) curFontStyle = Font.BOLD;
		else if (str.equals("italic")) curFontStyle = Font.ITALIC;
	} //end updateCurrent();

	private void clickedCancelButton() { dispose(); }

	private void clickedOKButton() {
		//only the settings the user actually changed are applied to the entries
		try {
			updateCurrent();
			Vector vec = mw.getModelInfo().getSelectedIcons();
			// Apply to all turns the changed settings into the TextInfo defaults and swaps the
			// list for all the local entries.
			if (applyToAllCheck.getState()) {
				if (fontChanged) TextInfo.defFontName = curFontName;
				if (styleChanged) TextInfo.defFontStyle = curFontStyle;
				if (sizeChanged) TextInfo.defFontSize = curFontSize;
				if (showBackgroundChanged)
					TextInfo.defShowBackground = curShowBackground;
				if (backgroundChanged)
					TextInfo.defBackground = backgroundPanel.getBackground();
				if (foregroundChanged)
					TextInfo.defForeground = foregroundPanel.getBackground();
				vec = mw.getModelInfo().localEntries(); //do all of them
			} //end if apply to all
			for (int i=0; i<vec.size(); i++) {
				PageEntry pe = (PageEntry) vec.elementAt(i);
				// Damaging before the changes marks the old area; the second damage after them
				// marks the new one, and repairAll then redraws both.
				pe.damage();
				if (fontChanged) pe.setFontName(curFontName);
				if (styleChanged) pe.setFontStyle(curFontStyle);
				if (sizeChanged) {
					pe.setFontSize(curFontSize);
					// sizeChanged follows setFontSize so the entry can react to its new font size.
					pe.sizeChanged();
				} //end changed size
				if (showBackgroundChanged)
					pe.setShowBackground(curShowBackground);
				if (backgroundChanged)
					pe.setTextBackgroundColor(backgroundPanel.getBackground());
				if (foregroundChanged)
					pe.setTextForegroundColor(foregroundPanel.getBackground());
				// The string is applied only when the list holds one entry, so Apply to all with
				// several entries never changes text.
				if (stringChanged && vec.size()==1) { //just the single select
					String savedString = pe.getString();
					pe.setString(stringField.getText());
					if (pe.nameEntry != null) {
						// If the new string is rejected as a name, the old string is restored and
						// the exception's message is posted as an alert to the model window.
						try { pe.nameEntry.checkUpdateName(); }
						catch (Exception e) {
							pe.setString(savedString); //original
							pe.damage();
							new ModelWindow.AlertEvent(mw, e.getMessage()).post();
						}//end catch
					} //if a namedEntry
				} //end changed string
				// The file is rewritten on each pass with the same current values, so its final
				// content does not depend on the entry count.
				saveValues(); //doesn't matter if 1 or All

				pe.damage();
			} //end for all selected entries
			mw.getDocument().repairAll();
			dispose();
		} catch (Exception e) {
			System.out.println("TextDialog: "+e.getMessage());
		} //end catch
	} //end clicked OKButton

	private void changeColor(boolean forFore) {
		ColorChooserDialog ccd = new ColorChooserDialog(
			(Frame) getParent(), new TextColorCallback(this, forFore));
		if (forFore) {
			ccd.setTitle("Foreground Color");
		} else {
			ccd.setTitle("Background Color");
		}
		ccd.show();
	}//end changeColor

	/**
	 *handle keyboard events whether they come from a child or not
	 */
	public boolean keyDown(Event evt, int key) {
		switch (key) {
			case Event.ENTER : clickedOKButton(); break;
			case Event.ESCAPE : clickedCancelButton(); break;
		} //end switch
		// Returning false lets the key event keep propagating after handling Enter or Escape.
		return false;
	} //end keyDown(Event)

	/**
    Writes the current text settings to the preferences file.
	*/
	private void saveValues() {
		try {
			String sep = System.getProperty("line.separator"); //platform independent
			// The relative name resolves against the working directory, and FileWriter replaces
			// any existing content.
			File file = new File ("textprefs.txt");
			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			
			bw.write("fontName = " + curFontName + sep);
			// The style is written as its Font integer constant, not as the choice item's name.
			bw.write("fontStyle = " + curFontStyle + sep);
			bw.write("fontSize = " + curFontSize + sep);
			bw.write("showBackground = " + curShowBackground + sep);
			
			bw.close();
		} catch	(Exception ex){
			ex.printStackTrace();
		} // end try-catch block
	} // end saveValues

	private Button cancelButton = new Button("Cancel");
	private Button okButton = new Button("OK");
	/**
	 * Each changed label is an 8-pixel marker painted with changedColor when its setting is
	 * edited.
	 */
	public Label foregroundChangedLabel = new Label(" ");
	/**
	 * The panel's background holds the foreground colour; OK reads it back from here.
	 */
	public Panel foregroundPanel = new Panel();
	private Button foregroundButton;
	public Label backgroundChangedLabel = new Label(" ");
	public Panel backgroundPanel = new Panel();
	private Button backgroundButton;
	private Label fontChangedLabel = new Label(" ");
	private Choice fontChoice;
	private Label styleChangedLabel = new Label(" ");
	private Choice styleChoice = new Choice();
	private Label stringChangedLabel = new Label(" ");
	private UITextField stringField; 
	private Label sizeChangedLabel = new Label(" ");
	private UITextField sizeField;
	private Label showBackgroundChangedLabel = new Label(" ");
	private Checkbox showBackgroundCheck;
	private Checkbox applyToAllCheck = new Checkbox("Apply to all");
	private Label sizeLabel; 
	private int col1;
	boolean stringChanged, fontChanged, styleChanged;
	boolean backgroundChanged, foregroundChanged, showBackgroundChanged;
	String curFontName;
	int curFontStyle, curFontSize;
	boolean sizeChanged, curShowBackground;
	/**
	 * OK dereferences mw, so without a model window its exception ends in the catch.
	 */
	ModelWindow mw; //null if didn't come from model window
	Color changedColor = Color.yellow;
	/**
	 * Inclusive bounds used by updateCurrent to clamp the parsed size.
	 */
	int minFontSize = 6, maxFontSize = 36;
} //end class UITextDialog
