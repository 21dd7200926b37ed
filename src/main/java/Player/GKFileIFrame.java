/*
 * Plain data holder with a 32-byte name buffer allocated by the constructor, a byte payload and
 * three int fields.
 */
package Player;

public class GKFileIFrame {

	public byte[] 		__name;
	public byte[] 		__iFrame;
	public int 				__type;
	public int 				__number;
	public int 				__size;
	
	public GKFileIFrame( )
	{
		__name = new byte[32];
	}
}
