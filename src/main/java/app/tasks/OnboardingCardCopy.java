/*
 * Holds a card's number text, label, icon integer and click callback in final fields, and
 * compares, hashes and prints them field by field.
 */
package app.tasks;

import androidx.camera.camera2.internal.d_2;
import androidx.recyclerview.widget.u0_2;

import kotlin.jvm.functions.Function0;
import util.StringFormatter;

public final class OnboardingCardCopy {
    public final Function0 action;
    public final int icon;
    public final String label;
    public final String number;

    public OnboardingCardCopy(String str, String str2, int i, Function0 function0) {
        this.number = str;
        this.label = str2;
        this.icon = i;
        this.action = function0;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OnboardingCardCopy)) {
            return false;
        }
        OnboardingCardCopy onboardingCardCopy = (OnboardingCardCopy) obj;
        // A null obj fails the instanceof check and gives false, while a null field on this
        // instance makes the equals calls throw instead.
        return this.number.equals(onboardingCardCopy.number) && this.label.equals(onboardingCardCopy.label) && this.icon == onboardingCardCopy.icon && this.action.equals(onboardingCardCopy.action);
    }

    public final int hashCode() {
        // Uses only the fields that equals checks, which keeps hashCode in step with equals, so
        // add any new field to both methods together.
        return this.action.hashCode() + StringFormatter.combine(this.icon, u0_2.h(this.number.hashCode() * 31, 31, this.label), 31);
    }

    public final String toString() {
        int i = this.icon;
        StringBuilder r = d_2.x("OnboardingCard(num=", this.number, ", label=", this.label, ", icon=");
        r.append(i);
        r.append(", action=");
        r.append(this.action);
        r.append(")");
        return r.toString();
    }
}
