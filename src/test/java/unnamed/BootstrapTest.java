package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class BootstrapTest {

    // An id that no entry takes is refused, so MenuFactory.verifyOrFail shows its error.
    @Test
    public void unknownIdIsRefused() {
        // 0 stands for an id that no entry takes.
        assertFalse(Bootstrap.dispatch(0));
    }
}
