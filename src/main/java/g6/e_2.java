package g6;

import b6.C_2;

import f6.p_2;

import java.io.IOException;

public interface e_2 {
    /**
     * Takes the p_2 call together with an IOException.
     */
    void b(p_2 call, IOException e);

    void cancel();

    C_2 f();

    void h();
}
