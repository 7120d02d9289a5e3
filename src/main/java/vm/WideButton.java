package vm;

import java.awt.Button;
import java.awt.Dimension;

/**
 * This class enforces a minimum width, by default three times the
 * height of each button.
 */
public class WideButton extends Button {
   private int aspect;

   private boolean square;

   /**
    * Creates a new WideButton object with the given text label.
    * 
    * @param text the text label of the button.
    */
   public WideButton(String text) {
      this(text, 3, false);
   }

   /**
    * Creates a new WideButton object with the given text label, aspect ratio
    * and width mode.
    * 
    * @param text the text label of the button.
    * @param aspect the width/height aspect ratio, by default 3.
    * @param square true to make the width exactly aspect times the height.
    */
   public WideButton(String text, int aspect, boolean square) {
      super(text);
      this.aspect = aspect;
      this.square = square;
   }

   /**
    * Get the preferred size.
    * 
    * @return the preferred size Dimension.
    */
   public Dimension getPreferredSize() {
      Dimension d = super.getPreferredSize();
      // The minimum width is aspect times the height. A wider label keeps its width unless
      // square, which forces exactly that.
      int minWidth = d.height * aspect;
      if (d.width < minWidth || (square && d.width > minWidth)) {
         d.width = minWidth;
      }
      return d;
   }
}
