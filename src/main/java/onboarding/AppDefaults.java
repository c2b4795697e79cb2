package onboarding;

import qa.j0_2;

import ra.d_2;

import va.n_2;

import xa.e_2;

/**
 * primaryEntry is captured once, when this class first loads.
 */
public abstract class AppDefaults {
    public static final d_2 primaryEntry;

    static {
        // Read first so that its holder class is initialized before the entry below.
        e_2 hunk = j0_2.a;
        primaryEntry = n_2.a;
    }
}
