/*
 * Parses a stream's packets in order. The first packet builds the stream info and output format. A
 * packet whose first byte has 3 in its low seven bits supplies a seek table. The first packet that
 * starts with byte 0xFF ends header parsing. For sync packets, the granule is a sample count read
 * from the header; for any other packet it is -1. Once a seek table exists, OggSeeker maps a
 * requested granule to a table entry.
 */
package unnamed;

import androidx.annotation.Nullable;

import java.util.Arrays;

/**
 * Reads the stream-info header, the seek table and the per-packet sample counts of a stream.
 */
final class OggVorbisReader extends BaseAudioReader {

	private static boolean isSyncPacket(byte[] packet) {
		       // A byte of -1 is 0xFF as unsigned. The packet must hold at least one byte.
		       return packet[0] == -1;
		   }

	@Nullable
	private StreamInfo streamSetup;
	@Nullable
	private OggSeeker seekMap;

	// Checks for the 0x7F marker byte followed by the 4-byte stream signature
	public static boolean isOggPage(PacketBuffer buffer) {
		// Fewer than 5 bytes short-circuits the check before anything is read. Otherwise the reads
		// advance the buffer.
		return buffer.bytesLeft() >= 5 && buffer.readUnsignedByte() == 127 && buffer.readUnsignedInt() == 1179402563L;
	}

	private int getPacketSampleCount(PacketBuffer buffer) {
		// The high nibble of byte 2 picks the header layout. For values 6 or 7, four bytes and an
		// encoded long are skipped before the sample count is read.
		int blockFlag = (buffer.getData()[2] & 0xFF) >> 4;
		if (blockFlag == 6 || blockFlag == 7) {
			buffer.skipBytes(4);
			buffer.readEncodedLong();
		}
		int samplesPerPage = FrameHeaders.readSampleCount(buffer, blockFlag);
		// Rewinds to the start, so the same packet can be read again later.
		buffer.setPosition(0);
		return samplesPerPage;
	}

	@Override
	protected long readGranuleFromPacket(PacketBuffer packet) {
		return !isSyncPacket(packet.getData()) ? -1 : getPacketSampleCount(packet);
	}

	@Override
	protected boolean decodePacket(
			PacketBuffer packet,
			long granule,
			BaseAudioReader.SetupData setupData
	) {
		byte[] data = packet.getData();
		if (streamSetup == null) {
			// The first packet becomes the stream info, read from offset 17. Bytes 9 up to the
			// limit become the format metadata. Returning true keeps header reading going.
			streamSetup = new StreamInfo(data, 17);
			byte[] metadata = Arrays.copyOfRange(data, 9, packet.limit());
			setupData.format = streamSetup.buildFormat(metadata, null);
			return true;
		} else if ((data[0] & 0x7F) == 3) {
			StreamInfo.SeekTable commentHeader = MetadataReader.readSeekTable(packet);
			streamSetup = streamSetup.withSeekTable(commentHeader);
			seekMap = new OggSeeker(streamSetup, commentHeader);
			return true;
		} else if (!isSyncPacket(data)) {
			return true;
		} else {
			// Returning false ends header reading, so the format must already be set. A seeker is
			// attached only if a seek table was seen, and it is given this packet's granule as its
			// target.
			if (seekMap != null) {
				seekMap.setTargetGranule(granule);
				setupData.seeker = seekMap;
			}
			OptionalResult.checkNotNull(setupData.format);
			return false;
		}
	}

	@Override
	protected void resetState(boolean headerData) {
		super.resetState(headerData);
		// When headerData is true, the stream info and seeker are cleared, so the next packets are
		// parsed as headers again.
		if (headerData) {
			streamSetup = null;
			seekMap = null;
		}
	}

	/**
	 * Seeks using the stream's seek table once the target granule is known.
	 */
	private static final class OggSeeker implements SeekMap {

		private StreamInfo streamSetup;
		private StreamInfo.SeekTable setupInfo;

		private long targetGranule;
		private long nextSeekPosition;

		public OggSeeker(StreamInfo streamSetup, StreamInfo.SeekTable setupInfo) {
			this.streamSetup = streamSetup;
			this.setupInfo = setupInfo;
			this.targetGranule = -1;
			this.nextSeekPosition = -1;
		}

		public void setTargetGranule(long granule) {
			this.targetGranule = granule;
		}

		@Override
		public long getPosition(ExtractorInput reader) {
			if (nextSeekPosition >= 0) {
				// A pending position is returned once, as -(position + 2), and then cleared. For
				// example, 100 is returned as -102, and the next call returns -1.
				long position = -(nextSeekPosition + 2);
				nextSeekPosition = -1;
				return position;
			}
			return -1;
		}

		@Override
		public SeekIndex createSeekMap() {
			// Fails unless setTargetGranule was called first, which decodePacket does before it
			// hands out this seeker.
			OptionalResult.checkState(targetGranule != -1);
			return new StreamSeekIndex(streamSetup, targetGranule);
		}

		@Override
		public void seekTo(long granule) {
			long[] granules = setupInfo.granules;
			// Finds the floor entry for the requested granule in the table, and that entry becomes
			// the next pending position.
			int index = ArraySearch.binarySearchFloor(granules, granule, true, true);
			nextSeekPosition = granules[index];
		}
	}
}
