/*
 * Checks that formatNumber groups digits by three with commas and keeps the sign in front, and
 * that format gives one value alone or, when the flag is set, two values joined by a dash.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameStateTest {

    @Test
    public void numbersAreGroupedByThousands() {
        assertEquals("0", GameState.formatNumber(0));
        assertEquals("999", GameState.formatNumber(999));
        assertEquals("1,000", GameState.formatNumber(1000));
        assertEquals("-12,345,678", GameState.formatNumber(-12345678));
        assertEquals("5", GameState.format(5, 5, false));
        assertEquals("5-5", GameState.format(5, 5, true));
    }
}
