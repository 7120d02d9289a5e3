package vm;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;

/**
 * <p>Title: ColorChooser</p>
 * <p>Description: A simple color chooser window</p>
 */

public class ColorChooser
    extends Frame {

  public ColorChooser() {
    // There is no notifier here, so it is null.
    this(null, Color.gray, Color.green, Color.black, Color.red);
  }

  /**
   * ColorChooser
   *
   * @param notifier ColorNotifier
   * @param background Color
   * @param foreground Color
   * @param textColor Color
   * @param gridColor Color
   */
  public ColorChooser(ColorNotifier notifier, Color background, Color foreground,
                      Color textColor, Color gridColor) {
    this.notifier = notifier;

    setTitle("Color Chooser");
    // The passed colours replace the array defaults for all four targets.
    colors[BGNDCOLOR][RED] = background.getRed();
    colors[BGNDCOLOR][GREEN] = background.getGreen();
    colors[BGNDCOLOR][BLUE] = background.getBlue();

    colors[FGNDCOLOR][RED] = foreground.getRed();
    colors[FGNDCOLOR][GREEN] = foreground.getGreen();
    colors[FGNDCOLOR][BLUE] = foreground.getBlue();

    colors[TEXTCOLOR][RED] = textColor.getRed();
    colors[TEXTCOLOR][GREEN] = textColor.getGreen();
    colors[TEXTCOLOR][BLUE] = textColor.getBlue();

    colors[GRIDCOLOR][RED] = gridColor.getRed();
    colors[GRIDCOLOR][GREEN] = gridColor.getGreen();
    colors[GRIDCOLOR][BLUE] = gridColor.getBlue();

    addWindowListener(new MyWindowAdapter());
    setSize(300, 220);
    setLayout(new BorderLayout());
    // The sliders start on the background values, matching current = BGNDCOLOR and the first Choice
    // item.
    selArr[RED] = new Selector(this, "Red:", Color.red,
                               colors[BGNDCOLOR][RED]);
    selArr[GREEN] = new Selector(this, "Green:", Color.green,
                                 colors[BGNDCOLOR][GREEN]);

    selArr[BLUE] = new Selector(this, "Blue:", Color.blue,
                                colors[BGNDCOLOR][BLUE]);
    // The item order must match the indices BGNDCOLOR..GRIDCOLOR, because getSelectedIndex()
    // indexes colors directly.
    chTyp.addItem("Background color");
    chTyp.addItem("Foreground color");
    chTyp.addItem("Text color");
    chTyp.addItem("Grid color");

    GridBagLayout gbLay = new GridBagLayout();
    GridBagConstraints gbCon = new GridBagConstraints();

    // This replaces the BorderLayout set above.
    setLayout(gbLay);

    Panel pan = new Panel();
    gbCon.fill = GridBagConstraints.BOTH;
    gbCon.gridwidth = GridBagConstraints.REMAINDER;
    gbCon.weightx = 1;
    gbLay.setConstraints(pan, gbCon);
    add(pan);

    gbCon.fill = GridBagConstraints.BOTH;
    gbCon.gridwidth = GridBagConstraints.REMAINDER;
    gbCon.weightx = 1;
    gbLay.setConstraints(chTyp, gbCon);
    add(chTyp);

    gbCon.fill = GridBagConstraints.BOTH;
    gbCon.weightx = 0;
    // gridwidth is still REMAINDER, so each selector takes its own row.
    for (int i = RED; i <= BLUE; i++) {
      gbLay.setConstraints(selArr[i], gbCon);
      add(selArr[i]);
    }

    setBackground(Color.lightGray);

  }

  /**
   * getInsets
   *
   * @return Insets
   */
  public Insets getInsets() {
    return new Insets(10, 10, 10, 10);
  }

  /**
   * action
   *
   * @param ev Event
   * @param ob Object
   * @return boolean
   */
  public boolean action(Event ev, Object ob) {
    if (ev.target == chTyp) {
      int sel = chTyp.getSelectedIndex();
      for (int i = RED; i <= BLUE; i++) {
        // The sliders are saved into the target that was showing before the new one is loaded.
        // Swapping this order would lose the edits.
        colors[current][i] = selArr[i].getValue();
        selArr[i].setValue( colors[sel][i]);
      }
      // current must change only after the save above, since the save reads it.
      current = sel;
      repaint();
      return true;
    }

    return false;
  }

  /**
   * paint
   *
   * @param g Graphics
   */
  public void paint(Graphics g) {
    // Painting copies the slider values into the selected target.
    int sel = chTyp.getSelectedIndex();
    for (int i = RED; i <= BLUE; i++) {
      colors[sel][i] = selArr[i].getValue();
    }
  }

  /**
   * convHex
   *
   * @param val int
   * @return String
   */
  static String convHex(int val) {
    // Pads to two digits.
    String hex = Integer.toString(val, 16).toUpperCase();
    if (hex.length() == 1) {
      hex = "0" + hex;
    }
    return hex;
  }

  // Variables:

  Choice chTyp = new Choice();
  Selector[] selArr = new Selector[3];
  int[][] colors = new int[][] {
      {
      192, 192, 192}
      ,
      {
      240, 50, 50}
      ,
      {
      0, 0, 0}
      ,
      {
      0, 0, 0}
  };
  int current = BGNDCOLOR;
  ColorNotifier notifier;

  /**
   * These are plain static ints used as array indices, and they must stay within 0..3 and 0..2.
   */
  static int BGNDCOLOR = 0;
  static int FGNDCOLOR = 1;
  static int TEXTCOLOR = 2;
  static int GRIDCOLOR = 3;

  static int RED = 0;
  static int GREEN = 1;
  static int BLUE = 2;

}
