package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

public class GameStateTest {

    private static GameState canvas;

    // MicroEmulator's default device, without a window, so that a Canvas can be made.
    @BeforeClass
    public static void device() throws Exception {
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent component = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return component;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                return GameStateTest.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        DeviceFactory.setDevice(DeviceImpl.create(context, GameStateTest.class.getClassLoader(),
                DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        canvas = new GameState();
    }

    @Test
    public void keyIsPressedForOneFrameAndHeldUntilReleased() {
        GameState.clearKeys();
        canvas.keyPressed(Canvas.KEY_NUM5);
        assertTrue(GameState.isKeyPressed(5));
        assertTrue(GameState.isKeyHeld(5));

        GameState.clearPending();
        assertFalse(GameState.isKeyPressed(5));
        assertTrue(GameState.isKeyHeld(5));

        canvas.keyReleased(Canvas.KEY_NUM5);
        assertFalse(GameState.isKeyHeld(5));
        assertTrue(GameState.releasedKeys[5]);
    }

    @Test
    public void starPoundAndSoftKeysHaveTheirOwnSlots() {
        GameState.clearKeys();
        canvas.keyPressed(Canvas.KEY_STAR);
        canvas.keyPressed(Canvas.KEY_POUND);
        canvas.keyPressed(-6);
        assertTrue(GameState.isKeyPressed(10));
        assertTrue(GameState.isKeyPressed(11));
        assertTrue(GameState.isKeyPressed(12));
        assertFalse(GameState.isKeyPressed(5));
    }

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
