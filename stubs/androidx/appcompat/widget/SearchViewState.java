package androidx.appcompat.widget;

import android.text.TextUtils;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Stand-in for the part of AppCompat's SearchView that reacts to a query edit (its own text
 * watcher, private there): the stored query, the submit, voice, go and close buttons.
 */
public final class SearchViewState {
    private SearchViewState() {
    }

    public static void onQueryTextChanged(SearchView sv) {
        CharSequence text = sv.mSearchSrcTextView.getText();
        set(sv, "mUserQuery", text);
        boolean isEmpty = TextUtils.isEmpty(text);
        call(sv, "updateSubmitButton", !isEmpty);
        // The voice button shows, and the go button hides, only for an empty query in this state.
        int visibility = View.GONE;
        if ((Boolean) get(sv, "mVoiceButtonEnabled") && !sv.isIconified() && isEmpty) {
            sv.mGoButton.setVisibility(View.GONE);
            visibility = View.VISIBLE;
        }
        sv.mVoiceButton.setVisibility(visibility);
        call(sv, "updateCloseButton");
        call(sv, "updateSubmitArea");
    }

    private static Object get(SearchView sv, String name) {
        try {
            Field field = SearchView.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(sv);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(SearchView sv, String name, Object value) {
        try {
            Field field = SearchView.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(sv, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void call(SearchView sv, String name, Object... args) {
        try {
            Method method = args.length == 0 ? SearchView.class.getDeclaredMethod(name) : SearchView.class.getDeclaredMethod(name, boolean.class);
            method.setAccessible(true);
            method.invoke(sv, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
