/*
 * Warps a source picture into the white region of a mask image and outlines that region in black.
 * The constructor derives the mask, three corner points, and per-row and per-column white spans
 * once. convet then runs four passes in order over one ARGB int buffer: fitWidth scales the source
 * into each row span, fitHeight restretches each column, mask whitens outside pixels and edge
 * paints borders. The buffer is finally copied into a new image.
 */
package dranevia.image;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import dranevia.listener.ProgressListener;

public class DraneviaImageConverter
{
	private int width;
	private int height;

	/**
	 * Row-major, indexed y * width + x; true only where the mask pixel equals opaque white
	 * exactly, so near-white or translucent pixels count as outside.
	 */
	private boolean[] mask;
	
	/**
	 * fitWidth treats entry i as row leftTopCorner.y + i, holding its first white x and the span
	 * to its last white x; fitHeight uses only the count.
	 */
	private List<Line> horizontalLines;
	/**
	 * One entry per column containing white, from left to right; fitHeight treats entry i as
	 * column leftTopCorner.x + i.
	 */
	private List<Line> verticalLines;
	
	private Point leftTopCorner;
	private Point rightBottomCorner;
	private Point leftBottomCorner;
	
	private int borderThick;
	
	public DraneviaImageConverter(BufferedImage maskImage, int borderThick)
	{
		width = maskImage.getWidth();
		height = maskImage.getHeight();
		
		mask = toMaskArray(maskImage);
		
		// Corners must come first because getHorizontalLines starts its scan at leftTopCorner.y.
		leftTopCorner = getLeftTopCorner(mask, width, height);
		rightBottomCorner = getRightBottomCorner(mask, width, height);
		leftBottomCorner = getLeftBottomCorner(mask, width, height);
		
		horizontalLines = getHorizontalLines(mask, width, height, leftTopCorner);
		verticalLines = getVerticalLines(mask, width, height);
		
		this.borderThick = borderThick;
	}
	
	private boolean[] toMaskArray(BufferedImage maskImage)
	{
		boolean[] maskArray = new boolean[maskImage.getHeight() * maskImage.getWidth()];
		
		for (int y = 0; y < maskImage.getHeight(); y ++)
		{
			for (int x = 0; x < maskImage.getWidth(); x ++)
			{
				maskArray[y * maskImage.getWidth() + x] = maskImage.getRGB(x, y) == Color.WHITE.getRGB();
			}
		}
		
		return maskArray;
	}

	public BufferedImage convet(BufferedImage original, ProgressListener progressListener)
	{
		// Starts all zero, so pixels inside the mask that neither fit pass writes stay transparent
		// black.
		int[] image = new int[height * width];
		
		//枠をはみ出た部分は無視
		//幅を合わせる
		//0 ~ 0.2
		progressListener.onProgress(0.0);
		fitWidth(original, image);
		progressListener.onProgress(0.2);
		
		//インタラクタブルライン内を埋める
		//0.2 ~ 0.4
		fitHeight(image);
		progressListener.onProgress(0.4);
		
		//くりたんに沿ってマスクする
		//0.4 ~ 0.6
		mask(image, mask);
		progressListener.onProgress(0.6);
		edge(image, mask);
		progressListener.onProgress(0.8);
		
		BufferedImage draneviaImage = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
		
		for (int y = 0; y < height; y ++)
		{
			for (int x = 0; x < width; x ++)
			{
				draneviaImage.setRGB(x, y, image[y * width + x]);
			}
		}
		
		progressListener.onProgress(1.0);
		
		return draneviaImage;
	}
	
	private void edge(int[] draneviaImage, boolean[] mask)
	{
		for (int y = 0; y < height; y ++)
		{
			for (int x = 0; x < width; x ++)
			{
				if (mask[y * width + x])
				{
					for (int i = 0; i < borderThick; i ++)
					{
						// For a row's first white pixel at x, this paints x down to x -
						// borderThick + 1; with borderThick 3 and x = 5, pixels 5, 4 and 3 turn
						// black, so the border grows outward from the boundary pixel.
						draneviaImage[y * width + (x - i)] = Color.BLACK.getRGB();
					}
					
					break;
				}
			}
			
			for (int x = width - 1; x > -1; x --)
			{
				if (mask[y * width + x])
				{
					for (int i = 0; i < borderThick; i ++)
					{
						draneviaImage[y * width + (x + i)] = Color.BLACK.getRGB();
					}
					
					break;
				}
			}
		}
		
		for (int x = 0; x < width; x ++)
		{
			for (int y = 0; y < height; y ++)
			{
				if (mask[y * width + x])
				{
					for (int i = 0; i < borderThick; i ++)
					{
						draneviaImage[(y - i) * width + x] = Color.BLACK.getRGB();
					}
					
					break;
				}
			}
			
			for (int y = height - 1; y > -1; y --)
			{
				if (mask[y * width + x])
				{
					for (int i = 0; i < borderThick; i ++)
					{
						draneviaImage[(y + i) * width + x] = Color.BLACK.getRGB();
					}
					
					break;
				}
			}
		}
	}

	private void mask(int[] draneviaImage, boolean[] mask)
	{
		for (int y = 0; y < height; y ++)
		{
			for (int x = 0; x < width; x ++)
			{
				if (!mask[y * width + x])
				{
					draneviaImage[y * width + x] = Color.WHITE.getRGB();
				}
			}
		}
	}

	private void fitHeight(int[] draneviaImage)
	{
		for (int i = 0; i < verticalLines.size(); i ++)
		{
			Line line = verticalLines.get(i);
			int x = leftTopCorner.x + i;
			
			//くりたんの縦幅もインタラクトアブルライン部分は均等ではない
			//インタラクトアブルライン外の幅
			int width = x >= leftBottomCorner.x && x <= rightBottomCorner.x ? horizontalLines.size() : line.getLength() - (leftTopCorner.y - line.getLocation());
			
			for (int j = 0; j < line.getLength(); j ++)
			{
				int y = j + line.getLocation();
				
				// In that example, j = 20 reads row 20 * 30 / 40 + 20 = 35 and writes it to row
				// 30, spreading 30 rows over the column's 40.
				int drawY = j * width / line.getLength() + leftTopCorner.y;
				int drawColor = draneviaImage[drawY * this.width + x];
				
				draneviaImage[y * this.width + x] = drawColor;
			}
		}
	}

	//くりたんの横幅は均等なので一瞬
	private void fitWidth(BufferedImage original, int[] draneviaImage)
	{
		for (int i = 0; i < horizontalLines.size(); i ++)
		{
			Line line = horizontalLines.get(i);
			int y = leftTopCorner.y + i;
			
			for (int j = 0; j < line.getLength(); j ++)
			{
				int x = j + line.getLocation();
				
				// Nearest-lower sampling: with a 100-pixel-wide source and a 50-pixel span, j = 10
				// reads source column 20; rows are sampled the same way over the span count.
				int drawColor= original.getRGB(j * original.getWidth() / line.getLength(), i * original.getHeight() / horizontalLines.size());
				
				draneviaImage[y * this.width + x] = drawColor;
			}
		}
	}

	private List<Line> getHorizontalLines(boolean[] mask, int width, int height, Point leftTopCorner)
	{
		List<Line> lines = new ArrayList<>();
		
		for (int y = leftTopCorner.y; y < height; y ++)
		{
			Integer start = null;
			
			for (int x = 0; x < width; x ++)
			{
				if (mask[y * width + x])
				{
					start = x;
					break;
				}
			}
			
			if (start != null)
			{
				int right = width;
				
				// Walks left from the edge while pixels are not white, leaving right one past the
				// last white x, or width if the edge pixel is white. It always stops because start
				// proves the row has white. For example, white at 2 through 6 in a 10-wide row
				// gives right 7 and length 5.
				for (int x = width - 1; !mask[y * width + x]; x --)
				{
					right = x;
				}
				
				lines.add(new Line(start, right - start));
			}
		}
		
		return lines;
	}

	private List<Line> getVerticalLines(boolean[] mask, int width, int height)
	{
		List<Line> lines = new ArrayList<>();
		
		for (int x = 0; x < width; x ++)
		{
			Integer start = null;
			
			for (int y = 0; y < height; y ++)
			{
				if (mask[y * width + x])
				{
					start = y;
					break;
				}
			}
			
			if (start != null)
			{
				int bottom = height;
				
				for (int y = height - 1; !mask[y * width + x]; y --)
				{
					bottom = y;
				}
				
				lines.add(new Line(start, bottom - start));
			}
		}
		
		return lines;
	}
	
	private Point getLeftTopCorner(boolean[] mask, int width, int height)
	{
		for (int x = 0; x < width; x ++)
		{
			for (int y = 0; y < height; y ++)
			{
				if (mask[y * width + x])
				{
					return new Point(x, y);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Scans rows upward, each from the right, so the result is the rightmost white pixel of the
	 * lowest white row; it returns null when the mask has no white.
	 */
	private Point getRightBottomCorner(boolean[] mask, int width, int height)
	{
		for (int y = height - 1; y > -1; y --)
		{
			for (int x = width - 1; x > -1; x --)
			{
				if (mask[y * width + x])
				{
					return new Point(x, y);
				}
			}
		}
		
		return null;
	}
	
	private Point getLeftBottomCorner(boolean[] mask, int width, int height)
	{
		for (int y = height - 1; y > -1; y --)
		{
			for (int x = 0; x < width; x ++)
			{
				if (mask[y * width + x])
				{
					return new Point(x, y);
				}
			}
		}
		
		return null;
	}
}
