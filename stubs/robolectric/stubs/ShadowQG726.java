package stubs;

// Stands in for the native G.726 encoder behind com.zenveza.qg726.QG726. Not a real codec: each
// 16-bit sample becomes its top 4 bits, two samples a byte, which is the size G.726 at 32 kbit/s
// gives the talk thread.

import com.zenveza.qg726.QG726;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(QG726.class)
public class ShadowQG726 {

	@Implementation
	protected static void __staticInitializer__() {}

	/** The stand-in keeps no state between blocks, so there is nothing to reset. */
	@Implementation
	protected static void G726_init() {}

	/** pcmbuffer holds 16-bit little-endian samples; returns the encoded length in bits. */
	@Implementation
	protected static int G726_Encode(byte[] pcmbuffer, int pcmlen, byte[] outbuffer) {
		int samples = pcmlen / 2;
		for (int i = 0; i < samples; i++) {
			int code = (pcmbuffer[2 * i + 1] >> 4) & 0x0F;
			if (i % 2 == 0) {
				outbuffer[i / 2] = (byte) code;
			} else {
				outbuffer[i / 2] |= (byte) (code << 4);
			}
		}
		return samples * 4;
	}
}
