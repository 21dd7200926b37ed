package stubs;

// Stands in for the native MP4 packer behind com.zenveza.libmp4.PackFileSDK: the H.264 frames are
// handed to jcodec's MP4 muxer.

import com.zenveza.libmp4.PackFileSDK;

import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(PackFileSDK.class)
public class ShadowPackFileSDK {

	/** Frames are timed at a fixed rate. */
	private static final int FPS = 10;

	private static final Map<Integer, Mp4File> __files = new ConcurrentHashMap<Integer, Mp4File>();
	private static final AtomicInteger __nextId = new AtomicInteger();

	private static class Mp4File {
		SeekableByteChannel __channel;
		MP4Muxer __muxer;
		MuxerTrack __track;
		Size __size;
		int __frames;
	}

	@Implementation
	protected static void __staticInitializer__() {}

	/** video and audio are the picture's width and height, as P2P_Tutk passes them. */
	@Implementation
	protected static int PACK_API_Create(String filename, int video, int audio, int audiolength) {
		try {
			Mp4File file = new Mp4File();
			file.__size = new Size(video, audio);
			file.__channel = NIOUtils.writableChannel(new File(filename));
			file.__muxer = MP4Muxer.createMP4MuxerToChannel(file.__channel);
			int id = __nextId.incrementAndGet();
			__files.put(id, file);
			return id;
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * buffer is one Annex B frame. time and keyflag are not used (P2P_Tutk passes the frame type and
	 * 100): a key frame is told by its SPS or IDR unit. Frames before the first SPS are dropped.
	 */
	@Implementation
	protected static int PACK_API_PushVideo(int id, byte[] buffer, int len, int time, int keyflag) {
		Mp4File file = __files.get(id);
		ByteBuffer data = ByteBuffer.wrap(buffer, 0, len);
		List<ByteBuffer> sps = H264Utils.getRawSPS(data);
		boolean key = !sps.isEmpty() || H264Utils.isByteBufferIDRSlice(data);
		try {
			if (file.__track == null) {
				if (sps.isEmpty()) {
					return -1;
				}
				file.__track = file.__muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(file.__size, ColorSpace.YUV420));
			}
			// jcodec's H.264 track takes Annex B: it moves SPS and PPS into the avcC box (the codec
			// private data) and writes the rest as length-prefixed units.
			file.__track.addFrame(Packet.createPacket(data, file.__frames, FPS, 1, file.__frames,
					key ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
			file.__frames++;
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}

	/** P2P_Tutk also closes when no file was opened (id 0). */
	@Implementation
	protected static int PACK_API_Close(int id) {
		Mp4File file = __files.remove(id);
		if (file == null) {
			return -1;
		}
		try {
			file.__muxer.finish();
			file.__channel.close();
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}
}
