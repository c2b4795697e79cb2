/*
 * Supplies many unrelated orderings through one Comparator, with kind picked at construction. Each
 * branch casts both arguments to the type it expects, so comparing elements of any other type
 * throws ClassCastException, and the kind must match the list being sorted. Any kind above 21
 * falls to the last branch.
 */
package app.tasks

import android.view.View
import com.veldato.adapters.CallableContact
import com.veldato.database.entities.CallType
import com.veldato.database.entities.Contact
import com.veldato.database.entities.Wallet
import com.veldato.models.Chat
import com.veldato.services.CrdtGroupManager
import com.veldato.ui.adapters.GroupChatMessage

class ContactComparator(private val kind: Int) : Comparator<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun compare(a: Any?, b: Any?): Int = when (kind) {
        0 -> compareBy<ContactItem> { it.displayName.lowercase() }.compare(a as ContactItem, b as ContactItem)
        // Uppercase and lowercase keys can order differently: here "aZ" precedes "a_" because 'Z'
        // is below '_', while kind 2 puts "a_" first because '_' is below 'z'.
        1 -> compareBy<Contact> { it.displayName.uppercase() }.compare(a as Contact, b as Contact)
        2 -> compareBy<Contact> { it.displayName.lowercase() }.compare(a as Contact, b as Contact)
        3 -> compareByDescending<SharedLink> { it.timestamp }.compare(a as SharedLink, b as SharedLink)
        // Only the exact role string "Owner" sorts first; all other members tie at 1.
        4 -> compareBy<CrdtGroupManager.CrdtMember> { if (it.role == "Owner") 0 else 1 }
            .compare(a as CrdtGroupManager.CrdtMember, b as CrdtGroupManager.CrdtMember)
        5 -> compareBy<GroupChatMessage> { it.timestamp }.compare(a as GroupChatMessage, b as GroupChatMessage)
        // Descending on a Boolean puts pinned chats (true) before unpinned ones.
        6 -> compareByDescending<Pair<Chat, *>> { (c, _) -> c.isPinned }.compare(a as Pair<Chat, *>, b as Pair<Chat, *>)
        // A null lastCall counts as not missed, so those contacts sort after missed calls.
        7 -> compareByDescending<CallableContact> { it.lastCall?.type == CallType.MISSED }
            .compare(a as CallableContact, b as CallableContact)
        8 -> compareByDescending<Wallet> { it.lastUsedAt }.compare(a as Wallet, b as Wallet)
        9 -> compareByDescending<Wallet> { it.lastUsedAt }.compare(a as Wallet, b as Wallet)
        10 -> (a as androidx.recyclerview.widget.s).a - (b as androidx.recyclerview.widget.s).a
        11 -> run {
            val x = a as androidx.recyclerview.widget.d0_2
            val y = b as androidx.recyclerview.widget.d0_2
            if ((x.d == null) != (y.d == null)) {
                // d가 있는 항목이 앞으로
                if (x.d != null) -1 else 1
            } else if (x.a == y.a) {
                // b는 내림차순, 그다음 c는 오름차순
                var i = y.b - x.b
                if (i != 0) i
                else {
                    i = x.c - y.c
                    if (i != 0) i else 0
                }
            } else {
                // a가 true인 항목이 앞으로
                if (x.a) -1 else 1
            }
        }
        12 -> compareBy<Map.Entry<Int, *>> { it.key }.compare(a as Map.Entry<Int, *>, b as Map.Entry<Int, *>)
        13 -> compareBy<Map.Entry<Int, *>> { it.key }.compare(a as Map.Entry<Int, *>, b as Map.Entry<Int, *>)
        14 -> compareBy<f4.g_2> { it.a }.compare(a as f4.g_2, b as f4.g_2)
        15 -> compareBy<f4.i_2> { it.a }.compare(a as f4.i_2, b as f4.i_2)
        // Views higher on screen, with a smaller top, come first.
        16 -> (a as View).top - (b as View).top
        17 -> (a as g2.e_2).b - (b as g2.e_2).b
        18 -> compareBy<h2.g_2> { it.a }.compare(a as h2.g_2, b as h2.g_2)
        19 -> {
            val la = a as View
            val lb = b as View
            val za = d3.m0_2.f(la)
            val zb = d3.m0_2.f(lb)
            // z가 큰 뷰가 앞으로
            when {
                za > zb -> -1
                za < zb -> 1
                else -> 0
            }
        }
        // Relies on the elements' natural ordering; b is passed uncast to compareTo.
        20 -> (a as Comparable<Any?>).compareTo(b)
        21 -> (a as t4.c_2).a - (b as t4.c_2).a
        else -> compareBy<v1.a_2> { it.b }.compare(a as v1.a_2, b as v1.a_2)
    }
}
