/*
 * Button strip above a histogram with three image toggles: multi-color, grid and a color-wheel
 * button. Icons come from the application's image list, or from the default toolkit when no
 * application exists. The toggles forward their state to the histogram, and the color button shows
 * or hides a color chooser built on first use.
 */
package vm;

import java.awt.Color;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;

class NorthPanel extends Panel {

    public NorthPanel(HistogramPanel hist) {
	super();
	this.hist = hist;

	// Runs before setBackground, which is overridden to touch the checkboxes and would otherwise
	// find them null.
	initButtons();

	setBackground(hist.histBackground);

	setLayout(new FlowLayout(FlowLayout.LEFT));
	add(colorButton);
	add(gridCheckbox);
	add(multiColorCheckbox);
	titleLabel.setBackground(hist.histBackground);
    }

    public void initButtons() {
	Madonna app;

	app = Madonna.app();
	if (app != null) {
	    multiColorImage = Madonna.app().imageList.getIconImage("multiColorButton.gif");
	    gridImage = Madonna.app().imageList.getIconImage("gridButton.gif");
	    colorWheelImage = Madonna.app().imageList.getIconImage("colorWheelButton.gif");
	} else {
	    multiColorImage = tk.getImage("multiColorButton.gif");
	    gridImage = tk.getImage("gridButton.gif");
	    colorWheelImage = tk.getImage("colorWheelButton.gif");
	}
	multiColorCheckbox = new MyImageCheckbox(this, multiColorImage);
	gridCheckbox = new MyImageCheckbox(this, gridImage);
	colorButton = new MyImageCheckbox(this, colorWheelImage);
    }

    public void setBackground(Color col) {
	super.setBackground(col);
	gridCheckbox.setBackground(col);
	multiColorCheckbox.setBackground(col);
	invalidate();
	repaint();
    }

    /**
     * Static nested class that reaches the panel through an explicit reference.
     */
    static class MyImageCheckbox extends ImageCheckbox {
	private final NorthPanel outer;
	public MyImageCheckbox(NorthPanel panel, Image image) {
	    super(image);
	    outer = panel;
	}
	public boolean mouseDown(Event event, int x, int y) {
	    boolean ret;
	    ImageCheckbox source;
	    // The base handler runs first, so getState returns the state it leaves.
	    ret = super.mouseDown(event, x, y);
	    source = (ImageCheckbox)event.target;
	    if (source.equals(outer.multiColorCheckbox)) {
		outer.hist.setMultiColor(outer.multiColorCheckbox.getState());
	    } else if (source.equals(outer.gridCheckbox)) {
		outer.hist.setGrid(outer.gridCheckbox.getState());
	    } else if (source.equals(outer.colorButton)) {
		if (outer.colorButton.getState()) {
		    // Made checked: show panel
		    if (outer.cwc == null) {
			outer.cwc = new ColorWheelChooser(outer.hist, outer.hist.histBackground, outer.hist.histForeground, outer.hist.histTextColor, outer.hist.histGridColor);
		    }
		    outer.cwc.show();
		} else {
		    // Made unchecked: hide panel
		    if (outer.cwc != null) {
			outer.cwc.setVisible(false);
		    }
		}
	    }
	    return ret;
	}
    }

    public ColorWheelChooser cwc = null;
    public Label titleLabel = new Label("", Label.CENTER);
    private HistogramPanel hist;
    private Toolkit tk = Toolkit.getDefaultToolkit();
    Image multiColorImage, gridImage, colorWheelImage;

 private MyImageCheckbox multiColorCheckbox, gridCheckbox;
 public MyImageCheckbox colorButton;

} // class NorthPanel
