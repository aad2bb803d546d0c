package test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import dranevia.image.DraneviaImageConverter;

/**
 * Runs DraneviaImageConverter on fixed paths and shows the result at quarter size.
 */
public class Test2 {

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

		// Border thickness is 4 here, where Main reads it from the config file.
		DraneviaImageConverter converter = new DraneviaImageConverter(mask, 4);

		// convet calls the listener, so one that ignores progress is passed; nothing here shows it.
		createImage = converter.convet(original, progress -> {});

		JFrame frame = new JFrame();
		BufferedImage view = new BufferedImage(
				createImage.getWidth() / 4,
				createImage.getHeight() / 4,
				BufferedImage.TYPE_4BYTE_ABGR);
		// Each preview pixel copies roughly every fourth source pixel in each direction.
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
}
