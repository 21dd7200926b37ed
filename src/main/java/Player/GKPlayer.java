/*
 * Loads a chain of native libraries once, when the class is first initialised, and exposes them as
 * static native entry points. The FFmpeg libraries load in a fixed order before the GKPlayer
 * library. Several calls take the long handle that SGKS_Create returns, and the rest take raw data
 * or nothing.
 */
package Player;

public class GKPlayer {
	
	
	static {  
		 
        try {  
        	System.loadLibrary("avutil-55");
            System.loadLibrary("swscale-4");
            System.loadLibrary("swresample-2");
            System.loadLibrary("avcodec-57");
            System.loadLibrary("avformat-57");
            System.loadLibrary("avfilter-6");
            // Loaded last, after the six libraries listed before it are already in the process.
            System.loadLibrary("GKPlayer");
           
             
        } catch (Exception e) {  
           
            e.printStackTrace();  
        }  
    }  

	public GKPlayer()
	{
		super();
	}
	
	public static native int SGKS_Init();
	public static native int SGKS_Unit();
	public static native long SGKS_Create(Object sf,int width,int height,int type);
	public static native int SGKS_Destroy( long id );
	public static native int SGKS_PushStream(long id,byte[] data,Object sf,int len,byte[] time);
	public static native int SGKS_ClearFrames(long id);
	public static native int SGKS_TakePicture( long id,byte[] filename);
	public static native int SGKS_GetFrameSize( long id );
	public static native int[] SGKS_GetResolution( byte[] data,int len );
	public static native int SGKS_PlayerVersion();
	
	public static native int SGKS_CloseRecord( long id );
	
	public static native int SGKS_Data2JPG( byte[] data,Object sf,byte[] filename);
}
