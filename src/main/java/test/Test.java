/*
 * Stretches a source image into the white region of a mask image, draws the mask's black pixels
 * over it, saves the PNG and previews it at quarter size. Three passes work on one output buffer:
 * a width pass maps each mask row's white span onto the source through a per-row ratio table, and
 * a height pass re-samples the rows from the start row down to each column's bottom into that
 * column's own top-to-bottom span. An outline pass then forces mask-black pixels to black. Every
 * helper finds white or black pixels by exact ARGB match, so antialiased or translucent mask
 * pixels count as neither.
 */
package test;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class Test {

	public static void main(String[] args) throws IOException {

		// マスク画像読み込み
		BufferedImage mask = ImageIO.read(new File("/Users/exampleuser/Deskt0p/my_kritan_image/dranevia_mask.png"));

		// 元画像読み込み
		BufferedImage original = ImageIO.read(new File("/Users/exampleuser/Deskt0p/my_kritan_image/original.png"));

		// 生成画像の準備
		BufferedImage createImage = new BufferedImage(
				mask.getWidth(),
				mask.getHeight(),
				BufferedImage.TYPE_4BYTE_ABGR);

		// 中身の始点探索
		Point startPoint = getStartPoint(mask);

		// The start point is the topmost white pixel of the leftmost white column and the end
		// point the rightmost white pixel of the lowest white row; their rows bound the ratio
		// table, and both are null for a mask with no pure white pixel.
		Point endPoint = getEndPoint(mask);
		// 比率テーブル作成
		double[] widthRatioTable = getWidthRatioTable(mask, original.getWidth(), startPoint, endPoint);

		/*
		 * ↓ 幅方向のコピー
		 */

		// 中身を補完
		for (int relativeY = 0; relativeY < widthRatioTable.length; relativeY++) {
			// Each mask row reads source row relativeY × sourceHeight / rows; with 100 rows and a
			// 300-pixel-high source, row 10 reads source row 30.
			int y = startPoint.y + relativeY;
			int leftX = getLeftX(mask, y);
			int rightX = getRightX(mask, y);
			int lineWidth = rightX - leftX + 1;
			for (int relativeX = 0; relativeX < lineWidth; relativeX++) {
				// The ratio divides by the span minus one while lineWidth counts both ends, so the
				// last pixel maps to exactly the source width, one past the end, and Math.min
				// clamps it: a 400-pixel source over a span from 100 to 300 has ratio 2.0, and
				// relativeX 200 gives 400, clamped to 399.
				int imageRGB = original.getRGB(
						Math.min(original.getWidth() - 1, (int) (relativeX * widthRatioTable[relativeY])),
						Math.min(
								relativeY * original.getHeight() / widthRatioTable.length,
								original.getHeight() - 1));
				createImage.setRGB(relativeX + leftX, y, imageRGB);
			}
		}

		/*
		 * ↓ 高さ方向のコピー
		 */

		int[] heights = getHeights(mask, startPoint);
		// Covers the columns from startPoint.x to the right end of the start row's white span;
		// e.g. with start row 50, a column running from 80 to 179 (height 100) and relativeLength
		// 50, the read row is 50 × 130 / 100 + 50 = 115 and the write row is 130.
		for (int relativeX = 0; relativeX < heights.length; relativeX++) {
			int x = startPoint.x + relativeX;
			int top = getTop(mask, x);

			// 中身の高さ(px)
			int height = heights[relativeX];

			// 検索高さとマスク画像の高さから補完率をを求める
			int bottom = getBottom(mask, x);
			for (int relativeLength = 0; relativeLength < height; relativeLength++) {
				int drawColor = createImage.getRGB(x, relativeLength * (bottom - startPoint.y + 1) / height + startPoint.y);
				createImage.setRGB(x, top + relativeLength, drawColor);
			}
		}

		/*
		 * ↓ 外枠合成
		 */

		for (int y = 0; y < mask.getHeight(); y++) {
			for (int x = 0; x < mask.getWidth(); x++) {
				if (mask.getRGB(x, y) == Color.BLACK.getRGB()) {
					if (createImage.getRGB(x, y) != Color.BLACK.getRGB()) {
						createImage.setRGB(x, y, Color.BLACK.getRGB());
					}
				}
			}
		}

		ImageIO.write(createImage, "png", new File("/Users/exampleuser/Deskt0p/my_kritan_image/new.png"));

		JFrame frame = new JFrame();
		// Nearest-neighbour preview at quarter size: a 1000-pixel-wide result gives a 250-pixel
		// view, and view column 10 reads result column 40.
		BufferedImage view = new BufferedImage(
				createImage.getWidth() / 4,
				createImage.getHeight() / 4,
				BufferedImage.TYPE_4BYTE_ABGR);
		for (int y = 0; y < view.getHeight(); y++) {
			for (int x = 0; x < view.getWidth(); x++) {
				view.setRGB(x, y, createImage.getRGB(x * createImage.getWidth() / view.getWidth(),
						y * createImage.getHeight() / view.getHeight()));
			}
		}

		frame.add(new JLabel(new ImageIcon(view)));
		frame.pack();
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/**
	 * 左上の点を取得する
	 * 
	 * @param mask
	 * @return
	 */
	private static Point getStartPoint(BufferedImage mask) {
		// Scans column by column, so the first hit lies in the leftmost column holding white, not
		// necessarily in the topmost white row.
		for (int x = 0; x < mask.getWidth(); x++) {
			for (int y = 0; y < mask.getHeight(); y++) {
				if (mask.getRGB(x, y) == Color.WHITE.getRGB()) {
					return new Point(x, y);
				}
			}
		}
		return null;
	}

	private static Point getEndPoint(BufferedImage mask) {
		// Scans rows from the bottom and each row from the right, so the hit is the rightmost
		// white pixel of the lowest white row.
		for (int y = mask.getHeight() - 1; y > -1; y--) {
			for (int x = mask.getWidth() - 1; x > -1; x--) {
				if (mask.getRGB(x, y) == Color.WHITE.getRGB()) {
					return new Point(x, y);
				}
			}
		}
		return null;
	}

	/**
	 * 中身のフルサイズを調べて、マスク画像と元画像のサイズ差から、補完率を求める
	 * 
	 * @param mask
	 * @param originalWidth
	 * @return
	 */
	private static double[] getWidthRatioTable(
			BufferedImage mask,
			int originalWidth,
			Point startPoint,
			Point endPoint) {

		// 一番背の高いものを基準にしているので、まずはそれを探す
		int searchHeight = endPoint.y - startPoint.y;

		// 調べ終えた結果を格納する変数
		double[] widthRatioTable = new double[searchHeight + 1];

		// One entry per row from the start row to the end row inclusive; each is the source width
		// over the row's white span minus one, e.g. a 400-pixel source over white from x=100 to
		// 300 gives 2.0.
		for (int i = 0; i <= searchHeight; i++) {
			int y = startPoint.y + i;
			int leftX = 0;
			int rightX = 0;

			// 各軸の左端と、右端の座標を求める
			leftX = getLeftX(mask, y);
			rightX = getRightX(mask, y);

			// 求まった二点から、幅を求め元画像の幅との比率を算出して、変数に入れる
			widthRatioTable[i] = ((double) originalWidth) / (rightX - leftX);
		}
		return widthRatioTable;
	}

	/**
	 * 左端のマスク画像の白を返す
	 * 
	 * @param mask
	 * @param y
	 * @return
	 */
	private static int getLeftX(BufferedImage mask, int y) {
		for (int x = 0; x < mask.getWidth(); x++) {
			if (mask.getRGB(x, y) == Color.WHITE.getRGB()) {
				return x;
			}
		}
		// A row with no white pixel also yields 0.
		return 0;
	}

	/**
	 * 右端のマスク画像の白を返す
	 * 
	 * @param mask
	 * @param y
	 * @return
	 */
	private static int getRightX(BufferedImage mask, int y) {
		for (int x = mask.getWidth() - 1; x > -1; x--) {
			if (mask.getRGB(x, y) == Color.WHITE.getRGB()) {
				return x;
			}
		}
		return 0;
	}

	/**
	 * 上縁のマスク画像の白を返す
	 * 
	 * @param mask
	 * @param x
	 * @return
	 */
	private static int getTop(BufferedImage mask, int x) {
		for (int y = 0; y < mask.getHeight(); y++) {
			if (mask.getRGB(x, y) == Color.WHITE.getRGB()) {
				return y;
			}
		}
		return 0;
	}

	/**
	 * 下縁のマスク画像の白を返す
	 * 
	 * @param mask
	 * @param x
	 * @return
	 */
	private static int getBottom(BufferedImage mask, int x) {
		for (int y = mask.getHeight() - 1; y > -1; y--) {
			if (mask.getRGB(x, y) == Color.WHITE.getRGB()) {
				return y;
			}
		}
		return 0;
	}

	/**
	 * 中身の高さ(px)を返す
	 * 
	 * @param mask
	 * @param startPoint
	 * @return
	 */
	private static int[] getHeights(BufferedImage mask, Point startPoint) {
		// The column count comes from the start row's white span, so columns right of that span
		// are left out of the height pass; each entry is bottom minus top plus one, counting both
		// ends.
		int right = getRightX(mask, startPoint.y);
		int[] result = new int[right - startPoint.x + 1];
		for (int x = 0; x < result.length; x++) {
			result[x] = getBottom(mask, x + startPoint.x) - getTop(mask, x + startPoint.x) + 1;
		}
		return result;
	}

	/**
	 * 黒外枠の左上の点を取得する
	 * 
	 * @param mask
	 * @return
	 */
	private static Point getLeftTop(BufferedImage mask) {
		for (int y = 0; y < mask.getHeight(); y++) {
			for (int x = 0; x < mask.getWidth(); x++) {
				if (mask.getRGB(x, y) == Color.BLACK.getRGB()) {
					return new Point(x, y);
				}
			}
		}
		return null;
	}

}
