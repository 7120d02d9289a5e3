/*
 * Stand-in for the Mac OS application-menu adapter net.roydesign.app, which no registry serves.
 * Only the members vm.Flowchart calls; the items are plain menu items that nothing shows.
 */
package net.roydesign.app;

public class Application {
	private static Application instance;
	private QuitMenuItem quitMenuItem = new QuitMenuItem();
	private AboutMenuItem aboutMenuItem = new AboutMenuItem();
	private String name;

	public static synchronized Application getInstance() {
		if (instance == null) instance = new Application();
		return instance;
	}

	public QuitMenuItem getQuitMenuItem() {
		return quitMenuItem;
	}

	public AboutMenuItem getAboutMenuItem() {
		return aboutMenuItem;
	}

	public void setName(String name) {
		this.name = name;
	}
}
