/*
 * Runs DraneviaImageConverter on the 240x320 masks from TestImages with the 100x100 quarter
 * picture. The checks cover the output size, the quarters placed inside the shape, a black outline
 * of the given thickness, white outside the shape and the progress values reported. Each test
 * samples single pixels rather than comparing whole images.
 */
package dranevia.image;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DraneviaImageConverterTest
{
	private static final int WHITE = Color.WHITE.getRGB();
	private static final int BLACK = Color.BLACK.getRGB();

	@Test
	void cupIsFilledOutlinedOnItsOuterPixelsAndWhiteOutsideWithProgressFromZeroToOne()
	{
		BufferedImage mask = TestImages.mask(TestImages.CUP);
		List<Double> progress = new ArrayList<>();

		// Progress comes as six values from 0.0 to 1.0 in steps of 0.2.
		BufferedImage out = new DraneviaImageConverter(mask, 4).convet(TestImages.quarters(), progress::add);

		assertEquals(List.of(0.0, 0.2, 0.4, 0.6, 0.8, 1.0), progress);
		assertEquals(mask.getWidth(), out.getWidth());
		assertEquals(mask.getHeight(), out.getHeight());
		TestImages.assertQuarters(out, 60, 180, 60, 90, 150, 260);

		// Scans row 150 from the left to the first white mask pixel, the inner edge of the mask's
		// black stroke.
		int left = 0;
		while (mask.getRGB(left, 150) != WHITE)
		{
			left ++;
		}
		// With a thickness of 4, the outline runs from left-3 through left, and the picture starts
		// at left+1.
		assertEquals(WHITE, out.getRGB(left - 4, 150));
		assertEquals(BLACK, out.getRGB(left - 3, 150));
		assertEquals(BLACK, out.getRGB(left, 150));
		assertEquals(Color.RED.getRGB(), out.getRGB(left + 1, 150));
		assertEquals(WHITE, out.getRGB(0, 0));
		// A y of 310 lies below the cup's bottom edge at 299 plus its 4-pixel stroke.
		assertEquals(WHITE, out.getRGB(120, 310));
	}

	@Test
	void ellipseIsFilledAboveTheRowOfItsLeftmostColumnToo()
	{
		BufferedImage out = new DraneviaImageConverter(TestImages.mask(TestImages.ELLIPSE), 4).convet(TestImages.quarters(), progress -> {});

		TestImages.assertQuarters(out, 70, 170, 60, 70, 170, 260);
		// The ellipse's leftmost column meets it at row 160. Point (110, 30) lies far above that
		// row yet must still be filled.
		assertEquals(Color.RED.getRGB(), out.getRGB(110, 30));
	}

	@Test
	void shapeReachingTheRightAndBottomEdgesIsFilledUpToThem()
	{
		// This ellipse spans x 20 to 320 and y 20 to 420, so it runs past the right and bottom
		// edges of the 240x320 mask.
		BufferedImage mask = TestImages.mask(new Ellipse2D.Double(20, 20, 300, 400));

		BufferedImage out = new DraneviaImageConverter(mask, 1).convet(TestImages.quarters(), progress -> {});

		TestImages.assertQuarters(out, 80, 200, 120, 80, 200, 300);
		// With a border of 1, a point two pixels from the bottom-right corner must already show
		// picture.
		assertEquals(Color.YELLOW.getRGB(), out.getRGB(238, 318));
	}
}
