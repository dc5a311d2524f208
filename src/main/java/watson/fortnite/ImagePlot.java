/*
 * Holds one image entry: its name, a path or URL, whether that path is a local file, and the
 * stored click points. Gson serializes only the @Expose fields, so the Swing label list lives only
 * in memory and is null after loading.
 */
package watson.fortnite;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

import javax.swing.JLabel;

public class ImagePlot {

	@Expose
	private String imageName;

	@Expose
	private String imagePath;

	@Expose
	private boolean isLocal;

	/**
	 * Each entry is the {x, y} of a click in the coordinates of the image label.
	 */
	@Expose
	private ArrayList<int[]> plotData;

	/**
	 * Replaced with a fresh list by CheckPlotter each time the image is shown.
	 */
	private ArrayList<JLabel> labels;

	/**
	 * Leaves isLocal false, so the path is treated as a URL; plotData starts null here and in the
	 * next constructor.
	 */
	public ImagePlot(String imageName, String imagePath) {
		this.imageName = imageName;
		this.imagePath = imagePath;
	}

	public ImagePlot(String imageName, String imagePath, boolean isLocal) {
		this.imageName = imageName;
		this.imagePath = imagePath;
		this.isLocal = isLocal;
	}


	public ImagePlot(String imageName, String imagePath, boolean isLocal, ArrayList<int[]> plotData) {
		this.imageName = imageName;
		this.imagePath = imagePath;
		this.isLocal = isLocal;
		this.plotData = plotData;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean isLocal() {
		return isLocal;
	}

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public ArrayList<int[]> getPlotData() {
		return plotData;
	}

	public void setPlotData(ArrayList<int[]> plotData) {
		this.plotData = plotData;
	}

	public ArrayList<JLabel> getLabels() {
		return labels;
	}

	public void setLabels(ArrayList<JLabel> labels) {
		this.labels = labels;
	}


}
