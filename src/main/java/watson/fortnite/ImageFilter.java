package watson.fortnite;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Lets the Browse chooser list folders, to move through them, and the image files that
 * CheckPlotter loads.
 */
public class ImageFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		// Directories must pass or the chooser could not open them to reach the images inside.
		if (f.isDirectory()) {
			return true;
		}

		// Lowercased so upper-case extensions such as .PNG also match.
		String name = f.getName().toLowerCase();
		return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif");
	}

	@Override
	public String getDescription() {
		return "Image files (jpg, jpeg, png, gif)";
	}

}
