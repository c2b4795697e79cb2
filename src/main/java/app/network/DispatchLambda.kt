/*
 * Packs many small zero-argument actions into one function object. switchId picks a branch of
 * invoke, and target supplies the one object that branch casts and works on. Callers fix both
 * values through a constructor and later call invoke, which returns the branch's result, or Unit
 * for branches run only for their effects. Both fields are final, so an instance always runs the
 * same branch. The branches range from database and statement setup to grouping entries by key,
 * draining change sets under a lock, and input-method lookups.
 */
package app.network

import android.content.Context
import android.database.sqlite.SQLiteOpenHelper
import android.os.Trace
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager

import androidx.lifecycle.d1_2
import androidx.lifecycle.u0_2
import androidx.room.j0_2
import androidx.room.w0_2

import i0.e1_2
import i0.k1_2
import i0.m0_2
import i0.n0_2
import i0.o1

import java.io.File
import java.util.concurrent.CancellationException

import javax.net.ssl.SSLPeerUnverifiedException

import m1.d0_2
import m1.z0_2

import n1.l1_2

import w.g0_2

import kotlin.jvm.internal.Lambda

class DispatchLambda : Lambda<Any?>, () -> Any? {
    /**
     * Selects the branch of invoke; any value outside 0 to 20 runs the last branch.
     */
    val switchId: Int
    /**
     * The object the chosen branch casts to its expected type; a target that does not match
     * switchId fails with ClassCastException when invoke runs.
     */
    val target: Any?

    @Suppress("UNCHECKED_CAST")
    @Override
    override fun invoke(): Any? {
        return when (this.switchId) {
            0 -> {
                (this.target as List<*>?)
            }
            1 -> {
                // Calls the wrapped function and expects a List. An SSLPeerUnverifiedException
                // becomes an empty list, while any other exception reaches the caller.
                try {
                    (this.target as () -> Any?).invoke() as List<*>
                } catch (e: SSLPeerUnverifiedException) {
                    emptyList<Any>()
                }
            }
            2  -> {
                u0_2.f(this.target as d1_2)
            }
            3  -> {
                val database = (this.target as androidx.room.n_2).a
                // True unless the database is in compatibility mode and not open; compatibility
                // mode with no open connection yields false.
                !database.`inCompatibilityMode$room_runtime_release`() || database.isOpenInternal()
            }
            4 -> {
                // The SQL text comes from the holder's b() and is compiled on its a field.
                val statement = this.target as w0_2
                val sql = statement.b()
                (statement.a as j0_2).compileStatement(sql)
            }
            5 -> {
                (this.target as b2.n_2).b()
            }
            6  -> {
                (this.target as c5.c_2).open(":memory:")
            }
            7  -> {
                val holder = (this.target as c4.b_2).a
                (holder.a_3 as i4.e_2).databaseName
                val database = (holder.a_3 as i4.e_2).F()
                val connection = c4.a_2(database)
                c4.d_2(connection)
            }
            8 -> {
                throw NullPointerException()
            }
            9  -> {
                val entries = (this.target as e1_2).a
                val size = entries.size
                val groups = w.b0_2(size)
                for (i in 0 until entries.size) {
                    val entry = entries[i] as n0_2
                    var value: Any? = entry
                    // Keys with a non-null b become an m0_2 pair of a and b, so entries with the
                    // same a but different b land in separate groups.
                    val key: Any = if (entry.b != null) {
                        m0_2(entry.a, entry.b)
                    } else {
                        entry.a
                    }

                    // f returns the slot of an existing key, or a negative value when the key is
                    // absent.
                    val index = groups.f(key)
                    val absent = index < 0
                    val existing = if (absent) {
                        null
                    } else {
                        groups.c[index]
                    }
                    // Entries sharing a key are collected into one list
                    if (existing != null) {
                        // A single prior entry is stored bare. The second arrival wraps both in a
                        // w.a0_2 of capacity 2, and later ones append to that list, so a group
                        // value is either one entry or a list.
                        if (existing is w.a0_2) {
                            existing.a(value)
                            value = existing
                        } else {
                            g0_2.a
                            val merged = w.a0_2(2)
                            merged.a(existing)
                            merged.a(value)
                            value = merged
                        }
                    }
                    if (absent) {
                        // The bitwise inverse of a negative lookup result is the insertion slot;
                        // for example, -4 means slot 3.
                        val insertIndex = index.inv()
                        groups.b[insertIndex] = key
                        groups.c[insertIndex] = value
                    } else {
                        groups.c[index] = value
                    }
                }
                // The filled map goes to k0.a_2, and that result is returned.
                k0.a_2(groups)
            }
            10 -> {
                val recomposer = this.target as o1
                // Taking the continuation and checking the state both happen under recomposer.b.
                // Once the state is at or below ShuttingDown, the call throws with recomposer.d as
                // the cause instead of returning the continuation.
                val awaiter = synchronized(recomposer.b) {
                    val continuation = recomposer.e()
                    if ((recomposer.t.value as k1_2) <= k1_2.ShuttingDown) {
                        val cause = recomposer.d
                        throw CancellationException("Recomposer shutdown; frame clock awaiter will never resume").apply {
                            initCause(cause)
                        }
                    }
                    continuation
                }
                // Resumption happens after the lock is released, and only when e() returned a
                // continuation.
                if (awaiter != null) {
                    (awaiter as qa.l_2).resumeWith(Result.success(Unit))
                }

                Unit
            }
            11 -> {
                val factory = this.target as j4.h
                val name = factory.b
                val helper: SQLiteOpenHelper
                // Only with a non-null name and flag h is the name turned into a path under
                // noBackupFilesDir; otherwise b is passed as given, null included.
                if (name != null && factory.h) {
                    val context: Context = factory.a
                    val file = File(context.noBackupFilesDir!!, name)
                    helper = j4.g_2(factory.a, file.absolutePath, a3.c_2(24, false), factory.c, factory.m)
                } else {
                    helper = j4.g_2(factory.a, factory.b, a3.c_2(24, false), factory.c, factory.m)
                }
                // Write-ahead logging follows factory.y on both paths.
                helper.setWriteAheadLoggingEnabled(factory.y)
                helper
            }
            12 -> {
                val layoutDelegate: d0_2 = (this.target as m1.a0_2).D
                layoutDelegate.o.w = true
                val lookahead = layoutDelegate.p
                // p may be null; the flag is set on it only when it is present.
                lookahead?.apply { this.t = true }
                Unit
            }
            13 -> {
                val block = this.target as (z0.n_2) -> Any?
                val scope = z0_2.F
                // The block runs first, so scope.h holds its final value when the bounds from
                // offset 0 are built and stored in scope.k.
                block.invoke(scope)
                val sizeValue = scope.h
                val bounds = w5.d1_2.a(0L, sizeValue)
                scope.k = z0.k_2(bounds)
                Unit
            }
            14 -> {
                this.target as l1_2
                Unit
            }
            15 -> {
                // The whole pass repeats while q0.o_2.a reports true for the same observer.
                do {
                    val observer = this.target as q0.o_2
                    synchronized(observer.g) {
                        // The c flag is checked and set inside the lock, so a nested call does not
                        // iterate the same change sets again; finally clears it even if a callback
                        // throws.
                        if (!observer.c) {
                            observer.c = true
                            try {
                                val scopeMaps = observer.f
                                val content = scopeMaps.a
                                val count = scopeMaps.c
                                for (i in 0 until count) {
                                    val scopeMap = content[i] as q0.n_2
                                    val changed = scopeMap.g
                                    val onChanged = scopeMap.a
                                    val elements = changed.b
                                    val metadata = changed.a
                                    // Each metadata Long packs one control byte for each of 8
                                    // slots. A metadata array of size 1 gives lastIndex -1, which
                                    // skips the scan.
                                    val lastIndex = metadata.size - 2
                                    if (lastIndex >= 0) {
                                        var group = 0
                                        while (true) {
                                            var word = metadata[group]
                                            // Skip groups with no full slot (mask 0x8080808080808080)
                                            if (((word.inv() shl 7) and word and -9187201950435737472L) != -9187201950435737472L) {
                                                // Every group but the last scans 8 slots. At group
                                                // == lastIndex the difference is 0, and (0).inv()
                                                // ushr 31 is 1, so the last group scans 8 - 1 = 7.
                                                val slots = 8 - ((group - lastIndex).inv() ushr 31)
                                                for (slot in 0 until slots) {
                                                    // A control byte below 128 marks a full slot, whose
                                                    // element sits at group * 8 + slot.
                                                    if ((word and 0xffL) < 128L) {
                                                        onChanged.invoke(elements[(group shl 3) + slot])
                                                    }
                                                    word = word shr 8
                                                }
                                                if (slots != 8) {
                                                    // A short scan means the last group was just
                                                    // processed, so the outer loop ends.
                                                    break
                                                }
                                            }
                                            if (group == lastIndex) {
                                                break
                                            }
                                            group++
                                        }
                                    }
                                    // b() is called on the change set after all its elements have
                                    // been dispatched.
                                    changed.b()
                                }
                            } finally {
                                observer.c = false
                            }
                        }
                    }
                } while (q0.o_2.a(this.target as q0.o_2))
                Unit
            }
            16 -> {
                val dispatcher = this.target as t1.a_2
                // g is cleared before a() runs, inside a trace section that finally closes even if
                // a() throws.
                dispatcher.g = null
                Trace.beginSection("OnPositionedDispatch")
                try {
                    dispatcher.a()
                } finally {
                    Trace.endSection()
                }
                Unit
            }
            17 -> {
                (this.target as x0.m_2).r()
                Unit
            }
            18 -> {
                // The lookup through the view's context is cast to InputMethodManager; a null
                // result makes the cast throw.
                val systemService = ((this.target as c5.b_2).b as View).context.getSystemService("input_method")
                systemService as InputMethodManager
            }
            19 -> {
                val view = (this.target as c5.c_2).b as View
                // With fullEditor false, this is a basic input connection bound to the view.
                BaseInputConnection(view, false)
            }
            20 -> {
                y.d_2.c((this.target as qa.y_2).e())
            }
            else -> {
                // Builds an array of nulls as long as the target array.
                arrayOfNulls<y4.c_2>((target as Array<ta.g_2>).size)
            }
        }
    }

    /**
     * Fixes the branch and target for later invoke calls; super(0) marks the lambda as taking no
     * arguments.
     */
    constructor(i: Int, obj: Any?) : super(0) {
        this.switchId = i
        this.target = obj
    }

    constructor(obj: Any?, i: Int, extra: Any?) : super(0) {
        this.switchId = i
        this.target = obj
    }

    /**
     * Always selects branch 1, so invoke runs function0 with the fallback to an empty list on
     * SSLPeerUnverifiedException.
     */
    constructor(function0: () -> Any?) : super(0) {
        this.switchId = 1
        this.target = function0
    }
}
