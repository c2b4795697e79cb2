/*
 * Caches a Curve: getKey calls the abstract createKey on first use, under the object lock, and
 * returns that same instance on later calls.
 */
package app.crypto.keys;

import ec.Curve;

public abstract class KeyProvider {
    public EcParameters parameters;
    public Curve key;

    public abstract Curve createKey();

    public abstract EcParameters createParameters();

    public final synchronized Curve getKey() {
        if (this.key == null) {
            this.key = createKey();
        }
        return this.key;
    }
}
