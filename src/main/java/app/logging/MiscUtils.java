/*
 * Collects unrelated static helpers: Android size conversion, SQLite statement execution, RLP
 * encoding, protocol-name lookup, bundle bitmap reading, lazy value creation, reflective
 * instantiation and class loading. The class also declares abstract callbacks for subclasses and
 * gives start and stop empty bodies. Apart from the unused static fields, the helpers hold no
 * state; takeDelayed alone reads and changes shared state, the linked list hanging from
 * PendingTimeout.head.
 */
package app.logging;

import app.network.ActionHandler;

import android.content.Context;
import android.content.res.Resources;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;

import androidx.lifecycle.ViewModel;

import callbacks.StartStopCallback;

import futures.ActionRunnable;
import futures.CompletionListener;
import futures.TaskFuture;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lazyvalue.ContactClickListener;
import lazyvalue.InitMode;
import lazyvalue.LazyValue;
import lazyvalue.LockedLazy;
import lazyvalue.PublishedLazy;
import lazyvalue.Unset;

import buffer.BufferSource;
import buffer.BufferView;

import compat.BundleBitmaps;
import db.ByteResult;
import db.DbStatement;
import errors.Branches;
import functions.NoArgFunction;
import reporting.ErrorReporter;
import rlp.RlpBytes;
import rlp.RlpNode;
import rlp.RlpSequence;
import support.Failures;
import timeout.PendingTimeout;
import app.work.PhotoEditorAction;

/**
 * Assorted static helpers and abstract callback hooks.
 */
public abstract class MiscUtils implements StartStopCallback {
    public static LoggingState sharedInstance;
    public static boolean enabled;

    /**
     * Prints a message with the SLF4J prefix to standard error.
     */
    public static final void printSlf4jWarning(final String message) {
        System.err.println("SLF4J: ".concat(message));
    }

    /**
     * Falls back to the system resources when the context is null or has no resources, so the
     * conversion still works without an activity.
     */
    public static final float spToPx(Integer value, Context context) {
        Resources resources = context != null ? context.getResources() : null;
        if (resources == null) {
            resources = Resources.getSystem();
        }
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the result scales by density and the user's
        // font scale; a null value throws on unboxing.
        return TypedValue.applyDimension(2, (float) value.intValue(), resources.getDisplayMetrics());
    }

    public static final void throwSqlError(final int errorCode, final String message) {
        throw new SQLException("Error code: " + errorCode + ", message: ".concat(message));
    }

    /**
     * Converts each 32-bit half from an int to the raw bits of the equal float value.
     */
    public static final long floatBitsRoundTrip(long packed) {
        // The int half is widened to a float before its bits are taken; for example a half of 1
        // becomes 1.0f, whose raw bits are 0x3F800000.
        long high = (long) Float.floatToRawIntBits((int) (packed >> 32));
        // The masks keep the sign extension of each int from spilling into the other half: the
        // high word keeps only bits 32 to 63 and the low word only bits 0 to 31.
        return (((high << 32) & -4294967296L) | (((long) Float.floatToRawIntBits((int) (packed & 4294967295L))) & 4294967295L));
    }

    /**
     * Both lifecycle callbacks do nothing here; subclasses override whichever they need.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    /**
     * Waits for the first pending timeout to expire and unlinks it. Returns the head node
     * when nothing was scheduled during the idle period, or null when woken early.
     */
    public static PendingTimeout takeDelayed() throws InterruptedException {
        // The head node is a sentinel; the first real timeout is its successor, and the list is
        // expected in deadline order.
        PendingTimeout first = PendingTimeout.head.next;
        if (first == null) {
            long nanos = System.nanoTime();
            // When the list is empty, this waits up to the idle timeout for something to be
            // scheduled.
            PendingTimeout.condition.await(PendingTimeout.idleTimeoutMillis, TimeUnit.MILLISECONDS);
            // The head is returned as a signal only if the list is still empty and the full idle
            // time really passed; an early wake-up or a new entry gives null, so the caller loops.
            if (PendingTimeout.head.next == null && System.nanoTime() - nanos >= PendingTimeout.idleTimeoutNanos) {
                return PendingTimeout.head;
            }
            return null;
        }
        long nanos = System.nanoTime();
        long delay = first.deadline - nanos;
        // For example, a deadline 5000 ns ahead waits at most 5000 ns and returns null, and the
        // entry is unlinked on a later call once its deadline has passed.
        if (delay > 0L) {
            PendingTimeout.condition.await(delay, TimeUnit.NANOSECONDS);
            return null;
        }
        // An expired entry is unlinked and its next link cleared before return, so it keeps no
        // reference into the list.
        PendingTimeout.head.next = first.next;
        first.next = null;
        return first;
    }

    public abstract boolean swapListeners(TaskFuture future, CompletionListener expected, CompletionListener update);

    public abstract boolean swapValue(TaskFuture future, Object expected, Object update);

    public abstract boolean swapRunnables(TaskFuture future, ActionRunnable expected, ActionRunnable update);

    public abstract void onFailure(Throwable error);

    public abstract void onErrorCode(int code);

    /**
     * Returns the view if its source holds data after loading, otherwise the empty view.
     */
    public static BufferView ifNonEmpty(final BufferView src) {
        BufferSource source = src.source;
        // The source is loaded before its length is read; the length may be zero until then.
        source.load();
        if (source.length > 0) {
            return src;
        }
        return BufferView.EMPTY;
    }

    public abstract void onTypefaceLoaded(Typeface typeface, boolean flag);

    /**
     * Copies src[0] to src[4] into dst[offset] to dst[offset + 4]; src needs at least five
     * elements and dst room up to offset + 4, or an index exception is thrown.
     */
    public static void copyFiveLongs(final int offset, final long[] src, final long[] dst) {
        dst[offset] = src[0];
        dst[offset + 1] = src[1];
        dst[offset + 2] = src[2];
        dst[offset + 3] = src[3];
        dst[offset + 4] = src[4];
    }

    public abstract void onAction(PhotoEditorAction action);

    public abstract void setNext(ActionRunnable node, ActionRunnable next);

    public abstract void setThread(ActionRunnable node, Thread thread);

    /**
     * Creates an instance of the given class through its no-argument constructor.
     */
    public static ViewModel newInstanceOf(Class clazz) {
        try {
            try {
                Object result = clazz.getDeclaredConstructor().newInstance();
                ViewModel checked = (ViewModel) result;
                return checked;
            } catch (NoSuchMethodException e1) {
                // Each reflective failure goes to Failures.raise; null is returned only if that
                // call comes back without throwing.
                Failures.raise("Cannot create an instance of ", clazz, e1);
            } catch (InstantiationException e2) {
                Failures.raise("Cannot create an instance of ", clazz, e2);
            } catch (IllegalAccessException e3) {
                Failures.raise("Cannot create an instance of ", clazz, e3);
            }
            return null;
        } catch (Throwable thrown) {
            // Any throwable, including a ClassCastException from a class that is not a ViewModel,
            // is rethrown unchanged and undeclared.
            throw rethrow(thrown);
        }
    }

    /**
     * Prefixes an item with its RLP length header, using the given base offset.
     */
    public static byte[] encodeRlpItem(final int mask, final byte[] item) {
        // A mask of 0x80 marks a byte string and 0xc0 a list; a single byte from 0x00 to 0x7f is
        // its own encoding, and negative bytes (0x80 to 0xff) fail the range test.
        if (item.length == 1 && mask == 0x80 && item[0] >= 0x00 && item[0] <= 0x7f) {
            return item;
        }
        // Payloads up to 55 bytes get one header byte of mask plus length; for example a 3-byte
        // string gets 0x83.
        if (item.length <= 0x37) {
            byte[] temp = new byte[item.length + 1];
            temp[0] = (byte) (mask + item.length);
            System.arraycopy(item, 0, temp, 1, item.length);
            return temp;
        }
        // For longer payloads the length is written big-endian in four bytes, and the loop drops
        // leading zero bytes to leave the shortest form.
        int i = item.length;
        byte[] length1 = new byte[4];
        length1[0] = (byte) ((i >> 24) & 0xff);
        length1[1] = (byte) ((i >> 16) & 0xff);
        length1[2] = (byte) ((i >> 8) & 0xff);
        length1[3] = (byte) (i & 0xff);
        byte[] length = new byte[0];
        for (int q = 0; q < length1.length; q++) {
            if (length1[q] != 0) {
                length = Arrays.copyOfRange(length1, q, length1.length);
                break;
            }
        }
        byte[] temp = new byte[item.length + length.length + 1];
        // The header is mask plus 55 plus the count of length bytes; for example a 56-byte string
        // has length byte 0x38 and header 0x80 + 0x37 + 1 = 0xb8, and a 56-byte list payload gets
        // 0xf8.
        temp[0] = (byte) (mask + 0x37 + length.length);
        System.arraycopy(length, 0, temp, 1, length.length);
        System.arraycopy(item, 0, temp, 1 + length.length, item.length);
        return temp;
    }

    /**
     * Encodes a byte string or, recursively, a list of items in RLP form.
     */
    public static byte[] encodeRlpList(final RlpNode item) {
        // Any node that is not RlpBytes is cast to RlpSequence, so another node type throws
        // ClassCastException.
        if (item instanceof RlpBytes) {
            return encodeRlpItem(0x80, ((RlpBytes) item).bytes);
        }
        final List<RlpNode> list = ((RlpSequence) item).items;

        if (list.isEmpty()) {
            // An empty list encodes to the single byte 0xc0.
            return encodeRlpItem(0xc0, new byte[0]);
        }

        byte[] payload = new byte[0];

        // Each child is encoded recursively and appended, and the whole payload is then wrapped in
        // one list header.
        for (int q = 0; q < list.size(); q++) {
            final byte[] rlpItem = encodeRlpList(list.get(q));
            payload = Arrays.copyOf(payload, payload.length + rlpItem.length);
            System.arraycopy(rlpItem, 0, payload, payload.length - rlpItem.length, rlpItem.length);
        }

        return encodeRlpItem(0xc0, payload);
    }

    /**
     * Compares two int arrays, visiting every element instead of stopping at the first difference.
     */
    public static boolean intArraysEqual(final int[] left, final int[] right) {
        // Arrays of different lengths return at once; only equal-length arrays go through the full
        // loop.
        if (left.length != right.length) {
            return false;
        }
        boolean state = true;
        for (int i = left.length - 1; i >= 0; i--) {
            // The result is ANDed in rather than returned early, so every element is compared and
            // the running time depends only on the length.
            state &= left[i] == right[i];
        }
        return state;
    }

    /**
     * Prepares the statement, steps it once and closes it.
     */
    public static final void executeAndClose(final String sql, final ByteResult resultSet) {
        DbStatement statement = resultSet.prepare(sql);
        try {
            // The finally block closes the statement even when stepping throws.
            statement.step();
        } finally {
            statement.close();
        }
    }

    public static ActionHandler parseProtocol(final String protocol) {
        ActionHandler result;
        // Names must match exactly, in lower case; "h2" maps to HTTP_2 and "spdy/3.1" to SPDY_3.
        if (protocol.equals("http/1.0")) {
            result = ActionHandler.HTTP_1_0;
        } else if (protocol.equals("http/1.1")) {
            result = ActionHandler.HTTP_1_1;
        } else if (protocol.equals("h2_prior_knowledge")) {
            result = ActionHandler.H2_PRIOR_KNOWLEDGE;
        } else if (protocol.equals("h2")) {
            result = ActionHandler.HTTP_2;
        } else if (protocol.equals("spdy/3.1")) {
            result = ActionHandler.SPDY_3;
        } else if (protocol.equals("quic")) {
            result = ActionHandler.QUIC;
        } else {
            // Unknown names go to ErrorReporter.fail; null is returned only if that call returns
            // normally.
            ErrorReporter.fail("Unexpected protocol: ".concat(protocol));
            result = null;
        }
        return result;
    }

    /**
     * Reads the bitmap stored under "data" in the bundle, or null if there is none.
     */
    public static Object getBitmapFromBundle(final Bundle bundle) {
        Object obj;
        // On API level 34 and later, reading is left to BundleBitmaps.read.
        if (Build.VERSION.SDK_INT >= 34) {
            obj = BundleBitmaps.read(bundle);
        } else {
            Class boundClass = Bitmap.class;
            Parcelable publicObject = bundle.getParcelable("data");

            Object candidate = publicObject;

            // An absent "data" entry, or one that is not a Bitmap, gives null instead of a wrong
            // type.
            if (!boundClass.isInstance(publicObject)) {
                candidate = null;
            }

            obj = candidate;
        }
        return obj;
    }

    /**
     * Returns the number of rows changed by the last statement on the connection.
     */
    public static final int getChangeCount(final ByteResult connection) {
        // SQLite's changes() counts rows changed by the most recent INSERT, UPDATE or DELETE on
        // this connection.
        DbStatement statement = connection.prepare("SELECT changes()");
        long changes;
        try {
            statement.step();
            changes = statement.getLong(0);
        } finally {
            statement.close();
        }
        // The long count is narrowed to int; the finally block has already closed the statement.
        return (int) changes;
    }

    /**
     * Creates a lazily initialized value for the given initialization mode.
     */
    public static LazyValue createTransformer(InitMode type, NoArgFunction context) {
        LazyValue transformer;
        Unset dispatcher = Unset.INSTANCE;

        // The choice uses the constant's ordinal, so reordering InitMode's constants changes which
        // lazy type each mode gets.
        switch (type.ordinal()) {
            case 0:
                transformer = new LockedLazy(context);
                break;
            case 1:
                // Modes 1 and 2 store the initializer and start with value set to Unset.INSTANCE;
                // mode 0 passes the initializer to the LockedLazy constructor.
                PublishedLazy published = new PublishedLazy();
                published.initializer = context;
                published.value = dispatcher;
                transformer = published;
                break;
            case 2:
                ContactClickListener contactListener = new ContactClickListener();
                contactListener.initializer = context;
                contactListener.value = dispatcher;
                transformer = contactListener;
                break;
            default:
                Branches.unreachable();
                transformer = null;
        }

        return transformer;
    }

    public static LockedLazy wrapSource(NoArgFunction innerInput) {
        LockedLazy wrapped = new LockedLazy(innerInput);
        return wrapped;
    }

    /**
     * Loads a class through the loader of the given class, or with privileges when it has none.
     * Returns null if the class is not found.
     */
    public static Class loadClassSafely(Class initialClass, String target) {
        try {
            // A null loader means the class came from the bootstrap loader, so that case goes
            // through a privileged action instead.
            ClassLoader classLoaderObj = initialClass.getClassLoader();
            if (classLoaderObj != null) {
                return classLoaderObj.loadClass(target);
            }
            PrivilegedAction action = new org.bouncycastle.jcajce.provider.symmetric.util.e_2(target, 0);
            return (Class) AccessController.doPrivileged(action);
        }
        catch (ClassNotFoundException e) {
            return null;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so a checked exception escapes without a throws clause; the
        // RuntimeException return type lets callers write throw rethrow(x).
        throw (T) thrown;
    }
}
