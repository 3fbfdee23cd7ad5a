/*
 * Wraps a type string, a length and an open BufferedSource as an OkHttp ResponseBody, returning
 * the stored values unchanged.
 */
package g6;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;

public final class i_2 extends ResponseBody {
    public final String i;
    public final long j;
    public final BufferedSource k;

    public i_2(String typeString, long length, BufferedSource source) {
        i = typeString;
        j = length;
        k = source;
    }

    @Override
    public final long contentLength() {
        return j;
    }

    /**
     * Returns null when the type string is null or MediaType.get rejects it with
     * IllegalArgumentException.
     */
    @Override
    public final MediaType contentType() {
        // The type is parsed on every call and not cached. "text/plain; charset=utf-8" yields a
        // MediaType, while "not a type" makes MediaType.get throw, so null is returned.
        MediaType result = null;
        String typeString = i;
        if (typeString != null) {
            MediaType.Companion companion = MediaType.Companion;
            try {
                result = companion.get(typeString);
            } catch (IllegalArgumentException e) {
                // an unparseable type string yields null
            }
        }
        return result;
    }

    @Override
    public final BufferedSource source() {
        return k;
    }
}
