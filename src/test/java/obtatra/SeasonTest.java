/*
 * Plays all five rounds holding the throttle and checks that each ends on the ladder with the
 * player first, then that the season's total time is saved as the best for the current rank.
 */
package obtatra;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SeasonTest {

    @Test
    public void fiveQualifyingRoundsEndTheSeasonAndKeepItsTimeForTheRank() {
        Phone.race(false);
        RaceCanvas game = ww_Main.game;
        for (int round = 1; round <= 5; round++) {
            Phone.press('2');
            Phone.waitFor("the end of round " + round, () -> game.mode != ww_Main.stateNone);
            Phone.release('2');
            assertEquals(5, game.screenState);
            assertEquals(round, GameWorld.levelIndex);
            // "My Car" leads the ladder
            assertEquals(99, game.standings[0][0]);
            if (round < 5) {
                Phone.key(Phone.FIRE);
                Phone.waitRace(game);
            }
        }
        // elapsedTime after round 5 is the season total that the record must match.
        int seasonTime = game.elapsedTime;
        Phone.key(Phone.FIRE);
        Phone.waitFor("season over", () -> game.screenState == 2);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the main menu", () -> game.screenState == 4);
        // From item 1, four DOWNs reach item 5, fastest times.
        for (int i = 0; i < 4; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
        Phone.waitFor("fastest times", () -> game.screenState == 9);
        game.records.loadEntry(RaceCanvas.rank);
        assertEquals(seasonTime, game.records.getEntryScore());
    }
}
