/*
 * Steps from the logo through credits and loading to the title and main menu, checking screen
 * states and that loading replaces the title image and fills the image arrays.
 */
package obtatra;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

public class StartTest {

    @Test
    public void logoCreditsLoadingAndTitleLeadToTheMainMenu() {
        RaceCanvas game = Phone.start();
        assertEquals(13, game.screenState);
        assertNotNull(game.model.titleImage);
        Object logo = game.model.titleImage;
        Phone.key(Phone.FIRE);
        // key waits until FIRE is handled, so the new state is visible at once.
        assertEquals(12, game.screenState);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the title", () -> game.screenState == 0 && game.loadingTimer == 0);
        assertNotSame(logo, game.model.titleImage);
        // the first and the last images of the pack are in place
        assertNotNull(game.model.flagImage);
        assertNotNull(game.model.arrowRightImage);
        assertNotNull(game.model.tileImages[19]);
        assertNotNull(game.model.effectImages[3][0]);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the main menu", () -> game.screenState == 4);
    }
}
