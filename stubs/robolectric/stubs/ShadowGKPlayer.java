package stubs;

// Stands in for the native player library behind Player.GKPlayer (a renderer). Nothing is drawn:
// players are bare handles, pushed audio frames are counted, and the SPS reading and key frame to
// JPEG work are done with jcodec.

import Player.GKFileIFrame;
import Player.GKFrameHead;
import Player.GKPlayer;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.scale.ColorUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

@Implements(GKPlayer.class)
public class ShadowGKPlayer {

	/** Audio frames (GKFrameHead.__type 2) pushed to any player: a test sees whether sound reaches it. */
	public static volatile int __audioFrames = 0;

	private static final AtomicLong __nextHandle = new AtomicLong();

	@Implementation
	protected static void __staticInitializer__() {}

	@Implementation
	protected static int SGKS_Init() {
		return 0;
	}

	@Implementation
	protected static int SGKS_Unit() {
		return 0;
	}

	@Implementation
	protected static long SGKS_Create(Object surface, int width, int height, int type) {
		return __nextHandle.incrementAndGet();
	}

	/** A handle holds nothing, so there is nothing to free. */
	@Implementation
	protected static int SGKS_Destroy(long id) {
		return 0;
	}

	@Implementation
	protected static int SGKS_PushStream(long id, byte[] data, Object head, int play, byte[] path) {
		if (((GKFrameHead) head).__type == 2) {
			__audioFrames++;
		}
		return 0;
	}

	/** Width and height from the frame's first SPS. */
	@Implementation
	protected static int[] SGKS_GetResolution(byte[] data, int len) {
		ByteBuffer sps = H264Utils.getRawSPS(ByteBuffer.wrap(data, 0, len)).get(0);
		Size size = H264Utils.getPicSize(SeqParameterSet.read(sps));
		return new int[] { size.getWidth(), size.getHeight() };
	}

	/** Decodes the key frame (SPS, PPS, IDR) and writes it as a JPEG named info.__name into the folder path. */
	@Implementation
	protected static int SGKS_Data2JPG(byte[] frame, Object info, byte[] path) {
		GKFileIFrame iframe = (GKFileIFrame) info;
		int[] size = SGKS_GetResolution(frame, iframe.__size);
		// The decoder gets a copy, so the caller's last key frame stays as it was.
		ByteBuffer data = ByteBuffer.wrap(Arrays.copyOf(frame, iframe.__size));
		Picture buffer = Picture.create((size[0] + 15) & ~15, (size[1] + 15) & ~15, ColorSpace.YUV420J);
		Picture yuv = new H264Decoder().decodeFrame(data, buffer.getData()).cropped();

		Picture rgb = Picture.create(yuv.getWidth(), yuv.getHeight(), ColorSpace.RGB);
		ColorUtil.getTransform(yuv.getColor(), ColorSpace.RGB).transform(yuv, rgb);
		byte[] pixels = rgb.getPlaneData(0);
		BufferedImage image = new BufferedImage(rgb.getWidth(), rgb.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < rgb.getWidth() * rgb.getHeight(); i++) {
			// jcodec keeps samples as value - 128
			int r = pixels[3 * i] + 128, g = pixels[3 * i + 1] + 128, b = pixels[3 * i + 2] + 128;
			image.setRGB(i % rgb.getWidth(), i / rgb.getWidth(), (r << 16) | (g << 8) | b);
		}

		try {
			ImageIO.write(image, "jpg", new File(cString(path), cString(iframe.__name)));
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}

	/** The bytes up to the first 0, as P2P_Tutk ends its names and paths with "\0". */
	private static String cString(byte[] bytes) {
		int len = 0;
		while (len < bytes.length && bytes[len] != 0) {
			len++;
		}
		return new String(bytes, 0, len);
	}
}
