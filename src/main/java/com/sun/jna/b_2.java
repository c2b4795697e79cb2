/*
 * Function whose int picks the branch: zero resolves the held class and the input class through
 * Structure.a, and any other value passes the input to the held DaoDispatcher.
 */
package com.sun.jna;

import app.database.adapter.DaoDispatcher;

import java.util.concurrent.atomic.AtomicInteger;

public final class b_2 implements java.util.function.Function {
    public final int a;
    public final Object b;

    public b_2(int i, Object obj) {
        this.a = i;
        this.b = obj;
    }

    @Override
    public final Object apply(Object obj) {
        if (this.a != 0) {
            return (AtomicInteger) ((DaoDispatcher) this.b).invoke(obj);
        }
        return Structure.a((Class) this.b, (Class) obj);
    }
}
