/*
 * Builds a row of buttons, one per non-TIME variable of a MadonnaTable loaded from a file or from
 * a parameter vector, plus a run scrollbar and label, and feeds the chosen column to the
 * HistogramPanel. Clicking a button or moving the scrollbar calls selectVariable. It looks for the
 * column matching the variable name and the current run, falls back to the first column with that
 * name, and sets the scrollbar range from all runs of that name. setData pushes the column into
 * the histogram and updates the run label. The first paint selects the first button's variable.
 */
package vm;

import java.awt.Button;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

class DataPanel extends Panel implements ActionListener, AdjustmentListener {
    public DataPanel(HistogramPanel hist) {
        this.hist = hist;
        runSB.addAdjustmentListener(this);
    }

    public void paint(Graphics g) {
        // Selection waits for the first paint; if there are no buttons then, firstTime is still
        // cleared, so paint never selects anything later.
        if (this.firstTime) {
            if (this.dataButtons != null && this.dataButtons.size() > 0) {
                DataButton db = (DataButton)this.dataButtons.elementAt(0);
                selectVariable(db.getLabel());
            }
            this.firstTime = false;
        }
    }

    public void adjustmentValueChanged(AdjustmentEvent ae) {
        if (ae.getSource() == this.runSB) {
            // The run picked on the scrollbar becomes currentRun, and the current variable is
            // looked up again for that run.
            this.currentRun = ae.getValue();
            selectVariable(this.currentVar);
        }
    }

    public void actionPerformed(ActionEvent e) {
        // The action command is the button's label, which is the variable name.
        selectVariable(e.getActionCommand());
        hist.histCanvas.invalidate();
        hist.histCanvas.repaint();
    }

    public void setDataFile(String inputFile) {
        if (inputFile == null) return;
        try {
            // clear the old buttons
            if (this.dataButtons != null) {
                // Old buttons are removed before mt is replaced; the scrollbar and label are added
                // again below, which moves them after the new buttons.
                for (int k=0; k < this.dataButtons.size(); k++) {
                    remove((Button)this.dataButtons.elementAt(k));
                }
            }

            // parse new data
            mt = new MadonnaTable(inputFile);
            mt.doParse();
            this.dataButtons = new Vector<DataButton>();
            setLayout(new FlowLayout(FlowLayout.LEFT));
            for (int i = 0; i < mt.vars.size(); i++) {
                String name = (String)mt.vars.elementAt(i);
                // TIME gets no button, but the index still advances, so colours follow column
                // positions: with vars TIME, A, B the buttons use colours 1 and 2.
                if (!name.equalsIgnoreCase("TIME"))
                    addDataButton(name, i);
            }
            add(this.runSB);
            add(this.runLabel);

        } catch (FileNotFoundException fnf) {
            Debug.exception("File Not Found: " + inputFile);
        } catch (IOException io) {
            Debug.exception("IOException: " + io);
        } catch (ParseException pe) {
            Debug.exception("Parse Exception: " + pe.getMessage());
        }
    }

    /**
     * Unlike setDataFile, this does not call doParse, catches nothing and does not add the
     * scrollbar and label again; it only rebuilds the buttons and invalidates the histogram.
     */
    public void setParams(Vector params) {
        if (params == null) return;
        // clear the old buttons
        if (this.dataButtons != null) {
            for (int k=0; k < this.dataButtons.size(); k++) {
                remove((DataButton)this.dataButtons.elementAt(k));
            }
        }

        // parse new data
        mt = new MadonnaTable(params);
        this.dataButtons = new Vector<DataButton>();
        setLayout(new FlowLayout(FlowLayout.LEFT));
        for (int i = 0; i < mt.vars.size(); i++) {
            String name = (String)mt.vars.elementAt(i);
            if (!name.equalsIgnoreCase("TIME"))
                addDataButton(name, i);
        }
        hist.invalidate();
        hist.histCanvas.invalidate();
    }

    public void setColors(Color background, Color foreground, Color textColor,
            Color gridColor) {
        // Only the current button's colour changes; the text and grid colours are not used here.
        if (curDataButton != null)
            curDataButton.foregroundColor = foreground;
        setBackground(background);
    }

    public void addDataButton(String name, int colorIdx) {
        // Colours wrap round. An empty colour list makes the modulo throw ArithmeticException.
        if (colorIdx >= hist.colors.size()) {
            // For example, with 4 colours, index 6 uses colour 2.
            colorIdx %= hist.colors.size();
        }
        Color foregroundColor = (Color) hist.colors.elementAt(colorIdx);
        DataButton db = new DataButton(name, hist.buttonBackgroundColor, hist.font, foregroundColor);
        this.dataButtons.addElement(db);
        db.addActionListener(this);
        add(db);
    }

    private void setData(MtColumn col) {
        hist.setDisplayData(col);
        this.currentVar = col.name;
        this.currentRun = col.run;
        // For example, run 3 with description "high" gives the label "Run 3 (high)".
        String str = "Run "+this.currentRun;
        if (col.description != null)
        str += " ("+col.description+")";
        this.runLabel.setText(str);
        // Setting the scrollbar value from code posts no AdjustmentEvent, so this does not loop
        // back into selectVariable.
        this.runSB.setValue(this.currentRun);
        this.runSB.invalidate();
        this.runSB.validate();
    }

    public void selectVariable(String varName) {
        if (varName == null) return;

        boolean displayed = false;
        MtColumn col = null;
        // These collect the run range of every column with this name; if no column matches, they
        // stay at the int extremes.
        int minRun = Integer.MAX_VALUE;
        int maxRun = Integer.MIN_VALUE;
        int i;
        for (i = 0; i < mt.rawColumns.size(); i++) {
            col = (MtColumn) mt.rawColumns.elementAt(i);
            if (col.name.equalsIgnoreCase(varName)) {
                minRun = Math.min(col.run, minRun);
                maxRun = Math.max(col.run, maxRun);
                // Only the first column matching both the name and the current run is shown.
                if (!displayed && col.run == this.currentRun) {
                    setData(col);
                    displayed = true;
                }
            }
        }

        this.runSB.setMinimum(minRun);
        // Max is run + 1 because the scrollbar's visible amount is 1.
        this.runSB.setMaximum(maxRun + 1);

        // When the current run has no column for this name, the first column with the name is
        // shown, and setData moves currentRun to that column's run.
        if (!displayed) {
            for (i = 0; i < mt.rawColumns.size(); i++) {
                col = (MtColumn) mt.rawColumns.elementAt(i);
                if (col.name.equalsIgnoreCase(varName)) {
                    setData(col);
                    break;
                }
            }
        }

        if (this.dataButtons != null) {
            for (int j = 0; j < this.dataButtons.size(); j++) {
                DataButton db = (DataButton)this.dataButtons.elementAt(j);

                // The matching button is highlighted and becomes current, and its colour becomes
                // the histogram foreground; all other buttons go back to the normal background.
                if (db.getLabel().equalsIgnoreCase(varName)) {
                    db.setBackground(hist.selectedButtonColor);
                    curDataButton = db;
                    hist.histForeground = db.foregroundColor;
                    hist.invalidate();
                    hist.repaint();
                } else {
                    db.setBackground(hist.buttonBackgroundColor);
                }
            }
        }
        invalidate();
        validate();
    }
    private boolean firstTime = true;
    private MadonnaTable mt;
    private Vector dataButtons;
    private DataButton curDataButton;
    /**
     * Starts at value 10 with visible amount 1 and range 1 to 10, until selectVariable resets the
     * range.
     */
    private Scrollbar runSB = new Scrollbar(Scrollbar.HORIZONTAL, 10, 1, 1, 10);
    private Label runLabel = new Label("                  ");
    /**
     * Stays at -1 until setData stores the run of a shown column.
     */
    private int currentRun = -1;
    private String currentVar;
    private HistogramPanel hist;
}
