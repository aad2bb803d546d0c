/*
 * Builds a Swing window that turns dropped image files into PNGs, one for each ticked size. main
 * reads a config file, builds the size checkboxes, the save-folder chooser and the drop panel, and
 * loads one DraneviaImageConverter per size, keyed by its checkbox. DropFileHandler, installed on
 * the frame, reads each dropped image and runs the converter of every ticked size while a progress
 * dialog advances. It writes the results to the source folder or to the chosen folder. A shutdown
 * hook writes the window position and the current choices back to the same config file on exit.
 */
package dranevia.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.TransferHandler;

import dranevia.config.Config;
import dranevia.config.ConfigIO;
import dranevia.image.DraneviaImageConverter;
import dranevia.listener.ProgressListener;

public class Main {

	private static final String CONFIFG_FILE_NAME = "kyt_maker.conf";

	public static void main(String[] args) throws IOException {

		/**************************** 設定ファイル読み込み ****************************/

		File configFile = new File(args.length < 1 ? CONFIFG_FILE_NAME : args[0]);

		Config config = ConfigIO.read(configFile);

		/*************************** パーツ作成 ***************************/

		final JFrame frame = new JFrame("KYT Maker");
		final JCheckBox shortSelecter = new JCheckBox("Short");
		final JCheckBox tallSelecter = new JCheckBox("Tall");
		final JCheckBox grandeSelecter = new JCheckBox("Grande");

		initSizeSelecter(config, shortSelecter, tallSelecter, grandeSelecter);

		final JRadioButton sameDirSelecter = new JRadioButton("Same Dir");
		sameDirSelecter.setSelected(config.isSaveSameDir());

		final JFileChooser fileChooser = new JFileChooser();
		// The chooser starts on the saved folder; its selected file, not the text shown in the
		// path field, is what drops and the shutdown hook read later.
		fileChooser.setSelectedFile(new File(config.getSaveDir()));

		frame.add(getSizeSelectArea(shortSelecter, tallSelecter, grandeSelecter), BorderLayout.NORTH);
		frame.add(getDropArea(), BorderLayout.SOUTH);
		// This runs before pack, while the frame holds only the size and drop panels, so the path
		// field is given their combined preferred width.
		frame.add(getSaveDirSelectArea(sameDirSelecter, fileChooser, frame.getPreferredSize().width),
				BorderLayout.CENTER);
		frame.pack();

		frame.setLocation(config.getLocation());

		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		/*************************** Main処理 ***************************/

		Map<JCheckBox, DraneviaImageConverter> converters = new HashMap<>();
		// Each converter is keyed by its checkbox so the drop handler can run exactly the
		// converters whose box is ticked; all three masks are read here, so a missing mask file
		// ends main with an IOException before the window appears.
		converters.put(shortSelecter,
				new DraneviaImageConverter(
						ImageIO.read(new File(config.getShortMaskFile())),
						config.getBorderThick()));
		converters.put(tallSelecter,
				new DraneviaImageConverter(
						ImageIO.read(new File(config.getTallMaskFile())),
						config.getBorderThick()));
		converters.put(grandeSelecter,
				new DraneviaImageConverter(
						ImageIO.read(new File(config.getGrandeMaskFile())),
						config.getBorderThick()));

		// The handler keeps references to the map, the same-folder button and the chooser, and
		// reads their state at each drop rather than copying it now.
		frame.setTransferHandler(new DropFileHandler(frame, converters, sameDirSelecter, fileChooser));

		// 終了フック設定
		Runtime.getRuntime().addShutdownHook(
				new Thread(new Runnable() {
					@Override
					public void run() {

						try {
							// Mask paths and border thickness are carried over from the loaded
							// config unchanged; only the window position, the three size ticks,
							// the save folder and the same-folder choice reflect what the user did
							// in this session.
							ConfigIO.write(
									configFile,
									new Config(
											frame.getLocation(),
											config.getShortMaskFile(),
											config.getTallMaskFile(),
											config.getGrandeMaskFile(),
											shortSelecter.isSelected(),
											tallSelecter.isSelected(),
											grandeSelecter.isSelected(),
											config.getBorderThick(),
											fileChooser.getSelectedFile().getAbsolutePath(),
											sameDirSelecter.isSelected()));
						} catch (IOException e) {
							// A failed write is only printed, so the process still exits normally.
							e.printStackTrace();
						}
					}
				}));

		frame.setVisible(true);
	}

	/**
	 * Same Dir and Other Dir share a ButtonGroup, and Other Dir starts as the opposite of the
	 * saved choice, so exactly one is on; clicking the path field opens the chooser through
	 * getSaveDirActionListener.
	 */
	private static JPanel getSaveDirSelectArea(
			final JRadioButton sameDirSelecter,
			final JFileChooser fileChooser,
			int preferredWidth) {

		JRadioButton otherDirSelecter = new JRadioButton("Other Dir");
		otherDirSelecter.setSelected(!sameDirSelecter.isSelected());

		JTextField saveDir = new JTextField(fileChooser.getSelectedFile().getAbsolutePath());
		saveDir.addMouseListener(getSaveDirActionListener(fileChooser, saveDir, otherDirSelecter));
		// Only the width is overridden; the field keeps its natural height.
		saveDir.setPreferredSize(
				new Dimension(
						preferredWidth,
						saveDir.getPreferredSize().height));

		ButtonGroup group = new ButtonGroup();
		group.add(sameDirSelecter);
		group.add(otherDirSelecter);

		JPanel saveDirPanel = new JPanel();
		saveDirPanel.add(saveDir);

		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder("Select Save Dir"));
		panel.setLayout(new GridLayout(3, 1));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(sameDirSelecter);
		panel.add(otherDirSelecter);
		panel.add(saveDirPanel);
		return panel;
	}

	/**
	 * On approval the field shows the new path and Other Dir is switched on, so the picked folder
	 * takes effect at once; cancelling leaves the path and the buttons unchanged.
	 */
	private static MouseAdapter getSaveDirActionListener(
			final JFileChooser fileChooser,
			final JTextField textFiles,
			final JRadioButton radioButton) {
		return new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// Set on every click so the dialog offers only folders, since its selection
				// becomes the save directory.
				fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int select = fileChooser.showSaveDialog(null);

				if (select == JFileChooser.APPROVE_OPTION) {
					textFiles.setText(fileChooser.getSelectedFile().getAbsolutePath());
					radioButton.setSelected(true);
				}
			}
		};
	}

	/**
	 * サイズ選択の初期値をConfingで設定する
	 * 
	 * @param config
	 * @param shortSelecter
	 * @param tallSelecter
	 * @param grandeSelecter
	 */
	private static void initSizeSelecter(
			Config config,
			final JCheckBox shortSelecter,
			final JCheckBox tallSelecter,
			final JCheckBox grandeSelecter) {
		shortSelecter.setSelected(config.isSelectShort());
		tallSelecter.setSelected(config.isSelectTall());
		grandeSelecter.setSelected(config.isSelectGrande());
	}

	/**
	 * サイズを選択するパーツを生成する
	 * 
	 * @param selectSmall
	 * @param selectTall
	 * @param selectGrande
	 * @return
	 */
	private static JPanel getSizeSelectArea(
			Component selectSmall,
			Component selectTall,
			Component selectGrande) {

		JPanel sizeSelectArea = new JPanel();
		sizeSelectArea.setBorder(BorderFactory.createTitledBorder("Select Size"));
		sizeSelectArea.add(selectSmall);
		sizeSelectArea.add(selectTall);
		sizeSelectArea.add(selectGrande);
		return sizeSelectArea;
	}

	/**
	 * ドラッグ先のパーツを準備する
	 * 
	 * @return
	 */
	private static JPanel getDropArea() {

		JLabel dropMessage = new JLabel("Drop Here!!");
		JPanel dropArea = new JPanel();
		dropArea.setBorder(BorderFactory.createLoweredSoftBevelBorder());
		dropArea.add(dropMessage);
		dropArea.setBackground(dropArea.getBackground());
		return dropArea;
	}

	/**
	 * ドロップ先のイベントを定義する
	 */
	private static class DropFileHandler extends TransferHandler {

		private static final long serialVersionUID = 1L;

		/**
		 * References shared with main; their state is read anew on each drop.
		 */
		private JFrame frame;
		private Map<JCheckBox, DraneviaImageConverter> converters;
		private JRadioButton sameDirSelecter;
		private JFileChooser fileChooser;

		public DropFileHandler(
				JFrame frame,
				Map<JCheckBox, DraneviaImageConverter> converters,
				JRadioButton sameDirSelecter,
				JFileChooser fileChooser) {
			this.frame = frame;
			this.converters = converters;
			this.sameDirSelecter = sameDirSelecter;
			this.fileChooser = fileChooser;
		}

		/**
		 * Only real drops that carry a file list are accepted, so pastes and other data kinds are
		 * refused.
		 */
		@Override
		public boolean canImport(TransferHandler.TransferSupport support) {

			// ドロップ動作ではない　または　ドラッグされたものがファイルではない
			if (!support.isDrop() || !support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				return false;
			}
			return true;
		}

		/**
		 * Returns true once every dropped file has been handled, and false when the data is not a
		 * list or an IOException occurs partway, in which case outputs already written stay on
		 * disk.
		 */
		@Override
		public boolean importData(TransferHandler.TransferSupport support) {

			// 転送不可
			if (!canImport(support)) {
				return false;
			}
			Transferable transf = support.getTransferable();

			// ダイアログの生成
			JDialog dialog = new JDialog(frame);
			// The finally block disposes the dialog on every exit, including the early false
			// return for non-list data.
			try {
				// ドラッグされたファイルの一覧を取得
				Object obj = transf.getTransferData(DataFlavor.javaFileListFlavor);
				if (!(obj instanceof List<?>)) {
					return false;
				}
				List<File> files = (List<File>) obj;

				// プログレスバーの生成
				JProgressBar progressBar = new JProgressBar();
				dialog.add(progressBar);

				// プログレスバーのパラメータ設定
				int oneFileProgressValue = 100;
				// The bar gives each regular file 100 units, so three dropped files make a maximum
				// of 300.
				int fileNum = 0;
				for (File f : files) {
					if (f.isFile()) {
						fileNum++;
					}
				}
				progressBar.setMaximum(fileNum * oneFileProgressValue);
				progressBar.setForeground(Color.GREEN);
				progressBar.setStringPainted(true);

				// ダイアログの表示
				dialog.pack();
				dialog.setLocationRelativeTo(frame);
				dialog.setVisible(true);

				for (File f : files) {
					// 対象がディレクトリの場合は何もしない
					if (f.isDirectory()) {
						continue;
					}

					// ドロップされたファイルを画像として読み込み
					BufferedImage original = ImageIO.read(f);
					// ImageIO.read returns null when no reader recognises the file, so non-image
					// files are skipped without an exception.
					if (original == null) {
						continue;
					}

					// 選択されているサイズ数から、プログレスバーの調整値を算出
					int selectSizeNum = 0;
					for (Entry<JCheckBox, DraneviaImageConverter> e : converters.entrySet()) {
						if (e.getKey().isSelected()) {
							selectSizeNum++;
						}
					}
					// Recounted for each file from the current ticks; each ticked size gets an
					// equal integer share of 100, e.g. 2 sizes give 50 each and 3 give 33, and the
					// zero guard avoids dividing by zero when nothing is ticked.
					final int oneSizeProgressValue = selectSizeNum == 0 ? 0 : oneFileProgressValue / selectSizeNum;

					for (Entry<JCheckBox, DraneviaImageConverter> e : converters.entrySet()) {
						if (e.getKey().isSelected()) {

							// 画像変換
							BufferedImage convetImage = e.getValue().convet(original,
									new ProgressListener() {
										// Remembers the last reported value so each callback adds
										// only the growth since the previous call, scaled by this
										// size's share.
										private double preProgress = 0f;

										@Override
										public void onProgress(double progress) {
											// The conversion runs inside this drop call, so queued
											// repaints would only run after it returns; painting
											// the dialog directly shows each step as it happens.
											progressBar.setValue((int) (progressBar.getValue()
													+ oneSizeProgressValue * (progress - preProgress)));

											// 表示を即時更新する
											dialog.paintComponents(dialog.getGraphics());

											preProgress = progress;
										}
									});

							e.getKey().getName();

							// 保存ディレクトリの指定
							File saveDir = sameDirSelecter.isSelected() ? f.getParentFile() : fileChooser.getSelectedFile();

							// 画像保存
							ImageIO.write(convetImage, "png",
									getUniqueFile(saveDir,
											getSimpleFileName(f.getName()) + "_" + e.getKey().getText() + "_" + timeStamp(),
											"png"));
						}
					}
				}

				return true;

			} catch (UnsupportedFlavorException | IOException e) {
				e.printStackTrace();
			} finally {
				dialog.dispose();
			}
			return false;
		}

		/**
		 * 拡張子とっただけ
		 * 
		 * @param fileName
		 * @return
		 */
		private String getSimpleFileName(String fileName) {
			// Cuts at the last dot only: photo.v2.jpg gives photo.v2, a name without a dot comes
			// back unchanged, and a name such as .png gives an empty string.
			int dotIndex = fileName.lastIndexOf('.');
			if (dotIndex < 0) {
				return fileName;
			}
			return fileName.substring(0, dotIndex);
		}

		/**
		 * 現在の月・日・時・分を返す
		 * 
		 * @return
		 */
		private String timeStamp() {
			// MONTH counts from 0, so 1 is added. The fields are joined without padding, so 17
			// December 14:21 gives "12171421" and 1 March 10:05 gives "31105". Different times can
			// yield the same string.
			Calendar calendar = Calendar.getInstance();
			return calendar.get(Calendar.MONTH) + 1 + "" + calendar.get(Calendar.DAY_OF_MONTH)
					+ calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE);
		}

		/**
		 * 保存ディレクトリ以下でユニークなファイルを生成して返す
		 * 
		 * @param parentDir
		 * @param fileName
		 * @param extension
		 * @return
		 */
		private File getUniqueFile(
				File parentDir,
				String fileName,
				String extension) {

			// Tries counters 0, 1, 2 and so on and returns the first name not yet on disk; the
			// file is only named here, and ImageIO.write creates it.
			int i = 0;
			while (true) {
				File file = new File(parentDir, fileName + "_" + i + "." + extension);
				if (!file.exists()) {
					return file;
				}
				i++;
			}
		}
	}
}
