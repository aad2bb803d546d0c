package dranevia.image;

/**
 * One row or column of a mask: location is its first mask pixel, length its count of mask pixels.
 */
public class Line
{
	private int location;
	private int length;

	public Line(int location, int length)
	{
		this.location = location;
		this.length = length;
	}

	public int getLocation()
	{
		return location;
	}

	public int getLength()
	{
		return length;
	}
}
