/*
 * Plain holder of five int fields (width, height, type, rate and length), which the constructor
 * sets to zero.
 */
package Player;

public class GKFrameHead {
	public int __width;
	public int __height;
	
	public int __type;
	public int __rate;
	public int __length;
	
	public GKFrameHead()
	{
		__width = 0;
		__height = 0;
		
		__type   = 0;
		__rate   = 0;
		__length = 0;
	}
}
