/*
 * Saves and loads a Config as a UTF-8 text file of TAG=value lines. write emits all ten settings
 * in a fixed order. read accepts lines in any order, matches the part before "=" against the tag
 * constants and skips lines whose tag matches none. A tag absent from the file leaves its default:
 * null for paths and location, false for flags and 0 for the thickness.
 */
package dranevia.config;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ConfigIO
{
	private static final String TAG_WINDOW_LOCATION = "WINDOW_LOCATION";

	private static final String TAG_SHORT_MASK = "SHORT_MASK";
	private static final String TAG_TALL_MASK = "TALL_MASK";
	private static final String TAG_GRANDE_MASK = "GRANDE_MASK";

	private static final String TAG_SELECT_SHORT = "SELECT_SHORT";
	private static final String TAG_SELECT_TALL = "SELECT_TALL";
	private static final String TAG_SELECT_GRANDE = "SELECT_GRANDE";
	
	private static final String TAG_BORDER_THICK = "BORDER_THICK";
	
	private static final String TAG_SAVE_DIR = "SAVE_DIR";
	private static final String TAG_SAVE_SAME_DIR = "SAVE_SAME_DIR";

	/**
	 * read splits each line on this, so the tag is element TAG_INDEX and the value is element
	 * VALUE_INDEX.
	 */
	private static final String TAG_SPLITER = "=";

	private static final int TAG_INDEX = 0;
	private static final int VALUE_INDEX = 1;

	public static Config read(File file) throws IOException
	{
		// Files.newBufferedReader decodes as UTF-8, the same charset write uses.
		BufferedReader reader = Files.newBufferedReader(Paths.get(file.getAbsolutePath()));
		
		Point location = null;
		String shortMaskFile = null;
		String tallMaskFile = null;
		String grandeMaskFile = null;
		boolean selectShort = false;
		boolean selectTall = false;
		boolean selectGrande = false;
		int borderThick = 0;
		String saveDir = null;
		boolean saveSameDir = false;
		
		for (String line = reader.readLine(); line != null; line = reader.readLine())
		{
			// An empty line yields a single empty tag that matches no constant and is passed over.
			String[] recodes = line.split(TAG_SPLITER);
			
			if (TAG_WINDOW_LOCATION.equals(recodes[TAG_INDEX]))
			{
				// A value of "120,45" is split at the comma into x 120 and y 45; a non-numeric
				// part throws NumberFormatException out of read.
				location = new Point(
					Integer.valueOf(recodes[VALUE_INDEX].split(",")[0]),
					Integer.valueOf(recodes[VALUE_INDEX].split(",")[1])
				);
			}
			else if (TAG_SHORT_MASK.equals(recodes[TAG_INDEX]))
			{
				shortMaskFile = recodes[VALUE_INDEX];
			}
			else if (TAG_TALL_MASK.equals(recodes[TAG_INDEX]))
			{
				tallMaskFile = recodes[VALUE_INDEX];
			}
			else if (TAG_GRANDE_MASK.equals(recodes[TAG_INDEX]))
			{
				grandeMaskFile = recodes[VALUE_INDEX];
			}
			else if (TAG_SELECT_SHORT.equals(recodes[TAG_INDEX]))
			{
				// Boolean.valueOf gives true only for "true" in any letter case; every other value
				// reads as false.
				selectShort = Boolean.valueOf(recodes[VALUE_INDEX]);
			}
			else if (TAG_SELECT_TALL.equals(recodes[TAG_INDEX]))
			{
				selectTall = Boolean.valueOf(recodes[VALUE_INDEX]);
			}
			else if (TAG_SELECT_GRANDE.equals(recodes[TAG_INDEX]))
			{
				selectGrande = Boolean.valueOf(recodes[VALUE_INDEX]);
			}
			else if (TAG_BORDER_THICK.equals(recodes[TAG_INDEX]))
			{
				borderThick = Integer.valueOf(recodes[VALUE_INDEX]);
			}
			else if (TAG_SAVE_DIR.equals(recodes[TAG_INDEX]))
			{
				saveDir = recodes[VALUE_INDEX];
			}
			else if (TAG_SAVE_SAME_DIR.equals(recodes[TAG_INDEX]))
			{
				saveSameDir = Boolean.valueOf(recodes[VALUE_INDEX]);
			}
		}
		
		reader.close();
		
		return new Config(location, shortMaskFile, tallMaskFile, grandeMaskFile, selectShort, selectTall, selectGrande, borderThick, saveDir, saveSameDir);
	}
	
	/**
	 * Replaces the file's content with one line per setting. The location must be non-null because
	 * its x and y are read directly, and a null path is concatenated as the text "null".
	 */
	public static void write(File file, Config config) throws IOException
	{
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
		
		writer.write(TAG_WINDOW_LOCATION + TAG_SPLITER + config.getLocation().x + "," + config.getLocation().y);
		writer.newLine();
		
		writer.write(TAG_SHORT_MASK + TAG_SPLITER + config.getShortMaskFile());
		writer.newLine();
		
		writer.write(TAG_TALL_MASK + TAG_SPLITER + config.getTallMaskFile());
		writer.newLine();

		writer.write(TAG_GRANDE_MASK + TAG_SPLITER + config.getGrandeMaskFile());
		writer.newLine();
		
		writer.write(TAG_SELECT_SHORT + TAG_SPLITER + config.isSelectShort());
		writer.newLine();

		writer.write(TAG_SELECT_TALL + TAG_SPLITER + config.isSelectTall());
		writer.newLine();

		writer.write(TAG_SELECT_GRANDE + TAG_SPLITER + config.isSelectGrande());
		writer.newLine();
		
		writer.write(TAG_BORDER_THICK + TAG_SPLITER + config.getBorderThick());
		writer.newLine();
		
		writer.write(TAG_SAVE_DIR + TAG_SPLITER + config.getSaveDir());
		writer.newLine();
		
		// The last line gets no line separator; read does not need one, since readLine returns a
		// final unterminated line too.
		writer.write(TAG_SAVE_SAME_DIR + TAG_SPLITER + config.isSaveSameDir());
		
		writer.flush();
		
		writer.close();
	}
}
