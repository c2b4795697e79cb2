/*
 * Looks up the groupIcon, groupName and groupMembers views once in the constructor and keeps them
 * as TextViews, so binding code reads the fields instead of searching the view tree again.
 */
package app.tasks;

import android.view.View;
import android.widget.TextView;

import org.veldato.R;

public final class GroupViewHolder extends androidx.recyclerview.widget.z1_2 {
   public final TextView icon;
   public final TextView nameView;
   public final TextView membersView;

   public GroupViewHolder(View view) {
      super(view);
      View found = view.findViewById(R.id_2.groupIcon);
      this.icon = (TextView) found;
      found = view.findViewById(R.id_2.groupName);
      this.nameView = (TextView) found;
      found = view.findViewById(R.id_2.groupMembers);
      this.membersView = (TextView) found;
   }
}
