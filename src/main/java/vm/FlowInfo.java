/*
 * Flow icon on a model page: a point at (fcx, fcy) carrying a formula, optional graph data and a
 * validity flag. New flows are placed midway between two entries, pushing cloud endpoints apart,
 * and are linked to them by two pipes. Old stream versions store the endpoint ids on the flow
 * itself and are turned into pipes on load. The equations line, the binary stream and the XML
 * writer each read the same fields, and reading and writing must keep one field order.
 */
package vm;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Vector;

public class FlowInfo extends PageEntry
{
	 protected String imagePrefix() { return "flo"; }
	
	 public FlowInfo(ModelInfo model, ModelInputStream mis) throws Exception
	 {
	  super(model);
	  String name=(String)mis.readObject();
	  int fromId=0, toId=0;
	  // Before version 9 the flow held its endpoint ids plus four more ints, which are read and
	  // discarded.
	  if (mis.getVersion()<9) {
	   fromId=mis.readInt();
	   toId=mis.readInt();
	   mis.readInt();
	   mis.readInt();
	   mis.readInt();
	   mis.readInt();
	  }
	  fcx=mis.readInt();
	  fcy=mis.readInt();
	  // Before version 8 there is one extra int here and no graph data after the formula.
	  if (mis.getVersion()<8) mis.readInt();  // obsolete field
	  formula=(String)mis.readObject();
	  if (mis.getVersion()>=8)
	   graphData=(String)mis.readObject();
	  loadPE(mis,name);
	  // Only a flow that is not an alias (aliasToId of 0) gets pipes built from the old endpoint
	  // ids, so an alias and its source do not both create them.
	  if (mis.getVersion()<9) {
	   // old file format: convert the stored endpoints into a pair of pipes
	   if (aliasToId==0) {
	    new PipeInfo(model,fromId,uniqueId,false);
	    new PipeInfo(model,uniqueId,toId,true);
	   }
	  }
	 }
	
	 public FlowInfo(ModelInfo model, PageEntry fromPe, PageEntry toPe)
	 {
	  super(model);
	  Point p1=fromPe.getCenter(),p2=toPe.getCenter();
	  int dx=p2.x-p1.x,dy=p2.y-p1.y;
	  float r=(float)Math.sqrt(dx*dx+dy*dy);
	  // Coincident centers would divide by zero; the push is then done along x alone with r taken
	  // as 1.
	  if (r==0) { dx=1;r=1; }
	  // keep the endpoints at least 8 radii apart by moving clouds:
	  int s=8*getRadius();
	  // Entries that are not clouds never move.
	  if (r<s) {
	   // f scales the current gap to the extra distance needed. Example: centers (0,0) and (30,40)
	   // give r=50; with radius 10, s=80, f=0.6 and the push is (18,24). If both ends are clouds
	   // each moves (9,12), leaving a gap of (48,64), which is length 80.
	   float f=s/r-1;
	   dx=Math.round(dx*f);
	   dy=Math.round(dy*f);
	   boolean c1=fromPe instanceof CloudInfo;
	   boolean c2=toPe instanceof CloudInfo;
	   if (c1 && c2) { dx=dx/2;dy=dy/2; }
	   if (c1) {
	    fromPe.translate(-dx,-dy);
	    fromPe.damage();
	    p1.x-=dx;p1.y-=dy;
	   }
	   if (c2) {
	    toPe.translate(dx,dy);
	    toPe.damage();
	    p2.x+=dx;p2.y+=dy;
	   }
	  }
	  // The flow sits at the midpoint of the adjusted centers, and the name label goes 4 pixels
	  // above its bounds.
	  fcx=(p1.x+p2.x)/2;
	  fcy=(p1.y+p2.y)/2;
	  initName("J1");
	  Rectangle b=getBounds();
	  nameEntry=new TextInfo(model,b.x,b.y-4);
	  nameEntry.setString(name());
	  nameEntry.setOwner(this);
	  new PipeInfo(model,fromPe,this);
	  new PipeInfo(model,this,toPe);
	 }
	
	 private FlowInfo(FlowInfo src)
	 {
	  super(src);
	  fcx=src.fcx;
	  fcy=src.fcy;
	  // Formula and graph data come from the original, so a copy made from an alias carries the
	  // source flow's values.
	  formula=src.getOriginal().getFormula();
	  graphData=src.getOriginal().getGraphData();
	  nameEntry=new TextInfo(src.nameEntry);
	  nameEntry.setOwner(this);
	 }
	
	 public PageEntry newCopy()
	 {
	  return new FlowInfo(this);
	 }
	
	 /**
	  * Returns this entry when its formula is not valid and null otherwise, so a caller walking
	  * the model can stop at the first bad entry.
	  */
	 public PageEntry checkEquations() { return valid?null:this; }
	
	 public void writeEquations(LineCounterPrintWriter pw, int level)
	 {
	  writeIndent(pw,level);pw.print(nameLHS());
	  pw.print(" = ");
	  if (graphData!=null) {
	   pw.print("graph(");
	   pw.print(formula);
	   pw.print(") ");
	   pw.println(graphData);
	  }
	  else
	   pw.println(formula);
	 }
	
	 public void render(Graphics bg, boolean topLayer)
	 {
	  if (topLayer) {
	   Rectangle r=getBounds();
	   Image img = getIconImage();
	   if (img != null) bg.drawImage(img, r.x, r.y, null);
	   else {
	    bg.setColor(selected()?Cn.selectColor:Cn.flowColor);
	    bg.fillArc(r.x,r.y,r.width,r.height,0,360);
	   }
	
	   // Validity is read from the original, so an alias shows the "?" marker when its source flow
	   // is invalid.
	   if (!((FlowInfo)getOriginal()).valid)
	    drawQuestion(bg,fcx,fcy);
	  }
	 }
	
	 public String getFormula() { return formula; }
	 /**
	  * If checkRequiredInputs throws, the formula and validity stay as before. A null string
	  * stores "?" and marks the flow invalid.
	  */
	 public void setFormula(String str) throws Exception
	 {
	  if (str!=null) {
	   checkRequiredInputs(str);
	   formula=str;
	   valid=true;
	  }
	  else {
	   formula="?";
	   valid=false;
	  }
	 }
	 public String getGraphData() { return graphData; }
	 public void setGraphData(String str)
	 {
	  graphData=str;
	 }
	 public void checkFormula()
	 {
	  try {
	   checkRequiredInputs(formula);
	   valid=true;
	  }
	  catch (Exception e) { valid=false; }
	  // Redraws every view of this entry, because a change in validity adds or removes the "?"
	  // marker.
	  damageAll();
	 }
	
	 protected void renameDependents(String oldName, String newName)
	 {
	  formula=renameDependents(formula,oldName,newName);
	 }
	
	 public void translate(int dx, int dy)
	 {
	  fcx+=dx;
	  fcy+=dy;
	  super.translate(dx,dy);
	 }
	
	 protected Rectangle calcBounds()
	 {
	  Dimension d=getIconSize();
	  return new Rectangle(fcx-d.width/2,fcy-d.height/2,d.width,d.height);
	 }
	
	 public int findLayer(int x, int y)
	 {
	  int dx=x-fcx,dy=y-fcy;
	  int r=getRadius();
	  // Hit test on a circle: 2 inside the radius, 0 outside. Example: radius 10 and a point
	  // offset (6,8) give 36+64=100, which is within 100, so the result is 2.
	  return (dx*dx+dy*dy<=r*r)?2:0;
	 }
	
	 public void saveMe(BufferedWriter bw) throws IOException, Exception
	 {
	  bw.write("<FlowInfo>\n");
	  bw.write("<Pos> "+fcx+" "+fcy+" </Pos>\n");
	  if (formula!=null)
	   bw.write("<Formula>\n"+formula+"\n</Formula>\n");
	  if (graphData!=null)
       	    bw.write("<GraphData>\n"+graphData+"\n</GraphData>\n");
	  super.saveMe(bw);
	  bw.write("</FlowInfo>\n");
	 }
	
	 public void save(ObjectOutputStream ps) throws Exception
	 {
	  ps.writeObject("Flow");
	  ps.writeObject(name());
	  ps.writeInt(fcx);
	  ps.writeInt(fcy);
	  // Name, position, formula and graph data follow the order the loading constructor reads for
	  // version 8 and later.
	  ps.writeObject(formula);
	  ps.writeObject(graphData);
	  super.save(ps);
	 }
	
	 public void open(ModelWindow w)
	 {
	  w.showJDialog(new IconDialog(w,this));
	 }
	
	 public void reverse()
	 {
	  for (int i=0;i<links.size();++i) {
	   Connector con=(Connector)links.elementAt(i);
	   if (con instanceof PipeInfo) {
	    ((PipeInfo)con).reverse();
	   }
	  }
	  // Aliases are reversed too, so each proxy's pipes flip along with the source's pipes.
	  for (int i=0; i<aliases.size(); ++i)
	   ((FlowInfo)aliases.elementAt(i)).reverse();
	 }
	
	public boolean delete(ModelInfo parentModel)
	 {
	  boolean equationsChanged=false;
	  // When an alias is deleted, each pipe end it held is reattached to the source flow in the
	  // source's model through a new cloud placed at the far end's center. The pipe direction is
	  // kept.
	  if (isAliasTo != null)  // i.e., if we're deleting a proxy icon pointing to a source flow...
	  { // connect a new cloud to the original flow, in the original flow's model, for each connected pipe
	   FlowInfo oflow = (FlowInfo) isAliasTo;
	   ModelInfo omodel = getDocument().findParentModel(oflow);
	   for (int i=0;i<links.size();++i) {
	    Connector con=(Connector)links.elementAt(i);
	    if (con instanceof PipeInfo)
	    {
	     PageEntry tgt = (con.fromPe==this) ? con.toPe : con.fromPe; // i.e., the other end of the pipe
	     Point pt = tgt.getCenter();
	     CloudInfo cloud = new CloudInfo( omodel, pt.x, pt.y );
	     PipeInfo pipe = ( con.fromPe == this)
		 		? new PipeInfo( omodel, oflow, cloud )
		        : new PipeInfo( omodel, cloud, oflow );
		     pipe.damage();
		     cloud.damage();
         // Reservoirs that lose their link to this alias change the equations, so the result can
         // be true even when the superclass reports no change.
         equationsChanged |= tgt instanceof ReservoirInfo;
	    }
	   }
	  }
	  return super.delete(parentModel) || equationsChanged;
	 }
	
	 public PageEntry getSourceSink(boolean sink)
	 {
	  // Takes the first pipe among the connectors asked for and returns its downstream entry for a
	  // sink or its upstream entry for a source. It returns null when the flow has no such pipe.
	  Vector cons=listAllConnectors(sink,!sink);
	  for (int i=0; i<cons.size(); ++i) {
	   Connector con=(Connector)cons.elementAt(i);
	   if (con instanceof PipeInfo)
	    return sink?con.toPe:con.fromPe;
	  }
	  return null;
	 }
	
	 private int fcx;
	 private int fcy;
	 private String formula="?";
	 private String graphData=null;
	 private boolean valid;
}
