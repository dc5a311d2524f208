/*
 * Shows an image from a local file or a URL and lets the user left-click to place colored
 * checkmark labels and right-click to remove them, keeping the click points per image in a JSON
 * file. The constructor reads the save file before building the frame, so saveData exists before
 * any listener or setLabel reads it. Picking a name in the combo box, or loading a new image, goes
 * through changeImage. That method clears the layered pane, reloads the picture and redraws the
 * tutorial text, then rebuilds one label per stored point. Each edit writes the whole SaveFile
 * back through Gson using only @Expose fields, so the on-screen labels live only in memory.
 */
package watson.fortnite;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class CheckPlotter {

	/**
	 * Relative to the working directory, so launching from another folder reads and writes a
	 * different file.
	 */
	private static final String FILE_SAVE = "./locations.json";

	/**
	 * Size of each checkmark label, and also the hit box that right-click removal tests against.
	 */
	private static final int BOX_WIDTH = 20;

	private static final int BOX_HEIGHT = 20;

	/**
	 * Set once in main; the Load button hands it to ImagePrompt so the prompt can reach this
	 * window.
	 */
	private static CheckPlotter window;

	private SaveFile saveData;

	private ImagePlot currentPlot;

	/**
	 * True while reloadComboBox swaps the model, so the combo box listener ignores the selection
	 * events this causes instead of reloading an image.
	 */
	private boolean isLoading = false;

	/**
	 * Keeps at most one load prompt open; a prompt that has been disposed is dropped on the next
	 * Load click.
	 */
	private ImagePrompt newPrompt;

	private JFrame frmPlotter;

	private JPanel corePanel;

	private JLayeredPane imagePanel;

	private JLabel lblImg;

	private JComboBox<String> imageNameBox;

	private JLabel lblCheckDemo;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			// A failure is only printed, and Swing keeps its default look and feel.
			UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");

		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Builds the frame on the event dispatch thread; the combo box is filled only once the
		// window exists, because reloadComboBox reads both saveData and imageNameBox.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					CheckPlotter.window = new CheckPlotter();
					CheckPlotter.window.frmPlotter.setVisible(true);
					CheckPlotter.window.reloadComboBox();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * A missing file, a read error or a file that parses to null all leave saveData as an empty
	 * SaveFile, so later code can assume it is not null.
	 */
	protected void loadCheckmarks() {
		File checkFile = new File(FILE_SAVE);

		if (!checkFile.exists()) {
			this.saveData = new SaveFile();
			return;
		}

		try (BufferedReader stream = new BufferedReader(new FileReader(checkFile))) {
			this.saveData = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(stream, new TypeToken<SaveFile>() {}.getType());
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (this.saveData == null) {
			this.saveData = new SaveFile();
		}
	}

	/**
	 * Skips writing when there is nothing to save; otherwise it overwrites the file, so each call
	 * stores a full snapshot rather than appending.
	 */
	protected void saveCheckmarks() {
		if (this.saveData == null || this.saveData.getAllImagePlots() == null) {
			return;
		}

		try (BufferedWriter stream = new BufferedWriter(new FileWriter(FILE_SAVE, false))) {
			stream.write(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this.saveData));
			stream.flush();

			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Create the application.
	 */
	public CheckPlotter() {
		// Order matters: initialize calls setLabel and clearFields, and setLabel reads the check
		// color from saveData.
		loadCheckmarks();
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frmPlotter = new JFrame();
		frmPlotter.setTitle("Check Plotter By SampleAuthor");
		frmPlotter.setResizable(false);
		// 512x256 is the empty-state size; loadImage later resizes the frame to fit the image.
		frmPlotter.setBounds(100, 100, 512, 256);
		frmPlotter.setMinimumSize(new Dimension(512, 256));
		frmPlotter.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		corePanel = new JPanel();
		frmPlotter.getContentPane().add(corePanel, BorderLayout.CENTER);
		corePanel.setLayout(new BorderLayout(0, 0));

		JPanel menuPanel = new JPanel();
		corePanel.add(menuPanel, BorderLayout.NORTH);

		imageNameBox = new JComboBox<String>();
		imageNameBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (isLoading) {
					return;
				}

				// Index 0 is the "Select" placeholder; choosing it drops the current plot and
				// returns to the empty state.
				if (imageNameBox.getSelectedIndex() == 0) {
					currentPlot = null;
					clearFields();
					frmPlotter.setSize(512, 256);
					lblImg.setText("Please load or select an image.");
					lblImg.setSize(frmPlotter.getWidth(), frmPlotter.getHeight() - 64);
					return;
				}

				changeImage(imageNameBox.getSelectedItem().toString());
			}
		});
		imageNameBox.setModel(new DefaultComboBoxModel<String>(new String[] { "Select" }));
		menuPanel.add(imageNameBox);


		JButton btnLoad = new JButton("Load");
		btnLoad.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				// isDisplayable turns false once DISPOSE_ON_CLOSE has disposed the prompt, so a
				// closed prompt is replaced rather than refocused.
				if (newPrompt != null && !newPrompt.isDisplayable()) {
					newPrompt = null;
				}

				if (newPrompt != null) {
					newPrompt.requestFocus();
					return;
				}

				newPrompt = new ImagePrompt(window);
				newPrompt.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				newPrompt.setVisible(true);
			}
		});
		menuPanel.add(btnLoad);

		JButton btnSave = new JButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveCheckmarks();
			}
		});
		menuPanel.add(btnSave);

		JButton btnClearAll = new JButton("Clear All");
		btnClearAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (currentPlot == null || currentPlot.getPlotData() == null || currentPlot.getPlotData().size() < 1) {
					return;
				}

				// Both No and Cancel leave the checkmarks untouched.
				boolean confirm = JOptionPane.showConfirmDialog(frmPlotter, "This action cannot be undone.", "Delete all checkmarks?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;

				if (!confirm) {
					return;
				}

				// removeAll also drops the image label and the tutorial text, so both are added
				// back before the points are cleared.
				imagePanel.removeAll();
				imagePanel.repaint();

				addTutorial();
				// Layer 1 keeps the image below the tutorial text (layers 2 and 3) and the
				// checkmarks (layer 4 and up).
				imagePanel.add(lblImg, 1, 0);

				// Both the stored points and the label list are cleared, so they stay in step.
				currentPlot.getPlotData().clear();
				currentPlot.getLabels().clear();
				saveCheckmarks();
			}
		});
		menuPanel.add(btnClearAll);

		JButton btnDeleteImage = new JButton("Delete Image");
		btnDeleteImage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (currentPlot == null) {
					return;
				}
				
				boolean confirm = JOptionPane.showConfirmDialog(frmPlotter, "This action cannot be undone.", "Delete " + currentPlot.getImageName() + "?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;

				if (!confirm) {
					return;
				}
				
				// Removes the entry by name, then rebuilds the combo box and resets it to
				// "Select". isLoading is false again by then, so the listener clears the panel.
				saveData.getAllImagePlots().remove(currentPlot.getImageName());
				currentPlot = null;
				reloadComboBox();
				imageNameBox.setSelectedIndex(0);
				saveCheckmarks();
			}
		});
		menuPanel.add(btnDeleteImage);

		// A sample checkmark in the toolbar, styled like the placed ones; clicking it opens a
		// color chooser.
		lblCheckDemo = new JLabel("✅");
		lblCheckDemo.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Color color = JColorChooser.showDialog(frmPlotter, "Select a color", saveData.getCheckColor());

				// A null color means the chooser was cancelled.
				if (color == null) {
					return;
				}

				refreshCheckmark(color);
			}
		});
		lblCheckDemo.setToolTipText("<html>Click to modify checkmark color.</html>");
		setLabel(lblCheckDemo);
		menuPanel.add(lblCheckDemo);

		imagePanel = new JLayeredPane();
		corePanel.add(imagePanel, BorderLayout.CENTER);

		lblImg = new JLabel("");
		lblImg.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Click coordinates are relative to lblImg, which sits at 0,0 in the layered pane,
				// so they match the pane coordinates used by the checkmark labels.
				if (SwingUtilities.isRightMouseButton(e)) {
					removeCheckmark(e.getX(), e.getY());
					return;
				}
				addCheckMark(e.getX(), e.getY());
			}
		});

		lblImg.setVerticalAlignment(SwingConstants.TOP);
		lblImg.setHorizontalAlignment(SwingConstants.CENTER);
		lblImg.setBounds(0, 0, frmPlotter.getWidth(), frmPlotter.getHeight());

		// Puts lblImg into the layered pane with the empty-state text.
		clearFields();
	}

	/**
	 * This is called when an image is first loaded.
	 * 
	 * This will do all the pre-checking of the input
	 * and then will call one of the two methods
	 * that can load an image from a local file or
	 * a url.
	 * 
	 * @param imageName Name to save it to the save file as.
	 * @param imagePath Path of the image. Can be local or url.
	 * @param saveLocal Should we download a copy of the remote image to user's local directory?
	 */
	public void loadNewImage(String imageName, String imagePath, boolean saveLocal) {
		// A path counts as local only if it names an existing file that is not a directory.
		// Anything else, including a local path that does not exist, is tried as a URL.
		boolean isLocalPath = isLocalFile(imagePath);

		if (isLocalPath) {
			loadLocalImage(new File(imagePath), imageName);
			return;
		}

		loadByUrl(imageName, imagePath, saveLocal);
	}

	private boolean isLocalFile(String imagePath) {
		try {
			File f = new File(imagePath);
			if (f.exists() && !f.isDirectory()) { 
				return true;
			}
		} catch (Exception e) {}

		return false;
	}

	protected void loadByUrl(String imageName, String imagePath, boolean saveLocal) {
		// Trimmed before the test, so pasted whitespace does not break URL parsing.
		imagePath = imagePath.trim();
		/**
		 * Test connection of image to determine if we can successfully load the image.
		 */
		boolean canLoad = testImage(imagePath);

		if (!canLoad) {
			JOptionPane.showMessageDialog(frmPlotter, "Unable to load image.\nMake sure it's a direct url and inputted correctly.\nIf this issue persists consider downloading and opening locally.", "Error.", JOptionPane.ERROR_MESSAGE);
			return;
		}

		/**
		 * If we're not saving it to local download location, we're done here.
		 * Create a new image plot and add it to combo box
		 */
		if (!saveLocal) {
			// A remote plot stores the URL, so loadImage downloads the image again each time it is
			// shown.
			ImagePlot newPlot = new ImagePlot(imageName, imagePath, false);
			this.saveData.getAllImagePlots().put(imageName, newPlot);
			changeImage(imageName);
			return;
		}

		/**
		 * User wants to load this image to local file.
		 */
		File dir = new File("./.local/");

		if (!dir.exists()) {
			dir.mkdirs();
		}

		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(imagePath).openConnection();

			/**
			 * Set user agent in case someone blocks url without it. This allows pretend to be a web browser.
			 */
			connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 5.1; rv:19.0) Gecko/20100101 Firefox/19.0");

			connection.setDoOutput(true);

			connection.setDoInput(true);

			connection.setRequestProperty("Content-type", "text/xml");


			// A non-200 reply here returns without a message, unlike a failed testImage call.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)	{
				connection.disconnect();
				connection = null;
				return;
			}

			/**
			 * Basic check to determine file extension
			 */
			String type = "jpg";

			// The extension is chosen by substring match on the lowercased URL, and later checks
			// win. For example, "a.png?format=gif" is saved as gif; a URL matching none of them
			// falls back to jpg.
			imagePath = imagePath.toLowerCase();

			if (imagePath.contains("jpg")) {
				type = "jpg";
			}
			if (imagePath.contains("png")) {
				type = "png";
			}
			if (imagePath.contains("jpeg")) {
				type = "jpeg";
			}
			if (imagePath.contains("gif")) {
				type = "gif";
			}

			// The file is named imageName plus the extension, so an earlier download with the same
			// name is overwritten.
			try (FileOutputStream outputStream = new FileOutputStream("./.local/" + imageName + "." + type)) {
				int bytesRead = -1;

				byte[] buffer = new byte[2048];

				// Copies the body in chunks of up to 2048 bytes until read returns -1 at end of
				// stream.
				while ((bytesRead = connection.getInputStream().read(buffer)) != -1) {
					outputStream.write(buffer, 0, bytesRead);
				}
			}

			/**
			 * Try and close all resources for the connection.
			 */
			connection.disconnect();
			connection = null;

			// From here on the image is treated as local, so the plot stores the absolute path of
			// the saved copy.
			loadLocalImage(new File("./.local/" + imageName + "." + type), imageName);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(frmPlotter, "Unable to save a local copy of the image.", "Error.", JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * Opens a connection only to check for HTTP 200. A null or empty URL, a malformed URL or any
	 * exception gives false. The body is never read, so a 200 from a page that is not an image
	 * still passes.
	 */
	private boolean testImage(String url){

        try {
        	if (url == null || url.length() < 1) {
        		return false;
        	}
        	
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

			/**
			 * Set user agent in case someone blocks url without it. This allows pretend to be a web browser.
			 */
			connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 5.1; rv:19.0) Gecko/20100101 Firefox/19.0");

			connection.setDoOutput(true);

			connection.setDoInput(true);

			connection.setRequestProperty("Content-type", "text/xml");


			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)	{
				connection.disconnect();
				connection = null;
				return false;
			}

			/**
			 * Destroy connection
			 */
			connection.disconnect();
			connection = null;

        } catch(Exception e) {
        	e.printStackTrace();
            return false;
        }
        
        return true;
    }

	/**
	 * Decodes seven random bytes as UTF-8; invalid sequences become replacement characters, so the
	 * result can hold up to seven characters.
	 */
	protected String randomName() {
		byte[] array = new byte[7]; // length is bounded by 7
        new Random().nextBytes(array);
        return new String(array, Charset.forName("UTF-8"));
	}

	/**
	 * Replaces any plot with the same name, so that name starts again with no points.
	 */
	protected void loadLocalImage(File selectedFile, String imageName) {
		ImagePlot newPlot = new ImagePlot(imageName, selectedFile.getAbsolutePath(), true);
		this.saveData.getAllImagePlots().put(imageName, newPlot);
		changeImage(imageName);
	}

	protected void clearFields() {
		// highestLayer is above 0 only after lblImg has been added on layer 1; on the very first
		// call the pane is still empty.
		if (imagePanel.highestLayer() > 0) {
			imagePanel.removeAll();
		}
		lblImg.setIcon(null);
		lblImg.setText("Please load or select an image.");
		// lblImg must be added again, because removeAll takes it out of the pane.
		imagePanel.add(lblImg, 1, 0);
	}

	/**
	 * Ignores names missing from the save data. Otherwise it makes the named plot current and
	 * rebuilds the whole panel from its stored points.
	 */
	protected void changeImage(String imageName) {
		if (!this.saveData.getAllImagePlots().containsKey(imageName)) {
			return;
		}

		this.currentPlot = this.saveData.getAllImagePlots().get(imageName);

		clearFields();

		loadImage();
		addTutorial();

		// Each visit starts a fresh list, so it holds only the checkmarks on the panel.
		this.currentPlot.setLabels(new ArrayList<JLabel>());
		
		if (this.currentPlot.getPlotData() != null) {
			for (int[] data : this.currentPlot.getPlotData()) {
				JLabel l = new JLabel();
				// Same offset as addCheckMark: the label's top-left corner is 7 px left of and 17
				// px above the stored click, so a click at (100, 50) gives a label at (93, 33).
				l.setBounds(data[0] - 10 + 3, data[1] - 17, BOX_WIDTH, BOX_HEIGHT);
				// Each label gets its own layer, 4 plus the labels placed so far, so later
				// checkmarks draw over earlier ones and all of them sit above the tutorial text.
				imagePanel.add(l, this.currentPlot.getLabels().size() + 4, 0);

				setLabel(l);
				this.currentPlot.getLabels().add(l);
			}
		}

		imagePanel.repaint();
		// Rebuilds the combo box so a new name appears and the current plot is selected; isLoading
		// keeps this from calling changeImage again.
		reloadComboBox();
	}

	/**
	 * The label is opaque so the background color from saveData shows behind the glyph; placed
	 * checkmarks and the toolbar sample share this styling.
	 */
	private void setLabel(JLabel label) {
		label.setFont(new Font("SansSerif", Font.BOLD, 18));
		label.setText("✅");
		label.setOpaque(true);
		label.setForeground(new Color(0, 0, 0));
		label.setBackground(this.saveData.getCheckColor());
	}

	/**
	 * Draws the same hint twice, in black on layer 2 and in white on layer 3, shifted one pixel
	 * right and up, which gives shadowed text. Its position follows the frame height, so it must
	 * run after loadImage has resized the frame.
	 */
	private void addTutorial() {
		/**
		 * Black
		 */
		JLabel lblNewLabel = new JLabel("Controls: Click to place checkmark. Right click to remove.");
		lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel.setBounds(6, frmPlotter.getHeight() - 108, frmPlotter.getWidth(), 20);
		lblNewLabel.setForeground(new Color(0,0,0));
		lblNewLabel.setFont(new Font("SansSerif", Font.PLAIN, 18));
		imagePanel.add(lblNewLabel,2,0);


		/**
		 * White
		 */
		lblNewLabel = new JLabel("Controls: Click to place checkmark. Right click to remove.");
		lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel.setBounds(7, frmPlotter.getHeight() - 109, frmPlotter.getWidth(), 20);
		lblNewLabel.setForeground(new Color(255, 255, 255));
		lblNewLabel.setFont(new Font("SansSerif", Font.PLAIN, 18));
		imagePanel.add(lblNewLabel,3,0);
	}

	/**
	 * Lists the saved names in the map's iteration order, after the "Select" placeholder.
	 */
	private void reloadComboBox() {
		isLoading = true;
		DefaultComboBoxModel<String> itemList = new DefaultComboBoxModel<String>();
		itemList.addElement("Select");
		this.saveData.getAllImagePlots().forEach((k,v) -> {
			itemList.addElement(k);
		});

		imageNameBox.setModel(itemList);
		if (this.currentPlot != null) {
			imageNameBox.setSelectedItem(this.currentPlot.getImageName());
		}
		isLoading = false;
	}

	private void loadImage() {
		if (this.lblImg == null) {
			return;
		}

		// A missing plot or empty path shows the prompt text, as do a read failure, a non-200
		// reply or data ImageIO cannot decode (null image).
		if (this.currentPlot == null || this.currentPlot.getImagePath() == null || this.currentPlot.getImagePath().length() < 1) {
			this.lblImg.setIcon(null);
			this.lblImg.setText("Please load or select an image.");
			return;
		}

		BufferedImage image = null;
		try {
			if (this.currentPlot.isLocal()) {
				image = ImageIO.read(new File(this.currentPlot.getImagePath()));
			} else {
				HttpURLConnection connection = (HttpURLConnection) new URL(this.currentPlot.getImagePath()).openConnection();

				connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 5.1; rv:19.0) Gecko/20100101 Firefox/19.0");
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setRequestProperty("Content-type", "text/xml");

				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)	{
					image = null;
				} else  {
					image = ImageIO.read(connection.getInputStream());
				}

				connection.disconnect();
				connection = null;
			}
		} catch(IOException | NullPointerException ex) {
			ex.printStackTrace();
			image = null;
		}

		if (image == null) {
			this.lblImg.setIcon(null);
			this.lblImg.setText("Please load or select an image.");
			return;
		}

		// Each side over 960 is capped to 960 on its own, so 1920x1080 is scaled to 960x960.
		if (image.getWidth() <= 960 && image.getHeight() <= 960) {
			this.lblImg.setIcon(new ImageIcon(image));
		} else {
			this.lblImg.setIcon(new ImageIcon(image.getScaledInstance(image.getWidth() > 960 ? 960 : image.getWidth(), image.getHeight() > 960 ? 960 : image.getHeight(), Image.SCALE_SMOOTH)));
		}

		// The 3 extra pixels are added only when the width is 960 or less, and 64 is added for the
		// toolbar: 800x600 gives an 803x664 frame and 1920x1080 gives 960x1024.
		this.frmPlotter.setSize(image.getWidth() > 960 ? 960 : image.getWidth()+3, (image.getHeight() > 960 ? 960 : image.getHeight()) + 64);
		this.lblImg.setText("");
		this.lblImg.setSize(this.frmPlotter.getWidth(), this.frmPlotter.getHeight() - 64);
	}

	protected void removeCheckmark(int x, int y) {
		if (this.currentPlot == null) {
			return;
		}

		// Puts the plot back into the map if it is missing, so the save below still includes it.
		if (!this.saveData.getAllImagePlots().containsKey(this.currentPlot.getImageName())) {
			this.saveData.getAllImagePlots().put(this.currentPlot.getImageName(), this.currentPlot);
		}

		JLabel label = null;
		// Takes the first label, in list order, whose box contains the click, edges included.
		for (JLabel lb : this.currentPlot.getLabels()) {
			if (lb == null) {
				continue;
			}

			if (x < lb.getX() || x > lb.getX() + BOX_WIDTH) {
				continue;
			}

			if (y < lb.getY() || y > lb.getY() + BOX_HEIGHT) {
				continue;
			}

			label = lb;
			break;
		}

		if (label != null) {
			// Passes the label's corner; removePlotData applies the same offset to each stored
			// point to find the match.
			removePlotData(label.getX(), label.getY());
			imagePanel.remove(label);

			this.currentPlot.getLabels().remove(label);
			saveCheckmarks();
		}

		imagePanel.repaint();
	}

	private void removePlotData(int x, int y) {
		if (this.currentPlot == null || this.currentPlot.getPlotData() == null || this.currentPlot.getPlotData().size() < 1) {
			return;
		}

		if (this.currentPlot.getPlotData().size() == 1) {
			this.currentPlot.setPlotData(new ArrayList<int[]>());
			return;
		}

		for (int i = 0; i < this.currentPlot.getPlotData().size(); i++) {
			int[] data = this.currentPlot.getPlotData().get(i);
			// Compares the label corner computed from each stored click with (x, y) and removes
			// the first match.
			if (data != null && data[0] - 10 + 3 == x && data[1] - 17 == y) {
				this.currentPlot.getPlotData().remove(i);
				return;
			}
		}
	}

	/**
	 * Each click adds and shows a label, stores the raw point, then saves the whole file.
	 */
	protected void addCheckMark(int x, int y) {
		if (this.currentPlot == null) {
			return;
		}
		
		if (!this.saveData.getAllImagePlots().containsKey(this.currentPlot.getImageName())) {
			this.saveData.getAllImagePlots().put(this.currentPlot.getImageName(), this.currentPlot);
		}
		
		// Labels are not saved, so a plot read from disk has none until a list is set here.
		if (this.currentPlot.getLabels() == null) {
			this.currentPlot.setLabels(new ArrayList<JLabel>());
		}

		JLabel l = new JLabel();
		l.setBounds(x - 10 + 3, y - 17, BOX_WIDTH, BOX_HEIGHT);
		imagePanel.add(l, this.currentPlot.getLabels().size() + 4, 0);

		setLabel(l);
		this.currentPlot.getLabels().add(l);

		addPlotData(this.currentPlot, x, y);
		saveCheckmarks();
	}

	/**
	 * Stores the raw click coordinates, not the label corner; changeImage applies the offset again
	 * when it redraws.
	 */
	private void addPlotData(ImagePlot plot, int x, int y) {
		if (plot == null) {
			return;
		}

		if (plot.getPlotData() == null) {
			plot.setPlotData(new ArrayList<int[]>());
		}

		int[] data = new int[]{x,y};

		if (plot.getPlotData().contains(data)) {
			return;
		}

		plot.getPlotData().add(data);
	}

	/**
	 * Stores the color and saves at once, then recolors every label list held in memory; plots not
	 * shown since startup have no labels.
	 */
	private void refreshCheckmark(Color newColor) {
		if (newColor == null || this.saveData == null) {
			return;
		}

		this.saveData.setCheckColor(newColor);
		this.lblCheckDemo.setBackground(newColor);
		saveCheckmarks();

		if (this.saveData.getAllImagePlots() == null || this.saveData.getAllImagePlots().size() < 1) {
			return;
		}

		this.saveData.getAllImagePlots().forEach((k,v) -> {
			if (v.getLabels() == null || v.getLabels().size() < 1) {
				return;
			}

			v.getLabels().forEach(l -> {
				if (l == null) {
					return;
				}
				l.setBackground(newColor);
			});
		});
	}


}
