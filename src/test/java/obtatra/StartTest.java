package obtatra;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest {

    @Test
    public void startShowsTheLogoThenAKeyShowsTheCredits() {
        RaceCanvas game = Phone.start();
        assertEquals(13, game.screenState);
        Phone.key(Phone.FIRE);
        assertEquals(12, game.screenState);
    }
}
