/*
 * Drives the game's full-screen canvas: key events become held and pressed flags on the GameWorld
 * model during a race, and menu navigation between numbered screen states otherwise. A Timer
 * running a RepaintTask is created on the first paint; paint then takes the race path when mode
 * equals ww_Main.stateNone and otherwise calls render, which switches on screenState. Menu screen
 * changes set screenState, raise inputPending and lower slideX, and both keyPressed and render
 * hold back menu work while slideX is at or below screenWidth/2 - 5. startRound scores a finished
 * round against a rank-dependent target, gives the other cars random times, sorts everyone into
 * standings and saves the best season time through ScoreStore. Times count 600 units per minute
 * and are shown as minutes:seconds.
 */
package obtatra;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends the Nokia FullCanvas, so the whole display is drawable and soft keys reach keyPressed as
 * raw negative key codes such as -6.
 */
class RaceCanvas extends FullCanvas {
    public int screenWidth;
    public int screenHeight;
    /**
     * One-based cursor whose range depends on the screen: 1..2 on the pause menu, 1..6 on the main
     * menu and 1..bestTime+1 on car select, where it also picks the car whose stats and sprite are
     * drawn.
     */
    public int menuIndex = 1;
    /**
     * Starts at 12, the title credits; keyPressed and render switch on it (0 after loading, 1
     * pause, 2 game over or season over, 4 main menu, 5 ladder, 6 car select, 8 instructions, 9
     * fastest times, 11 round end, 13 logo).
     */
    public int screenState = 12;
    /**
     * Set to 1 together with every slideX step taken on a screen change.
     */
    byte inputPending;
    /**
     * Horizontal position of the title image on menu screens and the gate for menu input and
     * drawing: keys and menu text act only while slideX > screenWidth/2 - 5. As a byte it holds
     * -128..127, and the (byte) casts wrap any result outside that range.
     */
    byte slideX;
    byte slideStart;
    /**
     * While positive, render draws the title image sliding vertically through drawSlideLogo
     * instead of horizontally.
     */
    byte introTimer;
    /**
     * Static, so the sound setting, volume and rank are shared by every instance; main menu item 3
     * flips soundOn between 1 and 0.
     */
    public static int soundOn = 1;
    public static int volumeLevel = 1;
    /**
     * 1 beginner, 2 amateur, 3 pro; it picks which ScoreStore entry saveBestTime and the
     * fastest-times screen use, and each step up tightens startRound's qualifying target by 80.
     */
    public static int rank = 1;
    /**
     * The footer hint in render appears only once this class-wide counter exceeds 20; paint
     * increments the model's frameCount, which is a different field.
     */
    public static int frameCount;
    /**
     * Zero means idle; a key on the title credits sets it to 2, and each render then counts it up
     * and loads the game assets once it passes 10.
     */
    int loadingTimer = 0;
    /**
     * Season clock: paint adds 8 per race frame, only main menu item 1 resets it to 0, and
     * startRound measures each round as the difference from the player's checkpoint in
     * raceTimes[0][1].
     */
    int elapsedTime;
    /**
     * Scratch text and its pixel width, overwritten by every draw method before use.
     */
    String labelText;
    String rank1Label = "Rank 1 :";
    String rank2Label = "Rank 2 :";
    String rank3Label = "Rank 3 :";
    int labelWidth;
    int introFrames = 0;
    int raceStarted = 0;
    /**
     * RGB values for Graphics.setColor; shadowColor (black) is drawn one pixel right and down of
     * each label as a drop shadow, and titleColor is used as the shadow on the title credits.
     */
    int shadowColor = 0;
    int titleColor = 4473924;
    int highlightColor = 12303291;
    int textColor = 16777215;
    /**
     * Replaced in the constructor by the font height plus one; every screen lays out its rows in
     * multiples of it around screenHeight / 2.
     */
    private int lineHeight = 12;
    /**
     * Compared with ww_Main.stateNone in keyPressed and paint to choose race handling or menu
     * handling; startRound and changeScreen set it to ww_Main.stateStart to leave the race.
     */
    public int mode;
    int[][] trackSegments;
    public Font font;
    public ww_Main midlet;
    public ScoreStore records;
    private Display display;
    /**
     * Null before the first paint and after stopTimer; paint tests for null to decide whether to
     * start a new timer.
     */
    public Timer timer;
    private TimerTask repaintTask;
    /**
     * Shared GameWorld holding race state, input flags, images, levels and car times; this canvas
     * reads and writes its fields directly.
     */
    public GameWorld model;
    public SoundPlayer sound;
    /**
     * Eleven rows of [car id, time], rebuilt by sortStandings from model.raceTimes; id 99 marks
     * the player's row.
     */
    public int[][] standings;
    /**
     * Scratch value: startRound stores the level here before it changes, and drawMainMenu,
     * drawGameOver and drawRoundEnd overwrite it while drawing.
     */
    int roundNumber;
    /**
     * Loaded from score entry 1 at start, then reused on car select as the upper bound of
     * menuIndex minus one.
     */
    int bestTime;
    int countdownTicks = 0;
    int spareCounter = 0;
    int scoreIndex = 0;
    int tempCounter = 0;
    Random random = new Random();

    /**
     * Wires the model, sound player and score store to this canvas, then reads the rank-1 stored
     * time into bestTime; openStore runs before the first loadEntry and getEntryScore pair, and
     * getEntryScore reports the entry most recently loaded.
     */
    public RaceCanvas(ww_Main midlet) {
        this.midlet = midlet;
        this.model = new GameWorld(this);
        this.sound = new SoundPlayer(this);
        this.records = new ScoreStore();
        this.display = Display.getDisplay(midlet);
        // Eleven rows match the eleven rows sortStandings copies from model.raceTimes.
        this.standings = new int[11][2];
        this.elapsedTime = 0;
        this.records.openStore();
        this.records.loadEntry(1);
        this.bestTime = this.records.getEntryScore();
        this.slideStart = -60;
        this.trackSegments = new int[40][4];

        // A failed image load is swallowed, so construction carries on with titleImage left
        // unchanged.
        try {
            this.model.titleImage = Image.createImage("/legal.png");
        } catch (Exception ignored) {
        }

        this.font = Font.getDefaultFont();
        // Replaces the default font with face 0, style 0 and size 8, which are MIDP's FACE_SYSTEM,
        // STYLE_PLAIN and SIZE_SMALL.
        this.font = Font.getFont(0, 0, 8);
        // One spare pixel between rows; with a 12-pixel font, rows are 13 pixels apart.
        this.lineHeight = this.font.getHeight() + 1;

        // Column 1 of all 40 segments starts at 0.
        for(int segment = 0; segment < 40; ++segment) {
            this.trackSegments[segment][1] = 0;
        }

    }

    /**
     * Cancels the repaint timer and drops the reference; since paint creates a new timer whenever
     * the field is null, the next paint restarts the frame ticks.
     */
    public void stopTimer() {
        if(this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

    }

    /**
     * Copies all eleven [id, time] rows from model.raceTimes, then orders rows 0..9 by ascending
     * time, swapping id and time together so each car keeps its own time; row 10 is copied but
     * never compared. Nine passes of nine neighbour comparisons are enough for ten rows, and equal
     * times keep their order because only a strict > swaps. Example: times 50, 30, 40 with ids 1,
     * 2, 3 end as 30, 40, 50 with ids 2, 3, 1.
     */
    void sortStandings() {
        for(int car = 0; car < 11; ++car) {
            this.standings[car][0] = this.model.raceTimes[car][0];
            this.standings[car][1] = this.model.raceTimes[car][1];
        }

        // bubble sort of the first ten entries by time
        for(int pass = 0; pass < 9; ++pass) {
            for(int idx = 0; idx < 9; ++idx) {
                if(this.standings[idx][1] > this.standings[idx + 1][1]) {
                    int swap = this.standings[idx + 1][1];
                    this.standings[idx + 1][1] = this.standings[idx][1];
                    this.standings[idx][1] = swap;
                    swap = this.standings[idx + 1][0];
                    this.standings[idx + 1][0] = this.standings[idx][0];
                    this.standings[idx][0] = swap;
                    System.out.println("Time Moved");
                }
            }
        }

    }

    /**
     * Writes through the static ww_Main.game reference rather than this, putting that object into
     * menu mode on the given screen; setControlKeys calls it with 1 to open the pause menu.
     */
    void changeScreen(int state) {
        ww_Main.game.mode = ww_Main.stateStart;
        ww_Main.game.screenState = state;
    }

    /**
     * Clears only the Held flag of the released key; Pressed flags are not touched here. Both the
     * raw key code and its game action are checked, so a key matched either way is released.
     */
    protected void keyReleased(int keyCode) {
        // getGameAction yields 0 for keys with no game action, which falls through to the default
        // case below.
        int gameAction = this.getGameAction(keyCode);

        // Negative codes are the FullCanvas arrow keys, which this code reads as -1 up, -2 down,
        // -3 left and -4 right, so they are released even where getGameAction does not map them.
        switch(keyCode) {
            case -4:
                this.model.rightHeld = false;
                break;
            case -3:
                this.model.leftHeld = false;
                break;
            case -2:
                this.model.downHeld = false;
                break;
            case -1:
                this.model.upHeld = false;
                break;
            case KEY_POUND:
                this.model.poundHeld = false;
                break;
            case KEY_STAR:
                this.model.starHeld = false;
                break;
            case KEY_NUM0:
                this.model.key0Held = false;
                break;
            case KEY_NUM1:
                this.model.key1Held = false;
                break;
            case KEY_NUM2:
                this.model.key2Held = false;
                break;
            case KEY_NUM3:
                this.model.key3Held = false;
                break;
            case KEY_NUM4:
                this.model.key4Held = false;
                break;
            case KEY_NUM5:
                this.model.key5Held = false;
                break;
            case KEY_NUM6:
                this.model.key6Held = false;
                break;
            case KEY_NUM7:
                this.model.key7Held = false;
                break;
            case KEY_NUM8:
                this.model.key8Held = false;
                break;
            case KEY_NUM9:
                this.model.key9Held = false;
                break;
            default:
                break;
        }

        // Releasing by game action as well covers FIRE, which has no raw code in the first switch,
        // and any device key mapped to a direction.
        switch(gameAction) {
            case UP:
                this.model.upHeld = false;
                break;
            case LEFT:
                this.model.leftHeld = false;
                break;
            case RIGHT:
                this.model.rightHeld = false;
                break;
            case DOWN:
                this.model.downHeld = false;
                break;
            case FIRE:
                this.model.fireHeld = false;
                break;
            default:
                break;
        }

    }

    /**
     * Auto-repeat counts as a fresh press, so holding a direction keeps scrolling menus and sets
     * the race Pressed flags again on each repeat.
     */
    protected void keyRepeated(int keyCode) {
        this.keyPressed(keyCode);
    }

    /**
     * Race-time input: each recognised key sets a Held flag, cleared again by keyReleased, and a
     * Pressed flag, which nothing in this class clears. Both switches run, so a digit key that the
     * device also maps to a direction sets both its digit flags and the direction flags.
     * gameAction is the value keyPressed already computed for this key.
     */
    protected void setControlKeys(int keyCode, int gameAction) {
        switch(keyCode) {
            // The left soft key pauses the race: changeScreen(1) switches to menu mode on the
            // pause screen and the cursor is reset to resume.
            case -6:
                this.changeScreen(1);
                this.menuIndex = 1;
                break;
            case -4:
                this.model.rightHeld = true;
                this.model.rightPressed = true;
                break;
            case -3:
                this.model.leftHeld = true;
                this.model.leftPressed = true;
                break;
            case -2:
                this.model.downHeld = true;
                this.model.downPressed = true;
                break;
            case -1:
                this.model.upHeld = true;
                this.model.upPressed = true;
                break;
            case KEY_POUND:
                this.model.poundHeld = true;
                this.model.poundPressed = true;
                break;
            case KEY_STAR:
                this.model.starHeld = true;
                this.model.starPressed = true;
                break;
            case KEY_NUM0:
                this.model.key0Held = true;
                this.model.key0Pressed = true;
                break;
            case KEY_NUM1:
                this.model.key1Held = true;
                this.model.key1Pressed = true;
                break;
            case KEY_NUM2:
                this.model.key2Held = true;
                this.model.key2Pressed = true;
                break;
            case KEY_NUM3:
                this.model.key3Held = true;
                this.model.key3Pressed = true;
                break;
            case KEY_NUM4:
                this.model.key4Held = true;
                this.model.key4Pressed = true;
                break;
            case KEY_NUM5:
                this.model.key5Held = true;
                this.model.key5Pressed = true;
                break;
            case KEY_NUM6:
                this.model.key6Held = true;
                this.model.key6Pressed = true;
                break;
            case KEY_NUM7:
                this.model.key7Held = true;
                this.model.key7Pressed = true;
                break;
            case KEY_NUM8:
                this.model.key8Held = true;
                this.model.key8Pressed = true;
                break;
            case KEY_NUM9:
                this.model.key9Held = true;
                this.model.key9Pressed = true;
                break;
            default:
                break;
        }

        // FIRE can be set only through this game-action switch, since no raw code above maps to
        // it.
        switch(gameAction) {
            case UP:
                this.model.upHeld = true;
                this.model.upPressed = true;
                break;
            case LEFT:
                this.model.leftHeld = true;
                this.model.leftPressed = true;
                break;
            case RIGHT:
                this.model.rightHeld = true;
                this.model.rightPressed = true;
                break;
            case DOWN:
                this.model.downHeld = true;
                this.model.downPressed = true;
                break;
            case FIRE:
                this.model.fireHeld = true;
                this.model.firePressed = true;
                break;
            default:
                break;
        }

    }

    /**
     * Routes keys by mode: during a race they go to setControlKeys, otherwise they drive the
     * screen state machine, but only while slideX is above screenWidth/2 - 5. Most screen changes
     * lower slideX by 2 to 5 (120 from the title), dropping it under the gate so later keys are
     * ignored until slideX is raised past it again. Example: on a 128-pixel screen the gate is 59,
     * so slideX 60 accepts one key and becomes 55 after a 5-step change.
     */
    protected void keyPressed(int keyCode) {
        int gameAction = this.getGameAction(keyCode);

        if(this.mode == ww_Main.stateNone) {
            this.setControlKeys(keyCode, gameAction);
        } else if(this.slideX > this.screenWidth / 2 - 5) {
            switch(this.screenState) {
                // Any key on the post-loading screen opens the main menu.
                case 0:
                    this.screenState = 4;
                    this.inputPending = 1;
                    this.slideX = (byte)(this.slideX - 5);
                    break;
                // Pause menu: up and down move between resume and quit game, and select acts on
                // the highlighted item.
                case 1:
                    // '*', '#' and the left soft key act as select
                    if(keyCode == KEY_STAR || keyCode == KEY_POUND || keyCode == -6) {
                        gameAction = FIRE;
                    }

                    switch(gameAction) {
                        case UP:
                            // Sound 9 accompanies cursor moves and sound 10 accompanies selections
                            // throughout these menus.
                            this.sound.play(9);
                            --this.menuIndex;
                            // Wraps within 1..2: moving up from 1 lands on 2, and down from 2
                            // lands on 1.
                            if(this.menuIndex < 1) {
                                this.menuIndex = 2;
                            }
                            break;
                        case DOWN:
                            this.sound.play(9);
                            ++this.menuIndex;
                            if(this.menuIndex > 2) {
                                this.menuIndex = 1;
                            }
                            break;
                        case FIRE:
                            this.sound.play(10);
                            switch(this.menuIndex) {
                                // Item 1 sets the race screen with a 2-step slide; item 2 drops to
                                // the main menu with the cursor back on its first item.
                                case 1:
                                    this.inputPending = 1;
                                    this.slideX = (byte)(this.slideX - 2);
                                    this.screenState = ww_Main.raceScreen;
                                    break;
                                case 2:
                                    this.screenState = 4;
                                    this.inputPending = 1;
                                    this.slideX = (byte)(this.slideX - 5);
                                    this.menuIndex = 1;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // Any key on the game-over screen returns to the main menu.
                case 2:
                    this.inputPending = 1;
                    this.slideX = (byte)(this.slideX - 2);
                    this.screenState = 4;
                    break;
                // Each key here flips model.directionSign between 1 and -1, and model.scale steps
                // 1 to 3: at 1 or 2 the race screen follows with scale one higher, at 3 the
                // round-end screen (11) follows instead. Example: scale 1 gives a race at scale 2,
                // scale 2 a race at scale 3, scale 3 the round end.
                case 3:
                    if(this.model.directionSign == 1) {
                        this.model.directionSign = -1;
                    } else {
                        this.model.directionSign = 1;
                    }

                    if(this.model.scale == 3) {
                        this.inputPending = 1;
                        this.slideX = (byte)(this.slideX - 4);
                        this.screenState = 11;
                    } else {
                        this.inputPending = 1;
                        this.slideX = (byte)(this.slideX - 5);
                        this.screenState = ww_Main.raceScreen;
                        // Clearing raceStarted makes paint show the get-ready countdown again
                        // before cars move.
                        this.raceStarted = 0;
                        ++this.model.scale;
                    }
                    break;
                // Main menu with six items: start game, instructions, sound, rank, fastest times
                // and exit.
                case 4:
                    if(keyCode == KEY_STAR || keyCode == KEY_POUND || keyCode == -6) {
                        gameAction = FIRE;
                    }

                    switch(gameAction) {
                        case UP:
                            this.sound.play(9);
                            --this.menuIndex;
                            // Wraps within 1..6 in both directions.
                            if(this.menuIndex < 1) {
                                this.menuIndex = 6;
                            }
                            break;
                        case DOWN:
                            this.sound.play(9);
                            ++this.menuIndex;
                            if(this.menuIndex > 6) {
                                this.menuIndex = 1;
                            }
                            break;
                        case FIRE:
                            switch(this.menuIndex) {
                                // New game: fresh car stats, level 0, season clock 0 and every
                                // car's id and time zeroed in both raceTimes and standings, then
                                // on to car select (6).
                                case 1:
                                    this.sound.play(10);
                                    this.screenState = 6;
                                    this.model.initCarStats();
                                    this.inputPending = 1;
                                    this.slideX = (byte)(this.slideX - 5);
                                    this.model.levelIndex = 0;
                                    this.elapsedTime = 0;

                                    for(int car = 0; car < 11; ++car) {
                                        this.model.raceTimes[car][1] = 0;
                                        this.standings[car][1] = 0;
                                        this.standings[car][0] = 0;
                                        this.model.raceTimes[car][0] = 0;
                                    }
                                    break;
                                case 2:
                                    this.sound.play(10);
                                    this.screenState = 8;
                                    this.inputPending = 1;
                                    this.slideX = (byte)(this.slideX - 5);
                                    break;
                                case 3:
                                    // Items 3 and 4 change settings in place with no sound, slide
                                    // or screen change, so the next render shows the new label.
                                    if(soundOn == 0) {
                                        soundOn = 1;
                                    } else {
                                        soundOn = 0;
                                    }
                                    break;
                                case 4:
                                    // Cycles 1, 2, 3 and back to 1.
                                    ++rank;
                                    if(rank > 3) {
                                        rank = 1;
                                    }
                                    break;
                                case 5:
                                    this.sound.play(10);
                                    this.screenState = 9;
                                    this.inputPending = 1;
                                    this.slideX = (byte)(this.slideX - 5);
                                    break;
                                case 6:
                                    this.midlet.destroyApp(false);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // After the ladder, levelIndex above 4 means rounds 0..4 are done: the best time
                // is saved and screen 2 shows the season-over text; otherwise the next level
                // starts with the get-ready overlay reset.
                case 5:
                    this.inputPending = 1;
                    this.slideX = (byte)(this.slideX - 5);
                    if(this.model.levelIndex > 4) {
                        this.saveBestTime();
                        System.out.println("UpdatedScore");
                        this.screenState = 2;
                        return;
                    }

                    this.screenState = ww_Main.raceScreen;
                    this.model.startLevel();
                    this.raceStarted = 0;
                    break;
                // Car select: bestTime is set to 1 before the range check, so LEFT and RIGHT cycle
                // menuIndex through 1..2.
                case 6:
                    this.records.loadEntry(1);
                    this.bestTime = 1;
                    if(this.bestTime < 1) {
                        this.bestTime = 4;
                    }

                    if(keyCode == KEY_STAR || keyCode == KEY_POUND || keyCode == -6) {
                        gameAction = FIRE;
                    }

                    switch(gameAction) {
                        case LEFT:
                            --this.menuIndex;
                            if(this.menuIndex < 1) {
                                this.menuIndex = this.bestTime + 1;
                            }
                            break;
                        case RIGHT:
                            ++this.menuIndex;
                            if(this.menuIndex > this.bestTime + 1) {
                                this.menuIndex = 1;
                            }
                            break;
                        // Select records menuIndex as the chosen car, sets mapOffsetY to 2 for car
                        // 1 and 1 for any other, and shows the ladder (5), where the next key
                        // starts the level.
                        case FIRE:
                            this.inputPending = 1;
                            this.slideX = (byte)(this.slideX - 5);
                            this.screenState = 5;
                            this.model.chosenCar = this.menuIndex;
                            if(this.menuIndex == 1) {
                                this.model.mapOffsetY = 2;
                            } else {
                                this.model.mapOffsetY = 1;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 8:
                    this.inputPending = 1;
                    this.slideX = (byte)(this.slideX - 5);
                    this.screenState = 4;
                    break;
                case 9:
                    this.inputPending = 1;
                    this.slideX = (byte)(this.slideX - 5);
                    this.screenState = 4;
                    break;
                // A key on the title credits starts loading: loadingTimer 2 lets render show the
                // loading text, and the 120-step drop keeps menu keys out meanwhile. Example:
                // slideX 60 becomes -60.
                case 12:
                    this.loadingTimer = 2;
                    this.inputPending = 1;
                    this.slideX = (byte)(this.slideX - 120);
                    this.sound.play(6);
                    break;
                // A key on the logo screen returns to the title credits, with no slide step.
                case 13:
                    this.screenState = 12;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Scores the round just raced. The player's round time is elapsedTime minus raceTimes[0][1],
     * the clock at the last qualification; it qualifies when strictly below the level's target,
     * base - (rank*80 - 60), with bases 1800, 1900, 2100, 2900 and 3000 for levels 0..4. Example:
     * level 0 at rank 2 gives 1800 - 100 = 1700, so a 1650 round shows the ladder (5) while 1700
     * stays on game over (2). Qualifying also moves the checkpoint to the current clock and
     * advances levelIndex.
     */
    public void startRound() {
        this.sound.stopAll();
        this.mode = ww_Main.stateStart;
        int targetTime = 0;
        this.inputPending = 1;
        this.slideX = (byte)(this.slideX - 4);
        // Game over is the default; only a qualifying round below switches to the ladder.
        this.screenState = 2;
        this.roundNumber = this.model.levelIndex;
        // Id 99 tags the player's row, which drawLadder prints as My Car.
        this.model.raceTimes[0][0] = 99;
        System.out.println("CountDown " + this.elapsedTime);
        System.out.println("Track Speed " + (this.elapsedTime - this.model.raceTimes[0][1]));
        // The switch reads the level before any increment; model.levelIndex and
        // GameWorld.levelIndex name the same static field, so the increment inside a case affects
        // the next call, not this one.
        switch(this.model.levelIndex) {
            case 0:
                // Rank 1 subtracts 20 from the base, rank 2 subtracts 100 and rank 3 subtracts
                // 180.
                if(this.elapsedTime - this.model.raceTimes[0][1] < 1800 - (rank * 80 - 60)) {
                    this.screenState = 5;
                    this.model.raceTimes[0][1] = this.elapsedTime;
                    ++GameWorld.levelIndex;
                }

                targetTime = 1800 - (rank * 80 - 60);
                break;
            case 1:
                if(this.elapsedTime - this.model.raceTimes[0][1] < 1900 - (rank * 80 - 60)) {
                    this.screenState = 5;
                    this.model.raceTimes[0][1] = this.elapsedTime;
                    ++GameWorld.levelIndex;
                }

                targetTime = 1900 - (rank * 80 - 60);
                break;
            case 2:
                if(this.elapsedTime - this.model.raceTimes[0][1] < 2100 - (rank * 80 - 60)) {
                    this.screenState = 5;
                    this.model.raceTimes[0][1] = this.elapsedTime;
                    ++GameWorld.levelIndex;
                }

                targetTime = 2100 - (rank * 80 - 60);
                break;
            case 3:
                if(this.elapsedTime - this.model.raceTimes[0][1] < 2900 - (rank * 80 - 60)) {
                    this.screenState = 5;
                    this.model.raceTimes[0][1] = this.elapsedTime;
                    ++GameWorld.levelIndex;
                }

                targetTime = 2900 - (rank * 80 - 60);
                break;
            case 4:
                if(this.elapsedTime - this.model.raceTimes[0][1] < 3000 - (rank * 80 - 60)) {
                    this.screenState = 5;
                    this.model.raceTimes[0][1] = this.elapsedTime;
                    ++GameWorld.levelIndex;
                }

                targetTime = 3000 - (rank * 80 - 60);
                break;
            default:
                break;
        }

        // Cars 1..9 add this round's time to their running totals: when nextRandom() % 4 is 1 the
        // target minus nextRandom() % 60, otherwise the target plus nextRandom() % 300, each term
        // drawn separately. Example: target 1780 and a draw of 30 in the first branch add 1750.
        // Each car's id is rewritten as its index so standings can name it; row 10 is left
        // untouched.
        for(int car = 1; car < 10; ++car) {
            if(this.model.nextRandom() % 4 == 1) {
                this.model.raceTimes[car][1] = this.model.raceTimes[car][1] + targetTime - this.model.nextRandom() % 60;
            } else {
                this.model.raceTimes[car][1] = this.model.raceTimes[car][1] + targetTime + this.model.nextRandom() % 300;
            }

            this.model.raceTimes[car][0] = car;
        }

        // Resets the stage counter that screen 3 steps through.
        this.model.scale = 1;
        // Sorting comes after every total has been updated, so standings reflect the season so
        // far.
        this.sortStandings();
        if(this.roundNumber > 5) {
            this.saveBestTime();
            System.out.println("UpdatedScore");
            this.screenState = 2;
        }

    }

    /**
     * Per frame: starts the timer on the first paint or after stopTimer, passes the current canvas
     * size to the model, then draws either the race or the current menu screen.
     */
    protected void paint(Graphics graphics) {
        if(this.timer == null) {
            this.timer = new Timer();
            this.repaintTask = new RepaintTask(this);
            // The task first runs 100 ms after scheduling and then every 100 ms.
            this.timer.schedule(this.repaintTask, 100L, 100L);
        }

        // Sizes are refreshed every frame so layout follows any change in canvas size.
        this.model.viewWidth = this.getWidth();
        this.model.viewHeight = this.getHeight();
        this.screenHeight = this.getHeight();
        this.screenWidth = this.getWidth();
        graphics.setFont(this.font);
        if(this.mode == ww_Main.stateNone) {
            ++this.model.frameCount;
            // The clock, car updates and effects advance only after the get-ready countdown has
            // set raceStarted; before that the scene is drawn still.
            if(this.raceStarted == 1) {
                this.elapsedTime += 8;
                this.model.updateCars(graphics);
                this.model.updateEffects(graphics);
            }

            // Drawing order sets the layering: tiles at the bottom, then cars, effects, tree tiles
            // over the cars, and the HUD on top.
            this.model.drawTiles(graphics);
            this.model.drawCars(graphics);
            this.model.drawEffects(graphics);
            this.model.drawTreeTiles(graphics);
            this.model.drawHud(graphics);
            if(this.raceStarted != 1) {
                this.drawGetReady(graphics);
            }
        } else {
            this.render(graphics);
        }

    }

    /**
     * Advances introFrames by 2 per call, so the message rises 2 pixels a frame from the screen
     * centre. After 16 calls introFrames reaches 32, passes 30, the race starts and the counter is
     * reset for the next countdown.
     */
    void drawGetReady(Graphics graphics) {
        ++this.introFrames;
        ++this.introFrames;
        String message = "get ready!";
        int messageWidth = this.font.stringWidth(message);
        graphics.setColor(this.shadowColor);
        // Anchor 24 is RIGHT|TOP, so x = centre + half the text width centres the text. Example: a
        // 60-pixel message on a 128-pixel screen has its right edge at 94 and spans 34..94.
        graphics.drawString(message, this.screenWidth / 2 + messageWidth / 2 + 1, this.screenHeight / 2 - this.introFrames + 1, 24);
        graphics.setColor(this.textColor);
        graphics.drawString(message, this.screenWidth / 2 + messageWidth / 2, this.screenHeight / 2 - this.introFrames, 24);
        if(this.introFrames > 30) {
            this.raceStarted = 1;
            this.introFrames = 0;
        }

    }

    /**
     * Keeps the lowest season time per rank: the stored score for the current rank is replaced
     * when it is larger, or when it is 0, which counts as no record yet. Example: stored 5400 and
     * elapsedTime 5200 saves 5200; stored 5000 keeps 5000.
     */
    protected void saveBestTime() {
        this.records.loadEntry(rank);
        int best = this.records.getEntryScore();
        if(best > this.elapsedTime || best == 0) {
            this.records.saveRank(rank);
            this.records.saveEntry(this.elapsedTime, 0);
        }

    }

    /**
     * Shows the car at menuIndex: its name centred below the middle, then three labelled bars for
     * carStats columns 0 (top speed), 1 (acceleration) and 2 (braking), with the car sprite and
     * arrows above. Bar width is the stat times 3, except acceleration, which is times 15.
     * Example: a top speed of 6 gives an 18-pixel bar.
     */
    void drawCarStats(Graphics graphics) {
        this.labelText = this.model.getCarName(this.menuIndex);
        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.shadowColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 + this.lineHeight + 1, 24);
        graphics.setColor(this.highlightColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 + this.lineHeight, 24);
        this.labelText = "top speed";
        graphics.setColor(this.shadowColor);
        // Labels use anchor 20, LEFT|TOP, with the shadow at x 16 and the text at x 15.
        graphics.drawString(this.labelText, 16, this.screenHeight / 2 + this.lineHeight * 2 + 1, 20);
        graphics.setColor(this.textColor);
        graphics.drawString(this.labelText, 15, this.screenHeight / 2 + this.lineHeight * 2, 20);
        graphics.setColor(this.shadowColor);
        // Shadow bar first, one pixel right and down of where the coloured bar is drawn.
        graphics.fillRect(this.screenWidth / 2 + 20 + 1, this.screenHeight / 2 + this.lineHeight * 2 + 3, this.model.carStats[this.menuIndex][0] * 3, 5);
        // Colour by value: 3 or less red (0xFF0000), above 3 yellow (0xFFFF00), above 5 green
        // (0x00FF00); later tests overwrite earlier ones, so a 6 ends green.
        if(this.model.carStats[this.menuIndex][0] <= 3) {
            graphics.setColor(16711680);
        }

        if(this.model.carStats[this.menuIndex][0] > 3) {
            graphics.setColor(16776960);
        }

        if(this.model.carStats[this.menuIndex][0] > 5) {
            graphics.setColor(65280);
        }

        graphics.fillRect(this.screenWidth / 2 + 20, this.screenHeight / 2 + this.lineHeight * 2 + 2, this.model.carStats[this.menuIndex][0] * 3, 5);
        this.labelText = "acceleration";
        graphics.setColor(this.shadowColor);
        graphics.drawString(this.labelText, 16, this.screenHeight / 2 + this.lineHeight * 3 + 1, 20);
        graphics.setColor(this.textColor);
        graphics.drawString(this.labelText, 15, this.screenHeight / 2 + this.lineHeight * 3, 20);
        graphics.setColor(this.shadowColor);
        graphics.fillRect(this.screenWidth / 2 + 20 + 1, this.screenHeight / 2 + this.lineHeight * 3 + 3, this.model.carStats[this.menuIndex][1] * 15, 5);
        if(this.model.carStats[this.menuIndex][1] <= 3) {
            graphics.setColor(16711680);
        }

        if(this.model.carStats[this.menuIndex][1] > 3) {
            graphics.setColor(16776960);
        }

        if(this.model.carStats[this.menuIndex][1] > 5) {
            graphics.setColor(65280);
        }

        graphics.fillRect(this.screenWidth / 2 + 20, this.screenHeight / 2 + this.lineHeight * 3 + 2, this.model.carStats[this.menuIndex][1] * 15, 5);
        this.labelText = "braking";
        graphics.setColor(this.shadowColor);
        graphics.drawString(this.labelText, 16, this.screenHeight / 2 + this.lineHeight * 4 + 1, 20);
        graphics.setColor(this.textColor);
        graphics.drawString(this.labelText, 15, this.screenHeight / 2 + this.lineHeight * 4, 20);
        graphics.setColor(this.shadowColor);
        graphics.fillRect(this.screenWidth / 2 + 20 + 1, this.screenHeight / 2 + this.lineHeight * 4 + 3, this.model.carStats[this.menuIndex][2] * 3, 5);
        if(this.model.carStats[this.menuIndex][2] <= 3) {
            graphics.setColor(16711680);
        }

        if(this.model.carStats[this.menuIndex][2] > 3) {
            graphics.setColor(16776960);
        }

        if(this.model.carStats[this.menuIndex][2] > 5) {
            graphics.setColor(65280);
        }

        graphics.fillRect(this.screenWidth / 2 + 20, this.screenHeight / 2 + this.lineHeight * 4 + 2, this.model.carStats[this.menuIndex][2] * 3, 5);
        graphics.setColor(this.highlightColor);
        // Arrows sit 48 pixels either side of the sprite, hinting that left and right change the
        // car; anchor 3 centres each image on its point.
        graphics.drawImage(this.model.arrowLeftImage, this.screenWidth / 2 - 48, this.screenHeight / 2 - this.lineHeight - 5, 3);
        graphics.drawImage(this.model.arrowRightImage, this.screenWidth / 2 + 48, this.screenHeight / 2 - this.lineHeight - 5, 3);
        // Even car numbers draw sprite set 1 and odd ones set 0, both at frame 6.
        if(this.menuIndex % 2 == 0) {
            graphics.drawImage(this.model.carImages[1][6], this.screenWidth / 2, this.screenHeight / 2 - this.lineHeight - 5, 3);
        } else {
            graphics.drawImage(this.model.carImages[0][6], this.screenWidth / 2, this.screenHeight / 2 - this.lineHeight - 5, 3);
        }

    }

    /**
     * Lists each action at the left edge (anchor 20) and its keys right-aligned 5 pixels from the
     * right edge (anchor 24), one lineHeight per row around the centre, with a centred heading and
     * closing line.
     */
    void drawInstructions(Graphics graphics) {
        this.labelText = "instructions :";
        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.shadowColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 - this.lineHeight * 2 + 1, 24);
        graphics.setColor(this.textColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 - this.lineHeight * 2, 24);
        this.labelText = "Accelerate";
        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.shadowColor);
        graphics.drawString(this.labelText, 5, this.screenHeight / 2 - this.lineHeight * 1 + 1, 20);
        graphics.setColor(this.highlightColor);
        graphics.drawString(this.labelText, 5, this.screenHeight / 2 - this.lineHeight * 1, 20);
        this.labelText = "up,#,*,2";
        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.shadowColor);
        graphics.drawString(this.labelText, this.screenWidth - 5, this.screenHeight / 2 - this.lineHeight * 1 + 1, 24);
        graphics.setColor(this.highlightColor);
        graphics.drawString(this.labelText, this.screenWidth - 5, this.screenHeight / 2 - this.lineHeight * 1, 24);
        this.labelText = "Turn Left";
        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.shadowColor);
        graphics.drawString(this.labelText, 5, this.screenHeight / 2 + this.lineHeight * 0 + 1, 20);
        graphics.setColor(this.highlightColor);
        graphics.drawString(this.labelText, 5, this.screenHeight / 2 + this.lineHeight * 0, 20);
        this.labelText = "left,4";
        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.shadowColor);
        graphics.drawString(this.labelText, this.screenWidth - 5, this.screenHeight / 2 + this.lineHeight * 0 + 1, 24);
        graphics.setColor(this.highlightColor);
        graphics.drawString(this.labelText, this.screenWidth - 5, this.screenHeight / 2 + this.lineHeight * 0, 24);
        this.labelText = "Turn Right";
        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.shadowColor);
        graphics.drawString(this.labelText, 5, this.screenHeight / 2 + this.lineHeight * 1 + 1, 20);
        graphics.setColor(this.highlightColor);
        graphics.drawString(this.labelText, 5, this.screenHeight / 2 + this.lineHeight * 1, 20);
        this.labelText = "right,6";
        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.shadowColor);
        graphics.drawString(this.labelText, this.screenWidth - 5, this.screenHeight / 2 + this.lineHeight * 1 + 1, 24);
        graphics.setColor(this.highlightColor);
        graphics.drawString(this.labelText, this.screenWidth - 5, this.screenHeight / 2 + this.lineHeight * 1, 24);
        this.labelText = "Brake";
        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.shadowColor);
        graphics.drawString(this.labelText, 5, this.screenHeight / 2 + this.lineHeight * 2 + 1, 20);
        graphics.setColor(this.highlightColor);
        graphics.drawString(this.labelText, 5, this.screenHeight / 2 + this.lineHeight * 2, 20);
        this.labelText = "down,8";
        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.shadowColor);
        graphics.drawString(this.labelText, this.screenWidth - 5, this.screenHeight / 2 + this.lineHeight * 2 + 1, 24);
        graphics.setColor(this.highlightColor);
        graphics.drawString(this.labelText, this.screenWidth - 5, this.screenHeight / 2 + this.lineHeight * 2, 24);
        this.labelText = "Fast times qualify.";
        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.shadowColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 + this.lineHeight * 4 + 1, 24);
        graphics.setColor(this.highlightColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 + this.lineHeight * 4, 24);
    }

    /**
     * Draws the six items left-aligned at screenWidth/2 - 30, one lineHeight apart from two rows
     * above centre; the selected item is drawn one pixel lower in highlightColor, and its shadow
     * moves with it. Items 3 and 4 show the current soundOn and rank.
     */
    void drawMainMenu(Graphics graphics) {
        this.labelText = "start game";
        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.shadowColor);
        String setting;
        if(this.menuIndex == 1) {
            graphics.drawString(this.labelText, this.screenWidth / 2 - 30 + 1, this.screenHeight / 2 - this.lineHeight * 2 + 2, 20);
            graphics.setColor(this.highlightColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 - 30, this.screenHeight / 2 - this.lineHeight * 2 + 1, 20);
        } else {
            graphics.drawString(this.labelText, this.screenWidth / 2 - 30 + 1, this.screenHeight / 2 - this.lineHeight * 2 + 1, 20);
            graphics.setColor(this.textColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 - 30, this.screenHeight / 2 - this.lineHeight * 2, 20);
        }

        this.labelText = "instructions";
        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.shadowColor);
        if(this.menuIndex == 2) {
            graphics.drawString(this.labelText, this.screenWidth / 2 - 30 + 1, this.screenHeight / 2 - this.lineHeight + 2, 20);
            graphics.setColor(this.highlightColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 - 30, this.screenHeight / 2 - this.lineHeight + 1, 20);
        } else {
            graphics.drawString(this.labelText, this.screenWidth / 2 - 30 + 1, this.screenHeight / 2 - this.lineHeight + 1, 20);
            graphics.setColor(this.textColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 - 30, this.screenHeight / 2 - this.lineHeight, 20);
        }

        // soundOn 1 reads on; any other value reads off.
        if(soundOn == 1) {
            setting = "on";
        } else {
            setting = "off";
        }

        this.labelText = "sound/vib " + setting;
        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.shadowColor);
        if(this.menuIndex == 3) {
            graphics.drawString(this.labelText, this.screenWidth / 2 - 30 + 1, this.screenHeight / 2 + 2, 20);
            graphics.setColor(this.highlightColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 - 30, this.screenHeight / 2 + 1, 20);
        } else {
            graphics.drawString(this.labelText, this.screenWidth / 2 - 30 + 1, this.screenHeight / 2 + 1, 20);
            graphics.setColor(this.textColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 - 30, this.screenHeight / 2, 20);
        }

        // roundNumber is borrowed as scratch for rank: 1 reads beginner, 2 amateur, anything else
        // pro.
        this.roundNumber = rank;
        if(this.roundNumber == 1) {
            setting = "beginner";
        } else if(this.roundNumber == 2) {
            setting = "amateur";
        } else {
            setting = "pro";
        }

        this.labelText = "rank " + setting;
        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.shadowColor);
        if(this.menuIndex == 4) {
            graphics.drawString(this.labelText, this.screenWidth / 2 - 30 + 1, this.screenHeight / 2 + this.lineHeight * 1 + 2, 20);
            graphics.setColor(this.highlightColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 - 30, this.screenHeight / 2 + this.lineHeight * 1 + 1, 20);
        } else {
            graphics.drawString(this.labelText, this.screenWidth / 2 - 30 + 1, this.screenHeight / 2 + this.lineHeight * 1 + 1, 20);
            graphics.setColor(this.textColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 - 30, this.screenHeight / 2 + this.lineHeight * 1, 20);
        }

        this.labelText = "fastest times";
        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.shadowColor);
        if(this.menuIndex == 5) {
            graphics.drawString(this.labelText, this.screenWidth / 2 - 30 + 1, this.screenHeight / 2 + this.lineHeight * 2 + 2, 20);
            graphics.setColor(this.highlightColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 - 30, this.screenHeight / 2 + this.lineHeight * 2 + 1, 20);
        } else {
            graphics.drawString(this.labelText, this.screenWidth / 2 - 30 + 1, this.screenHeight / 2 + this.lineHeight * 2 + 1, 20);
            graphics.setColor(this.textColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 - 30, this.screenHeight / 2 + this.lineHeight * 2, 20);
        }

        this.labelText = "exit game";
        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.shadowColor);
        if(this.menuIndex == 6) {
            graphics.drawString(this.labelText, this.screenWidth / 2 - 30 + 1, this.screenHeight / 2 + this.lineHeight * 3 + 2, 20);
            graphics.setColor(this.highlightColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 - 30, this.screenHeight / 2 + this.lineHeight * 3 + 1, 20);
        } else {
            graphics.drawString(this.labelText, this.screenWidth / 2 - 30 + 1, this.screenHeight / 2 + this.lineHeight * 3 + 1, 20);
            graphics.setColor(this.textColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 - 30, this.screenHeight / 2 + this.lineHeight * 3, 20);
        }

        // Cursor y = centre - 3 rows + menuIndex rows + 4, so index 1 sits beside the first item
        // two rows above centre and each step moves it down one row; anchor 3 centres the image on
        // that point.
        graphics.drawImage(this.model.arrowRightImage, this.screenWidth / 2 - 38, this.screenHeight / 2 - this.lineHeight * 3 + this.menuIndex * this.lineHeight + 4, 3);
    }

    /**
     * Shows the top five rows of standings with their times; the heading reads final ladder when
     * levelIndex is 5. The player's row (id 99) is labelled My Car in textColor, other cars show
     * their id in highlightColor.
     */
    void drawLadder(Graphics graphics) {
        int nextRound = GameWorld.levelIndex + 1;
        if(GameWorld.levelIndex == 5) {
            this.labelText = "final ladder";
        } else {
            this.labelText = "current ladder";
        }

        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.shadowColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 - this.lineHeight * 2 + 1, 24);
        graphics.setColor(this.textColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 - this.lineHeight * 2, 24);
        // Splits a time into 600 units per minute and 10 per second, padding seconds under 10 with
        // a zero and dropping the remainder. Example: 1234 gives 1234 / 600 = 2 minutes and (1234
        // - 1200) / 10 = 3 seconds, printed 2:03.
        int minutes = this.standings[0][1] / 600;
        int seconds = (this.standings[0][1] - minutes * 600) / 10;
        if(this.standings[0][0] != 99) {
            if(seconds < 10) {
                this.labelText = "car " + this.standings[0][0] + " : " + minutes + ":0" + seconds;
            } else {
                this.labelText = "car " + this.standings[0][0] + " : " + minutes + ":" + seconds;
            }

            this.labelWidth = this.font.stringWidth(this.labelText);
            graphics.setColor(this.shadowColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 - this.lineHeight * 1 + 1, 24);
            graphics.setColor(this.highlightColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 - this.lineHeight * 1, 24);
        } else {
            if(seconds < 10) {
                this.labelText = "My Car : " + minutes + ":0" + seconds;
            } else {
                this.labelText = "My Car : " + minutes + ":" + seconds;
            }

            this.labelWidth = this.font.stringWidth(this.labelText);
            graphics.setColor(this.shadowColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 - this.lineHeight * 1 + 1, 24);
            graphics.setColor(this.textColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 - this.lineHeight * 1, 24);
        }

        // Rows 1 to 4 repeat the same pattern, each one lineHeight lower than the one before.
        minutes = this.standings[1][1] / 600;
        seconds = (this.standings[1][1] - minutes * 600) / 10;
        if(this.standings[1][0] != 99) {
            if(seconds < 10) {
                this.labelText = "car " + this.standings[1][0] + " : " + minutes + ":0" + seconds;
            } else {
                this.labelText = "car " + this.standings[1][0] + " : " + minutes + ":" + seconds;
            }

            this.labelWidth = this.font.stringWidth(this.labelText);
            graphics.setColor(this.shadowColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 - this.lineHeight * 0 + 1, 24);
            graphics.setColor(this.highlightColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 - this.lineHeight * 0, 24);
        } else {
            if(seconds < 10) {
                this.labelText = "My Car : " + minutes + ":0" + seconds;
            } else {
                this.labelText = "My Car : " + minutes + ":" + seconds;
            }

            this.labelWidth = this.font.stringWidth(this.labelText);
            graphics.setColor(this.shadowColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 - this.lineHeight * 0 + 1, 24);
            graphics.setColor(this.textColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 - this.lineHeight * 0, 24);
        }

        minutes = this.standings[2][1] / 600;
        seconds = (this.standings[2][1] - minutes * 600) / 10;
        if(this.standings[2][0] != 99) {
            if(seconds < 10) {
                this.labelText = "car " + this.standings[2][0] + " : " + minutes + ":0" + seconds;
            } else {
                this.labelText = "car " + this.standings[2][0] + " : " + minutes + ":" + seconds;
            }

            this.labelWidth = this.font.stringWidth(this.labelText);
            graphics.setColor(this.shadowColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 + this.lineHeight * 1 + 1, 24);
            graphics.setColor(this.highlightColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 + this.lineHeight * 1, 24);
        } else {
            if(seconds < 10) {
                this.labelText = "My car : " + minutes + ":0" + seconds;
            } else {
                this.labelText = "My car : " + minutes + ":" + seconds;
            }

            this.labelWidth = this.font.stringWidth(this.labelText);
            graphics.setColor(this.shadowColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 + this.lineHeight * 1 + 1, 24);
            graphics.setColor(this.textColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 + this.lineHeight * 1, 24);
        }

        minutes = this.standings[3][1] / 600;
        seconds = (this.standings[3][1] - minutes * 600) / 10;
        if(this.standings[3][0] != 99) {
            if(seconds < 10) {
                this.labelText = "car " + this.standings[3][0] + " : " + minutes + ":0" + seconds;
            } else {
                this.labelText = "car " + this.standings[3][0] + " : " + minutes + ":" + seconds;
            }

            this.labelWidth = this.font.stringWidth(this.labelText);
            graphics.setColor(this.shadowColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 + this.lineHeight * 2 + 1, 24);
            graphics.setColor(this.highlightColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 + this.lineHeight * 2, 24);
        } else {
            if(seconds < 10) {
                this.labelText = "My car : " + minutes + ":0" + seconds;
            } else {
                this.labelText = "My car : " + minutes + ":" + seconds;
            }

            this.labelWidth = this.font.stringWidth(this.labelText);
            graphics.setColor(this.shadowColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 + this.lineHeight * 2 + 1, 24);
            graphics.setColor(this.textColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 + this.lineHeight * 2, 24);
        }

        minutes = this.standings[4][1] / 600;
        seconds = (this.standings[4][1] - minutes * 600) / 10;
        if(this.standings[4][0] != 99) {
            if(seconds < 10) {
                this.labelText = "car " + this.standings[4][0] + " : " + minutes + ":0" + seconds;
            } else {
                this.labelText = "car " + this.standings[4][0] + " : " + minutes + ":" + seconds;
            }

            this.labelWidth = this.font.stringWidth(this.labelText);
            graphics.setColor(this.shadowColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 + this.lineHeight * 3 + 1, 24);
            graphics.setColor(this.highlightColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 + this.lineHeight * 3, 24);
        } else {
            if(seconds < 10) {
                this.labelText = "My car : " + minutes + ":0" + seconds;
            } else {
                this.labelText = "My car : " + minutes + ":" + seconds;
            }

            this.labelWidth = this.font.stringWidth(this.labelText);
            graphics.setColor(this.shadowColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 + this.lineHeight * 3 + 1, 24);
            graphics.setColor(this.textColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 + this.lineHeight * 3, 24);
        }

    }

    /**
     * Reads entries 1, 2 and 3, one per rank, on every paint and prints each in the ladder's
     * minutes:seconds format; a stored 0 prints 0:00.
     */
    void drawFastestTimes(Graphics graphics) {
        this.labelText = "fastest times :";
        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.shadowColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 - this.lineHeight * 2 + 1, 24);
        graphics.setColor(this.textColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 - this.lineHeight * 2, 24);
        this.records.loadEntry(1);
        int best = this.records.getEntryScore();
        int minutes = best / 600;
        int seconds = (best - minutes * 600) / 10;
        if(seconds < 10) {
            this.labelText = "beginner time " + minutes + ":0" + seconds;
        } else {
            this.labelText = "beginner time " + minutes + ":" + seconds;
        }

        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.shadowColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 + 1, 24);
        graphics.setColor(this.highlightColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2, 24);
        this.records.loadEntry(2);
        best = this.records.getEntryScore();
        minutes = best / 600;
        seconds = (best - minutes * 600) / 10;
        if(seconds < 10) {
            this.labelText = "amateur time " + minutes + ":0" + seconds;
        } else {
            this.labelText = "amateur time " + minutes + ":" + seconds;
        }

        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.shadowColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 + this.lineHeight * 1 + 1, 24);
        graphics.setColor(this.highlightColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 + this.lineHeight * 1, 24);
        this.records.loadEntry(3);
        best = this.records.getEntryScore();
        minutes = best / 600;
        seconds = (best - minutes * 600) / 10;
        if(seconds < 10) {
            this.labelText = "pro Time " + minutes + ":0" + seconds;
        } else {
            this.labelText = "pro Time " + minutes + ":" + seconds;
        }

        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.shadowColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 + this.lineHeight * 2 + 1, 24);
        graphics.setColor(this.highlightColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 + this.lineHeight * 2, 24);
    }

    /**
     * Two items at screenWidth/2 - 20, the selected one a pixel lower in highlightColor; the
     * cursor y is centre - 6 + menuIndex rows, which puts index 1 beside resume and index 2 beside
     * quit game.
     */
    void drawPauseMenu(Graphics graphics) {
        this.labelText = "game paused";
        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.shadowColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 - this.lineHeight * 2 + 1, 24);
        graphics.setColor(this.textColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 - this.lineHeight * 2, 24);
        this.labelText = "resume";
        this.labelWidth = this.font.stringWidth(this.labelText);
        if(this.menuIndex == 1) {
            graphics.setColor(this.shadowColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 - 20 + 1, this.screenHeight / 2 + 2, 20);
            graphics.setColor(this.highlightColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 - 20, this.screenHeight / 2 + 1, 20);
        } else {
            graphics.setColor(this.shadowColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 - 20 + 1, this.screenHeight / 2 + 1, 20);
            graphics.setColor(this.textColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 - 20, this.screenHeight / 2, 20);
        }

        this.labelText = "quit game";
        this.labelWidth = this.font.stringWidth(this.labelText);
        if(this.menuIndex == 2) {
            graphics.setColor(this.shadowColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 - 20 + 1, this.screenHeight / 2 + this.lineHeight + 2, 20);
            graphics.setColor(this.highlightColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 - 20, this.screenHeight / 2 + this.lineHeight + 1, 20);
        } else {
            graphics.setColor(this.shadowColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 - 20 + 1, this.screenHeight / 2 + this.lineHeight + 1, 20);
            graphics.setColor(this.textColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 - 20, this.screenHeight / 2 + this.lineHeight, 20);
        }

        graphics.drawImage(this.model.arrowRightImage, this.screenWidth / 2 - 28, this.screenHeight / 2 - 6 + this.menuIndex * this.lineHeight, 3);
    }

    /**
     * levelIndex below 5 means the season ended early and shows the failure lines; at 5 or more
     * the season-over lines show and rank picks the closing line, suggesting the next rank up or
     * naming the champion at rank 3.
     */
    void drawGameOver(Graphics graphics) {
        if(GameWorld.levelIndex < 5) {
            this.labelText = "game over";
        } else {
            this.labelText = "season over";
        }

        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.shadowColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 - this.lineHeight * 2 + 1, 24);
        graphics.setColor(this.textColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 - this.lineHeight * 2, 24);

        if(GameWorld.levelIndex < 5) {
            this.labelText = "you failed to qualify";
            this.labelWidth = this.font.stringWidth(this.labelText);
            graphics.setColor(this.shadowColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 + 1, 24);
            graphics.setColor(this.highlightColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2, 24);
        } else {
            this.labelText = "CONGRATULATIONS";
            this.labelWidth = this.font.stringWidth(this.labelText);
            graphics.setColor(this.shadowColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 + 1, 24);
            graphics.setColor(this.highlightColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2, 24);
        }

        this.roundNumber = GameWorld.elapsedFrames;
        if(GameWorld.levelIndex < 5) {
            this.labelText = "please race again!";
        } else {
            switch(rank) {
                case 1:
                    this.labelText = "try amateur";
                    break;
                case 2:
                    this.labelText = "try pro";
                    break;
                case 3:
                    this.labelText = "World Champion!";
                    break;
                // Any other rank keeps the label already set, CONGRATULATIONS, as the closing
                // line.
                default:
                    break;
            }
        }

        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.shadowColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 + this.lineHeight * 2 + 1, 24);
        graphics.setColor(this.highlightColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 + this.lineHeight * 2, 24);
    }

    /**
     * The next-round line shows levelIndex + 2: roundNumber holds levelIndex + 1 and the text adds
     * one more. Example: levelIndex 1 prints onto round: 3. From levelIndex 4 on only the heading
     * is drawn.
     */
    void drawRoundEnd(Graphics graphics) {
        graphics.setColor(this.highlightColor);
        this.roundNumber = GameWorld.levelIndex + 1;
        this.labelText = "end of round! ";
        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.shadowColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 - this.lineHeight * 2 + 1, 24);
        graphics.setColor(this.textColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 - this.lineHeight * 2, 24);
        if(GameWorld.levelIndex < 4) {
            this.labelText = "onto round: " + (this.roundNumber + 1);
            this.labelWidth = this.font.stringWidth(this.labelText);
            graphics.setColor(this.shadowColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 + this.lineHeight * 0 + 1, 24);
            graphics.setColor(this.highlightColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 + this.lineHeight * 0, 24);
        }

    }

    /**
     * Centres the title image on the screen; anchor 3 is HCENTER|VCENTER.
     */
    void drawLogo(Graphics graphics) {
        graphics.drawImage(this.model.titleImage, this.screenWidth / 2, this.screenHeight / 2, 3);
    }

    /**
     * Seven centred lines from six rows above centre to three rows below, each drawn with a
     * titleColor shadow under textColor.
     */
    void drawTitleCredits(Graphics graphics) {
        this.labelText = "\'Racing Legends\'";
        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.titleColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 - this.lineHeight * 6 + 1, 24);
        graphics.setColor(this.textColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 - this.lineHeight * 6, 24);
        this.labelText = "MOBILE RALLY";
        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.titleColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 - this.lineHeight * 5 + 1, 24);
        graphics.setColor(this.textColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 - this.lineHeight * 5, 24);
        this.labelText = "single player v1.0";
        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.titleColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 - this.lineHeight * 3 + 1, 24);
        graphics.setColor(this.textColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 - this.lineHeight * 3, 24);
        this.labelText = "(c) copyright 2003";
        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.titleColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 - this.lineHeight * 1 + 1, 24);
        graphics.setColor(this.textColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 - this.lineHeight * 1, 24);
        this.labelText = "Bluefield Games";
        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.titleColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 - this.lineHeight * 0 + 1, 24);
        graphics.setColor(this.textColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 - this.lineHeight * 0, 24);
        this.labelText = "all rights reserved.";
        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.titleColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 + this.lineHeight * 1 + 1, 24);
        graphics.setColor(this.textColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 + this.lineHeight * 1, 24);
        this.labelText = "www.bluefield.example";
        this.labelWidth = this.font.stringWidth(this.labelText);
        graphics.setColor(this.titleColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight / 2 + this.lineHeight * 3 + 1, 24);
        graphics.setColor(this.textColor);
        graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight / 2 + this.lineHeight * 3, 24);
    }

    /**
     * slideX doubles as a y coordinate here, so the counter that gates the menus also moves the
     * image vertically while introTimer is positive.
     */
    void drawSlideLogo(Graphics graphics) {
        graphics.drawImage(this.model.titleImage, this.screenWidth / 2, this.slideX * 1 - 10, 3);
    }

    /**
     * Clears to black, 16 rows past the bottom, draws the title image, then the current screen and
     * footer once slideX passes the gate, and last runs the loading countdown.
     */
    void render(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight + 16);

        // The title credits screen draws no title image, and the logo screen draws it only through
        // drawLogo unless introTimer is positive.
        if(this.screenState != 12) {
            if(this.introTimer > 0) {
                this.drawSlideLogo(graphics);
            } else if(this.screenState != 12 && this.screenState != 13) {
                // Horizontal slide: the image is centred at x = slideX, 2 pixels from the top.
                graphics.drawImage(this.model.titleImage, this.slideX, 2, 3);
            }
        }

        if(this.screenState == 0) {
            graphics.setColor(15658734);
        }

        // Same gate as keyPressed, so screen text appears only with the title image in place and
        // keys act only on what is visible.
        if(this.slideX > this.screenWidth / 2 - 5) {
            switch(this.screenState) {
                case 1:
                    this.drawPauseMenu(graphics);
                    break;
                case 2:
                    this.drawGameOver(graphics);
                    break;
                case 4:
                    this.drawMainMenu(graphics);
                    break;
                case 5:
                    this.drawLadder(graphics);
                    break;
                case 6:
                    this.drawCarStats(graphics);
                    break;
                case 8:
                    this.drawInstructions(graphics);
                    break;
                case 9:
                    this.drawFastestTimes(graphics);
                    break;
                case 11:
                    this.drawRoundEnd(graphics);
                    break;
                case 12:
                    this.drawTitleCredits(graphics);
                    break;
                case 13:
                    this.drawLogo(graphics);
                    break;
                default:
                    break;
            }

            // Menus 4 and 1 get the navigation hint; every other screen gets press any key.
            if(this.screenState != 4 && this.screenState != 1) {
                if(frameCount > 20) {
                    this.labelText = "press any key";
                    this.labelWidth = this.font.stringWidth(this.labelText);
                    graphics.setColor(this.shadowColor);
                    graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight - this.lineHeight * 1 + 1, 24);
                    graphics.setColor(this.highlightColor);
                    graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight - this.lineHeight * 1, 24);
                }
            } else if(frameCount > 20) {
                this.labelText = "(use up,down,# select)";
                this.labelWidth = this.font.stringWidth(this.labelText);
                graphics.setColor(this.shadowColor);
                graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, this.screenHeight - this.lineHeight * 1 + 1, 24);
                graphics.setColor(this.highlightColor);
                graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, this.screenHeight - this.lineHeight * 1, 24);
            }
        }

        // Loading runs inside paint: the counter climbs from 2 and passes 10 on the ninth render,
        // then the screen becomes 0, sound 6 plays and the pak index, title images and tile images
        // load, openPakIndex first.
        if(this.loadingTimer > 1) {
            ++this.loadingTimer;
            this.labelText = "Loading...";
            this.labelWidth = this.font.stringWidth(this.labelText);
            graphics.setColor(this.shadowColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2 + 1, 4 + this.screenHeight / 2 - this.lineHeight * 2 + 1, 24);
            graphics.setColor(this.highlightColor);
            graphics.drawString(this.labelText, this.screenWidth / 2 + this.labelWidth / 2, 4 + this.screenHeight / 2 - this.lineHeight * 2, 24);
            if(this.loadingTimer > 10) {
                this.screenState = 0;
                this.sound.play(6);
                this.model.openPakIndex();
                this.model.loadTitleImages();
                this.model.loadTileImages();
                // Back to 0 so the loading block stops running.
                this.loadingTimer = 0;
            }
        }

    }
}
