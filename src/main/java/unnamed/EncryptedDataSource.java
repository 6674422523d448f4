/*
 * Wraps another DataSource so that each read returns plain bytes. open works out the counter-mode
 * IV for the block at the requested position and moves the keystream forward to the exact byte.
 * read then decrypts in place whatever the upstream returned. The cipher only lives between open
 * and close.
 */
package unnamed;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads a video encrypted with AES in counter mode from its upstream source and decrypts it. The
 * key is "hexKey" or "hexKey:hexIv" (a zero IV when none is given); counter mode lets playback
 * start at any position.
 */
public class EncryptedDataSource implements DataSource {
    /**
     * The AES block size in bytes, which sets both the counter step and the IV length.
     */
    private static final int BLOCK = 16;

    /**
     * Builds a source for each stream ExoPlayer opens. setUpstreamFactory must be called before
     * createDataSource, and every source it creates uses the same key string.
     */
    public static class Factory implements DataSource.Factory {
        private String key;
        private DataSource.Factory upstreamFactory;

        public Factory setKey(String key) {
            this.key = key;
            return this;
        }

        public Factory setUpstreamFactory(DataSource.Factory upstreamFactory) {
            this.upstreamFactory = upstreamFactory;
            return this;
        }

        @Override
        public DataSource createDataSource() {
            return new EncryptedDataSource(upstreamFactory.createDataSource(), key);
        }
    }

    private final DataSource upstream;
    private final byte[] keyBytes;
    private final byte[] ivBytes;
    private Cipher cipher;

    public EncryptedDataSource(DataSource upstream, String key) {
        this.upstream = upstream;
        // Only the first two parts are used: the key and, if present, the IV.
        String[] parts = key.split(":");
        keyBytes = fromHex(parts[0]);
        ivBytes = parts.length > 1 ? fromHex(parts[1]) : new byte[BLOCK];
    }

    private static byte[] fromHex(String hex) {
        // Two hex characters make one byte, so "0a1b" gives {0x0a, 0x1b}. With an odd length the
        // last character is dropped.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        upstream.addTransferListener(transferListener);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // The upstream is opened first and its length is returned unchanged, since decryption
        // keeps the byte count the same.
        long length = upstream.open(dataSpec);
        try {
            // For example, position 40 is in block 2 (40 / 16). The counter becomes the IV plus 2,
            // read as an unsigned 128-bit number, so a carry moves across every byte.
            long block = dataSpec.position / BLOCK;
            byte[] counter = new BigInteger(1, ivBytes).add(BigInteger.valueOf(block)).toByteArray();
            byte[] iv = new byte[BLOCK];
            int copy = Math.min(counter.length, BLOCK);
            // toByteArray can return 17 bytes (a leading sign byte) or fewer than 16.
            // Right-aligning its last 16 bytes fixes both cases and wraps the counter modulo
            // 2^128.
            System.arraycopy(counter, counter.length - copy, iv, BLOCK - copy, copy);
            cipher = Cipher.getInstance("AES/CTR/NoPadding");
            // The key must decode to 16, 24 or 32 bytes; any other length makes init throw. Such
            // failures reach the player as an IOException.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
            // In the same example, 40 % 16 leaves 8, so 8 dummy bytes are fed to the cipher and
            // thrown away. This lines the keystream up with the first byte that read will return.
            int skip = (int) (dataSpec.position % BLOCK);
            if (skip > 0) {
                cipher.update(new byte[skip]);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // Counter mode is a stream, so each chunk is decrypted in order through the same cipher,
        // whatever its size. The copy isolates just the bytes read, and the result overwrites them
        // in the caller's buffer. End of input or zero bytes need no decryption.
        int read = upstream.read(buffer, offset, length);
        if (read > 0) {
            byte[] plain = cipher.update(Arrays.copyOfRange(buffer, offset, offset + read));
            System.arraycopy(plain, 0, buffer, offset, plain.length);
        }
        return read;
    }

    @Nullable
    @Override
    public Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return upstream.getResponseHeaders();
    }

    @Override
    public void close() throws IOException {
        // Dropping the cipher means the next stream must call open again to build a new one for
        // its position.
        cipher = null;
        upstream.close();
    }
}
