package c5;

import android.view.View;

import java.util.ArrayList;
import java.util.Stack;

/** Stand-in for the photo editor's graphic manager (renamed): {@code c} the added views, {@code h} the redo stack. */
public final class m_2 {
    public final ArrayList<View> c = new ArrayList<>();
    public final Stack<View> h = new Stack<>();
}
