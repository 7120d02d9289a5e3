/*
 * Checks whether an arc may join two entries. Both ends must be a converter, flow or reservoir,
 * and the arc must not create a cycle or repeat an existing connection. On failure it shows an
 * alert that names both ends.
 */
package vm;

/**
 * ArcTool is the root connector tool for creating arcs between state variables.
 *  
 */
class ArcTool extends ConnectorTool {

	public ArcTool() {
		super("arc", "arctool.gif");
	}

	/**
	 * canConnect() test whether a connection is allowed.
	 */
	protected boolean canConnect(PageEntry from, PageEntry to) {
		String err = null;

		// A missing end counts as not permitted and is shown as "nothing". Only the first failing
		// check sets the message.
		if (from == null
				|| to == null
				|| !(from.isConverter() || from.isFlow() || from.isReservoir())
				|| !(to.isConverter() || to.isFlow() || to.isReservoir())) {
			err = "is not permitted";
		} else if (from.getOriginal().dependsOn(to.getOriginal())) {
			err = "would create a circular reference";
		} else if (from.getOriginal().connectedTo(to.getOriginal())) {
			err = "already exists";
		}

		if (err != null) {
			StringBuffer msg = new StringBuffer("Arc connection from \"");
			msg.append((from == null) ? "nothing" : from.name());
			msg.append("\" to \"");
			msg.append((to == null) ? "nothing" : to.name());
			msg.append("\" ");
			msg.append(err);
			Madonna.app().dragAlert1(myToolbar.view.cont, msg.toString());
			return false;
		}
		return true;
	}
}
