/*
 * Adds five nullable payment columns to messages, four TEXT and paymentAmount INTEGER; existing
 * rows get NULL in each, and a column that already exists makes its statement fail.
 */
package app.database.migrations;

public final class PaymentColumnsMigration extends d4.a_2 {
    @Override
    public final void a(i4.a_2 db) {
        db.getClass();
        db.l("ALTER TABLE messages ADD COLUMN paymentQuoteJson TEXT");
        db.l("ALTER TABLE messages ADD COLUMN paymentStatus TEXT");
        db.l("ALTER TABLE messages ADD COLUMN txSignature TEXT");
        db.l("ALTER TABLE messages ADD COLUMN paymentToken TEXT");
        db.l("ALTER TABLE messages ADD COLUMN paymentAmount INTEGER");
    }

    public PaymentColumnsMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }
}
