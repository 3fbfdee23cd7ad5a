package g6;

import okhttp3.Route;
import okhttp3.internal.connection.RealCall;

import java.io.IOException;

public interface e_2 {
    /**
     * Takes the RealCall call together with an IOException.
     */
    void b(RealCall call, IOException e);

    void cancel();

    Route f();

    void h();
}
