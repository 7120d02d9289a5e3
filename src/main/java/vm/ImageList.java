package vm;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

/**
 * Cache icons that we're loading, and load them as needed when user asks
 * for them.
 */
public class ImageList {
	// This flag determines whether we will look to the file system first,
	// looking for fresh customized versions.
	private boolean customIconsEnabled;
	private String customIconsDir;

	public Image getIconImage(String name) {
		Object obj = images.get(name);
		if (obj == null) {
			String fullName = null;
			URL url = null;

			if (customIconsEnabled && customIconsDir != null) {
			  System.out.println("getIconImage: "+customIconsDir+" "+name);
				fullName = "file:" + customIconsDir + 
										"/" + name;
				try {
					url = new URL(fullName);
					// Opening and closing the stream checks that the file is readable; any failure
					// falls through to the next location.
					url.openStream().close();
				}
				catch (IOException e) {
					url = null;
				}
			}
			// The search order is custom directory, then "icons" under the working directory, then
			// class resources.
			if (url == null) {	// Not found in custom dir (if any).
				try {
					// First look in directory "icons" off the Madonna current
					// directory (where Madonna was run from).
					fullName = System.getProperty("user.dir") +
											"/icons/" + name;
					File file = new File(fullName);
					if (file.exists()) {
						url = new URL("file", "localhost", -1, fullName);
					}
					else
						url = null;
				}
				catch (IOException ioe) {
					url = null;
				}
			}
			if (url == null) {	// Not found in icons dir.
				fullName = "resource/" + name;
				try {
					url = this.getClass().getResource(fullName);
					if (url != null)
						url.openStream().close();
				}
				catch (IOException e) {
					// The system class loader is tried only when the class resource was found but
					// could not be opened.
					url = ClassLoader.getSystemResource(fullName);
				}
			}
			if (url != null) {
				Image img = Toolkit.getDefaultToolkit().getImage(url);
				if (img != null) {
					try {
						obj = ImageUtil.prepareImage(img);
					} catch (Exception ex) {
						System.out.println("prepareImage("+fullName+") failed: "+ex);
					}
				} else {
					System.out.println("getImage("+fullName+") failed");
				}
			} else {
				System.out.println("System resource "+fullName+" not found");
			}
			// A failed lookup caches a plain Object so the search is not repeated; the return
			// below turns it into null.
			images.put(name, obj != null ? obj : new Object());
		}
		return obj instanceof Image ? (Image)obj : null;
	}
	public Image getIconImage(String name, boolean selected, boolean isAlias,
														boolean isSmall){
		String selname = "n";
		if (selected)
			selname = "s";
		String aliasname = "n";
		if (isAlias)
			aliasname = "a";
		String sizename = "l";
		if (isSmall)
			sizename = "s";
		// For example, "doc" selected, not alias, small gives "docsns.gif".
		String imageName = name + selname + aliasname + sizename + ".gif";
		return getIconImage(imageName);
	}
	public void setCustomIconsDirectory(boolean enabled, String dir) {
		customIconsEnabled = enabled;
		customIconsDir = dir;
		// A new table drops all cached icons and placeholders, so icons are looked up again from
		// the new directory.
		images = new Hashtable();	// Flush cache.
		Madonna.app().redraw();
	}
	private Hashtable images = new Hashtable();
}
