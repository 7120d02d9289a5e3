package vm;

import java.awt.GridBagConstraints;

public class GBC extends GridBagConstraints {

    // Spacing put between cells
    private int gap;
    /**
     * Constraints change in place and cell/bcell return this, so one instance is reused for every
     * add. GridBagLayout keeps its own copy.
     */
    public GBC(int gap) {
	this.gap = gap;
    }
    public void setGap(int gap) {
	this.gap = gap;
    }

    // Gap only between cells, none at the outer edges
    public GBC cell (int row, int col) {
	gridx = col;
	gridy = row;
	insets.left = col > 0 ? gap : 0;
	insets.right = 0;
	insets.top = row > 0 ? gap : 0;
	insets.bottom = 0;
	return this;
    }

    // Gap between cells and around the outer edges
    public GBC bcell (int row, int col) {
	gridx = col;
	gridy = row;
	insets.left = col == 0 ? gap : 0;
	insets.right = gap;
	insets.top = row == 0 ? gap : 0;
	insets.bottom = gap;
	return this;
    }
}
