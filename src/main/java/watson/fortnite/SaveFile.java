/*
 * Holds the state that is saved and loaded: a check colour kept as three int channels and a
 * TreeMap of image plots kept in string-key order. The @Expose marks decide the written fields
 * when Gson is built to exclude unmarked ones. getCheckColor and setCheckColor convert between the
 * channels and a java.awt Color.
 */
package watson.fortnite;

import com.google.gson.annotations.Expose;

import java.awt.Color;
import java.util.TreeMap;

public class SaveFile {

	@Expose
	private int checkR;
	@Expose
	private int checkG;
	@Expose
	private int checkB;
	@Expose
	private TreeMap<String, ImagePlot> allImagePlots;

	/**
	 * Defaults the check colour to Color.GREEN (red 0, green 255, blue 0) and starts with an empty
	 * map.
	 */
	public SaveFile() {
		this.checkR = Color.GREEN.getRed();
		this.checkG = Color.GREEN.getGreen();
		this.checkB = Color.GREEN.getBlue();
		this.allImagePlots = new TreeMap<String, ImagePlot>();
	}

	/**
	 * Stores the given map itself, so later changes to that map show in this object.
	 */
	public SaveFile(TreeMap<String, ImagePlot> allImagePlots) {
		this.checkR = Color.GREEN.getRed();
		this.checkG = Color.GREEN.getGreen();
		this.checkB = Color.GREEN.getBlue();
		this.allImagePlots = allImagePlots;
	}

	public SaveFile(int checkR, int checkG, int checkB, TreeMap<String, ImagePlot> allImagePlots) {
		this.checkR = checkR;
		this.checkG = checkG;
		this.checkB = checkB;
		this.allImagePlots = allImagePlots;
	}

	public int getCheckR() {
		return this.checkR;
	}

	public int getCheckG() {
		return this.checkG;
	}

	public int getCheckB() {
		return this.checkB;
	}

	public void setCheckR(int checkR) {
		this.checkR = checkR;
	}

	public void setCheckG(int checkG) {
		this.checkG = checkG;
	}

	public void setCheckB(int checkB) {
		this.checkB = checkB;
	}

	public TreeMap<String, ImagePlot> getAllImagePlots() {
		return this.allImagePlots;
	}

	public void setAllImagePlots(TreeMap<String, ImagePlot> allImagePlots) {
		this.allImagePlots = allImagePlots;
	}

	public void setCheckColor(Color color) {
		this.checkR = color.getRed();
		this.checkG = color.getGreen();
		this.checkB = color.getBlue();
	}

	/**
	 * A new Color is built on every call, and Color throws IllegalArgumentException for a channel
	 * outside 0 to 255, so values given through the int setters or constructor must stay in that
	 * range.
	 */
	public Color getCheckColor() {
		return new Color(this.checkR, this.checkG, this.checkB);
	}

}
