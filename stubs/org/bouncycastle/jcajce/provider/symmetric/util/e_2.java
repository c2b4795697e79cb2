package org.bouncycastle.jcajce.provider.symmetric.util;

import java.security.PrivilegedAction;

/** Stand-in for Bouncy Castle's privileged class load (ClassUtil's anonymous action). */
public final class e_2 implements PrivilegedAction<Object> {
    private final String className;

    public e_2(String className, int kind) {
        this.className = className;
    }

    @Override
    public Object run() {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
