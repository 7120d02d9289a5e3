/*
 * Stand-in for the Mac OS application menu's Quit item (see Application).
 */
package net.roydesign.app;

import java.awt.MenuItem;

public class QuitMenuItem extends MenuItem {
	public QuitMenuItem() {
		super("Quit");
	}
}
