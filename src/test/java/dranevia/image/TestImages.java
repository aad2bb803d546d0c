package dranevia.image;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

/**
 * Pictures the tests hand to the program: a 100x100 picture in four quarters, red | blue over
 * green | yellow, and 240x320 masks; and the check that a result shows those quarters.
 */
public class TestImages
{
	public static final Shape CUP = new Polygon(new int[] { 20, 219, 179, 60 }, new int[] { 20, 20, 299, 299 }, 4);
	public static final Shape ELLIPSE = new Ellipse2D.Double(20, 20, 200, 280);

	public static BufferedImage quarters()
	{
		BufferedImage picture = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = picture.createGraphics();
		Color[] colors = { Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW };
		for (int i = 0; i < colors.length; i ++)
		{
			g.setColor(colors[i]);
			g.fillRect(i % 2 * 50, i / 2 * 50, 50, 50);
		}
		g.dispose();
		return picture;
	}

	/**
	 * Clear outside, the shape white inside a 4-pixel black outline.
	 */
	public static BufferedImage mask(Shape shape)
	{
		BufferedImage mask = new BufferedImage(240, 320, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = mask.createGraphics();
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(8));
		g.draw(shape);
		g.setColor(Color.WHITE);
		g.fill(shape);
		g.dispose();
		return mask;
	}

	/**
	 * Red and blue at the top points, green and yellow at the bottom ones.
	 */
	public static void assertQuarters(BufferedImage image, int topLeftX, int topRightX, int topY, int bottomLeftX, int bottomRightX, int bottomY)
	{
		assertEquals(Color.RED.getRGB(), image.getRGB(topLeftX, topY));
		assertEquals(Color.BLUE.getRGB(), image.getRGB(topRightX, topY));
		assertEquals(Color.GREEN.getRGB(), image.getRGB(bottomLeftX, bottomY));
		assertEquals(Color.YELLOW.getRGB(), image.getRGB(bottomRightX, bottomY));
	}
}
