package obtatra;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RaceTest {

    static boolean effectShown(GameWorld model, int type) {
        for (Config effect : model.effects) {
            if (effect.counter > 0 && effect.initial == type) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void secondCarAcceleratesRaisesDustTurnsAndBrakesWhileTheTimeRuns() {
        Config car = Phone.race(true);
        RaceCanvas game = ww_Main.game;
        assertEquals(GameWorld.aiCarType, car.initial);
        int startX = car.extent;

        Phone.press('2');
        Phone.waitFor("the car to speed up", () -> car.charge >= 8);
        Phone.waitFor("dust", () -> effectShown(game.model, 0));
        Phone.release('2');
        assertTrue(car.extent > startX + 30);
        assertTrue(game.elapsedTime > 0);
        assertTrue(game.sound.sounds[1] != null || game.sound.sounds[2] != null);

        Phone.press('8');
        Phone.waitFor("the car to back up", () -> car.charge < 0);
        Phone.release('8');

        int heading = car.altitude;
        Phone.press('6');
        Phone.waitFor("the car to turn", () -> car.altitude != heading);
        Phone.release('6');
    }
}
