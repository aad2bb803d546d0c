/*
 * Checks that ConfigIO reproduces the shipped kyt_maker.conf exactly when it reads it and writes
 * it back. It also checks that a save folder with non-ASCII characters comes back unchanged, and
 * how read treats blank, unknown, repeated and missing tags. Each test writes only into a JUnit
 * temporary folder.
 */
package dranevia.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigIOTest
{
	@TempDir
	Path dir;

	@Test
	void shippedSettingsReadAndWriteBackUnchanged() throws Exception
	{
		File copy = dir.resolve("copy.conf").toFile();

		// The whole text must match, so write has to produce each tag in the same order and format
		// as the shipped file.
		ConfigIO.write(copy, ConfigIO.read(new File("kyt_maker.conf")));

		assertEquals(Files.readString(Path.of("kyt_maker.conf")), Files.readString(copy.toPath()));
	}

	/**
	 * The tests run with a default charset other than UTF-8, set in pom.xml.
	 */
	@Test
	void pathsOutsideAsciiReadBackAsWritten() throws Exception
	{
		File file = dir.resolve("paths.conf").toFile();
		// Only the save folder is checked. Under a non-UTF-8 default, the round trip holds only if
		// write and read both use a charset that can encode these characters.
		ConfigIO.write(file, new Config(new Point(1, 2), "s.png", "t.png", "g.png", true, true, true, 4, "/home/kyt/Bilder/größe 画像", false));

		assertEquals("/home/kyt/Bilder/größe 画像", ConfigIO.read(file).getSaveDir());
	}

	@Test
	void readSkipsBlankAndUnknownLinesKeepsTheLastRepeatAndDefaultsWhatIsMissing() throws Exception
	{
		Path file = dir.resolve("part.conf");
		// After the blank and COLOR lines, TRUE counts as true and yes as false, and the second
		// BORDER_THICK wins, giving 6.
		Files.writeString(file, "\nCOLOR=red\nSELECT_TALL=TRUE\nSELECT_GRANDE=yes\nBORDER_THICK=2\nBORDER_THICK=6\n");

		Config config = ConfigIO.read(file.toFile());

		// Tags that are never given come back as null for text and points and as false for flags.
		assertNull(config.getLocation());
		assertNull(config.getShortMaskFile());
		assertNull(config.getSaveDir());
		assertFalse(config.isSelectShort());
		assertTrue(config.isSelectTall());
		assertFalse(config.isSelectGrande());
		assertEquals(6, config.getBorderThick());
		assertFalse(config.isSaveSameDir());
	}
}
