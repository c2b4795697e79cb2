/*
 * Binds a list of Contact entities to rows inflated from item_contact, showing the display name, a
 * handle built from it, and an avatar. The list starts empty and is replaced by assigning
 * contacts. Nothing here notifies RecyclerView, so whoever replaces the list must do that. Clicks
 * are wired on each bind to the contactRow view through an ItemClickListener with code 2.
 */
package app.tasks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldato.database.entities.Contact;
import com.veldato.views.AvatarView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.veldato.R;

public final class ContactListAdapter
extends RecyclerView.Adapter {
    public final ActionCallback listener;
    public List contacts;

    public ContactListAdapter(ActionCallback actionCallback) {
        this.listener = actionCallback;
        // Starting with an empty list makes getItemCount return 0 before any data arrives, instead
        // of failing on null.
        this.contacts = kotlin.collections.CollectionsKt.emptyList();
    }

    @Override
    public final int getItemCount() {
        return this.contacts.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int n) {
        ContactViewHolder contactViewHolder = (ContactViewHolder)viewHolder;
        Contact contact = (Contact)this.contacts.get(n);
        contactViewHolder.nameView.setText(contact.getDisplayName());
        TextView textView = contactViewHolder.usernameView;
        // Example: the display name "Ana Maria" becomes "@anamaria". Locale.ROOT keeps the
        // lowercasing the same in every device language, and then every space is removed.
        String lowerName = contact.getDisplayName().toLowerCase(Locale.ROOT);
        textView.setText("@".concat(kotlin.text.StringsKt.replace(lowerName, " ", "", false)));
        AvatarView avatarView = contactViewHolder.avatarView;
        avatarView.setName(contact.getDisplayName());
        String profilePictureBase64 = contact.getProfilePictureBase64();
        // A null or empty picture string clears the photo. Without the clear, a recycled holder
        // would keep the previous contact's image.
        if (profilePictureBase64 != null && profilePictureBase64.length() != 0) {
            avatarView.setPhotoBase64(contact.getProfilePictureBase64());
        } else {
            avatarView.clearPhoto();
        }
        // A new listener is set on every bind so a recycled row always refers to the contact now
        // shown at this position.
        contactViewHolder.itemView.findViewById(R.id.contactRow).setOnClickListener(new ItemClickListener(contactViewHolder, 2, contact));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int n) {
        View view = androidx.camera.camera2.internal.d_2.f(parent, R.layout.item_contact, parent, false);
        // requireNonNull throws if inflation returns null; every holder receives the same adapter
        // listener.
        return new ContactViewHolder(Objects.requireNonNull(view), this.listener);
    }
}
