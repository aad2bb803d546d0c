/*
 * Immutable settings holder: a window position, three mask file paths each paired with a selection
 * flag, a border thickness, and a save directory with a same-directory flag. The constructor fixes
 * every value and only getters expose them, while ConfigIO builds instances from a text file and
 * writes them back.
 */
package dranevia.config;

import java.awt.Point;

public class Config
{
	/**
	 * ConfigIO stores this as "x,y", and its read leaves it null when the file has no such line.
	 */
	private Point location;

	private String shortMaskFile;
	private String tallMaskFile;
	private String grandeMaskFile;

	private boolean selectShort;
	private boolean selectTall;
	private boolean selectGrande;
	
	/**
	 * Kept as a plain int, with no range check here.
	 */
	private int borderThick;
	
	private String saveDir;
	private boolean saveSameDir;

	public Config(Point location, String shortMaskFile, String tallMaskFile, String grandeMaskFile, boolean selectShort, boolean selectTall,
			boolean selectGrande, int borderThick, String saveDir, boolean saveSameDir)
	{
		super();
		this.location = location;
		this.shortMaskFile = shortMaskFile;
		this.tallMaskFile = tallMaskFile;
		this.grandeMaskFile = grandeMaskFile;
		this.selectShort = selectShort;
		this.selectTall = selectTall;
		this.selectGrande = selectGrande;
		this.borderThick = borderThick;
		this.saveDir = saveDir;
		this.saveSameDir = saveSameDir;
	}

	public Point getLocation()
	{
		return location;
	}

	public String getShortMaskFile()
	{
		return shortMaskFile;
	}

	public String getTallMaskFile()
	{
		return tallMaskFile;
	}

	public String getGrandeMaskFile()
	{
		return grandeMaskFile;
	}

	public boolean isSelectShort()
	{
		return selectShort;
	}

	public boolean isSelectTall()
	{
		return selectTall;
	}

	public boolean isSelectGrande()
	{
		return selectGrande;
	}

	public int getBorderThick()
	{
		return borderThick;
	}

	public String getSaveDir()
	{
		return saveDir;
	}

	public boolean isSaveSameDir()
	{
		return saveSameDir;
	}
}
