/*
 * Adapts one database instance to a Function0 so a holder can build one of twenty values on
 * demand. The constructor fixes the target database and an index, and each invoke call passes the
 * database to the static createLazyValue method picked by that index. Both fields are final, so a
 * given provider reaches the same method on the same instance every time.
 */
package app.database.migrations;

import com.veldato.database.VeldaToDatabase_Impl;
import kotlin.jvm.functions.Function0;

/**
 * Wraps one VeldaToDatabase_Impl instance with an index that picks which of its lazy
 * initializers invoke runs.
 */
public final class DaoProvider implements Function0<Object> {
    /**
     * Set once at construction; 0 to 18 map to createLazyValue0 to createLazyValue18, and any
     * other value goes to createLazyValue19.
     */
    public final int index;
    public final VeldaToDatabase_Impl database;

    public DaoProvider(VeldaToDatabase_Impl database, int n) {
        this.index = n;
        this.database = database;
    }

    // Dispatches to the database's lazy initializer selected by index.
    @Override
    public final Object invoke() {
        int n = this.index;
        VeldaToDatabase_Impl database = this.database;
        // Example: index 7 calls createLazyValue7(database); index 19, 25 or -1 all fall through
        // to default and call createLazyValue19. The static method is called again on each invoke.
        switch (n) {
            case 0: {
                return VeldaToDatabase_Impl.createLazyValue0(database);
            }
            case 1: {
                return VeldaToDatabase_Impl.createLazyValue1(database);
            }
            case 2: {
                return VeldaToDatabase_Impl.createLazyValue2(database);
            }
            case 3: {
                return VeldaToDatabase_Impl.createLazyValue3(database);
            }
            case 4: {
                return VeldaToDatabase_Impl.createLazyValue4(database);
            }
            case 5: {
                return VeldaToDatabase_Impl.createLazyValue5(database);
            }
            case 6: {
                return VeldaToDatabase_Impl.createLazyValue6(database);
            }
            case 7: {
                return VeldaToDatabase_Impl.createLazyValue7(database);
            }
            case 8: {
                return VeldaToDatabase_Impl.createLazyValue8(database);
            }
            case 9: {
                return VeldaToDatabase_Impl.createLazyValue9(database);
            }
            case 10: {
                return VeldaToDatabase_Impl.createLazyValue10(database);
            }
            case 11: {
                return VeldaToDatabase_Impl.createLazyValue11(database);
            }
            case 12: {
                return VeldaToDatabase_Impl.createLazyValue12(database);
            }
            case 13: {
                return VeldaToDatabase_Impl.createLazyValue13(database);
            }
            case 14: {
                return VeldaToDatabase_Impl.createLazyValue14(database);
            }
            case 15: {
                return VeldaToDatabase_Impl.createLazyValue15(database);
            }
            case 16: {
                return VeldaToDatabase_Impl.createLazyValue16(database);
            }
            case 17: {
                return VeldaToDatabase_Impl.createLazyValue17(database);
            }
            case 18: {
                return VeldaToDatabase_Impl.createLazyValue18(database);
            }
            default: {
                return VeldaToDatabase_Impl.createLazyValue19(database);
            }
        }
    }
}
