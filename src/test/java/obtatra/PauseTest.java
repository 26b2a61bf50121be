/*
 * Pauses a race with the left soft key, checks the clock stands still, resumes with the first
 * pause item and quits with the second.
 */
package obtatra;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PauseTest {

    @Test
    public void leftSoftKeyPausesThenResumeOrQuit() {
        Phone.race(false);
        RaceCanvas game = ww_Main.game;
        // in a race the keys go straight to the controls
        Phone.press(Phone.SOFT_LEFT);
        Phone.release(Phone.SOFT_LEFT);
        Phone.waitFor("the pause menu", () -> game.screenState == 1 && game.mode == ww_Main.stateStart);
        // Reading the time, sleeping 300 ms and finding it unchanged shows that the paused game
        // does not advance elapsedTime.
        int pausedAt = game.elapsedTime;
        Phone.sleep(300);
        assertEquals(pausedAt, game.elapsedTime);
        Phone.key(Phone.FIRE);
        Phone.waitRace(game);
        Phone.waitFor("the time to run again", () -> game.elapsedTime > pausedAt);

        Phone.press(Phone.SOFT_LEFT);
        Phone.release(Phone.SOFT_LEFT);
        Phone.waitFor("the pause menu", () -> game.screenState == 1);
        // DOWN moves to the quit item.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the main menu", () -> game.screenState == 4);
    }
}
