/*
 * Static native bindings to the MP4 library, which loads when the class initialises.
 * PACK_API_Create returns an int id that Close and both Push calls take.
 */
package com.zenveza.libmp4;

public class PackFileSDK {
	
	static {  
        System.loadLibrary("MP4");  
    }  
	
	public static native int PACK_API_Create( String filename,int video,int audio,int audiolength );
	public static native int PACK_API_Close( int id );
	public static native int PACK_API_PushVideo( int id,byte[] buffer,int len,int time,int keyflag );
	public static native int PACK_API_PushAudio( int id,byte[] buffer,int len,int time,int keyflag );
	
}
