/*
 * Builds the colour chooser window: a brightness bar with its label, the colour wheel, and a radio
 * group choosing which of four colours (background, foreground, text, grid) is edited. All parts
 * share one ColorData, seeded from the constructor's colours, and one optional ColorNotifier that
 * receives colour changes and the window-closing event. Checkbox and bar events arrive through
 * action and are passed to the wheel, which does the editing.
 */
package vm;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ColorWheelChooser extends Frame {
    private Label brightnessLabel;
    private MyBrightbar brightness;
    private ColorWheel cw;
    private Checkbox[] colorcheck;
    private ColorData colordata;
    /**
     * May be null; both places that call it check first.
     */
    public ColorNotifier notifier;

    public ColorWheelChooser() {
        // With no notifier, changes stay within this window.
        this(null, Color.gray, Color.green, Color.black, Color.red);
    }

    public ColorWheelChooser(ColorNotifier notifier,
                             Color background, Color foreground,
                             Color textColor, Color gridColor) {
        this.notifier = notifier;
        setTitle("Color Wheel Chooser");
        addWindowListener(new ColorWheelWindowAdapter(this));
        setSize(400, 400);

        Font font = new Font("Courier", Font.PLAIN, 9);

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        // Colours must be stored before the wheel is built, since its constructor loads the
        // selected entry from colordata.
        colordata = new ColorData();
        colordata.setColor(ColorData.BGND, background);
        colordata.setColor(ColorData.FGND, foreground);
        colordata.setColor(ColorData.TEXT, textColor);
        colordata.setColor(ColorData.GRID, gridColor);

        setLayout(gbl);

        Panel p;

        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 100;

        brightness = new MyBrightbar(0, 100, 100);
        brightnessLabel = new Label("Brightness 100");

        p = new Panel();
        p.setLayout(new GridLayout(2, 1));
        p.add(brightnessLabel);
        p.add(brightness);

        gbc.weighty = 0;
        // One gbc is reused for every component; add overwrites only its cell and span, so weights
        // set before each call carry over.
        add(p, gbl, gbc, 0, 5, 3, 1);

        p = new Panel();
        p.setLayout(new GridLayout(1, 1));
        p.add(cw = new ColorWheel(this, colordata, brightness, brightnessLabel));

        gbc.weighty = 100;
        // Only the wheel row has vertical weight, so it takes all extra height on resize.
        add(p, gbl, gbc, 0, 1, 3, 4);

        colorcheck = new Checkbox[ColorData.MAX_COLOR_TARGETS];
        p = new Panel();
        p.setLayout(new FlowLayout());
        CheckboxGroup group = new CheckboxGroup();
        p.add(colorcheck[ColorData.BGND] =
                new Checkbox("Background",
                        group, true));
        p.add(colorcheck[ColorData.FGND] =
                new Checkbox("Foreground",
                        group, false));
        p.add(colorcheck[ColorData.TEXT] =
                new Checkbox("Text",
                        group, false));
        p.add(colorcheck[ColorData.GRID] =
                new Checkbox("Grid",
                        group, false));

        gbc.weighty = 0;
        gbc.weightx = 100;
        add(p, gbl, gbc, 0, 6, 5, 1);

        // Resyncs wheel, bar and label with the wheel's current entry.
        updateColorWheel();
    }

    static class ColorWheelWindowAdapter extends WindowAdapter {
        private final ColorWheelChooser chooser;

        ColorWheelWindowAdapter(ColorWheelChooser chooser) {
            this.chooser = chooser;
        }

        /**
         * Disposes the frame, then tells the notifier the window closed.
         */
        public void windowClosing(WindowEvent we) {
            we.getWindow().dispose();

            if (chooser.notifier != null)
                chooser.notifier.colorNotifierWindowClosing();
        }
    }

    /**
     * Sets cell and span on the shared constraints, registers them for c, then adds c to the
     * frame.
     */
    private void add(Component c, GridBagLayout gbl, GridBagConstraints gbc,
                     int x, int y, int w, int h) {
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = w;
        gbc.gridheight = h;

        gbl.setConstraints(c, gbc);
        add(c);
    }

    @Override
    public boolean action(Event e, Object arg) {
        // colorcheck is filled by ColorData entry index, so a selected checkbox's position is the
        // entry to edit.
        for (int i = 0; i < ColorData.MAX_COLOR_TARGETS; i++)
            if (e.target.equals(colorcheck[i])) {
                cw.setTarget(i);
                return true;
            }

        // Bar moves update the label text and the wheel's brightness.
        if (e.target.equals(brightness)) {
            brightnessLabel.setText("Brightness " + brightness.getvalue());
            cw.setBrightness(brightness.getvalue());
            return true;
        }

        return super.action(e, arg);
    }

    public void updateColorWheel() {
        cw.forceUpdate();
    }
}
