/*
 * Wraps one byte, which World draws as an arrow's label.
 */
package unnamed;

public final class Token {

    public final byte value;

    public Token(byte value) {
        this.value = value;
    }
}
