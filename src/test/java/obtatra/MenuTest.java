/*
 * Walks the main menu by keys and checks each item's effect on the shared RaceCanvas state, with
 * the cursor kept between visits.
 */
package obtatra;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MenuTest {

    @Test
    public void menuWrapsTogglesSoundCyclesRankAndOpensInstructionsAndFastestTimes() {
        RaceCanvas game = Phone.toMenu();
        // The cursor starts at item 1 and wraps both ways: UP gives 6, DOWN gives 1 again.
        Phone.key(Phone.UP);
        assertEquals(6, game.menuIndex);
        Phone.key(Phone.DOWN);
        assertEquals(1, game.menuIndex);

        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals(0, RaceCanvas.soundOn);
        Phone.key(Phone.FIRE);
        assertEquals(1, RaceCanvas.soundOn);

        // Item 4 cycles the static rank 1, 2, 3 and back to 1.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals(2, RaceCanvas.rank);
        Phone.key(Phone.FIRE);
        assertEquals(3, RaceCanvas.rank);
        Phone.key(Phone.FIRE);
        assertEquals(1, RaceCanvas.rank);

        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitFor("fastest times", () -> game.screenState == 9);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the main menu", () -> game.screenState == 4);

        // Coming back from fastest times leaves the cursor on item 5, so three UPs reach item 2.
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        assertEquals(2, game.menuIndex);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the instructions", () -> game.screenState == 8);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the main menu", () -> game.screenState == 4);
    }
}
