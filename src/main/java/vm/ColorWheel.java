/*
 * Draws a hue/saturation wheel on an AWT canvas and lets the user pick a colour by clicking or
 * dragging on it, writing the result into the ColorData entry chosen by setTarget. The wheel is
 * computed once as a table of unit-circle quadrilaterals with full-brightness colours. It is then
 * scaled to the canvas and dimmed by the current brightness into a cached offscreen image. paint
 * draws that image, a selection marker and a preview swatch into a second offscreen image, then
 * pushes all four stored colours to the chooser's notifier. Hue and saturation live in pthue and
 * ptsat, brightness as an integer percentage, and each setter queues a repaint.
 */
package vm;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Polygon;
import java.awt.Rectangle;

class ColorWheel extends Canvas {
    /**
     * Percentage brightness; divided by 100 wherever it feeds HSBtoRGB or dims the wheel's
     * colours.
     */
    private int brightness = 100;
    /**
     * Selected hue as a fraction of a full turn and saturation as a fraction of the wheel radius,
     * both kept within 0..1.
     */
    private float pthue = 0.0f, ptsat = 0.0f;
    /**
     * Brightness the cached wheelImage was last painted at; paint redraws the wheel when this
     * differs from brightness.
     */
    private int holdbright = 999;

    /**
     * wheelImage caches just the wheel; mainImage is the back buffer where marker and swatch go
     * over it before one draw to the screen.
     */
    private Image wheelImage, mainImage;
    /**
     * Canvas size the two images were created for; a different size makes paint recreate them.
     */
    private int imgw = 0, imgh = 0;

    private ColorData colordata = null;
    private ColorWheelChooser cwc = null;
    private MyBrightbar brightbar = null;
    private Label brightlabel = null;
    /**
     * Index of the ColorData entry being edited; starts at 0.
     */
    private int curtarget = 0;

    /**
     * buildPolygons steps by 360 / astep whole degrees, so its loop count matches the table size
     * only when astep divides 360; with 40 the step is 9 degrees and there are 41 spokes.
     */
    private int rstep = 12;
    private int astep = 40;
    /**
     * One column per cell, (12 + 1) * (40 + 1) = 533 columns; rows hold the four corners' x and y
     * on the unit circle and the cell's 0..255 RGB at full brightness.
     */
    private float polydata[][] = new float[11][(rstep + 1) * (astep + 1)];
    /**
     * Row indices into polydata: four corners in drawing order, then the three colour channels.
     */
    private final int X1 = 0;
    private final int X2 = 1;
    private final int X3 = 2;
    private final int X4 = 3;
    private final int Y1 = 4;
    private final int Y2 = 5;
    private final int Y3 = 6;
    private final int Y4 = 7;
    private final int R = 8;
    private final int G = 9;
    private final int B = 10;


    public ColorWheel(ColorWheelChooser cwc, ColorData cdata,
                      MyBrightbar b, Label bl) {
        brightbar = b;
        brightlabel = bl;
        colordata = cdata;
        this.cwc = cwc;
        // The fields must be set first because setTarget reads colordata and writes to the
        // brightness bar and label; it runs before the polygon table is filled but only queues a
        // repaint.
        setTarget(curtarget);
        buildPolygons(rstep, astep);
    }

    /**
     * Fills polydata spoke by spoke: for each angle the cells lie between the previous spoke
     * (step[0]) and this one (step[1]), ring by ring outward. A cell's corners are the previous
     * and current radius on both spokes, so ring j spans radius (j-1)/raddiv to j/raddiv, and at j
     * = 0 all four corners sit at the centre. Because step[0] starts as the 0-degree spoke, the
     * first angle's cells have zero width.
     */
    private void buildPolygons(int raddiv, int anglediv) {

        int index = 0;

        float pt[][] = new float[2][2];
        float cur[][] = new float[2][2];
        float oldpt[][] = new float[2][2];

        int gray[] = new int[3];
        int color[] = new int[3];

        float step[][] = new float[2][2];
        float curfloat[][] = new float[2][2];
        float colorfloat[] = new float[3];
        float colorstep[] = new float[3];

        // With 40 divisions this is 9, so the loop visits 0, 9, ..., 360: 41 spokes, matching
        // astep + 1.
        int istep = 360 / anglediv;

        gray[2] = 255;
        gray[1] = 255;
        gray[0] = 255;

        pt[0][0] = 1.0f;
        pt[0][1] = 0.0f;

        step[0][0] = (float) (1.0 / raddiv);
        step[0][1] = 0.0f;

        for (int i = 0; i <= 360; i += istep) {

            float hue = i / 360.0f;
            // At 360 degrees the hue is set back to 0, so the closing wedge takes the same colour
            // as the starting spoke.
            if (hue == 1.0) hue = 0.0f;

            int colorpack = Color.HSBtoRGB(hue, 1.0f, 1.0f);
            // Unpacks the packed ARGB int from HSBtoRGB into 0..255 red, green and blue.
            color[0] = (colorpack & 0xFF0000) >> 16;
            color[1] = (colorpack & 0xFF00) >> 8;
            color[2] = (colorpack & 0xFF);

            // 0.017453293 converts degrees to radians; step[1] below is one ring's length along
            // this spoke.
            pt[1][0] = (float) Math.cos(i * 0.017453293);
            pt[1][1] = (float) Math.sin(i * 0.017453293);

            step[1][0] = pt[1][0] / raddiv;
            step[1][1] = pt[1][1] / raddiv;
            // Color runs linearly from white at the centre to the full hue at the rim.
            colorstep[0] = (float) (color[0] - gray[0]) / raddiv;
            colorstep[1] = (float) (color[1] - gray[1]) / raddiv;
            colorstep[2] = (float) (color[2] - gray[2]) / raddiv;

            // Each spoke restarts at the centre with white.
            oldpt[0][0] = 0.0f;
            oldpt[0][1] = 0.0f;
            oldpt[1][0] = 0.0f;
            oldpt[1][1] = 0.0f;

            curfloat[0][0] = 0.0f;
            curfloat[0][1] = 0.0f;
            curfloat[1][0] = 0.0f;
            curfloat[1][1] = 0.0f;

            colorfloat[0] = gray[0];
            colorfloat[1] = gray[1];
            colorfloat[2] = gray[2];

            for (int j = 0; j <= raddiv; j++) {

                cur[0][0] = curfloat[0][0];
                cur[0][1] = curfloat[0][1];
                cur[1][0] = curfloat[1][0];
                cur[1][1] = curfloat[1][1];

                curfloat[0][0] += step[0][0];
                curfloat[0][1] += step[0][1];
                curfloat[1][0] += step[1][0];
                curfloat[1][1] += step[1][1];

                // Cell j takes the colour reached after j steps, its outer edge: white at j = 0,
                // the full hue at j = raddiv. For a pure red spoke with raddiv 12, green falls by
                // 21.25 per ring, so j = 6 gives 255 - 127.5, stored as 127.
                int red = (int) colorfloat[0];
                int green = (int) colorfloat[1];
                int blue = (int) colorfloat[2];
                colorfloat[0] += colorstep[0];
                colorfloat[1] += colorstep[1];
                colorfloat[2] += colorstep[2];

                polydata[X1][index] = oldpt[0][0];
                polydata[Y1][index] = oldpt[0][1];
                polydata[X2][index] = cur[0][0];
                polydata[Y2][index] = cur[0][1];
                polydata[X3][index] = cur[1][0];
                polydata[Y3][index] = cur[1][1];
                polydata[X4][index] = oldpt[1][0];
                polydata[Y4][index] = oldpt[1][1];
                polydata[R][index] = red;
                polydata[G][index] = green;
                polydata[B][index] = blue;
                ++index;

                // The current radius becomes the inner edge of the next ring's cell.
                oldpt[0][0] = cur[0][0];
                oldpt[0][1] = cur[0][1];
                oldpt[1][0] = cur[1][0];
                oldpt[1][1] = cur[1][1];
            }

            // This spoke becomes the previous spoke for the next wedge.
            step[0][0] = step[1][0];
            step[0][1] = step[1][1];
            pt[0][0] = pt[1][0];
            pt[0][1] = pt[1][1];
        }
    }

    /**
     * Overridden so AWT does not clear the canvas before paint, which then draws the whole area
     * from the back buffer.
     */
    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {

        Rectangle boundrect = getBounds();
        int color[] = new int[3];


        // A size change recreates both images and redraws the wheel at the new radius; otherwise
        // the cached wheel is redrawn only if brightness changed since it was painted.
        if (imgw != boundrect.width || imgh != boundrect.height) {

            mainImage = createImage(boundrect.width, boundrect.height);
            wheelImage = createImage(boundrect.width, boundrect.height);

            imgw = boundrect.width;
            imgh = boundrect.height;
            paintWheel(wheelImage.getGraphics());
            holdbright = brightness;

        } else {

            if (holdbright != brightness) {
                paintWheel(wheelImage.getGraphics());
                holdbright = brightness;
            }
        }

        // Drawing goes to mainImage when it exists and to the screen Graphics otherwise; holdg
        // keeps the screen one for the final draw.
        Graphics holdg = g;
        if (mainImage != null) g = mainImage.getGraphics();

        int cx = boundrect.width / 2;
        int cy = boundrect.height / 2;
        // Leaves a 2-pixel margin: a 300 x 200 canvas gives size 196 and radius 98, centred at
        // (150, 100).
        int size = Math.min(boundrect.width, boundrect.height) - 4;
        int rad = size / 2;

        if (wheelImage != null)
            g.drawImage(wheelImage, 0, 0, this);
        else
            paintWheel(g);

        // Polar to screen coordinates at angle pthue * 360 degrees and distance ptsat * rad;
        // screen y grows downward, so hue 0.25 lands straight below the centre, as in pointplace.
        int markx = (int) (rad * ptsat * Math.cos(pthue * 360 * 0.017453293)) + cx;
        int marky = (int) (rad * ptsat * Math.sin(pthue * 360 * 0.017453293)) + cy;

        // Marker is three concentric rings of radius 4, 3 and 2: black, white, black.
        g.setColor(Color.white);
        g.drawOval(markx - 3, marky - 3, 6, 6);
        g.setColor(Color.black);
        g.drawOval(markx - 4, marky - 4, 8, 8);
        g.drawOval(markx - 2, marky - 2, 4, 4);

        // The swatch shows the full selection, brightness included.
        int colorpack = Color.HSBtoRGB(pthue, ptsat, brightness / 100.0f);
        color[0] = (colorpack & 0xFF0000) >> 16;
        color[1] = (colorpack & 0xFF00) >> 8;
        color[2] = (colorpack & 0xFF);
        g.setColor(new Color(color[0], color[1], color[2]));
        // cx + width / 2 equals the width for even widths, so the 18-pixel swatch sits 2 pixels in
        // from the bottom-right corner; a 200 x 200 canvas puts it at (180, 180).
        g.fillRect(cx + boundrect.width / 2 - 20, cy + boundrect.height / 2 - 20, 18, 18);
        g.setColor(Color.black);
        g.drawRect(cx + boundrect.width / 2 - 20, cy + boundrect.height / 2 - 20, 18, 18);

        if (mainImage != null) {
            // Disposes only the back-buffer Graphics, then restores the screen one for the final
            // draw.
            g.dispose();
            g = holdg;
            g.drawImage(mainImage, 0, 0, this);
        }

        // Each paint pushes all four stored colours to the notifier, so clicks, drags, brightness
        // and target changes all reach it.
        notifyClient();
    }

    /**
     * Scales each unit-circle cell by the current radius and dims its stored colour by the
     * brightness percentage; at brightness 50 a stored 255 becomes 127.
     */
    public void paintWheel(Graphics g) {

        Rectangle boundrect = getBounds();
        int cx = boundrect.width / 2;
        int cy = boundrect.height / 2;
        int size = Math.min(boundrect.width, boundrect.height) - 4;
        int rad = size / 2;

        for (int i = 0; i < (rstep + 1) * (astep + 1); i++) {

            Polygon p = new Polygon();

            p.addPoint(cx + (int) (rad * polydata[X1][i]),
                    cy + (int) (rad * polydata[Y1][i]));
            p.addPoint(cx + (int) (rad * polydata[X2][i]),
                    cy + (int) (rad * polydata[Y2][i]));
            p.addPoint(cx + (int) (rad * polydata[X3][i]),
                    cy + (int) (rad * polydata[Y3][i]));
            p.addPoint(cx + (int) (rad * polydata[X4][i]),
                    cy + (int) (rad * polydata[Y4][i]));

            int red = (int) (polydata[R][i] * brightness * 0.01);
            int green = (int) (polydata[G][i] * brightness * 0.01);
            int blue = (int) (polydata[B][i] * brightness * 0.01);
            g.setColor(new Color(red, green, blue));
            g.fillPolygon(p);
        }
    }

    /**
     * Stores the new brightness and writes the resulting colour, with the current hue and
     * saturation, into the edited entry; repaint only queues the redraw, which then uses the new
     * value.
     */
    public void setBrightness(int b) {
        int[] color = new int[3];
        brightness = b;
        repaint();

        int colorpack = Color.HSBtoRGB(pthue, ptsat, brightness / 100.0f);
        color[0] = (colorpack & 0xFF0000) >> 16;
        color[1] = (colorpack & 0xFF00) >> 8;
        color[2] = (colorpack & 0xFF);
        colordata.setColor(curtarget, color[0], color[1], color[2]);
    }

    /**
     * Switches the edited entry and loads its colour: RGB is split into hue, saturation and
     * brightness, the brightness truncated to a whole percent (0.506 gives 50). The bar and label
     * are synced, and the bar is tinted with the same hue and saturation at full brightness.
     */
    public void setTarget(int t) {
        curtarget = t;
        int[] color = new int[3];
        colordata.getcolor(curtarget, color);
        float[] hsbcolor = Color.RGBtoHSB(color[0], color[1], color[2], null);
        pthue = hsbcolor[0];
        ptsat = hsbcolor[1];
        brightness = (int) (hsbcolor[2] * 100.0);

        brightbar.setvalue(brightness);
        brightlabel.setText("Brightness " + brightness);

        int colorpack = Color.HSBtoRGB(pthue, ptsat, 1.0f);
        color[0] = (colorpack & 0xFF0000) >> 16;
        color[1] = (colorpack & 0xFF00) >> 8;
        color[2] = (colorpack & 0xFF);
        brightbar.setColor(color[0], color[1], color[2]);

        repaint();
    }

    /**
     * Reloads the current entry's colour into hue, saturation, brightness, bar and label exactly
     * as setTarget does, without changing the entry.
     */
    public void forceUpdate() {

        int[] color = new int[3];
        colordata.getcolor(curtarget, color);
        float[] hsbcolor = Color.RGBtoHSB(color[0], color[1], color[2], null);
        pthue = hsbcolor[0];
        ptsat = hsbcolor[1];
        brightness = (int) (hsbcolor[2] * 100.0);

        brightbar.setvalue(brightness);
        brightlabel.setText("Brightness " + brightness);

        int colorpack = Color.HSBtoRGB(pthue, ptsat, 1.0f);
        color[0] = (colorpack & 0xFF0000) >> 16;
        color[1] = (colorpack & 0xFF00) >> 8;
        color[2] = (colorpack & 0xFF);
        brightbar.setColor(color[0], color[1], color[2]);

        repaint();
    }

    /**
     * AWT 1.0 event handlers; returning true marks the event as handled.
     */
    public boolean mouseDown(Event evt, int x, int y) {
        pointplace(x, y);
        return true;
    }

    public boolean mouseDrag(Event evt, int x, int y) {
        pointplace(x, y);
        return true;
    }

    /**
     * Turns a canvas position into hue and saturation and writes the colour at the current
     * brightness into the edited entry. Saturation is distance over radius, clamped to 1: with
     * radius 98, a point 49 pixels out gives 0.5 and any point beyond the rim gives 1.
     */
    public void pointplace(int x, int y) {

        Rectangle boundrect = getBounds();
        int[] color = new int[3];

        int cx = boundrect.width / 2;
        int cy = boundrect.height / 2;
        int size = Math.min(boundrect.width, boundrect.height) - 4;
        int rad = size / 2;

        int dx = x - cx;
        int dy = y - cy;
        ptsat = (float) (Math.sqrt((float) (dx * dx + dy * dy)) / rad);
        if (ptsat < 0.0) ptsat = 0.0f;
        else if (ptsat > 1.0) ptsat = 1.0f;

        // Uses atan per quadrant, converts to degrees, then to a fraction of a turn. Points below
        // the centre (dy ≥ 0) give 0..0.5. When dx = 0 the result is 0.25 below the centre and
        // 0.75 above.
        if (dx >= 0 && dy >= 0) {
            pthue = (float) (Math.atan((float) dy / (float) (dx)) * 57.29577951308232 / 360);
        } else if (dx < 0 && dy >= 0) {
            // Example: dx = -10, dy = 10 gives 0.5 - 45/360 = 0.375; dx = -10, dy = -10 gives 0.5
            // + 0.125 = 0.625.
            pthue = (float) (0.5 - Math.atan((float) dy / (float) (-dx)) * 57.29577951308232 / 360);
        } else if (dx < 0 && dy < 0) {
            pthue = (float) (0.5 + Math.atan((float) dy / (float) (dx)) * 57.29577951308232 / 360);
        } else if (dx >= 0 && dy < 0) {
            pthue = (float) (1.0 - Math.atan((float) (-dy) / (float) (dx)) * 57.29577951308232 / 360);
        } else
            pthue = 0.0f;

        if (pthue < 0.0) pthue = 0.0f;
        else if (pthue > 1.0) pthue = 1.0f;

        repaint();

        int colorpack = Color.HSBtoRGB(pthue, ptsat, brightness / 100.0f);
        color[0] = (colorpack & 0xFF0000) >> 16;
        color[1] = (colorpack & 0xFF00) >> 8;
        color[2] = (colorpack & 0xFF);
        // Brightness is left as it was, so a click moves only hue and saturation.
        colordata.setColor(curtarget, color[0], color[1], color[2]);

        // The bar gets the full-brightness tint, as in setTarget.
        colorpack = Color.HSBtoRGB(pthue, ptsat, 1.0f);
        color[0] = (colorpack & 0xFF0000) >> 16;
        color[1] = (colorpack & 0xFF00) >> 8;
        color[2] = (colorpack & 0xFF);
        brightbar.setColor(color[0], color[1], color[2]);
    }

    /**
     * Reads the four named entries as AWT Colors and hands them to the chooser's notifier when one
     * is set.
     */
    public void notifyClient() {

        int[] color = new int[3];

        colordata.getcolor(ColorData.BGND, color);
        Color backgroundColor = new Color(color[0], color[1], color[2]);
        colordata.getcolor(ColorData.FGND, color);
        Color foregroundColor = new Color(color[0], color[1], color[2]);
        colordata.getcolor(ColorData.TEXT, color);
        Color textColor = new Color(color[0], color[1], color[2]);
        colordata.getcolor(ColorData.GRID, color);
        Color gridColor = new Color(color[0], color[1], color[2]);

        if (cwc.notifier != null)
            cwc.notifier.colorNotifierSetColors(backgroundColor, foregroundColor, textColor, gridColor);
    }
}
