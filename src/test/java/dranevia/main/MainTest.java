/*
 * Drives KYT Maker through its Swing widgets. Each test calls Main.main on a temporary settings
 * file, then finds the visible frame and its buttons by type and label. The tests check the ticks
 * shown at start, saving on a file drop, the folder chooser, and the write-back on close. The
 * close test runs the main method here in a child JVM, because closing the window ends the JVM.
 */
package dranevia.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dranevia.config.Config;
import dranevia.config.ConfigIO;
import dranevia.image.TestImages;

/**
 * Starts KYT Maker on a copy of the shipped kyt_maker.conf with some lines added; a repeated tag
 * keeps its last value. Needs a display.
 */
class MainTest {

	/**
	 * Holds the pictures and the save folders. The settings files are created outside it.
	 */
	@TempDir
	Path dir;

	/**
	 * Run in a JVM of its own by the closing test: starts KYT Maker, moves the window, unticks Short,
	 * picks Other Dir and closes the window, which ends the JVM.
	 */
	public static void main(String[] args) throws Exception {
		// args holds the settings path passed by the parent test.
		Main.main(args);
		// Runs on the event thread, after start has shown the window, so the widget changes happen
		// where Swing expects them.
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = window();
			frame.setLocation(70, 90);
			find(frame, JCheckBox.class, "Short").doClick();
			find(frame, JRadioButton.class, "Other Dir").doClick();
			// Acts like the user closing the window. The parent test then reads the settings this
			// writes.
			frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		});
	}

	@AfterEach
	void closeWindows() {
		// Disposing every window keeps window() and chooser() from finding frames or dialogs left
		// by an earlier test.
		for (Window window : Window.getWindows()) {
			window.dispose();
		}
	}

	@Test
	void startOpensTheWindowWithTheSettings() throws Exception {
		// The added lines override the shipped ones. Short, Grande and Same Dir keep their shipped
		// values.
		JFrame frame = start("WINDOW_LOCATION=40,60", "SELECT_TALL=false", "SAVE_DIR=" + dir);

		assertEquals(new Point(40, 60), frame.getLocation());
		assertTrue(find(frame, JCheckBox.class, "Short").isSelected());
		assertFalse(find(frame, JCheckBox.class, "Tall").isSelected());
		assertTrue(find(frame, JCheckBox.class, "Grande").isSelected());
		assertTrue(find(frame, JRadioButton.class, "Same Dir").isSelected());
		assertFalse(find(frame, JRadioButton.class, "Other Dir").isSelected());
		// The only text field shows SAVE_DIR even while Same Dir is selected.
		assertEquals(dir.toString(), find(frame, JTextField.class, null).getText());
	}

	@Test
	void dropSavesEachTickedSizeBesideThePictureAndSkipsFoldersAndNonPictures() throws Exception {
		JFrame frame = start("SELECT_TALL=false");
		File folder = dir.resolve("folder").toFile();
		folder.mkdir();
		File notes = dir.resolve("notes.txt").toFile();
		Files.writeString(notes.toPath(), "not a picture");

		// The folder and the text file must be skipped without error, and only cat.png is
		// converted.
		drop(frame, folder, notes, picture("cat.png"));

		Calendar now = Calendar.getInstance();
		// The stamp matches an underscore, the month counted from 1, the unpadded day, more
		// digits, then "_0.png".
		String stamp = "_" + (now.get(Calendar.MONTH) + 1) + now.get(Calendar.DAY_OF_MONTH) + "\\d+_0\\.png";
		String[] names = dir.toFile().list();
		Arrays.sort(names);
		// Sorted, the names are cat.png, cat_Grande…, cat_Short…, folder and notes.txt, because
		// '.' sorts before '_'.
		assertEquals(5, names.length, Arrays.toString(names));
		assertTrue(names[1].matches("cat_Grande" + stamp), names[1]);
		assertTrue(names[2].matches("cat_Short" + stamp), names[2]);
		assertEquals(0, folder.list().length);

		// The Short output is 240x300. It has a white margin at x=10, the black outline at x=18
		// and the quarters inside.
		BufferedImage small = ImageIO.read(dir.resolve(names[2]).toFile());
		assertEquals(240, small.getWidth());
		assertEquals(300, small.getHeight());
		assertEquals(Color.WHITE.getRGB(), small.getRGB(10, 150));
		assertEquals(Color.BLACK.getRGB(), small.getRGB(18, 150));
		assertEquals(Color.RED.getRGB(), small.getRGB(60, 60));
		assertEquals(Color.YELLOW.getRGB(), small.getRGB(180, 240));
	}

	@Test
	void clickingTheSaveFolderFieldPicksTheFolderThatDropsThenSaveIn() throws Exception {
		// Only Tall stays ticked, so the drop below saves exactly one file.
		JFrame frame = start("SELECT_SHORT=false", "SELECT_GRANDE=false");
		JTextField field = find(frame, JTextField.class, null);
		File chosen = dir.resolve("chosen").toFile();
		chosen.mkdir();

		// invokeLater is used so the test thread is not held while the click's handler shows the
		// chooser dialog.
		SwingUtilities.invokeLater(() -> field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
		waitUntil(() -> chooser() != null);
		JFileChooser chooser = chooser();
		// Approving on the event thread closes the dialog and hands the folder to the window.
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(chosen);
			chooser.approveSelection();
		});

		// The field updates after the dialog closes, so the test polls for it.
		waitUntil(() -> chosen.getPath().equals(field.getText()));
		assertTrue(find(frame, JRadioButton.class, "Other Dir").isSelected());
		drop(frame, picture("cat.png"));
		assertTrue(chosen.list()[0].startsWith("cat_Tall_"), Arrays.toString(chosen.list()));
	}

	@Test
	void closingTheWindowWritesTheSettingsBackToTheSameFile() throws Exception {
		// Runs this class's main in a fresh JVM with the same classpath, so the window close that
		// ends that JVM does not end the test run.
		File settings = settings("SAVE_DIR=" + dir);
		Process run = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), MainTest.class.getName(), settings.getPath())
				.inheritIO().start();

		assertTrue(run.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, run.exitValue());
		Config config = ConfigIO.read(settings);
		// The location, the Short tick and Other Dir come from the child's main. Tall, the grande
		// mask and a border of 4 stay as in the shipped file.
		assertEquals(new Point(70, 90), config.getLocation());
		assertFalse(config.isSelectShort());
		assertTrue(config.isSelectTall());
		assertEquals(dir.toString(), config.getSaveDir());
		assertFalse(config.isSaveSameDir());
		assertEquals("masks/grande_mask.png", config.getGrandeMaskFile());
		assertEquals(4, config.getBorderThick());
	}

	/**
	 * Outside the test folder: the shutdown hook of an in-test start writes it when the test JVM
	 * ends, before it is deleted.
	 */
	private static File settings(String... lines) throws Exception {
		// Kept outside the JUnit temp folder, and deleted when the JVM exits.
		File settings = File.createTempFile("kyt_maker", ".conf");
		settings.deleteOnExit();
		// The lines are added after a newline, so a repeated tag overrides the shipped value.
		Files.writeString(settings.toPath(),
				Files.readString(Path.of("kyt_maker.conf")) + "\n" + String.join("\n", lines));
		return settings;
	}

	private static JFrame start(String... lines) throws Exception {
		Main.main(new String[] { settings(lines).getPath() });
		// Throws unless a visible "KYT Maker" frame exists by the time Main.main returns.
		return window();
	}

	private static JFrame window() {
		return (JFrame) Arrays.stream(Frame.getFrames())
				.filter(frame -> frame.isVisible() && "KYT Maker".equals(frame.getTitle()))
				.findFirst().orElseThrow();
	}

	private static JFileChooser chooser() {
		for (Window window : Window.getWindows()) {
			// Takes the first visible dialog. It returns null until the chooser shows, which
			// waitUntil polls for.
			if (window.isVisible() && window instanceof JDialog) {
				return find((JDialog) window, JFileChooser.class, null);
			}
		}
		return null;
	}

	/**
	 * The first component of that type, and with that text where text is not null.
	 */
	private static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component component : container.getComponents()) {
			// Searches depth first in component order. Non-null text is read through
			// AbstractButton, so a text field is looked up with null.
			if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText()))) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Tries up to 200 times, 50 ms apart, for about 10 seconds, then asserts once more so a
		// timeout fails.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	private File picture(String name) throws Exception {
		File picture = dir.resolve(name).toFile();
		// Writes the 100x100 quarter picture as a PNG into the test folder.
		ImageIO.write(TestImages.quarters(), "png", picture);
		return picture;
	}

	/**
	 * Drops the files on the window through its drop target, as a file manager's drag does.
	 */
	private static void drop(JFrame frame, File... files) throws Exception {
		// Offers only the Java file-list flavor and hands back the given files for any request.
		Transferable list = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) {
				return List.of(files);
			}
		};
		DropTarget target = frame.getDropTarget();
		Point point = new Point(frame.getWidth() / 2, frame.getHeight() - 10);
		int copy = DnDConstants.ACTION_COPY;
		// The assertions after drop() rely on the saving being finished when this call returns
		// from the event thread. dragEnter comes before drop, as in a real drag.
		SwingUtilities.invokeAndWait(() -> {
			target.dragEnter(new DropTargetDragEvent(target.getDropTargetContext(), point, copy, copy));
			// A drop event built by hand has no drag data of its own, so it returns the list
			// above.
			target.drop(new DropTargetDropEvent(target.getDropTargetContext(), point, copy, copy) {
				public Transferable getTransferable() {
					return list;
				}

				public boolean isDataFlavorSupported(DataFlavor flavor) {
					return list.isDataFlavorSupported(flavor);
				}
			});
		});
	}
}
