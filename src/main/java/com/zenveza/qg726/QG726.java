/*
 * Static native bindings to the QG726 library, which loads at class initialisation, exposing
 * G726_init and G726_Encode.
 */
package com.zenveza.qg726;

public class QG726 {
	
	static {  
        System.loadLibrary("QG726");  
    }  
	
	public QG726()
	{
		
	}
	
	public static native void G726_init();
	
	public static native int G726_Encode(byte[] pcmbuffer,int pcmlen,byte[] outbuffer);
}
