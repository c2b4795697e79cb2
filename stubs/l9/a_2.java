package l9;

/**
 * Stand-in for the emoji library's emoji (renamed): {@code c} its sprite sheet, {@code d} its row
 * on the sheet, {@code f} the next emoji in its variant chain.
 */
public final class a_2 {
    public final String unicode;
    public final int c;
    public final int d;
    public a_2 f;

    public a_2(String unicode, int sheet, int row) {
        this.unicode = unicode;
        this.c = sheet;
        this.d = row;
    }
}
