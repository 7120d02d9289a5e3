package vm;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Vector;

/********************************************************************************
    Reservoirs class.
********************************************************************************/
public class ReservoirInfo extends PageEntry
{
    /**
     * Prefix this entry type hands to PageEntry for its images.
     */
    protected String imagePrefix()          {   return "res";   }

    /**
     * Reads fields in the same order save() writes them. The "Reservoir" tag is not read here;
     * reading starts at the name.
     */
    public ReservoirInfo(ModelInfo model, ModelInputStream mis) throws Exception
    {
        super(model);
        String name = (String) mis.readObject();
        xpos = mis.readInt();
        ypos = mis.readInt();
        formula = (String) mis.readObject();
        // Streams older than version 8 carry no difference-equation flag, so those reservoirs keep
        // the default rate equation.
        if (mis.getVersion() >= 8)
            differenceEqn = mis.readBoolean();
        // PageEntry data comes last, matching save(), which calls super.save() after its own
        // fields.
        loadPE(mis, name);
    }

    /**
     * Creates a reservoir centred on (xpos, ypos) with the default name "R1".
     */
    public ReservoirInfo(ModelInfo model, int xpos, int ypos)
    {
        super(model);

        this.xpos = xpos;
        this.ypos = ypos;

        initName("R1");

        //  The text of the name entry is simply the name of the entry.
        Rectangle r = getBounds();
        // xpos and ypos must be set before getBounds(), because calcBounds() derives the rectangle
        // from them. The label sits 4 pixels above the icon's top-left corner.
        nameEntry = new TextInfo(model, r.x, r.y - 4);
        nameEntry.setString(name());
        nameEntry.setOwner(this);
    }

    //////////////////////////////////////////////////////////////////////
    //
    //  Clone Interface
    //
    //////////////////////////////////////////////////////////////////////

    private ReservoirInfo(ReservoirInfo src)
    {
        super(src);
        this.xpos           = src.xpos;
        this.ypos           = src.ypos;
        // The formula comes from src's original, so copying a copy still picks up the original's
        // current formula. valid is not copied; render() and checkEquations() read it per entry,
        // and render() asks the original.
        this.formula        = src.getOriginal().getFormula();
        this.differenceEqn  = ((ReservoirInfo) src.getOriginal()).differenceEqn;
        // The label is copied and re-owned so the copy's name entry does not point back at src.
        this.nameEntry      = new TextInfo(src.nameEntry);
        this.nameEntry.setOwner(this);
    }
    
    public PageEntry newCopy()
    {
        return new ReservoirInfo(this);
    }

    //////////////////////////////////////////////////////////////////////
    //
    //  Paint Interface
    //
    //////////////////////////////////////////////////////////////////////

    public void render(Graphics bg, boolean topLayer)
    {
        // Drawing happens only in the top layer; the lower layer draws nothing here.
        if (topLayer)
        {
            Rectangle r = getBounds();
            Image image = getIconImage();
            if (image != null)
                bg.drawImage(image, r.x, r.y, null);
            else
            {
                // Without an icon image this draws a black 2-pixel frame around a box filled with
                // the select or reservoir colour.
                bg.setColor(Color.black);
                bg.fillRect(r.x, r.y, r.width, r.height);
                bg.setColor(selected() ? Cn.selectColor : Cn.reservoirColor);
                bg.fillRect(r.x + 2, r.y + 2, r.width - 4, r.height - 4);
            }
            // Validity is taken from the original, so every copy shows the same question mark.
            if (!((ReservoirInfo) getOriginal()).valid)
                drawQuestion(bg, xpos, ypos);
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    //  Reservoirs Interface
    //
    //////////////////////////////////////////////////////////////////////

    //  Get Formula
    public String getFormula()                  {   return formula; }

    //  Set Formula
    public void setFormula(String str) throws Exception
    {
        // checkRequiredInputs() throws before anything is assigned, so a rejected string leaves
        // the old formula and flag unchanged. Null resets the formula to "?" and marks it invalid.
        if (str != null)
        {
            checkRequiredInputs(str);
            formula = str;
            valid = true;
        }
        else
        {
            formula = "?";
            valid = false;
        }
    }

    //  check validity of formula.
    public void checkFormula()
    {
        // Any exception from the check only clears valid. damageAll() then redraws, so the
        // question mark appears or disappears.
        try
        {
            checkRequiredInputs(formula);
            valid = true;
        }
        catch (Exception e) { valid = false; }
        damageAll();
    }
    
    //////////////////////////////////////////////////////////////////////
    //
    //  Flows Interface
    //
    //////////////////////////////////////////////////////////////////////

    //  NOTES:
    //  - implementation of this is obvious given fact that reservoirs class
    //    has a formula.
    //
    protected void renameDependents(String oldName, String newName)
    {
        // Rewrites references to oldName inside the formula, which is this entry's only dependent
        // text.
        formula = renameDependents(formula, oldName, newName); 
    }

    //////////////////////////////////////////////////////////////////////
    //
    //  Geometry Interface
    //
    //////////////////////////////////////////////////////////////////////

    public void translate(int dx, int dy)
    {
        this.xpos += dx;
        this.ypos += dy;
        super.translate(dx, dy);
    }

    protected Rectangle calcBounds()
    {
        Dimension d = getIconSize();
        // xpos and ypos are the icon centre.
        return new Rectangle(xpos - d.width/2, ypos - d.height/2, d.width, d.height);
    }

    //////////////////////////////////////////////////////////////////////
    //
    //  File I/O Interface
    //
    //////////////////////////////////////////////////////////////////////

    public void saveMe(BufferedWriter bw) throws IOException, Exception
    {
        bw.write("<ReservoirInfo>\n");
        bw.write("<Pos> "       + this.xpos     + " " +
                                  this.ypos     + " </Pos>\n");
        bw.write("<Formula>\n"  + this.formula  + "\n</Formula>\n");
        // This element is written only when true, so a reader must treat its absence as a rate
        // equation.
        if (this.differenceEqn)
            bw.write("<DifferenceEquation> true </DifferenceEquation>\n");
        super.saveMe(bw);
        bw.write("</ReservoirInfo>\n");
    }

    //  NOTES:
    //  - make sure you save it the way you want it read.
    //  - it's OK to add non-ordered fields since you can always
    //    specify an expected version number that must match.
    //  - remember to update the thing you're comparing the
    //    version with when you add something to the save list.
    //
    public void save(ObjectOutputStream ps) throws Exception
    {
        // The order here must match the stream constructor: tag, name, x, y, formula, flag, then
        // PageEntry data. The flag is always written; the reader's version check covers files
        // saved before it existed.
        ps.writeObject("Reservoir");
        ps.writeObject(name());
        ps.writeInt(xpos);
        ps.writeInt(ypos);
        ps.writeObject(this.formula);
        ps.writeBoolean(this.differenceEqn);
        super.save(ps);
    }

    //////////////////////////////////////////////////////////////////////
    //
    //  Hierarchy Interface
    //
    //////////////////////////////////////////////////////////////////////
    
    public void open(ModelWindow w)
    {
        w.showJDialog(new IconDialog(w, this));
    }

    //  returns this entry if its formula is not valid.
    public PageEntry checkEquations() { return valid ? null : this; }

    //  writes the rate (or difference) equation built from the connected
    //  pipes, followed by the initial value.
    //
    public void writeEquations(LineCounterPrintWriter pw, int level)
    {
        // With pipe inflow A and outflow B this prints "d/dt (R) = + A - B", or "R(t+dt) = R + A -
        // B" for a difference equation. An "INIT R = formula" line follows.
        writeIndent(pw, level);
        if (this.differenceEqn)
        {
            pw.print(nameLHS());
            pw.print("(t+dt) = ");
            pw.print(nameLHS());
        }
        else
        {
            pw.print("d/dt (");
            pw.print(nameLHS());
            pw.print(") =");
        }
        
        //  add and subtract all connecting pipe flows.
        Vector connectors = listAllConnectors(true, true);
        int nflows = 0;
        for (int i = 0; i < connectors.size(); i++)
        {
            Connector con = (Connector) connectors.elementAt(i);
            if (con instanceof PipeInfo)
            {
                // Ends are compared through getOriginal(), so pipes attached to copies of this
                // reservoir count too. An outgoing pipe subtracts the flow at its far end, and an
                // incoming pipe adds it.
                if (con.fromPe.getOriginal() == this)
                {
                    pw.print(" - ");
                    pw.print(con.toPe.nameLHS());
                    nflows++;
                }
                else if (con.toPe.getOriginal() == this)
                {
                    pw.print(" + ");
                    pw.print(con.fromPe.nameLHS());
                    nflows++;
                }
            }
        }
        
        // Finish the reservoir equation with no inflows/outflows if no 
        // connected flows were found.  BUT, for a difference equation,
        // don't even the print empty rate flows expression.
        if (!this.differenceEqn && nflows == 0)
            pw.println(" 0");
        else
            pw.println();
        
        //  write the initial value.
        writeIndent(pw, level + 1);
        // The reservoir's formula is its initial value, not its rate.
        pw.print("INIT ");
        pw.print(nameLHS());
        pw.print(" = ");
        pw.println(this.formula);
    }
    
    //  NOTES:
    //  - remove and delete all attached pipes appropriately.
    //
    public boolean delete(ModelInfo parentModel)
    {
        // Returns true if any pipe was detached, even when super.delete() reports no change.
        boolean equationsChanged = false;
        for (int i = 0; i < links.size(); i++)
        {
            Connector con = (Connector) links.elementAt(i);
            if (con instanceof PipeInfo)
            {
                links.removeElementAt(i);
                
                //  if it's from the reservoir to a flow, create a
                //  new sink to preserve geometry and attach it.
                if (con.fromPe == this && con.toPe instanceof FlowInfo)
                {
                    // The cloud is placed at the reservoir's centre, so the detached pipe keeps
                    // its geometry.
                    CloudInfo cloud = new CloudInfo(parentModel, xpos, ypos);
                    cloud.links.addElement(con);
                    con.fromPe = cloud;
                }

                //  if it's from a flow to the reservoir, create a
                //  new source to preserve geometry and attach it.
                if (con.toPe == this && con.fromPe instanceof FlowInfo)
                {
                    CloudInfo cloud = new CloudInfo(parentModel, xpos, ypos);
                    cloud.links.addElement(con);
                    con.toPe = cloud;
                }
                
                //  note that the links have changed.
                equationsChanged = true;
                con.readjustEndPoints();
                // removeElementAt() shifted the later links down, so the index steps back to avoid
                // skipping one.
                i--;
            }
        }

        // super.delete() is evaluated first, so it always runs whatever equationsChanged holds.
        return super.delete(parentModel) || equationsChanged;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //
    //  DRAG AND DROP
    //
    ///////////////////////////////////////////////////////////////////////////
    
    //  make sure reservoir doesn't have the source/sink we're looking at
    //  in order to allow a drag.
    //
    protected boolean canDropEntry(PageEntry pe)
    {
        // A cloud is expected to hold exactly one link, a pipe. The drop is refused when the
        // flow's matching source or sink already resolves to this reservoir's original.
        if (pe instanceof CloudInfo)
        {
            PipeInfo pipe = (PipeInfo) pe.links.firstElement();
            boolean sink = (pipe.fromPe == pe);
            FlowInfo flow = (FlowInfo) (sink ? pipe.toPe : pipe.fromPe);
            return flow.getSourceSink(sink).getOriginal() != this.getOriginal();
        }
        else return super.canDropEntry(pe);
    }
    
    //  attach cloud's pipe source to me and remove the cloud
    protected boolean dropEntry(ModelInfo source, PageEntry pe)
    {
        if (pe instanceof CloudInfo)
        {
            // The cloud's end of the pipe moves to this reservoir. The cloud's links are cleared
            // before its delete(), so the pipe is no longer listed on the cloud then.
            PipeInfo pipe = (PipeInfo) pe.links.firstElement();
            if (pipe.fromPe == pe)
                pipe.fromPe = this;
            else
                pipe.toPe = this;
            this.links.addElement(pipe);
            pipe.readjustEndPoints();
            pe.links.removeAllElements();
            pe.delete(source);
            // Connections changed, so bundles are rebuilt from the top model.
            getDocument().getTopModel().updateBundles();
            return true;
        }
        else
            return super.dropEntry(source, pe);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  EulerMethod Interface
    //
    ///////////////////////////////////////////////////////////////////////////
    
    public boolean getDifferenceEqn() { return differenceEqn; }
    public void setDifferenceEqn(boolean f) { differenceEqn = f; }

    //////////////////////////////////////////////////////////////////////
    //
    //  Locals
    //
    //////////////////////////////////////////////////////////////////////

    //  we just maintain a copy of the formula, with a flag to tell
    //  us if we sucessfully inspected it when the member was last
    //  updated.
    private String  formula = "?";
    //  centre of the icon
    private int xpos;
    private int ypos;
    /**
     * false means writeEquations() emits a d/dt rate equation.
     */
    private boolean differenceEqn = false;
    /**
     * This starts false, so a new reservoir with "?" shows the question mark until its formula
     * passes a check.
     */
    private boolean valid;
}
