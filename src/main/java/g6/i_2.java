package g6;

import b6.B_2;
import b6.s_2;

import r6.n_2;

import app.util.P5_2;

public final class i_2 extends B_2 {
    public final String i;
    public final long j;
    public final n_2 k;

    public i_2(String typeString, long length, n_2 source) {
        i = typeString;
        j = length;
        k = source;
    }

    /**
     * Returns the length given at construction, unchanged.
     */
    @Override
    public final long b() {
        return j;
    }

    /**
     * Returns null when the type string is null or P5_2.a rejects it with
     * IllegalArgumentException.
     */
    @Override
    public final s_2 d() {
        s_2 result = null;
        String typeString = i;
        if (typeString != null) {
            Q5.i_2 companion = s_2.c;
            try {
                result = P5_2.a(typeString);
            } catch (IllegalArgumentException e) {
                // an unparseable type string yields null
            }
        }
        return result;
    }

    /**
     * Returns the same source object on every call.
     */
    @Override
    public final r6.f_2 k() {
        return k;
    }
}
