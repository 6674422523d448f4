/*
 * Serves ClearKey licenses on the phone from one "kid:key" pair. The constructor turns both hex
 * values into unpadded URL-safe Base64, the form that ClearKey's JSON key format uses. Every key
 * request then gets the same JSON response, whatever it asks for.
 */
package unnamed;

import android.util.Base64;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Answers ClearKey license requests on the phone from a "kid:key" license (both in hex), without
 * a license server.
 */
public class LocalMediaDrmCallback implements MediaDrmCallback {
    private String kid;
    private String key;

    public LocalMediaDrmCallback(String license) {
        String[] parts = license.split(":");
        // Surrounding spaces are trimmed from each hex part before decoding.
        kid = toBase64Url(parts[0].trim());
        key = toBase64Url(parts.length > 1 ? parts[1].trim() : "");
    }

    private static String toBase64Url(String hex) {
        // Each pair of hex characters becomes one byte, and an odd last character is dropped. For
        // example, "0a0b" becomes {0x0a, 0x0b}, which encodes to "Cgs".
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * The key request parameters of the DRM sessions.
     */
    public Map<String, String> getSessionOptions() {
        return new HashMap<>();
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) {
        // Any provisioning request throws UnsupportedOperationException.
        throw new UnsupportedOperationException("ClearKey needs no provisioning");
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) {
        // The request's contents and the scheme UUID are ignored. The reply is one symmetric
        // ("oct") key with this id, marked as a temporary license.
        String response = "{\"keys\":[{\"kty\":\"oct\",\"k\":\"" + key + "\",\"kid\":\"" + kid + "\"}],\"type\":\"temporary\"}";
        return response.getBytes(StandardCharsets.UTF_8);
    }

    public void release() {
        kid = null;
        key = null;
    }
}
