package androidx.camera.camera2.internal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for an R8 grab-bag of outlined helpers that the renamer filed under a CameraX package:
 * string concatenations and the usual inflation of a list row.
 */
public final class d_2 {
    private d_2() {
    }

    /** Inflates a row layout for parent, as LayoutInflater.from(parent.getContext()) does. */
    public static View f(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }

    public static String n(String a, String b) {
        return a + b;
    }

    public static String C(String a, String b, Object c) {
        return a + b + c;
    }

    public static String o(String a, Object b, String c) {
        return a + b + c;
    }

    public static String q(String a, Object b, String c, Object d, String e) {
        return a + b + c + d + e;
    }

    /** Outlined builder end: value and suffix appended, then the whole text. */
    public static String k(long value, String suffix, StringBuilder builder) {
        return builder.append(value).append(suffix).toString();
    }

    /** Outlined builder start: the five parts appended in order. */
    public static StringBuilder x(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    /** Outlined builder start: first part, a number, a second part, a number, a third part. */
    public static StringBuilder u(int a, int b, String first, String second, String third) {
        return new StringBuilder(first).append(a).append(second).append(b).append(third);
    }

    /** Outlined builder end: a number and a suffix appended, then the whole text. */
    public static String s(StringBuilder builder, int value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }
}
