/*
 * Holds a ContactDao_Impl, one Contact and a case number, and acts as a Kotlin one-argument
 * function. Its invoke forwards the DAO, the contact and the a_2 argument to one of four static
 * ContactDao_Impl methods, chosen by caseIndex.
 */
package app.database.adapter;

import com.veldato.database.dao.ContactDao_Impl;
import com.veldato.database.entities.Contact;
import kotlin.jvm.functions.Function1;
import h4.a_2;

public final class ContactWriteAction implements Function1<Object, Object> {
    public final com.veldato.database.dao.ContactDao_Impl dao;
    public final com.veldato.database.entities.Contact contact;
    public final int caseIndex;

    public ContactWriteAction(com.veldato.database.dao.ContactDao_Impl dao, com.veldato.database.entities.Contact contact, int caseIndex) {
        this.caseIndex = caseIndex;
        this.dao = dao;
        this.contact = contact;
    }

    @Override
    public Object invoke(Object param) {
        // The fields are read into locals once. The cast to a_2 throws ClassCastException for any
        // other argument type before a DAO method runs.
        final com.veldato.database.entities.Contact contactVal = this.contact;
        final a_2 connVal = (a_2) param;
        return switch (this.caseIndex) {
            case 0 -> com.veldato.database.dao.ContactDao_Impl.queryUpdateContact(this.dao, contactVal, connVal);
            case 1 -> com.veldato.database.dao.ContactDao_Impl.queryInsertContact(this.dao, contactVal, connVal);
            case 2 -> com.veldato.database.dao.ContactDao_Impl.queryInsertContactIfAbsent(this.dao, contactVal, connVal);
            // Any caseIndex outside 0 to 2 reaches queryDeleteContact, so an unexpected index runs
            // this branch instead of raising an error.
            default -> com.veldato.database.dao.ContactDao_Impl.queryDeleteContact(this.dao, contactVal, connVal);
        };
    }
}
