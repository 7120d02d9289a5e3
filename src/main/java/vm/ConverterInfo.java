/*
 * Models a formula entry drawn as a circular icon centred on a stored position, holding a formula
 * string, optional graph data and a validity flag. It can be built from a ModelInputStream, from a
 * click position, or as a copy. It writes itself as equations, as tagged text through saveMe, or
 * to an ObjectOutputStream through save, and each save path hands the shared fields on to
 * PageEntry. setFormula and checkFormula both run checkRequiredInputs and set valid by whether it
 * throws. render reads that flag from getOriginal() to decide whether to draw a question mark.
 */
package vm;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class ConverterInfo extends PageEntry {
    protected String imagePrefix() {
        return "con";
    }

    // load from a ModelInputStream
    public ConverterInfo(ModelInfo model, ModelInputStream mis)
            throws Exception {
        super (model);
        String name = (String) mis.readObject();
        xpos = mis.readInt();
        ypos = mis.readInt();
        formula = (String) mis.readObject();
        // Graph data is read only from stream version 8 or later; older streams leave it null, so
        // writeEquations prints the plain formula.
        if (mis.getVersion() >= 8)
            graphData = (String) mis.readObject();
        // The reads follow the order save writes after its leading tag: name, x, y, formula, graph
        // data, then the PageEntry part through loadPE.
        loadPE(mis, name);
    }

    public ConverterInfo(ModelInfo model, int x, int y) {
        super (model);

        xpos = x;
        ypos = y;

        initName("F1");
        Rectangle r = getBounds();
        // The label sits 4 pixels above the top edge of the icon's bounds and is owned by this
        // entry.
        nameEntry = new TextInfo(model, r.x, r.y - 4);
        nameEntry.setString(name());
        nameEntry.setOwner(this);
    }

    // copy constructor 
    private ConverterInfo(ConverterInfo src) {
        super (src);
        xpos = src.xpos;
        ypos = src.ypos;
        // Formula and graph data are taken from src.getOriginal(), not from src's own fields.
        formula = src.getOriginal().getFormula();
        graphData = src.getOriginal().getGraphData();
        // The copy gets its own label, owned by the new entry rather than by the source.
        nameEntry = new TextInfo(src.nameEntry);
        nameEntry.setOwner(this);
    }

    public PageEntry newCopy() {
        return new ConverterInfo(this);
    }

    public PageEntry checkEquations() {
        // Returns this entry when its formula failed its last check, and null when it is valid.
        return valid ? null : this;
    }

    public void writeEquations(LineCounterPrintWriter pw, int level) {
        writeIndent(pw, level);
        pw.print(nameLHS());
        pw.print(" = ");
        // For example, with formula t and graph data D, the line ends "= graph(t) D"; without
        // graph data it ends "= t".
        if (graphData != null) {
            pw.print("graph(");
            pw.print(formula);
            pw.print(") ");
            pw.println(graphData);
        } else {
            pw.println(formula);
        }
    }

    public void render(Graphics bg, boolean topLayer) {
        if (topLayer) {
            Rectangle r = getBounds();
            Image img = getIconImage();
            if (img != null) {
                bg.drawImage(img, r.x, r.y, null);
            } else {
                bg.setColor(Color.black);
                bg.fillArc(r.x, r.y, r.width, r.height, 0, 360);
                bg.setColor(selected() ? Cn.selectColor : Cn.formulaColor);
                bg.fillArc(r.x + 2, r.y + 2, r.width - 4, r.height - 4, 0, 360);
            }
            // Validity comes from the original entry, so a copy shows the question mark whenever
            // the original's formula is invalid.
            if (!((ConverterInfo) getOriginal()).valid)
                drawQuestion(bg, xpos, ypos);
        }
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) throws Exception {
        // A non-null formula is stored only if checkRequiredInputs does not throw, so a failing
        // formula leaves the old formula and flag unchanged and the exception reaches the caller;
        // null resets to the "?" placeholder and marks the entry invalid.
        if (formula != null) {
            checkRequiredInputs(formula); // throws an exception for missing refs
            this.formula = formula;
            valid = true;
        } else {
            this.formula = "?";
            valid = false;
        }
    }

    public String getGraphData() {
        return graphData;
    }

    public void setGraphData(String graphData) {
        this.graphData = graphData;
    }

    public void checkFormula() {
        try {
            checkRequiredInputs(formula);
            valid = true;
        } catch (Exception e) {
            valid = false;
        }
        damageAll();
    }

    protected void renameDependents(String oldName, String newName) {
        formula = renameDependents(formula, oldName, newName);
    }

    public void translate(int dx, int dy) {
        xpos += dx;
        ypos += dy;
        super.translate(dx, dy);
    }

    protected Rectangle calcBounds() {
        Dimension d = getIconSize();
        // Bounds are centred on the stored position; for example, a 20x20 icon at (100, 50) gives
        // a rectangle starting at (90, 40).
        return new Rectangle(xpos - d.width / 2, ypos - d.height / 2, d.width, d.height);
    }

    public void saveMe(BufferedWriter bw)
            throws IOException, Exception {
        bw.write("<ConverterInfo>\n");
        bw.write("<Pos> " + xpos + " " + ypos + " </Pos>\n");
        // The Formula and GraphData tags are written only for non-null values.
        if (formula != null)
            bw.write("<Formula>\n" + formula + "\n</Formula>\n");
        if (graphData != null)
            bw.write("<GraphData>\n" + graphData + "\n</GraphData>\n");
        super.saveMe(bw);
        bw.write("</ConverterInfo>\n");
    }

    public void save(ObjectOutputStream ps) throws Exception {
        ps.writeObject("Formula");
        ps.writeObject(name());
        ps.writeInt(xpos);
        ps.writeInt(ypos);
        ps.writeObject(formula);
        ps.writeObject(graphData);
        super.save(ps);
    }

    public void open(ModelWindow w) {
        w.showJDialog(new IconDialog(w, this));
    }

    public int findLayer(int x, int y) {
        int dx = x - xpos;
        int dy = y - ypos;
        int r = getRadius();
        // Circular hit test: layer 2 inside the radius, 0 outside.
        return (dx * dx + dy * dy <= r * r) ? 2 : 0;
    }

    private int xpos; // center of converter icon
    private int ypos;
    /**
     * The formula starts as the "?" placeholder and valid starts as false until setFormula or
     * checkFormula runs.
     */
    private String formula = "?";
    private String graphData = null;
    private boolean valid;

}
