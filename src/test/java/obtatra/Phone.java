package obtatra;

import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Runs the MIDlet in MicroEmulator's Headless phone, in this JVM, and gives it keys as the phone does.
 * Each test class runs in a JVM of its own (surefire reuseForks=false), so each starts a fresh phone.
 */
class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6;

    static RaceCanvas start() {
        Headless.main(new String[]{"--usesystemclassloader", "obtatra.ww_Main"});
        waitFor("the first paint", () -> ww_Main.game.screenWidth > 0);
        return ww_Main.game;
    }

    static void press(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
    }

    static void release(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
    }

    /** Waits until the screen has slid in and takes keys, then presses and releases a key. */
    static void key(int keyCode) {
        RaceCanvas game = ww_Main.game;
        waitFor("the screen to take keys",
                () -> game.slideX > game.screenWidth / 2 - 5 && game.inputPending == 0);
        press(keyCode);
        release(keyCode);
        sleep(150);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
