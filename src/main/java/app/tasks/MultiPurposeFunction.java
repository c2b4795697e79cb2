/*
 * A Function2 whose meaning depends on kind, with target holding the object that kind needs. Kinds
 * 0 and 1 forward to a chat message action and voice-call quality statistics. Kinds 2 and 3 search
 * text from a start index for a delimiter and return a Pair of match index and match length, or
 * null when nothing matches. Any other kind folds one coroutine-context element into a running
 * count, checking that the element matches the collector's own context.
 */
package app.tasks;

import android.view.View;

import com.veldato.ChatActivity;
import com.veldato.database.entities.Message;
import com.veldato.voice.VoiceCallSession;

import kotlin.Pair;
import kotlin.jvm.functions.Function2;

import java.util.Iterator;
import java.util.List;

public final class MultiPurposeFunction implements Function2 {
    public final int kind;
    /**
     * A char array for kind 2, a List of String delimiters for kind 3, a ChatActivity or
     * VoiceCallSession for kinds 0 and 1, and a ua.t otherwise.
     */
    public final Object target;

    public MultiPurposeFunction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object v, Object v2) {
        switch (kind) {
            case 0:
                return ChatActivity.onMessageAction((ChatActivity) target, (Message) v, (View) v2);
            case 1:
                return VoiceCallSession.onQualityStats((VoiceCallSession) target, (Integer) v, (Integer) v2);
            case 2: {
                char[] chars = (char[]) target;
                CharSequence text = (CharSequence) v;
                int startIndex = ((Integer) v2).intValue();
                // A negative index from na.j_2.G0 means no char was found; a match always reports
                // length 1 because each candidate is a single char.
                int index = na.j_2.G0(text, chars, startIndex, false);
                if (index < 0) {
                    return null;
                }
                return new Pair(Integer.valueOf(index), 1);
            }
            case 3: {
                List list = (List) target;
                CharSequence text = (CharSequence) v;
                int startIndex2 = ((Integer) v2).intValue();
                // A single delimiter takes a shorter path through na.j_2.F0 and skips the
                // per-position scan below.
                if (list.size() == 1) {
                    String item = (String) u9.l_2.y0(list);
                    int index2 = na.j_2.F0(text, item, startIndex2, false, 4);
                    if (index2 < 0) {
                        return null;
                    }
                    // Result pairs the match index with the matched delimiter's length
                    return new Pair(Integer.valueOf(index2), Integer.valueOf(item.length()));
                }
                // A negative start is clamped, for example -3 becomes 0.
                int startIndex3 = startIndex2 < 0 ? 0 : startIndex2;
                la.b_2 range = new la.d_2(startIndex3, text.length(), 1);
                int step = range.c;
                int last = range.b;
                if (!(text instanceof String)) {
                    // If the start is already past the range end, nothing can match and null is
                    // returned before scanning.
                    if (!(step > 0 && startIndex3 <= last || step < 0 && last <= startIndex3)) {
                        return null;
                    }
                    while (true) {
                        Iterator iterator = list.iterator();
                        String found = null;
                        // At each position, the delimiters are tried in list order and the first
                        // match wins. With ["a", "ab"] and text "ab", position 0 returns length 1,
                        // not 2.
                        while (iterator.hasNext()) {
                            String it = (String) iterator.next();
                            if (na.j_2.L0(it, 0, text, startIndex3, it.length(), false)) {
                                found = it;
                                break;
                            }
                        }
                        if (found != null) {
                            return new Pair(Integer.valueOf(startIndex3), Integer.valueOf(found.length()));
                        }
                        // The scan stops after testing the range's last position; otherwise it
                        // advances by the range step.
                        if (startIndex3 == last) {
                            break;
                        }
                        startIndex3 += step;
                    }
                } else {
                    if (!(step > 0 && startIndex3 <= last || step < 0 && last <= startIndex3)) {
                        return null;
                    }
                    while (true) {
                        Iterator iterator2 = list.iterator();
                        String found = null;
                        while (iterator2.hasNext()) {
                            String it2 = (String) iterator2.next();
                            // For String text, regionMatches compares the whole delimiter at this
                            // position. For example, text "a,b" with list [",", ";"] from 0 misses
                            // at 0 and returns Pair(1, 1) at 1.
                            if (it2.regionMatches(0, (String) text, startIndex3, it2.length())) {
                                found = it2;
                                break;
                            }
                        }
                        if (found != null) {
                            return new Pair(Integer.valueOf(startIndex3), Integer.valueOf(found.length()));
                        }
                        if (startIndex3 == last) {
                            break;
                        }
                        startIndex3 += step;
                    }
                }
                return null;
            }
            default: {
                ua.t collector = (ua.t) target;
                // v is the running count and v2 the next context element; the collector's own
                // element for the same key is fetched for comparison.
                int count = ((Integer) v).intValue();
                x9.f_2 element = (x9.f_2) v2;
                x9.g_2 key = element.getKey();
                x9.f_2 collectElement = collector.b.k(key);
                // For the qa.v_2.b key, the emitting element is compared with the collector's
                // element after walking up parents. Other keys are compared directly.
                if (key == qa.v_2.b) {
                    qa.b1_2 collectJob = (qa.b1_2) collectElement;
                    qa.b1_2 emissionParent = (qa.b1_2) element;
                    // Walk up through scope coroutines until the collecting job or a non-scope parent is reached
                    while (true) {
                        qa.b1_2 next = null;
                        if (emissionParent == null) {
                            break;
                        }
                        if (emissionParent == collectJob || !(emissionParent instanceof va.q_2)) {
                            break;
                        }
                        // The parent comes from a handle looked up through qa.i1_2.b. A missing
                        // handle ends the walk with null, which passes the check only when the
                        // collector's element is also null.
                        qa.o_2 handle = (qa.o_2) qa.i1_2.b.get((va.q_2) emissionParent);
                        if (handle != null) {
                            next = handle.getParent();
                        }
                        emissionParent = next;
                    }
                    if (emissionParent != collectJob) {
                        throw new IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of "
                                + emissionParent + ", expected child of " + collectJob
                                + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")
                                .toString());
                    }
                    // When both are null, no exception is thrown and the count is left unchanged.
                    if (collectJob != null) {
                        count++;
                    }
                } else if (element != collectElement) {
                    // A mismatch resets the count to Integer.MIN_VALUE. Later matches only add
                    // small increments to it, so the final count cannot equal the number of
                    // elements.
                    count = Integer.MIN_VALUE;
                } else {
                    count++;
                }
                return count;
            }
        }
    }
}
