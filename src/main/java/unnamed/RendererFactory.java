/*
 * Declares one method that returns a q1 array built from a Handler and four output listeners.
 */
package unnamed;

import android.os.Handler;

public interface RendererFactory {

    com.google.android.exoplayer2.q1[] createRenderers(Handler handler, VideoRendererEventListener videoRendererEventListener, com.google.android.exoplayer2.audio.a audioRendererEventListener, TextOutput textOutput, MetadataOutput metadataOutput);
}
