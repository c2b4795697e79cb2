/*
 * Adapts Room's open-delegate callbacks to abstract methods that take a ByteResult instead of the
 * raw SQLiteConnection. Each override wraps the connection it is given in a new ByteResult and
 * forwards it to one of a through g, so a subclass never handles the connection directly. Schema
 * validation returns an o0_2, whose result field is unwrapped for Room.
 */
package androidx.room;

import androidx.sqlite.SQLiteConnection;

import sqlite.ByteResult;

/**
 * RoomOpenDelegate under its renamed name: a createAllTables, b dropAllTables, c onCreate,
 * d onOpen, e onPostMigrate, f onPreMigrate, g onValidateSchema.
 */
public abstract class p0_2 extends RoomOpenDelegate {
    /**
     * The version and both identity hashes go to RoomOpenDelegate unchanged.
     */
    public p0_2(int version, String identityHash, String legacyIdentityHash) {
        super(version, identityHash, legacyIdentityHash);
    }

    public abstract void a(ByteResult connection);

    public abstract void b(ByteResult connection);

    public abstract void c(ByteResult connection);

    public abstract void d(ByteResult connection);

    public abstract void e(ByteResult connection);

    public abstract void f(ByteResult connection);

    public abstract o0_2 g(ByteResult connection);

    @Override
    public void createAllTables(SQLiteConnection connection) {
        // A fresh wrapper is made on every callback; none is kept between calls.
        a(new ByteResult(connection));
    }

    @Override
    public void dropAllTables(SQLiteConnection connection) {
        b(new ByteResult(connection));
    }

    @Override
    public void onCreate(SQLiteConnection connection) {
        c(new ByteResult(connection));
    }

    @Override
    public void onOpen(SQLiteConnection connection) {
        d(new ByteResult(connection));
    }

    @Override
    public void onPostMigrate(SQLiteConnection connection) {
        e(new ByteResult(connection));
    }

    @Override
    public void onPreMigrate(SQLiteConnection connection) {
        f(new ByteResult(connection));
    }

    @Override
    public RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection connection) {
        // Only the wrapped ValidationResult reaches Room; a null return from g throws
        // NullPointerException here.
        return g(new ByteResult(connection)).result;
    }
}
