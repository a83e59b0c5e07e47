package edu.prinotra.vmodel.controllers.common;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter made from a suffix and a description: it shows folders and the files whose
 * names end with "." and the suffix, in any case.
 */
public class VModelFileFilter extends FileFilter
{
	protected String suffix = null;
	protected String description = null;

	/**
	 * @param suffix the file name suffix without the dot, e.g. "jpg".
	 * @param description the text the file chooser shows for this filter.
	 */
	public VModelFileFilter(String suffix, String description)
	{
		this.suffix = suffix;
		this.description = description;
	}

	/**
	 * Folders are always accepted so the chooser can browse into them.
	 */
	public boolean accept(File f)
	{
		if (f.isDirectory())
		{
			return true;
		}
		// Only the file name is tested, not the path. A null suffix throws here for any file.
		return f.getName().toLowerCase().endsWith("." + suffix.toLowerCase());
	}

	public String getDescription()
	{
		return description;
	}
}
