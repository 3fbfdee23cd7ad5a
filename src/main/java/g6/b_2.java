package g6;

import b6.E_2;

/**
 * Declares no members of its own; it only implements E_2.
 */
public final class b_2 implements E_2 {}
