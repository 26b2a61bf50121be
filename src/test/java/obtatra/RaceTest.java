/*
 * Races the second car and checks that the throttle, reverse and steering keys change its speed,
 * heading and position, with dust, sound and a running time.
 */
package obtatra;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RaceTest {

    /**
     * Reports whether any live effect, one whose life is above zero, has the given type; type 0 is
     * the dust waited for below.
     */
    static boolean effectShown(GameWorld model, int type) {
        for (Config effect : model.effects) {
            if (effect.life > 0 && effect.type == type) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void secondCarAcceleratesRaisesDustTurnsAndBrakesWhileTheTimeRuns() {
        Config car = Phone.race(true);
        RaceCanvas game = ww_Main.game;
        assertEquals(GameWorld.aiCarType, car.type);
        int startX = car.x;

        Phone.press('2');
        Phone.waitFor("the car to speed up", () -> car.speedX >= 8);
        Phone.waitFor("dust", () -> effectShown(game.model, 0));
        Phone.release('2');
        assertTrue(car.x > startX + 30);
        assertTrue(game.elapsedTime > 0);
        // A sound object exists in slot 1 or 2 once driving starts.
        assertTrue(game.sound.sounds[1] != null || game.sound.sounds[2] != null);

        Phone.press('8');
        Phone.waitFor("the car to back up", () -> car.speedX < 0);
        Phone.release('8');

        int heading = car.direction;
        Phone.press('6');
        Phone.waitFor("the car to turn", () -> car.direction != heading);
        Phone.release('6');
    }
}
