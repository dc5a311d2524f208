/*
 * Drives the whole program end to end from JUnit, launching it through CheckPlotter.main and then
 * clicking, typing into and answering its live Swing components rather than calling its methods
 * directly. Each test starts with no locations.json, so the combo holds only "Select", and most
 * results are checked twice: once on screen through the layered image panel and once in the JSON
 * the program writes. All component work goes through onEdt or invokeLater so that Swing is
 * touched only on the event thread. Helpers that open modal dialogs poll for the dialog instead of
 * blocking, and a loopback HTTP server stands in for remote images.
 */
package watson.fortnite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Starts the program through CheckPlotter.main and presses its real components as a user would.
 * Runs in target/test-run, where the program writes locations.json and .local/.
 */
class CheckPlotterTest {

	private static final File SAVE = new File("locations.json");

	private JFrame frame;

	private HttpServer server;

	@BeforeEach
	void startWithoutSavedFile() throws Exception {
		// Deleting first makes each test begin with an empty combo, since launch reads whatever
		// save file is present.
		SAVE.delete();
		launch();
	}

	@AfterEach
	void stopServer() {
		// server is set only by tests that call serve, so the others leave it null.
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	void startListsSavedImagesWithTheirCheckmarks() throws Exception {
		assertEquals(List.of("Select"), items());
		load("a", image("a", 600, 400), false);
		click(100, 50, false);

		// Relaunching without pressing Save shows that loading and clicking already wrote the
		// image and its checkmark to the save file.
		launch();
		assertEquals(List.of("Select", "a"), items());
		select("a");
		// The checkmark sits 7 left of and 17 above the click, so a click at (100, 50) puts it at
		// (93, 33).
		assertEquals(Set.of(new Point(93, 33)), positions());
		assertEquals(Color.GREEN, marks().get(0).getBackground());
	}

	@Test
	void loadLocalImageSelectsItAndSizesTheFrame() throws Exception {
		load("small", image("small", 600, 400), false);
		assertEquals("small", combo().getSelectedItem());
		assertEquals(600, ((ImageIcon) lblImg().getIcon()).getIconWidth());
		// The frame adds 3 to the image width and 64 to its height, so 600 by 400 gives 603 by
		// 464; the 1200 by 700 image gives 960 by 764, which caps the width at 960 but still adds
		// 64 to 700.
		assertFrameSize(new Dimension(603, 464));

		load("large", image("large", 1200, 700), false);
		assertFrameSize(new Dimension(960, 764));
	}

	@Test
	void loadByUrlKeepsTheUrlOrDownloadsALocalCopy() throws Exception {
		String url = serve() + "/pic.png";
		// Deleting the copy first means its presence afterwards can only come from this load.
		new File(".local/copy.png").delete();
		load("web", url, false);
		load("copy", url, true);
		assertTrue(new File(".local/copy.png").isFile());
		assertTrue(lblImg().getIcon() != null);

		onEdt(() -> button(frame, "Save").doClick());
		JsonObject web = plots().getAsJsonObject("web");
		JsonObject copy = plots().getAsJsonObject("copy");
		assertEquals(url, web.get("imagePath").getAsString());
		assertFalse(web.get("isLocal").getAsBoolean());
		assertTrue(copy.get("isLocal").getAsBoolean());
		assertTrue(copy.get("imagePath").getAsString().endsWith(".local/copy.png"));
	}

	@Test
	void unloadablePathShowsTheErrorAndAddsNothing() throws Exception {
		// An empty path and a URL the server answers with 404 must both fail the same way.
		for (String path : new String[] { "", serve() + "/missing.png" }) {
			load("gone", path, true);
			JDialog error = modal();
			String message = all(error, JOptionPane.class).get(0).getMessage().toString();
			assertTrue(message.startsWith("Unable to load image."));
			reply(error, "OK");
		}
		assertEquals(List.of("Select"), items());
		assertFalse(SAVE.exists());
	}

	@Test
	void clickPlacesACheckmarkAndRightClickRemovesItAfterThePlotIsPickedAgain() throws Exception {
		load("a", image("a", 600, 400), false);
		click(100, 50, false);
		click(200, 80, false);
		assertEquals(Set.of(new Point(93, 33), new Point(193, 63)), positions());
		// plotData keeps the click coordinates, not the checkmark's offset location.
		assertEquals("[[100,50],[200,80]]", plotData("a"));

		// Switching away and back reloads the plot before the right-click, which is the case this
		// test covers.
		select("Select");
		select("a");
		// A right-click at the same coordinates as a saved point removes that point and its
		// checkmark.
		click(100, 50, true);
		assertEquals(Set.of(new Point(193, 63)), positions());
		assertEquals("[[200,80]]", plotData("a"));
	}

	@Test
	void comboShowsEachImageWithItsOwnCheckmarksAndSelectClears() throws Exception {
		load("a", image("a", 600, 400), false);
		click(100, 50, false);
		load("b", image("b", 700, 500), false);
		assertEquals(700, ((ImageIcon) lblImg().getIcon()).getIconWidth());
		assertEquals(0, marks().size());

		select("a");
		assertEquals(600, ((ImageIcon) lblImg().getIcon()).getIconWidth());
		assertEquals(1, marks().size());

		select("Select");
		assertNull(lblImg().getIcon());
		assertEquals("Please load or select an image.", lblImg().getText());
		assertEquals(0, marks().size());
	}

	@Test
	void saveWritesOnlyTheSavedFields() throws Exception {
		load("a", image("a", 600, 400), false);
		click(100, 50, false);
		// Removing the file here ensures what is read next comes from the Save button alone.
		SAVE.delete();

		onEdt(() -> button(frame, "Save").doClick());
		assertEquals(Set.of("imageName", "imagePath", "isLocal", "plotData"), plots().getAsJsonObject("a").keySet());
	}

	@Test
	void clearAllRemovesEveryCheckmarkOnlyAfterYes() throws Exception {
		load("a", image("a", 600, 400), false);
		click(100, 50, false);
		click(200, 80, false);

		reply(open(() -> button(frame, "Clear All").doClick()), "No");
		assertEquals(2, marks().size());
		reply(open(() -> button(frame, "Clear All").doClick()), "Yes");
		assertEquals(0, marks().size());
		assertEquals("[]", plotData("a"));

		// A right-click where a cleared checkmark stood leaves the new one alone.
		click(300, 100, false);
		click(100, 50, true);
		assertEquals(1, marks().size());
		assertEquals("[[300,100]]", plotData("a"));
	}

	@Test
	void deleteImageRemovesItFromComboAndFileOnlyAfterYes() throws Exception {
		String path = image("a", 600, 400);
		load("a", path, false);
		// Both entries share one image file; the last one loaded, "b", is the selected item that
		// Delete Image removes.
		load("b", path, false);

		reply(open(() -> button(frame, "Delete Image").doClick()), "No");
		assertEquals(List.of("Select", "a", "b"), items());
		reply(open(() -> button(frame, "Delete Image").doClick()), "Yes");
		assertEquals(List.of("Select", "a"), items());
		assertEquals(Set.of("a"), plots().keySet());
	}

	@Test
	void colourSwatchRecoloursEveryCheckmarkAndSavesIt() throws Exception {
		load("a", image("a", 600, 400), false);
		click(100, 50, false);
		click(200, 80, false);
		// The colour swatch is found as the first label in the frame that carries a tooltip.
		JLabel swatch = all(frame, JLabel.class).stream().filter(l -> l.getToolTipText() != null).findFirst().get();

		JDialog chooser = open(() -> swatch.dispatchEvent(mouseClick(swatch, 5, 5, false)));
		onEdt(() -> all(chooser, JColorChooser.class).get(0).setColor(Color.MAGENTA));
		reply(chooser, "OK");
		for (Component mark : marks()) {
			assertEquals(Color.MAGENTA, mark.getBackground());
		}
		// The colour is read back without pressing Save, so choosing it writes the file itself.
		JsonObject saved = saved();
		assertEquals(List.of(255, 0, 255), List.of(saved.get("checkR").getAsInt(), saved.get("checkG").getAsInt(), saved.get("checkB").getAsInt()));
	}

	@Test
	void browseListsFoldersAndImagesOnlyAndFillsThePath() throws Exception {
		String png = image("pic", 10, 10);
		new File("folder").mkdir();
		new File("notes.txt").createNewFile();
		onEdt(() -> button(frame, "Load").doClick());
		ImagePrompt prompt = prompt();

		JDialog dialog = open(() -> button(prompt, "Browse").doClick());
		JFileChooser chooser = all(dialog, JFileChooser.class).get(0);
		assertTrue(chooser.accept(new File("folder")));
		assertTrue(chooser.accept(new File(png)));
		assertFalse(chooser.accept(new File("notes.txt")));

		onEdt(() -> {
			chooser.setSelectedFile(new File(png));
			chooser.approveSelection();
		});
		// The empty task lets the events queued by approveSelection run before the path field is
		// read.
		onEdt(() -> {});
		// The path field is told apart from the name field by its 20 columns.
		assertEquals(png, all(prompt, JTextField.class).stream().filter(f -> f.getColumns() == 20).findFirst().get().getText());
	}

	private void launch() throws Exception {
		// Disposing every window first leaves the newly shown frame as the only showing one for
		// the lookup below.
		onEdt(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
		CheckPlotter.main(new String[0]);
		// The empty task returns only after work that main queued on the event thread has run.
		onEdt(() -> {});
		frame = (JFrame) Arrays.stream(Frame.getFrames()).filter(Frame::isShowing).findFirst().get();
	}

	/** Types a name and a path into the Load dialog and presses OK, as a user would. */
	private void load(String name, String path, boolean saveLocal) throws Exception {
		onEdt(() -> button(frame, "Load").doClick());
		ImagePrompt prompt = prompt();
		onEdt(() -> {
			for (JTextField field : all(prompt, JTextField.class)) {
				// The name field is the one with 17 columns; every other text field gets the path.
				field.setText(field.getColumns() == 17 ? name : path);
			}
			button(prompt, "Save Local Copy").setSelected(saveLocal);
		});
		// OK is pressed through invokeLater so a modal error dialog it may open blocks only the
		// event thread; the empty onEdt still returns because a modal dialog keeps dispatching
		// events.
		SwingUtilities.invokeLater(() -> button(prompt, "OK").doClick());
		onEdt(() -> {});
	}

	private ImagePrompt prompt() {
		return (ImagePrompt) Arrays.stream(Window.getWindows()).filter(w -> w instanceof ImagePrompt && w.isShowing()).findFirst().get();
	}

	private JDialog open(Runnable opener) throws Exception {
		// invokeLater keeps this thread free to find the modal dialog the opener shows.
		SwingUtilities.invokeLater(opener);
		return modal();
	}

	private JDialog modal() throws Exception {
		// Polls up to 100 times with 50 ms pauses, about five seconds, before failing.
		for (int i = 0; i < 100; i++) {
			onEdt(() -> {});
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && ((JDialog) w).isModal() && w.isShowing()) {
					return (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog opened");
	}

	private void reply(JDialog dialog, String answer) throws Exception {
		onEdt(() -> button(dialog, answer).doClick());
		// Lets the events that follow closing the dialog run before the test checks results.
		onEdt(() -> {});
	}

	private void click(int x, int y, boolean right) throws Exception {
		onEdt(() -> lblImg().dispatchEvent(mouseClick(lblImg(), x, y, right)));
	}

	private static MouseEvent mouseClick(Component target, int x, int y, boolean right) {
		int mask = right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		// A single MOUSE_CLICKED whose modifier mask matches its button, dispatched straight to
		// the component, so no real pointer is needed.
		return new MouseEvent(target, MouseEvent.MOUSE_CLICKED, 0, mask, x, y, 1, false, right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1);
	}

	/** The X server reports a resize back to the frame later, so the size is read once it settles. */
	private void assertFrameSize(Dimension size) throws Exception {
		// Retries up to 40 times, about two seconds, and then asserts whatever size the frame
		// reports.
		for (int i = 0; i < 40 && !frame.getSize().equals(size); i++) {
			Thread.sleep(50);
			onEdt(() -> {});
		}
		assertEquals(size, frame.getSize());
	}

	private void select(String item) throws Exception {
		onEdt(() -> combo().setSelectedItem(item));
	}

	private JComboBox<?> combo() {
		return all(frame, JComboBox.class).get(0);
	}

	private List<String> items() {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < combo().getItemCount(); i++) {
			items.add(combo().getItemAt(i).toString());
		}
		return items;
	}

	private JLayeredPane imagePanel() {
		// The image panel is the first layered pane found under the content pane.
		return all(frame.getContentPane(), JLayeredPane.class).get(0);
	}

	private JLabel lblImg() {
		// The image label is expected to be the only component on layer 1.
		return (JLabel) imagePanel().getComponentsInLayer(1)[0];
	}

	/** Checkmarks sit on layer 4 and above; 1 to 3 hold the image and the tutorial text. */
	private List<Component> marks() {
		return Arrays.stream(imagePanel().getComponents()).filter(c -> imagePanel().getLayer(c) >= 4).collect(Collectors.toList());
	}

	private Set<Point> positions() {
		// A set ignores the order of checkmarks, and two checkmarks at one location count once.
		return marks().stream().map(Component::getLocation).collect(Collectors.toSet());
	}

	private static AbstractButton button(Container root, String text) {
		// Matches the exact button text; get throws NoSuchElementException when no such button
		// exists.
		return all(root, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	/**
	 * Searches depth first through nested containers, excluding root itself, so dialogs and panels
	 * can be searched by type.
	 */
	private static <T> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(all((Container) c, type));
			}
		}
		return found;
	}

	private static void onEdt(Runnable r) throws Exception {
		// Blocks until r has run on the event thread; an exception thrown inside r reaches the
		// test wrapped in InvocationTargetException.
		SwingUtilities.invokeAndWait(r);
	}

	private static String image(String name, int width, int height) throws IOException {
		File file = new File(name + ".png");
		// A fresh TYPE_INT_RGB image is all black; only its size matters, and a file of the same
		// name is overwritten.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file.getAbsolutePath();
	}

	/** Serves pic.png on the loopback address; any other path answers 404. */
	private String serve() throws IOException {
		byte[] png = Files.readAllBytes(new File(image("served", 40, 30)).toPath());
		// Port 0 asks for any free port, which is read back below to build the base URL.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/pic.png");
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
			if (found) {
				exchange.getResponseBody().write(png);
			}
			exchange.close();
		});
		server.start();
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	private static JsonObject saved() throws IOException {
		return JsonParser.parseString(Files.readString(SAVE.toPath())).getAsJsonObject();
	}

	private static JsonObject plots() throws IOException {
		return saved().getAsJsonObject("allImagePlots");
	}

	private static String plotData(String name) throws IOException {
		// toString gives compact JSON, so two points read as "[[100,50],[200,80]]".
		return plots().getAsJsonObject(name).get("plotData").toString();
	}
}
