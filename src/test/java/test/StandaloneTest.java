/*
 * Runs the main methods of test.Test and test.Test2 on input files written into a fixed folder.
 * The inputs are a TestImages mask as dranevia_mask.png and the quarter picture as original.png.
 * The tests then check new.png and the image in the visible preview frame. The folder is created
 * only if it is absent and removed after all tests.
 */
package test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Shape;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dranevia.image.TestImages;

/**
 * Runs test.Test and test.Test2 on their fixed folder, which is made for the run and removed
 * after it. Needs a display.
 */
class StandaloneTest {

	/**
	 * If this folder already exists, every test is skipped.
	 */
	private static final File DIR = new File("/Users/exampleuser/Deskt0p/my_kritan_image/");
	private static final int WHITE = Color.WHITE.getRGB();

	/**
	 * Set only when this run created the folder, so cleanup deletes nothing it did not make.
	 */
	private static boolean made;

	@BeforeAll
	static void makeTheFolder() {
		// A folder that is there already may hold someone's own pictures.
		assumeFalse(DIR.exists(), DIR + " is there already");
		made = DIR.mkdirs();
		assertTrue(made);
	}

	@AfterAll
	static void removeTheFolder() {
		if (made) {
			// Files go first, because File.delete fails on a folder that is not empty.
			for (File file : DIR.listFiles()) {
				file.delete();
			}
			// Deletes upward while delete succeeds, which removes the empty parents that mkdirs
			// made. It stops at the first parent that is not empty.
			for (File folder = DIR; folder.delete(); folder = folder.getParentFile()) {
			}
		}
	}

	@AfterEach
	void closeWindows() {
		for (Window window : Window.getWindows()) {
			window.dispose();
		}
	}

	@Test
	void testFillsTheWholeCupAndShowsAQuarterPreview() throws Exception {
		BufferedImage mask = inputs(TestImages.CUP);

		test.Test.main(new String[0]);

		BufferedImage created = ImageIO.read(new File(DIR, "new.png"));
		TestImages.assertQuarters(created, 60, 180, 60, 90, 150, 260);
		// Finds the lowest white row at column 120, the bottom of the cup's inside.
		int y = mask.getHeight() - 1;
		while (mask.getRGB(120, y) != WHITE) {
			y--;
		}
		Set<Integer> lastRow = new HashSet<>();
		for (int x = 0; x < mask.getWidth(); x++) {
			if (mask.getRGB(x, y) == WHITE) {
				lastRow.add(created.getRGB(x, y));
			}
		}
		// Every white mask pixel of that row must be green or yellow, and both colors must appear.
		assertEquals(Set.of(Color.GREEN.getRGB(), Color.YELLOW.getRGB()), lastRow);
		// Point (120, 17) lies in the black stroke around the cup's top edge at y 20.
		assertEquals(Color.BLACK.getRGB(), created.getRGB(120, 17));
		BufferedImage preview = preview();
		// The preview is a quarter of the 240x320 mask in each direction.
		assertEquals(60, preview.getWidth());
		assertEquals(80, preview.getHeight());
	}

	@Test
	void testStillFillsAnEllipse() throws Exception {
		inputs(TestImages.ELLIPSE);

		test.Test.main(new String[0]);

		TestImages.assertQuarters(ImageIO.read(new File(DIR, "new.png")), 70, 170, 60, 70, 170, 260);
	}

	@Test
	void test2ShowsAQuarterPreviewOfTheConversion() throws Exception {
		inputs(TestImages.CUP);

		Test2.main(new String[0]);

		BufferedImage preview = preview();
		assertEquals(60, preview.getWidth());
		assertEquals(80, preview.getHeight());
		// These points are the converter test's points divided by 4, for example 90/4 = 22 and
		// 150/4 = 37.
		TestImages.assertQuarters(preview, 15, 45, 15, 22, 37, 65);
		assertEquals(WHITE, preview.getRGB(0, 0));
	}

	private static BufferedImage inputs(Shape shape) throws Exception {
		BufferedImage mask = TestImages.mask(shape);
		ImageIO.write(mask, "png", new File(DIR, "dranevia_mask.png"));
		ImageIO.write(TestImages.quarters(), "png", new File(DIR, "original.png"));
		return mask;
	}

	private static BufferedImage preview() {
		for (Frame frame : Frame.getFrames()) {
			if (frame.isVisible()) {
				// The preview is the first component of the visible frame: a JLabel whose
				// ImageIcon holds a BufferedImage.
				JLabel label = (JLabel) ((JFrame) frame).getContentPane().getComponent(0);
				return (BufferedImage) ((ImageIcon) label.getIcon()).getImage();
			}
		}
		return null;
	}
}
