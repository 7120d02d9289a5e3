/*
 * Runs a modal dialog for setting up a Monte Carlo run over a model's parameters. The model's
 * parameters, minus simulation-control ones, start in the left list; moving a name to the right
 * list sets that Param's inSelectedList flag and gives it the current distribution's default
 * limits. Selecting a row in the right list makes it curParam, and the distribution choice and
 * four numeric fields show and edit that param. List, button and choice events end in updateGUI,
 * which re-syncs selection, visibility and field contents. Edits in the numeric fields reach
 * curParam only through the checks in propertyChange. The updating flag stops those checks while
 * the fields are filled from code. OK checks the inputs, then runs the batch through
 * MonteCarloBase and can show a histogram.
 */
package vm;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MonteCarloDialog extends JDialog implements PropertyChangeListener, ActionListener, ItemListener {
    /**
     * Creates a new dialog box for the Monte Carlo method.
     */
    public MonteCarloDialog(Frame parentFrame, Model model) {
	// Because the dialog is modal, making it visible blocks the caller until it is hidden; the ok
	// field then tells whether a run was started.
	super(parentFrame, true /*modal*/);
        Debug.logln("MonteCarloDialog constructing...");
        
        // Build list of parameters available from the model,
        // leaving out the simulation control parameters.
        this.model = model;
        mcb = new MonteCarloBase(model);
        for (int i = 0; i < mcb.params.size(); i++) {
            Param param = (Param) mcb.params.elementAt(i);
            // Simulation-control parameters such as DT or STOPTIME never appear in either list, so
            // they can't be sampled from here.
            if (!omitParamFromParamList(param.name)) {
                paramList.add(param.name);
            }
        }
        
        parent = parentFrame;
        if (model != null) {
            setTitle("Monte Carlo: " + model.getModelNameSer() + ": " + model.getGraphWindowTitleSer());
        } else {
            setTitle("Monte Carlo");
        }
	setSize(700, 250);
	addWindowListener(new MyWindowAdapter());
        
	// One row of four equal columns: available params, buttons and run options, selected params,
	// and the selected param's settings.
	getContentPane().setLayout(new GridLayout(1/*rows*/, 4/*cols*/, 10/*hGap*/, 10/*vGap*/));
        
	// Column 1 - parameters - selectable
        // [parameter list]
        // Panel: North: Label("Parameters")
        //        Center: List (paramList)
        JPanel pan1 = new JPanel();
        getContentPane().add(pan1);
	pan1.setLayout(new BorderLayout());
	pan1.add("North", new Label("Parameters:"));
	pan1.add("Center", paramList);
	pan1.add("South", new Label(" "));
	// Single selection means the Add and Remove loops in actionPerformed handle at most one name
	// each.
	paramList.setMultipleMode(false); // only allow single selection from this list
	paramList.addActionListener(this);
	paramList.addItemListener(this);
        
	// Column 2 - buttons and number of runs
        // [Add >>]
        // [Remove <<]
        // [Runs nn]
        // [Histogram [x]]
        // Panel: North: [spacer]
        //        Center: Panel: Gridlayout(6,1)
        //                [spacer]
        //                {Add button}
        //                {Remove button}
        //                [spacer]
        //                Panel: FlowLayout
        //                       Runs[]
        //                Panel: FlowLayout
        //                       Histogram[x]
        //        South: [spacer]
        JPanel pan2a = new JPanel();
        pan2a.setLayout(new GridLayout(6, 1));
        pan2a.add(new JPanel()); // spacer
        pan2a.add(addButton);
        addButton.addActionListener(this);
        pan2a.add(removeButton);
        removeButton.addActionListener(this);
        pan2a.add(new JPanel()); // spacer
        JPanel pan2b = new JPanel();
        pan2b.setLayout(new FlowLayout());
        pan2b.add(runsTF);
        pan2b.add(new Label("Runs"));
        // The run count is only parsed when OK is pressed.
        runsTF.setText("10");
        pan2a.add(pan2b);
        JPanel pan2c = new JPanel();
        pan2c.setLayout(new FlowLayout());
        pan2c.add(histogramCB);
        histogramCB.setLabel("Histogram");
        histogramCB.setState(false);
        pan2a.add(pan2c);
        
        JPanel pan2 = new JPanel();
        pan2.setLayout(new BorderLayout());
        pan2.add("North", new JPanel());
        pan2.add("Center", pan2a);
        pan2.add("South", new Label(" "));
        getContentPane().add(pan2);
        
	// Column 3 - selected parameters
        // [selected parameters list]
        // Panel: North: Label("Selected:")
        //        Center: List (selectedList)
        JPanel pan3 = new JPanel();
        getContentPane().add(pan3);
	pan3.setLayout(new BorderLayout());
	pan3.add("North", new Label("Selected:"));
	pan3.add("Center", selectedList);
	selectedList.setMultipleMode(false); // only allow single selection from this list
	selectedList.addActionListener(this);
	selectedList.addItemListener(this);
	pan3.add("South", new Label(" "));
        
	// Column 4 - criteria for the selected parameter
        // [distribution] selector
        // Mean: [edit box]
        // Std. Dev.: [edit box]
        // Minimum: [edit box]
        // Maximum: [edit box]
        JPanel pan4 = new JPanel();
        pan4.setLayout(new BorderLayout());
        pan4.add("North", new Label(" "));
        getContentPane().add(pan4);
        
        JPanel pan4a = new JPanel();
        pan4a.setLayout(new GridLayout(6, 1, 5, 5));
        pan4a.add(distChoice);
        Vector dists = mcb.getDistributions();
        for (int k = 0; k < dists.size(); ++k) {
            Distribution dist = (Distribution) dists.elementAt(k);
            distChoice.add(dist.name);
        }
        distChoice.addItemListener(this);
        // Index 1 is Normal because getDistributions adds Uniform, Normal, LogNormal in that
        // order; this matches the "Normal" MonteCarloBase sets as its starting distribution.
        distChoice.select(1); // default to normal
        
        JPanel meanPanel = new JPanel();
        meanPanel.setLayout(new GridLayout(1, 2));
        meanPanel.add(meanLabel);
        meanPanel.add(meanTF);
        // A JFormattedTextField fires "value" both when the user commits an edit and when setValue
        // is called from code, which is why propertyChange checks the updating flag.
        meanTF.addPropertyChangeListener("value", this);
        pan4a.add(meanPanel);
        
        JPanel stdPanel = new JPanel();
        stdPanel.setLayout(new GridLayout(1, 2));
        stdPanel.add(stdDevLabel);
        stdPanel.add(stdDevTF);
        stdDevTF.addPropertyChangeListener("value", this);
        pan4a.add(stdPanel);
        
        JPanel lowerPanel = new JPanel();
        lowerPanel.setLayout(new GridLayout(1, 2));
        lowerPanel.add(lowerLabel);
        lowerPanel.add(lowerTF);
        lowerTF.addPropertyChangeListener("value", this);
        pan4a.add(lowerPanel);
        
        JPanel upperPanel = new JPanel();
        upperPanel.setLayout(new GridLayout(1, 2));
        upperPanel.add(upperLabel);
        upperPanel.add(upperTF);
        upperTF.addPropertyChangeListener("value", this);
        pan4a.add(upperPanel);
        pan4.add(pan4a);
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(1, 2));
        buttonPanel.add(cancelButton);
	cancelButton.addActionListener(this);
        buttonPanel.add(okButton);
	okButton.addActionListener(this);
        pan4.add("South", buttonPanel);
        
        // Selects first entries and fills the numeric fields before the dialog is shown.
        updateGUI();
        centerDialog();
    } // end constructor
    
    public String getModelName() {
        return model.getModelNameSer();
    }
    
    /**
     * Center this dialog on the screen.
     */
    private void centerDialog() {
        // The origin is fixed at (0,0), so the dialog is centred on the screen.
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        Point pt = new Point(0, 0);
        Dimension dlgDim = getSize();
        // For example, on a 1920x1080 screen a 700x250 dialog is placed at (610, 415).
        setLocation(pt.x + dim.width/2 - dlgDim.width/2,
                    pt.y + dim.height/2 - dlgDim.height/2);
    }
    
    /**
     * Compared case-insensitively, so "dt" or "StopTime" are left out too.
     */
    String[] omitParams = { "DT", "DTMIN", "DTMAX", "DTOUT", "TOLERANCE", "ROOTTOL", "STARTTIME", "STOPTIME" };
    private boolean omitParamFromParamList(String name) {
        for (int i = 0; i < omitParams.length; i++) {
            if (name.equalsIgnoreCase(omitParams[i])) return true;
        }
        return false;
    }
    
    private void updateGUI() {
        String[] selectedNames = selectedList.getSelectedItems();
        // Keeps a row selected in the right list whenever it has entries.
        if (selectedNames.length == 0 && selectedList.getItemCount() > 0) {
            selectedList.select(0);
            // List.select fires no event, so curParam follows the selection here.
            setCurParam(getSelectedParam());
        }
        // Which fields are shown depends on curParam's distribution. isTruncated shows the minimum
        // and maximum, and showMeanAndStd shows the mean and standard deviation.
        if (curParam != null) {
            boolean distTruncated = curParam.getDistribution().isTruncated;
            showLimits(distTruncated);
            boolean showMeanAndStd = curParam.getDistribution().showMeanAndStd;
            meanLabel.setVisible(showMeanAndStd);
            meanTF.setVisible(showMeanAndStd);
            stdDevLabel.setVisible(showMeanAndStd);
            stdDevTF.setVisible(showMeanAndStd);
        }
        String[] paramNames = paramList.getSelectedItems();
        // Keeps a row selected on the left so the Add button always has a target.
        if (paramNames.length == 0 && paramList.getItemCount() > 0)
            paramList.select(0);
        addButton.setEnabled(paramList.getItemCount() > 0);
        
        removeButton.setEnabled(selectedList.getItemCount() > 0);
        
        // Runs last so the fields show the selection settled above.
        updateNumericTextFields();
    }
    
    /**
     * Implementation of PropertyChangeListener.
     * We listen for changes to any of the numeric text boxes (e.g. lowerTF, upperTF, meanTF, stdDevTF).
     */
    public void propertyChange(PropertyChangeEvent e) {
        // Without a current param there is nothing to validate or write.
        if (curParam == null) return; // presumably nothing is selected
        // Set while updateNumericTextFields fills the fields, so those programmatic setValue calls
        // skip validation.
        if (updating) return;
        // These defaults are only used when the distribution hides mean and standard deviation, in
        // which case those checks are skipped.
        double mean = 0.0;
        double stdev = 1.0;
        double lower = -1E99;
        double upper = 1E99;
        // Records which field is being read, so the catch block can name the field that failed.
        int which = 0;
        try {
            // Order of processing here is important.
            // We update curParam at the end of this method (all edits were good otherwise)
            // so we can't expect to find validated values in curParam until those changes are made.
            if (curParam != null) {
                which = LOWER;
                lower = ((Number) lowerTF.getValue()).doubleValue();
                // The limits must lie within the distribution's absolute range, not just its
                // default limits.
                if (lower < curParam.getDistribution().absLowerLimit) {
                    displayError("Minimum value for " + curParam.name + " must be at least "
                                 + curParam.getDistribution().absLowerLimit);
                    // Restoring the old value fires another value change, so this method may run
                    // again on the restored value.
                    lowerTF.setValue(new Double(curParam.lower));
                    return;
                }
                which = UPPER;
                upper = upperTF.getDoubleValue();
                if (upper > curParam.getDistribution().absUpperLimit) {
                    displayError("Maximum value for " + curParam.name + " must be at most "
                                 + curParam.getDistribution().absUpperLimit);
                    upperTF.setValue(curParam.upper);
                    return;
                }
                // For example, minimum 5 and maximum 5 are rejected, and both fields go back to
                // curParam's stored limits.
                if (lower >= upper) {
                    displayError("Minimum value (" + lower + ") for " + curParam.name
                                 + " must be less than maximum value (" + upper + ")");
                    lowerTF.setValue(new Double(curParam.lower));
                    upperTF.setValue(curParam.upper);
                    return;
                }
                if (curParam.getDistribution().showMeanAndStd) {
                    which = MEAN;
                    mean = ((Number) meanTF.getValue()).doubleValue();
                    // The mean must lie strictly inside the limits; with minimum 0 and maximum 10,
                    // a mean of 10 is rejected.
                    if (mean <= lower || mean >= upper) {
                        // reset Mean box to previous value and report problem
                        displayError("Mean for " + curParam.name + " must be between minimum ("
                                     + lower + ") and maximum (" + upper + ")");
                        meanTF.setValue(new Double(curParam.mean));
                        return;
                    }
                    which = STDDEV;
                    stdev = ((Number) stdDevTF.getValue()).doubleValue();
                    // Zero is rejected as well as negative values.
                    if (stdev <= 0) {
                        // reset Std. Dev. box to previous value and report problem
                        displayError("Standard deviation for " + curParam.name + " must be greater than 0.");
                        stdDevTF.setValue(new Double(curParam.stdDev));
                        return;
                    }
                }
                // accept new values for lower, upper and if this distribution requires, mean and stdDev
                curParam.lower = ((Number) lowerTF.getValue()).doubleValue();
                curParam.upper = upperTF.getDoubleValue();
                if (curParam.getDistribution().showMeanAndStd) {
                    curParam.mean = ((Number) meanTF.getValue()).doubleValue();
                    curParam.stdDev = ((Number) stdDevTF.getValue()).doubleValue();
                }
            }
        }
        catch (NumberFormatException nfe) {
            // The which constants MEAN..UPPER are 0..3 and index whichDescription in the same
            // order.
            String badStr = "";
            switch(which) {
                case MEAN: badStr = meanTF.getText(); break;
                case STDDEV: badStr = stdDevTF.getText(); break;
                case LOWER: badStr = lowerTF.getText(); break;
                case UPPER: badStr = upperTF.getText(); break;
            }
            displayError("Invalid number (" + badStr + ") for " + curParam.name + " " + whichDescription[which]);
        }
    } // propertyChange
    
    /**
     * Indexed by MEAN, STDDEV, LOWER and UPPER; the order must stay in step with those constants.
     */
    String[] whichDescription = {"mean", "standard deviation", "minimum", "maximum"};
    /**
     * Only hides the dialog; ok is not changed.
     */
    public void windowClosing(WindowEvent e) {setVisible(false);}
    /**
     * The 30-pixel top inset leaves room above the columns.
     */
    public Insets getInsets() { return new Insets(30, 10, 10, 10);}
    
    private void resetCurParam() {
        // Re-select curParam in the selected list.
        if (curParam != null) {
            String[] names = selectedList.getItems();
            for (int i = 0; i < names.length; i++) {
                // Every row whose name equals curParam's name is selected; the match is
                // case-sensitive, unlike findParam.
                if (names[i].equals(curParam.name)) selectedList.select(i);
            }
        }
    }

    public void itemStateChanged(ItemEvent event) {
        Object source = event.getSource();
        if (source.equals(paramList)) {
            // Selecting on one side clears the other side's selection, so Add and Remove act on
            // one list at a time.
            int[] idx = selectedList.getSelectedIndexes();
            for (int i = 0; i < idx.length; i++) selectedList.deselect(idx[i]);
        } else if (source.equals(selectedList)) {
            int[] idx = paramList.getSelectedIndexes();
            for (int i = 0; i < idx.length; i++) paramList.deselect(idx[i]);
            // The clicked row becomes curParam, which also makes its distribution the current one.
            Param param = mcb.findParam(selectedList.getSelectedItem());
            setCurParam(param);
        } else if (source.equals(distChoice)) {
            // Note that we don't tell the user they have to update all params
            // until they actually chose a different distribution.
            // This is why we're using getSelectedItem instead of getSelectedIndex
            // along with compare distribution names (rather than indices).
            String newDist = distChoice.getSelectedItem();
            if (newDist != mcb.curDist.name) {
                // The dist disagrees with curParam's dist. Do we reset?
                boolean update = askUpdateParams(newDist);
                // note: the order here is important.
                //       call setCurDist first or you'll be resetting all params
                mcb.setCurDist(newDist, update);
                Param param = mcb.findParam(selectedList.getSelectedItem());
                // The selected param switches to the new distribution and its default limits
                // whatever the answer was.
                if (param != null) mcb.updateParamDist(param, mcb.curDist);
            }
        }
        updateGUI();
    }
    
    private boolean askUpdateParams(String newDist) {
        YNMessageBox yn = new YNMessageBox(parent, "MonteCarlo",
                                           "Update all distributions to " + newDist + "?");
        centerDialog(yn);
        yn.show(); // blocks until answered
        // True only for an explicit YES answer; any other result leaves the params as they were.
        boolean ret = (yn.retval == YNMessageBox.YES);
        yn.dispose();
    
        return ret;
    }
    
    private void updateNumericTextFields() {
        // Raised for the whole refill so the setValue calls below don't trigger propertyChange
        // checks.
        updating = true;
	boolean on = false;
	String name = null;
	int sel = selectedList.getSelectedIndex();
	if (sel >= 0) {
            on = true;
            name = selectedList.getSelectedItem();
	}
	// With no row selected, name stays null; equalsIgnoreCase(null) is false for every param, so p
	// is null and the defaults below are shown.
	Param p = mcb.findParam(name);
        if (p != null) {
            meanTF.setValue(new Double(p.mean));
            stdDevTF.setValue(new Double(p.stdDev));
            lowerTF.setValue(new Double(p.lower));
            upperTF.setValue(p.upper);
            // Makes the choice show the selected param's own distribution rather than the last one
            // picked.
            distChoice.select(p.getDistributionName());
        }
        else {
            // reset everything to defaults for this distribution
            meanTF.setValue(new Double(0.0));
            stdDevTF.setValue(new Double(1.0));
            lowerTF.setValue(new Double(mcb.curDist.defaultLowerLimit));
            upperTF.setValue(mcb.curDist.defaultUpperLimit);
            distChoice.select(mcb.curDist.name);
        }
        // The fields can only be edited while a selected-list row is chosen.
        meanTF.setEnabled(on);
        stdDevTF.setEnabled(on);
        lowerTF.setEnabled(on);
        upperTF.setEnabled(on);
        updating = false;
    }
    
    private void showLimits(boolean on) {
        lowerLabel.setVisible(on);
        lowerTF.setVisible(on);
        upperLabel.setVisible(on);
        upperTF.setVisible(on);
    }
    
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // An AWT List fires an action on double-click or Enter, so double-clicking a name moves it
        // to the other list.
        if (source.equals(paramList)) {
            String name = paramList.getSelectedItem();
            moveItemToSelected(name);
        } else if (source.equals(selectedList)) {
            String name = selectedList.getSelectedItem();
            moveItemFromSelected(name);
        } else if (source.equals(addButton)) {
            String[] names = paramList.getSelectedItems();
            for (int i = 0; i < names.length; i++) moveItemToSelected(names[i]);
        } else if (source.equals(removeButton)) {
            String[] names = selectedList.getSelectedItems();
            for (int i = 0; i < names.length; i++) moveItemFromSelected(names[i]);
        } else if (source.equals(cancelButton)) {
            setVisible(false);
        } else if (source.equals(okButton)) {
            handleOKButton();
	}
	// Runs after every action, including Cancel and OK, to re-sync buttons and fields.
	updateGUI();
    }
    
    private Param getSelectedParam() {
	int idx = selectedList.getSelectedIndex();
	// Returns null when no row in the right list is selected.
	if (idx < 0) return null;
	return mcb.findParam(selectedList.getSelectedItem());
    }
    

    /**
     * Centres dlg over this dialog, not over the screen.
     */
    private void centerDialog(Dialog dlg) {
	Dimension dim = getSize();
	Point pt = getLocation();
	Dimension dlgDim = dlg.getSize();
	// Places dlg's centre over this dialog's centre. For example, at (100,100) with size 700x250,
	// a 200x100 box goes to (350, 175).
	dlg.setLocation(pt.x + dim.width/2 - dlgDim.width/2,
		    pt.y + dim.height/2 - dlgDim.height/2);
    }
    private void displayError(String str) {
	// The message is logged as well as shown.
	Debug.logln(str);
	MessageBox mb = new MessageBox(parent, str);
	centerDialog(mb);
	mb.setTitle("Error!");
	mb.show();
    }
    
    private void handleOKButton() {
	boolean error = false;
	try {
            Debug.logln("Start run. Distribution: " + mcb.curDist.name);
            for (int i = 0; i < mcb.params.size(); i++) {
                Param param = (Param) mcb.params.elementAt(i);
                if (param.inSelectedList) {
                    Debug.logln(param.name + ": " +
                        "mean: " + param.mean + " " +
                        "stdDev: " + param.stdDev + " " +
                        "minimum: " + param.lower + " " +
                        "maximum: " + param.upper);
                    // The limit check only applies when the current distribution is truncated; an
                    // error keeps the dialog open.
                    if (mcb.curDist.isTruncated && param.lower >= param.upper) {
                        displayError(param.name + " maximum must be greater than its minimum.");
                        error = true;
                    }
                }
            }
            // A non-numeric run count throws before ok is set, so no run starts and the dialog
            // stays open.
            mcb.numberOfRuns = Integer.valueOf(runsTF.getText()).intValue();
            mcb.showHistogram = histogramCB.getState();
	    if (!error) {
                ok = true;
                setVisible(false);
	    }
	} catch (NumberFormatException nfe) {
            displayError("Invalid Number of runs: " + runsTF.getText());
        }
        // ok is never reset to false here, so once set it stays true.
        if (ok) {
            mcb.initParameters();
            if (model == null) {
                // testing. cell's won't run so fake it.
                for (int run = 0; run < mcb.numberOfRuns; run++) {
                    mcb.setParameters(run);
                }
            } else {
                // The model calls back into mcb for each run; restoring afterwards puts the
                // model's original values back.
                model.doBatchRunsSer(mcb.numberOfRuns, 2, mcb);
                mcb.restoreParameters();
            }
            Debug.logln("End MonteCarlo run");
        
            if (mcb.showHistogram) {
                // model may be null
                HistogramFrame hf = new HistogramFrame();
                // The title falls back to an empty model name when there is no model.
                hf.setTitle((model != null ? model.getModelNameSer() : "") + ": histogram");
                hf.run(model, mcb.params);
            }
        }
    }
    
    private void moveItemFromSelected(String name) {
        Param param = mcb.findParam(name);
        param.inSelectedList = false;
	selectedList.remove(name);
	// The name goes to the end of the left list, not back to its first position.
	paramList.add(name);
	paramList.select(paramList.getItemCount()-1);
	if (selectedList.getItemCount() > 0)
	    selectedList.select(selectedList.getItemCount()-1);
	// curParam becomes the last remaining selected param, or null when the right list is now empty
	// and getSelectedItem returns null.
	param = mcb.findParam(selectedList.getSelectedItem());
        setCurParam(param);
    }
    
    private void moveItemToSelected(String name) {
	Param param = mcb.findParam(name);
	param.inSelectedList = true;
	paramList.remove(name);
	selectedList.add(name);
	selectedList.select(selectedList.getItemCount()-1);
        // Each added param gets the current distribution and its default limits, replacing earlier
        // limits; its mean and standard deviation are kept.
        param.setDistribution(mcb.curDist);
        param.lower = mcb.curDist.defaultLowerLimit;
        param.upper = mcb.curDist.defaultUpperLimit;
        setCurParam(param);
    }
    
    private void setCurParam(Param p) {
        // Makes p's distribution the current one without resetting any other param (updateParams
        // is false).
        if (p != null) mcb.setCurDist(p.getDistributionName(), false);
        curParam = p;
    }
    
    /**
     * True only while updateNumericTextFields is refilling the fields.
     */
    private boolean updating = false;
    Model model;
    MonteCarloBase mcb;
    private Frame parent;
    
    public boolean ok = false; // true if OK button was pressed

    /**
     * The param whose settings are shown in the fourth column; null when none is selected.
     */
    Param curParam;
    
    List paramList = new List(); // available parameters
    JButton addButton = new JButton(">> Add >>");
    JButton removeButton = new JButton("<< Remove <<");
    TextField runsTF = new TextField(4);
    Checkbox histogramCB = new Checkbox();
    List selectedList = new List();
    Choice distChoice = new Choice();
    JLabel lowerLabel = new JLabel("Minimum");
    JLabel upperLabel = new JLabel("Maximum");
    JLabel meanLabel = new JLabel("Mean");
    JLabel stdDevLabel = new JLabel("Std. Dev.");
    JButton cancelButton = new JButton("Cancel");
    JButton okButton = new JButton("OK");
    
    DecimalFormat meanFormat = new DecimalFormat();
    DecimalFormat stdDevFormat = new DecimalFormat();
    DecimalFormat lowerFormat = new DecimalFormat();
    DecimalFormat upperFormat = new DecimalFormat();
    JFormattedTextField meanTF = new JFormattedTextField(meanFormat);
    JFormattedTextField stdDevTF = new JFormattedTextField(stdDevFormat);
    JFormattedTextField lowerTF = new JFormattedTextField(lowerFormat);
    /**
     * Unlike the other three fields, this one is read through getDoubleValue instead of casting
     * getValue to Number.
     */
    MyFormattedTextField upperTF = new MyFormattedTextField();
    
    /**
     * Field codes used by propertyChange's which variable and as indexes into whichDescription.
     */
    public static final int MEAN = 0;
    public static final int STDDEV = 1;
    public static final int LOWER = 2;
    public static final int UPPER = 3;
}
