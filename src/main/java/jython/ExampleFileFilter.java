package jython;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories and files with one of the given extensions, compared ignoring case.
 */
class ExampleFileFilter extends FileFilter {

	String[] extensions;
	String description;
	boolean listInDescription = true;

	public ExampleFileFilter(String[] extensions, String description) {
		this.extensions = extensions;
		this.description = description;
	}

	public boolean accept(File f) {
		String name = f.getName().toLowerCase();
		for (int i = 0; i < extensions.length; i++) {
			if (name.endsWith("." + extensions[i].toLowerCase())) return true;
		}
		return f.isDirectory();
	}

	/** e.g. "Python scripts (*.py)", or "Python scripts" without the list. */
	public String getDescription() {
		return listInDescription ? description + " (*." + String.join(", *.", extensions) + ")" : description;
	}

	public void setExtensionListInDescription(boolean b) {
		listInDescription = b;
	}
}
