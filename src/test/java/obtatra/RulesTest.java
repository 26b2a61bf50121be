/*
 * Starts the phone once and then calls RaceCanvas and GameWorld methods directly, checking
 * scoring, qualifying, standings, car physics and image loading. All tests share one game and
 * static fields such as rank, so each test that changes rank sets it back to 1.
 */
package obtatra;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RulesTest {
    static RaceCanvas game;

    @BeforeClass
    public static void startPhone() {
        game = Phone.start();
    }

    @Test
    public void scoreStoreKeepsTheBestTimePerRank() {
        RaceCanvas.rank = 2;
        game.elapsedTime = 3000;
        game.saveBestTime();
        game.elapsedTime = 4000;
        game.saveBestTime();
        // A new ScoreStore reads 3000 after 3000 and then 4000 were saved, so the lower time is
        // kept and reaches the store, not only the game's own copy.
        ScoreStore reopened = new ScoreStore();
        assertTrue(reopened.openStore());
        reopened.loadEntry(2);
        assertEquals(3000, reopened.getEntryScore());

        game.elapsedTime = 2500;
        game.saveBestTime();
        game.records.loadEntry(2);
        assertEquals(2500, game.records.getEntryScore());
        // Rank 1 is still 0, so each rank has its own entry.
        game.records.loadEntry(1);
        assertEquals(0, game.records.getEntryScore());
        RaceCanvas.rank = 1;
    }

    @Test
    public void roundQualifiesOnlyUnderItsTimeForTheRank() {
        RaceCanvas.rank = 3;
        GameWorld.levelIndex = 1;
        // With a previous total of 1000, a round of 1719 qualifies at rank 3: it moves to the
        // ladder at level 2 and stores 2719 as the new total.
        game.model.raceTimes[0][1] = 1000;
        game.elapsedTime = 1000 + 1719;
        game.startRound();
        assertEquals(5, game.screenState);
        assertEquals(2, GameWorld.levelIndex);
        assertEquals(2719, game.model.raceTimes[0][1]);

        GameWorld.levelIndex = 1;
        game.model.raceTimes[0][1] = 1000;
        // One more tick, 1720, fails and gives game over with the level unchanged.
        game.elapsedTime = 1000 + 1720;
        game.startRound();
        assertEquals(2, game.screenState);
        assertEquals(1, GameWorld.levelIndex);
        RaceCanvas.rank = 1;
    }

    @Test
    public void ladderSortsTheTimesAndCarriesTheCars() {
        int[] times = {500, 300, 900, 100, 700, 200, 800, 400, 600, 1000, 50};
        for (int car = 0; car < 11; car++) {
            game.model.raceTimes[car][0] = car;
            game.model.raceTimes[car][1] = times[car];
        }
        // Only rows 0 to 9 end up ranked, fastest first, so car 10 with 50 is left out.
        game.sortStandings();
        int[] cars = {3, 5, 1, 7, 0, 8, 4, 6, 2, 9};
        for (int place = 0; place < 10; place++) {
            assertEquals(cars[place], game.standings[place][0]);
            assertEquals(times[cars[place]], game.standings[place][1]);
        }
    }

    @Test
    public void carSpeedIsLimitedAndFrictionActsOnEvenFrames() {
        GameWorld world = new GameWorld(game);
        world.initCarTrails();
        Config car = new Config(GameWorld.playerCarType);
        car.maxSpeed = 20;
        car.acceleration = 1;
        car.directionsPerPose = 2;
        car.direction = 4;
        car.friction = 1;
        car.x = 320;
        car.y = 320;
        car.throttle = 1;
        car.speedX = 20;
        world.frameCount = 1;
        // At maxSpeed 20 with the throttle on, speed stays 20 and x moves by it, from 320 to 340.
        world.updateCarPhysics(car, (byte) 1, (byte) 1, 0);
        assertEquals(20, car.speedX);
        assertEquals(340, car.x);

        car.direction = 12;
        car.speedX = -20;
        world.updateCarPhysics(car, (byte) 1, (byte) 1, 0);
        assertEquals(-20, car.speedX);

        car.throttle = 0;
        world.frameCount = 2;
        world.updateCarPhysics(car, (byte) 1, (byte) 1, 0);
        // With the throttle off on even frame 2, friction 1 takes -20 to -19 and later speedY from
        // 5 to 4; odd frame 3 leaves speedY at 4.
        assertEquals(-19, car.speedX);
        car.speedY = 5;
        world.updateCarPhysics(car, (byte) 1, (byte) 1, 0);
        assertEquals(4, car.speedY);
        world.frameCount = 3;
        world.updateCarPhysics(car, (byte) 1, (byte) 1, 0);
        assertEquals(4, car.speedY);
    }

    @Test
    public void packIndexGivesEachImageItsOwnSizeInOrder() {
        GameWorld world = new GameWorld(game);
        world.openPakIndex();
        assertTrue(world.usesSortedPak);
        // The pack index has 68 entries; loading two images moves pakIndex to 2, and each image
        // keeps its own size.
        assertEquals(68, world.pakCount);
        Image flag = world.loadPakImage("/flag.png");
        assertEquals(16, flag.getWidth());
        assertEquals(12, flag.getHeight());
        Image arrow = world.loadPakImage("/arrowright.png");
        assertEquals(8, arrow.getWidth());
        assertEquals(2, world.pakIndex);
    }
}
