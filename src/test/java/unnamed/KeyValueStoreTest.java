/*
 * Checks that split cuts at each separator of any length and keeps empty pieces, including one
 * after a trailing separator; text without the separator comes back whole.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class KeyValueStoreTest {

    @Test
    public void splitKeepsEmptyPartsAndLongSeparators() {
        assertArrayEquals(new String[] {"a=1", "", "b=2", ""}, KeyValueStore.split("a=1\n\nb=2\n", "\n"));
        assertArrayEquals(new String[] {"x", "y"}, KeyValueStore.split("x::y", "::"));
        assertArrayEquals(new String[] {"plain"}, KeyValueStore.split("plain", ","));
    }
}
