package app.tasks;

import android.text.Spannable;

import com.veldato.ChatActivity;

import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

/**
 * Index 0 expects a ChatActivity and a String. Any other index expects a Regex and a Spannable.
 */
public final class ChatSpanSupplier implements Function0 {
    public final int caseId;
    public final Object f$0;
    public final CharSequence f$1;

    public ChatSpanSupplier(CharSequence charSequence, Object obj, int i) {
        this.caseId = i;
        this.f$0 = obj;
        this.f$1 = charSequence;
    }

    public final Object invoke() {
        switch (this.caseId) {
            case 0:
                return ChatActivity.onCreate$lambda$0((ChatActivity) this.f$0, (String) this.f$1);
            default:
                Regex pattern = (Regex) this.f$0;
                Spannable spannable = (Spannable) this.f$1;
                // Matches the pattern against the whole spannable, starting at offset 0.
                return pattern.find(spannable, 0);
        }
    }
}
