/*
 * Value holder with final fields for a card's number string, label, icon integer and callback,
 * with field-wise equality, hashing and a readable text form.
 */
package app.tasks;

import androidx.camera.camera2.internal.d_2;
import androidx.recyclerview.widget.u0_2;

import kotlin.jvm.functions.Function0;
import util.StringFormatter;

public final class OnboardingCard {
    public final Function0 action;
    public final int icon;
    public final String label;
    public final String number;

    public OnboardingCard(String str, String str2, int i, Function0 function0) {
        this.number = str;
        this.label = str2;
        this.icon = i;
        this.action = function0;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OnboardingCard)) {
            return false;
        }
        OnboardingCard onboardingCard = (OnboardingCard) obj;
        // Expects a non-null number, label and action, since a null one makes this comparison
        // throw NullPointerException. Callbacks are compared with their own equals.
        return this.number.equals(onboardingCard.number) && this.label.equals(onboardingCard.label) && this.icon == onboardingCard.icon && this.action.equals(onboardingCard.action);
    }

    public final int hashCode() {
        // Built from the same four fields that equals compares, so a change to one method needs a
        // matching change to the other to keep equal cards hashing alike.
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
