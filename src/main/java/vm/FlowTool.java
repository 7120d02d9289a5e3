/*
 * Connector tool that draws flows and checks that both chosen ends are allowed before the flow is
 * made.
 */
package vm;

class FlowTool extends ConnectorTool
{
	public FlowTool()
	{
	 super("flow", "flowtool.gif");
	}
	
	protected boolean canConnect(PageEntry from, PageEntry to)
	{
	 // A null end, meaning empty space, is allowed. An end that is not a reservoir, or both ends
	 // sharing one original, is refused with an alert naming them.
	 if ((from!=null && !from.isReservoir()) ||
	     (to!=null && !to.isReservoir()) ||
	     (from!=null && to!=null && from.getOriginal()==to.getOriginal())) {
	  StringBuffer msg=new StringBuffer("Flow connection from \"");
	  msg.append(from!=null?from.name():"nothing");
	  msg.append("\" to \"");
	  msg.append(to!=null?to.name():"nothing");
	  msg.append("\" is not permitted");
	  Madonna.app().dragAlert1(myToolbar.view.cont,msg.toString());
	  return false;
	 }
	 return true;
	}
};
