package obtatra;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WallTest {

    @Test
    public void carDrivenIntoBarricadesStopsThereAndThrowsSparks() {
        // round 1: the car starts on row 20 facing right, with a row of barricades on row 16
        Config car = Phone.race(false);
        GameWorld model = ww_Main.game.model;
        Phone.press(Phone.LEFT);
        // Direction 0 or 1 counts as facing up.
        Phone.waitFor("the car to face up", () -> car.direction <= 1);
        Phone.release(Phone.LEFT);
        Phone.press(Phone.UP);
        Phone.waitFor("sparks", () -> RaceTest.effectShown(model, 3));
        // UP is held 500 ms more to show the car stays stopped.
        Phone.sleep(500);
        Phone.release(Phone.UP);
        // The car stays in row 17, next to the barricades on row 16, with speedY not above 0.
        assertEquals(17, (car.y - 10) / GameWorld.cellSize);
        assertTrue(car.speedY <= 0);
    }
}
