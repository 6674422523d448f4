/*
 * Picks an Extractor for a media stream by sniffing. detectAndCreate builds a list of type codes,
 * with hints from the MIME type, response headers and URI first and then the rest of
 * extractorOrder. It creates each candidate through createExtractor and returns the first whose
 * sniff succeeds. The input's peek position is reset before the loop and after every sniff, so
 * each candidate reads from the same start. If none matches, it returns the first candidate that
 * came from a hint or has type 11.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.hls.HlsTrackMetadataEntry;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.v0;
import com.google.common.primitives.Ints;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class DefaultExtractorSelector implements ExtractorsFactory {
    /**
     * Type codes in sniffing order after any hints. createExtractor maps 0 to Mp4Extractor, 1 to
     * Mp3Extractor, 2 to AdtsExtractor, 7 to ProgressiveExtractor, 8 to createTsExtractor, 11 to
     * createFmp4Extractor and 13 to TsExtractor, so each code here yields a non-null extractor.
     */
    private static final int[] extractorOrder = {8, 13, 11, 2, 0, 1, 7};
    /**
     * Flags ORed into the payload flags of each createFmp4Extractor result.
     */
    private final int flags;
    private final boolean forceCea608;

    /**
     * With flags 0 and forceCea608 true, createFmp4Extractor adds one CEA-608 caption format
     * whenever no format list is passed.
     */
    public DefaultExtractorSelector() {
        this(0, true);
    }

    private static void addIfKnown(int fileType, List<Integer> list) {
        // A code is added only if Ints.h does not return -1 for it and it is not already listed.
        // The list therefore keeps first-appearance order, and a code named by several hints
        // appears once.
        if (Ints.h(extractorOrder, fileType) != -1 && !list.contains(Integer.valueOf(fileType))) {
            list.add(Integer.valueOf(fileType));
        }
    }

    @SuppressLint({"SwitchIntDef"})
    @Nullable
    private Extractor createExtractor(int fileType, v0 format, @Nullable List<v0> list, DrmSessionManager drmSessionManager) {
        if (fileType == 0) {
            return new Mp4Extractor();
        }
        if (fileType == 1) {
            return new Mp3Extractor();
        }
        if (fileType == 2) {
            return new AdtsExtractor();
        }
        if (fileType == 7) {
            return new ProgressiveExtractor(0, 0L);
        }
        if (fileType == 8) {
            return createTsExtractor(drmSessionManager, format, list);
        }
        if (fileType == 11) {
            return createFmp4Extractor(this.flags, this.forceCea608, format, list, drmSessionManager);
        }
        // Any code not handled above gives null, which the checkNotNull in detectAndCreate turns
        // into a failure.
        if (fileType != 13) {
            return null;
        }
        return new TsExtractor(format.e, drmSessionManager);
    }

    private static HlsExtractor createTsExtractor(DrmSessionManager drmSessionManager, v0 format, @Nullable List<v0> list) {
        // The first argument is 4 when format's metadata holds an HlsTrackMetadataEntry with a
        // non-empty list, and 0 otherwise. A null list becomes an empty list.
        return new HlsExtractor((!hasHlsTrackEntry(format) ? 0 : 4) | 0, drmSessionManager, null, list == null ? Collections.emptyList() : list);
    }

    private static ExtractorWrapper createFmp4Extractor(int flags, boolean forceCea608, v0 format, @Nullable List<v0> list, DrmSessionManager drmSessionManager) {
        List<v0> captionFormats;
        // 16 is always set, and 32 marks a caller-supplied caption list. Example: flags 0, list
        // null and empty codecs give 16, while a non-null list gives 48.
        int payloadFlags = flags | 16;
        if (list != null) {
            payloadFlags |= 32;
            captionFormats = list;
        } else if (forceCea608) {
            captionFormats = Collections.singletonList(new v0.b().e0("application/cea-608").E());
        } else {
            captionFormats = Collections.emptyList();
        }
        String codecs = format.k;
        // A null or empty codecs string sets neither 2 nor 4. Otherwise each is set unless codecs
        // lists a codec of that MIME type.
        if (!TextUtils.isEmpty(codecs)) {
            if (!MimeTypes.containsCodecsCorrespondingToMimeType(codecs, "audio/mp4a-latm")) {
                payloadFlags |= 2;
            }
            if (!MimeTypes.containsCodecsCorrespondingToMimeType(codecs, "video/avc")) {
                payloadFlags |= 4;
            }
        }
        return new ExtractorWrapper(2, drmSessionManager, new CaptionReader(payloadFlags, captionFormats));
    }

    private static boolean hasHlsTrackEntry(v0 format) {
        Metadata metadata = format.l;
        if (metadata == null) {
            return false;
        }
        // Only the first HlsTrackMetadataEntry found decides the result, and any later entries are
        // not examined.
        for (int i = 0; i < metadata.i(); i++) {
            Metadata.Entry entry = metadata.g(i);
            if (entry instanceof HlsTrackMetadataEntry) {
                return !((HlsTrackMetadataEntry) entry).e.isEmpty();
            }
        }
        return false;
    }

    /**
     * An EOFException during sniffing counts as no match. The finally block resets the peek
     * position after a match, a mismatch or a thrown IOException, so the next candidate starts
     * where this one did.
     */
    private static boolean sniffAndClose(Extractor extractor, ExtractorInput extractorInput) throws IOException {
        try {
            return extractor.sniff(extractorInput);
        } catch (EOFException e) {
            return false;
        } finally {
            extractorInput.resetPeekPosition();
        }
    }

    @Override
    public SniffResult detectAndCreate(Uri uri, v0 format, @Nullable final List<v0> list, DrmSessionManager drmSessionManager, Map<String, List<String>> map, ExtractorInput extractorInput, TrackOutput trackOutput) throws IOException {
        // Each hint is a type code; addIfKnown drops any that fail its check, so an unusable hint
        // does not stop the search.
        int fromMimeType = HintsProvider.fromMimeType(format.n);
        int fromResponseHeaders = HintsProvider.fromResponseHeaders(map);
        int fromUri = HintsProvider.fromUri(uri);

        ArrayList<Integer> arrayList = new ArrayList<>(extractorOrder.length);
        addIfKnown(fromMimeType, arrayList);
        addIfKnown(fromResponseHeaders, arrayList);
        addIfKnown(fromUri, arrayList);

        int[] order = extractorOrder;
        for (int v : order) {
            addIfKnown(v, arrayList);
        }

        // Resets the peek position so the first sniff starts where later sniffs will, even if
        // earlier code had peeked ahead.
        extractorInput.resetPeekPosition();
        Extractor fallback = null;

        // Candidates are tried strictly in list order, so hinted types are sniffed before the rest
        // of extractorOrder.
        for (Integer type : arrayList) {
            Extractor extractor = AssertUtil
                .checkNotNull(createExtractor(type, format, list, drmSessionManager));

            if (sniffAndClose(extractor, extractorInput)) {
                return new SniffResult(extractor, format, drmSessionManager);
            }

            // Remember the first extractor that matches a hint, used when none sniffs successfully
            if (fallback == null &&
                (type == fromMimeType
                    || type == fromResponseHeaders
                    || type == fromUri
                    || type == 11)) {
                fallback = extractor;
            }
        }

        // checkNotNull throws if no candidate sniffed successfully and none was a hint or type 11.
        return new SniffResult(AssertUtil.checkNotNull(fallback), format, drmSessionManager);
    }

    /**
     * flags is later ORed into createFmp4Extractor payload flags, and forceCea608 matters only
     * when no caption list is given.
     */
    public DefaultExtractorSelector(int flags, boolean forceCea608) {
        this.flags = flags;
        this.forceCea608 = forceCea608;
    }
}
