/*
 * Stand-in for the Mac OS application menu's About item (see Application).
 */
package net.roydesign.app;

import java.awt.MenuItem;

public class AboutMenuItem extends MenuItem {
	public AboutMenuItem() {
		super("About");
	}
}
