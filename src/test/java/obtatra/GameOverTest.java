/*
 * Holds the throttle past the qualifying time and checks that the round ends in game over at level
 * 0, then FIRE returns to the main menu.
 */
package obtatra;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GameOverTest {

    @Test
    public void crossingTheFinishTooLateIsGameOverThenTheMenu() {
        Phone.race(false);
        RaceCanvas game = ww_Main.game;
        // For rank 1 this is 1800 - (80 - 60) = 1780.
        int qualifyingTime = 1800 - (RaceCanvas.rank * 80 - 60);
        Phone.waitFor("the qualifying time to pass", () -> game.elapsedTime >= qualifyingTime);
        Phone.press('2');
        Phone.waitFor("the end of the round", () -> game.mode != ww_Main.stateNone);
        Phone.release('2');
        assertEquals(2, game.screenState);
        assertEquals(0, GameWorld.levelIndex);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the main menu", () -> game.screenState == 4);
    }
}
