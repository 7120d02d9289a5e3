/*
 * Draws the vertical count axis beside a histogram. recalc must run before paint: it measures the
 * histogram font, picks a count step between tick marks, rounds the axis top up to a multiple of
 * that step, passes text height and top value back to the histogram, and rebuilds the histogram's
 * horizontal grid positions. paint then labels the ticks from the bottom upward using the spacing
 * recalc stored.
 */
package vm;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.util.Vector;

/**
 * Draws the heights of the histogram bins.
 */
class WestPanel extends Panel {
   /**
    * Pixel gap between ticks, set by recalc and read by paint.
    */
   private double bestHeightPerMark;
   /**
    * Count step between labelled ticks.
    */
   private double bestModulo;
   private double textHeight;
   private HistogramPanel hist;

   public WestPanel(HistogramPanel hist) {
      this.hist = hist;
      setBackground(hist.histBackground);
   }

   public Dimension getMinimumSize() {
      return new Dimension(30, 30);
   }

   public Dimension getPreferredSize() {
      return new Dimension(30, 30);
   }

   /**
    * Picks the tick step from markArray whose pixel spacing is nearest five text heights.
    */
   public void recalc() {
      double[] markArray = new double[] {1.0, 5.0, 10.0, 50.0, 100.0, 500.0, 1000.0, 5000.0,
            10000.0, 50000.0, 100000.0, 500000.0, 1000000.0, 5000000.0, 10000000.0, 50000000.0,
            100000000.0, 500000000.0};
      Graphics g = hist.getGraphics();
      g.setFont(hist.font);
      FontMetrics fm = g.getFontMetrics();
      textHeight = fm.getHeight();
      g.dispose();
      Dimension histDim = hist.histCanvas.getSize();
      // One text height is kept back from the canvas height so that labels fit.
      int westDisplayHeight = histDim.height - (int)textHeight;
      double heightPerCount = (double)westDisplayHeight / hist.maxBinCount;
      double wantHeightPerMark = textHeight * 5.0;
      bestModulo = markArray[0];
      double bestDiff = Double.MAX_VALUE;
      bestHeightPerMark = Double.MAX_VALUE;
      for (int k=0; k<markArray.length; k++) {
         double modulo = markArray[k];
         double heightPerMark = heightPerCount * modulo;
         // Example: 200 px of display and 37 as the largest bin give 5.4 px per count; with a
         // wanted gap of 100 px, step 10 (54 px) is nearest.
         double diff = Math.abs(wantHeightPerMark - heightPerMark);
         if (diff < bestDiff) {
            bestDiff = diff;
            bestModulo = modulo;
            bestHeightPerMark = heightPerMark;
         }
      }
      int numMarks = 0;
      double topValue = 0;
      // topValue is the smallest multiple of the step strictly above maxBinCount.
      while (topValue <= hist.maxBinCount) {
         numMarks++;
         topValue = numMarks * bestModulo;
      }
      heightPerCount = (double)westDisplayHeight / topValue;
      bestHeightPerMark = heightPerCount * bestModulo;
      hist.setDisplayParams(textHeight, topValue);
      if (bestHeightPerMark > 0) {
         Dimension westDim = hist.westPanel.getSize();
         // The first tick sits half a text height above the bottom so that its label is not
         // clipped.
         double y = westDim.height - textHeight/2.0;
         hist.horizontalTicks = new Vector<Integer>();
         while (y > 0) {
            if (hist.gridOn) {
               // The list is replaced on each call but filled only when the grid is on.
               hist.horizontalTicks.addElement(new Integer((int)y));
            }
            y -= bestHeightPerMark;
         }
      }
   }

   public void paint(Graphics g) {
      if (hist.maxBinCount > 0) {
         g.setFont(hist.font);
         FontMetrics fm = g.getFontMetrics();
         g.setColor(hist.histTextColor);
         Dimension westDim = hist.westPanel.getSize();
         double y = westDim.height - textHeight/2.0;
         int i = 0;
         // Skipped when the panel is shorter than one line or the spacing is tiny, which would
         // crowd the labels.
         if (westDim.height > textHeight && bestHeightPerMark > 0.01) {
            while (y > 0) {
               if (hist.showHorizontalTicks) {
                  g.drawLine(westDim.width - hist.tickLength, (int)y, westDim.width, (int)y);
               }
               String str = "" + ((int)bestModulo * i);
               g.drawString(str, westDim.width - hist.tickLength - fm.stringWidth(str) - 1,
                     (int)y + (int)(textHeight/2.0));
               y -= bestHeightPerMark;
               i++;
            }
         }
      }
   }
}
