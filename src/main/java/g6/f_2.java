package g6;

import L2.F0_2;

import b6.y;
import b6.z_2;

import java.io.IOException;

import r6.r_2;
import r6.s_2;
import r6.t_2;

/**
 * Only a and j declare IOException, so callers of those two must handle it.
 */
public interface f_2 {
    void a(F0_2 request) throws IOException;

    r_2 b(F0_2 request, long length);

    t_2 c(z_2 response);

    void cancel();

    void d();

    boolean e();

    void f();

    s_2 g();

    e_2 h();

    long i(z_2 response);

    y j(boolean flag) throws IOException;
}
