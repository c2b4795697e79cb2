package app.tasks;

import android.text.Spannable;

import com.veldato.ChatActivity;

import java.util.regex.Matcher;

import kotlin.jvm.functions.Function0;
import na.h;
import s5.n_2;

/**
 * Index 0 expects a ChatActivity and a String. Any other index expects an h and a Spannable.
 */
public final class ChatSpanSupplier implements Function0 {
    public final int switching_field;
    public final Object f$0;
    public final CharSequence f$1;

    public ChatSpanSupplier(CharSequence charSequence, Object obj, int i) {
        this.switching_field = i;
        this.f$0 = obj;
        this.f$1 = charSequence;
    }

    public final Object invoke() {
        switch (this.switching_field) {
            case 0:
                return ChatActivity.onCreate$lambda$0((ChatActivity) this.f$0, (String) this.f$1);
            default:
                h patternHolder = (h) this.f$0;
                Spannable spannable = (Spannable) this.f$1;
                // Matches h's pattern against the whole spannable, starting at offset 0.
                Matcher matcher = patternHolder.a.matcher(spannable);
                return n_2.c(matcher, 0, spannable);
        }
    }
}
