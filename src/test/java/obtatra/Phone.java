package obtatra;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Runs the MIDlet in MicroEmulator's Headless phone, in this JVM, and gives it keys as the phone does.
 * Each test class runs in a JVM of its own (surefire reuseForks=false), so each starts a fresh phone.
 */
class Phone {
    /**
     * Canvas key codes for the arrows, fire and left soft key. Digit keys are given as their
     * characters, such as '2'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6;

    static RaceCanvas start() {
        // The system class loader puts the MIDlet in this class loader, so the tests can read
        // statics such as ww_Main.game.
        Headless.main(new String[]{"--usesystemclassloader", "obtatra.ww_Main"});
        // Until the first paint sets screenWidth, key() would compare slideX against half of 0 and
        // pass at once.
        waitFor("the first paint", () -> ww_Main.game.screenWidth > 0);
        return ww_Main.game;
    }

    /** Starts the phone and plays from the logo to the main menu. */
    static RaceCanvas toMenu() {
        RaceCanvas game = start();
        // The first FIRE leaves the logo (13) and the second leaves the credits (12).
        key(FIRE);
        key(FIRE);
        // The title screen alone is not enough: loadingTimer must also be 0.
        waitFor("the title", () -> game.screenState == 0 && game.loadingTimer == 0);
        key(FIRE);
        waitFor("the main menu", () -> game.screenState == 4);
        return game;
    }

    /** From the main menu: start game, choose the first or second car, and leave the ladder for the race. */
    static Config race(boolean secondCar) {
        RaceCanvas game = toMenu();
        key(FIRE);
        waitFor("the car choice", () -> game.screenState == 6);
        if (secondCar) {
            key(RIGHT);
        }
        key(FIRE);
        waitFor("the ladder", () -> game.screenState == 5);
        key(FIRE);
        waitRace(game);
        // The car the player drives in this race.
        return game.model.cars[GameWorld.playerIndex];
    }

    static void waitRace(RaceCanvas game) {
        // Both must hold: mode back at stateNone and raceStarted at 1.
        waitFor("the race", () -> game.mode == ww_Main.stateNone && game.raceStarted == 1);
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
        // A key given while the screen slides in or while input is pending may not be handled.
        waitFor("the screen to take keys",
                () -> game.slideX > game.screenWidth / 2 - 5 && game.inputPending == 0);
        press(keyCode);
        release(keyCode);
        // the phone handles events in order: once this runs, the key has been handled
        CountDownLatch handled = new CountDownLatch(1);
        MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay().callSerially(handled::countDown);
        try {
            // Same 60 s limit as waitFor.
            assertTrue("the key was not handled", handled.await(60, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 20 ms for up to 60 s and fails the test, naming what it waited for.
        long end = System.currentTimeMillis() + 60000;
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
