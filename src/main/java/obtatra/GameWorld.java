/*
 * Holds the state of one race and runs it. It reads images in a fixed order from a packed resource
 * and loads a level map of tile bytes. It places cars, turns key flags into throttle and
 * direction, and moves cars and short-lived effects each tick with wall and car collision. It
 * draws a base tile layer, a tree layer, cars, effects and a speed/time display around a camera
 * that follows one car. Cars and effects sit in fixed pools of Config records where life 0 marks a
 * free slot. openPakIndex must run before the image loaders, and initCarStats before startLevel,
 * because spawnCar reads carStats.
 */
package obtatra;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game state and logic for one race; most tuning values and all input flags are static, so every
 * instance shares them.
 */
class GameWorld {

  /**
   * Tick counter read by the friction step and the dust spawner, both of which act only on even
   * values; startLevel resets it to 0.
   */
  int frameCount;
  private int currentAngleNo;
  /**
   * Tile bytes indexed [x][y]; allocated square at mapSize per side even when the map is narrower
   * in one direction.
   */
  private byte[][] mapTiles;
  public Image[] tileImages;
  /**
   * One row per car type; columns 0 to 7 are the eight poses and 8 to 11 hold shadows, which
   * drawCars always takes from row 0.
   */
  public Image[][] carImages;
  public Image[][] effectImages; // 0 - smoke, 2 - hud parts, 3 - spark
  public Image titleImage;
  public Image flagImage;
  public Image arrowRightImage;
  public Image arrowLeftImage;

  /**
   * Supplies sound, the round restart, the font and the elapsed race time.
   */
  private RaceCanvas canvas;
  static byte mapSize = 120; // largest dimension of the map
  static byte mapHeight = 120; // full height of map in world
  static byte mapWidth = 120; // full width of map in world
  static byte labelSize = 20;

  /**
   * Tile and image indices used by the loaders and the collision code; checkerTileIndex is the
   * tile that calls canvas.startRound when a car centre reaches it.
   */
  static byte dirtTileIndex = 14;
  static byte checkerTileIndex = 19;
  static byte grassTileIndex = 25;
  static byte titleImageIndex = 26;
  /**
   * Length of tileImages; a map byte used as a tile index has to stay below this.
   */
  static int tileImageCount = 108;

  /**
   * Number of stored trail points per car in trailPositions.
   */
  static byte trailLength = 6;

  /**
   * Size of the car pool; trailPositions, drawOrder and tileFlags are sized to match it.
   */
  static byte carCount = 2; // number of cars allowed in a world
  static byte playerCarType = 0;
  static byte aiCarType = 1;
  static byte fixedCarType = 2;
  static byte sparkCarType = 3;
  static byte wreckCarType = 4;
  static byte bikeCarType = 5;
  static byte carTypeCount = 6;
  static byte maxCarFrames = 10;

  static byte effectTypeCount = 4;
  static byte effectCount = 20; // number of effects allowed in a world

  /**
   * State passed to each new Config when the pools are filled.
   */
  static byte defaultCarState = 0;
  static byte defaultEffectState = 0;

  /**
   *  Matrix of car statistics
   */
  public int[][] carStats;

  /**
   * Allocated as 11 rows of 2 values by the constructor.
   */
  public int[][] raceTimes;

  /**
   *  Matrix of car trail positions
   */
  public int[][][] trailPositions;

  int chosenCar; // 1 selects the player model for the player's car
  int mapOffsetY;
  int directionSign = 1;
  int scale = 1;
  byte tileStep = 1;
  int spawnMarginX; // tiles kept free at the left/right map edge when placing cars
  int spawnMarginY = 0; // tiles kept free at the top/bottom map edge when placing cars
  /**
   * Pixel size of one tile; world coordinates are pixels, so tile = pixel / cellSize.
   */
  static byte cellSize = 16; // size of each tile
  static byte zeroFlag = 0;
  static byte zeroMode = 0;
  int tick = 0;
  static byte playerIndex = 0; // player's car index
  /**
   * Camera car; the tile and sprite drawing methods and both clamp helpers centre on
   * cars[cameraIndex].
   */
  static byte cameraIndex; // index of car the view is following/centered on
  /**
   * Order in which drawCars visits car slots; drawCars resets it to 0, 1, ... on each call.
   */
  byte[] drawOrder;
  int[][] tileFlags;
  /**
   * Pool of cars; a slot whose life is 0 is free for spawnCar.
   */
  Config[] cars = new Config[carCount]; // array of cars
  /**
   * Pool of effects; a slot whose life is 0 is free for spawnEffect.
   */
  Config[] effects = new Config[effectCount]; // array of effects
  /**
   * Zero-based level number; selects the map file name, the start direction and each car's pos.
   */
  static int levelIndex;

  static int elapsedFrames = 0;
  /**
   * Held flags stay set while a key is down; updateControls reads them but never clears them.
   */
  static boolean upHeld;
  static boolean downHeld;
  static boolean leftHeld;
  static boolean rightHeld;
  static boolean key0Held;
  static boolean key1Held;
  static boolean key2Held;
  static boolean key3Held;
  static boolean key4Held;
  static boolean key5Held;
  static boolean key6Held;
  static boolean key7Held;
  static boolean key8Held;
  static boolean key9Held;
  static boolean starHeld;
  static boolean poundHeld;
  static boolean fireHeld = false;
  /**
   * Pressed flags are one-shot: updateControls reads them once and then clears every one.
   */
  static boolean upPressed;
  static boolean downPressed;
  static boolean leftPressed;
  static boolean rightPressed;
  static boolean key0Pressed;
  static boolean key1Pressed;
  static boolean key2Pressed;
  static boolean key3Pressed;
  static boolean key4Pressed;
  static boolean key5Pressed;
  static boolean key6Pressed;
  static boolean key7Pressed;
  static boolean key8Pressed;
  static boolean key9Pressed;
  static boolean starPressed;
  static boolean poundPressed;
  static boolean firePressed = false;
  /**
   * Car index whose speed cap is lowered by 2 in updateCarPhysics; initCarTrails sets it to
   * carCount.
   */
  static int playerTrailLimit;
  /**
   * streak grows while a steering or throttle key is used in the matching direction and drops to 0
   * otherwise; comboCount is only reset here.
   */
  static int streak;
  static int comboCount = 0;
  /**
   * Shared static loop counter used by the constructor, openPakIndex, spawnCar and
   * checkWallCollision, so none of these may run inside another's loop.
   */
  static int loopIndex; // for loops
  /**
   * Pixel size of the view; it drives the camera clamps, the visible tile range and the HUD
   * layout.
   */
  static int viewWidth; // pixel width of current view
  static int viewHeight; // pixel height of current view

  /**
   * True when the sorted pak resource was found; it changes the index layout and the names of
   * follow-on pak parts.
   */
  boolean usesSortedPak = false;
  /**
   * Scratch buffer of 1024 bytes for index bytes and whole image entries, so any entry above 1024
   * bytes cannot be read into it.
   */
  byte[] pakBuffer;
  DataInputStream pakStream;
  /**
   * Byte size of each pak entry, read from the index and used in entry order.
   */
  short[] pakSizes;
  /**
   * Next entry to read; loadPakImage advances it by one per image.
   */
  short pakIndex = 0;
  short pakCount = 0;
  /**
   * Number of the pak part now open; it goes up each time a part runs out.
   */
  short pakPartIndex = 0;
  /**
   * Pixel shift that the tile drawing methods apply to every tile so that scrolling is smooth
   * within a tile.
   */
  public byte cameraOffsetX, cameraOffsetY;
  Random random = new Random();

  /**
   * Fills both pools with fresh Config objects before anything else touches them, and sizes the
   * image tables to fixed counts.
   */
  GameWorld(RaceCanvas canvas) {
    this.canvas = canvas;
    this.currentAngleNo = 1;
    this.carStats = new int[8][3];
    this.raceTimes = new int[11][2];
    // Sized for two cars, which matches carCount.
    this.trailPositions = new int[2][trailLength][2];
    // Starting map size; loadMap reallocates it to the loaded map's size.
    mapTiles = new byte[mapSize][mapSize];
    drawOrder = new byte[carCount]; // order cars are drawn in
    tileFlags = new int[carCount][2];
    // initialize all cars
    for (loopIndex = 0; loopIndex < carCount; loopIndex++) {
      // drawOrder starts as the identity order 0, 1, ...
      cars[loopIndex] = new Config(defaultCarState);
      drawOrder[loopIndex] = (byte) loopIndex;
    }
    // initialize all effects
    for (loopIndex = 0; loopIndex < effectCount; loopIndex++) {
      effects[loopIndex] = new Config(defaultEffectState);
    }
    tileImages = new Image[tileImageCount]; // store images of individual tiles used in world
    // Two extra columns beyond maxCarFrames hold the shadow sprites at indices 8 to 11.
    carImages = new Image[carTypeCount][maxCarFrames + 2]; // store images of cars used in
                                                          // world
    effectImages = new Image[effectTypeCount][maxCarFrames]; // store images of effects used
                                                            // in world
  }

  /**
   * Returns the absolute value of the next random int; callers use it with % to get offsets in a
   * range, e.g. nextRandom() % 8 gives 0 to 7.
   */
  public int nextRandom() {
    return Math.abs(this.random.nextInt());
  }

  /**
   * Ends pak reading; it drops both the stream and the buffer, so loadPakImage needs openPakIndex
   * again after this.
   */
  public void closePakStream() {
    try {
      this.pakStream.close();
      this.pakStream = null;
      this.pakBuffer = null;
      // Asks for collection so the memory of the freed buffer and stream can be reclaimed.
      System.gc();
    } catch (Exception e) {
      System.out.println("failed to close stream!");
    }
  }

  /**
   * Opens the pak, reads its index of entry sizes and leaves the stream at the first entry's data,
   * so loadPakImage can read entries in order.
   */
  public void openPakIndex() {
    try {
      this.pakBuffer = new byte[1024];
      // Prefers the sorted pak and falls back to the plain one when it is absent.
      InputStream stream = getClass().getResourceAsStream("/spakdata");
      if (stream == null) {
        this.usesSortedPak = false;
        System.out.println("NOT USING SortedPakData");
        this.pakStream = new DataInputStream(getClass().getResourceAsStream("/pakdata"));
      } else {
        this.pakStream = new DataInputStream(stream);
        this.usesSortedPak = true;
        System.out.println("USING SortedPakData");
      }
      // The count is two bytes, low byte first: bytes 0x10 then 0x02 give 0x0210 = 528 entries.
      this.pakStream.read(this.pakBuffer, 0, 1);
      int b0 = this.pakBuffer[0];
      this.pakStream.read(this.pakBuffer, 0, 1);
      int b1 = (this.pakBuffer[0]) & 0xFF;
      this.pakCount = (short) ((b1 << 8) | (b0 & 0xFF));
      System.out.println("num files in (s)pakdata " + this.pakCount);
      this.pakSizes = new short[this.pakCount];
      // The plain pak spends 26 bytes per index record before the size (24 skipped one by one,
      // then 2 more); the sorted pak stores only the two size bytes.
      while (this.pakIndex < this.pakCount) {
        if (!this.usesSortedPak) {
          //skip 26 bytes
          for (loopIndex = 0; loopIndex < 24; loopIndex++) {
            this.pakStream.readByte();
          }
          this.pakStream.read(this.pakBuffer, 0, 1);
          this.pakStream.read(this.pakBuffer, 0, 1);
        }

        // Each size is also two bytes, low byte first, masked so that a low byte of 0x80 or more
        // does not sign-extend.
        this.pakStream.read(this.pakBuffer, 0, 1);
        b0 = this.pakBuffer[0];
        this.pakStream.read(this.pakBuffer, 0, 1);
        b1 = (this.pakBuffer[0]) & 0xFF;
        this.pakSizes[this.pakIndex] = (short) ((b1 << 8) | (b0 & 0xFF));
        this.pakIndex++;
      } // loop for each file in index
      // Rewinds the entry counter to 0 so the first image read uses the first size.
      this.pakIndex = 0;
    } catch (Exception e) {
      System.out.println("failed to open stream in index?");
    }
  }

  /**
   * Reads the next entry from the pak as an image; the filename is only printed, so call order
   * alone decides which picture comes back.
   */
  public Image loadPakImage(String filename) {
    System.out.println(filename);
    try {
      // Reads pakSizes[pakIndex] bytes into the 1024-byte buffer; a larger size makes the read
      // throw, which is caught and gives null.
      int i = this.pakStream.read(this.pakBuffer, 0, this.pakSizes[this.pakIndex]);
      // A result of -1 means the open part is used up; the same entry is then read from the next
      // numbered part, e.g. "/pakdata1" after the first.
      if (i == -1) {
        // current pak part exhausted, continue with the next one
        System.out.println("closing (s)pakfile");
        System.gc();
        this.pakStream.close();
        this.pakStream = null;
        System.gc();
        this.pakPartIndex++;
        if (this.usesSortedPak) {
          System.out.println("opening /spakdata" + this.pakPartIndex);
          this.pakStream = new DataInputStream(getClass()
              .getResourceAsStream("/spakdata" + this.pakPartIndex));
        } else {
          System.out.println("opening /pakdata" + this.pakPartIndex);
          this.pakStream = new DataInputStream(getClass()
              .getResourceAsStream("/pakdata" + this.pakPartIndex));
        }
        this.pakStream.read(this.pakBuffer, 0, this.pakSizes[this.pakIndex]);
      }
      // Decodes exactly the entry's bytes; the index advances only after a successful decode, so
      // on failure the same entry would be retried.
      Image img = Image.createImage(this.pakBuffer, 0, this.pakSizes[this.pakIndex]);
      this.pakIndex++;
      return img;
    } catch (Exception e) {
      System.out.println("failed to read from stream in image load?");
    }
    return null;
  }

  /**
   * Loads the title heading as its own resource and the next three pak entries; it has to run
   * right after openPakIndex and before loadTileImages, since all of them read the same sequence
   * of entries.
   */
  public Image loadTitleImages() {
    try {
      this.titleImage = Image.createImage("/titleheading.png");
      // loadPakImage catches its own failures and gives null, so the catch below only sees a
      // failure from the title resource.
      this.flagImage = this.loadPakImage("/flag.png");
      this.arrowRightImage = this.loadPakImage("/arrowright.png");
      this.arrowLeftImage = this.loadPakImage("/arrowleft.png");

    } catch (Exception e) {
      tileImages[titleImageIndex] = null;
    }
    return tileImages[titleImageIndex];
  }

  /**
   * Loads every tile, car and effect image from consecutive pak entries; the order of these calls
   * has to match the order of entries in the pak, or images land in the wrong slots.
   */
  public Image loadTileImages() {
    // load tile images
    try {
      // Slots 0 and 1 share one image; slot 18 is not loaded here.
      tileImages[1] = tileImages[0] = this.loadPakImage("/dirt1.png");
      tileImages[2] = this.loadPakImage("/dirt2.png");
      tileImages[3] = this.loadPakImage("/dirtrock2.png");
      tileImages[4] = this.loadPakImage("/skid_23_01.png");
      tileImages[5] = this.loadPakImage("/skid_45_01.png");
      tileImages[6] = this.loadPakImage("/skid_90_01.png");
      tileImages[7] = this.loadPakImage("/dirt_edge_l1.png");
      tileImages[8] = this.loadPakImage("/dirt_edge_r1.png");
      tileImages[9] = this.loadPakImage("/dirt_edge_d1.png");
      tileImages[10] = this.loadPakImage("/dirt_edge_u1.png");
      tileImages[11] = this.loadPakImage("/grassdirtdl1.png");
      tileImages[12] = this.loadPakImage("/grassdirtdr1.png");
      tileImages[13] = this.loadPakImage("/grassdirttl1.png");
      tileImages[14] = this.loadPakImage("/grassdirttr1.png");
      tileImages[15] = this.loadPakImage("/grass1.png");
      tileImages[16] = this.loadPakImage("/grass2.png");
      tileImages[17] = this.loadPakImage("/grassrock1.png");
      tileImages[19] = this.loadPakImage("/checkers1.png");

      tileImages[20] = this.loadPakImage("/treeleft1.png");
      tileImages[21] = this.loadPakImage("/treeleft2.png");
      tileImages[22] = this.loadPakImage("/treeleft3.png");
      tileImages[23] = this.loadPakImage("/treeleft4.png");
      tileImages[24] = this.loadPakImage("/treeright1.png");
      tileImages[25] = this.loadPakImage("/treeright2.png");
      tileImages[26] = this.loadPakImage("/treeright3.png");
      tileImages[27] = this.loadPakImage("/treeright4.png");
      tileImages[28] = this.loadPakImage("/treecentre1.png");
      tileImages[29] = this.loadPakImage("/treecentre2.png");
      tileImages[30] = this.loadPakImage("/treecentre3.png");
      tileImages[31] = this.loadPakImage("/treecentre4.png");
      tileImages[32] = this.loadPakImage("/treecentre5.png");
      tileImages[33] = this.loadPakImage("/treecentre6.png");
      tileImages[34] = this.loadPakImage("/treecentre7.png");
      tileImages[35] = this.loadPakImage("/treecentre8.png");
      tileImages[36] = this.loadPakImage("/spectators.png");
      tileImages[37] = this.loadPakImage("/barricade.png");

      ////////////////////////////// viper /////////////////////////////////
      carImages[playerCarType][0] = this.loadPakImage("/viperup.png");
      // Columns 0 to 7 follow the eight poses clockwise from facing up, matching the pose numbers
      // in updateCarPhysics and drawCars.
      carImages[playerCarType][1] = this.loadPakImage("/viperrightup.png");
      carImages[playerCarType][2] = this.loadPakImage("/viperright.png");
      carImages[playerCarType][3] = this.loadPakImage("/viperrightdown.png");
      carImages[playerCarType][4] = this.loadPakImage("/viperdown.png");
      carImages[playerCarType][5] = this.loadPakImage("/viperleftdown.png");
      carImages[playerCarType][6] = this.loadPakImage("/viperleft.png");
      carImages[playerCarType][7] = this.loadPakImage("/viperleftup.png");
      ////////////////////////////// shadows /////////////////////////////////
      carImages[playerCarType][8] = this.loadPakImage("/viperdownshadow.png");
      carImages[playerCarType][9] = this.loadPakImage("/viperleftdownshadow.png");
      carImages[playerCarType][10] = this.loadPakImage("/viperleftshadow.png");
      carImages[playerCarType][11] = this.loadPakImage("/viperrightdownshadow.png");

      ////////////////////////////// audi /////////////////////////////////
      carImages[aiCarType][0] = this.loadPakImage("/audiup.png");
      carImages[aiCarType][1] = this.loadPakImage("/audirightup.png");
      carImages[aiCarType][2] = this.loadPakImage("/audiright.png");
      carImages[aiCarType][3] = this.loadPakImage("/audirightdown.png");
      carImages[aiCarType][4] = this.loadPakImage("/audidown.png");
      carImages[aiCarType][5] = this.loadPakImage("/audileftdown.png");
      carImages[aiCarType][6] = this.loadPakImage("/audileft.png");
      carImages[aiCarType][7] = this.loadPakImage("/audileftup.png");

      //////////////////// effects ///////////////////////////////////////////////
      // smoke puff grows then shrinks again
      effectImages[0][8] = effectImages[0][0] = this.loadPakImage("/smoke1.png");
      // Each smoke image fills a slot counted from the start and the mirror slot counted from the
      // end, so frames 0 to 8 play 1, 2, 3, 4, 5, 4, 3, 2, 1.
      effectImages[0][7] = effectImages[0][1] = this.loadPakImage("/smoke2.png");
      effectImages[0][6] = effectImages[0][2] = this.loadPakImage("/smoke3.png");
      effectImages[0][5] = effectImages[0][3] = this.loadPakImage("/smoke4.png");
      effectImages[0][4] = this.loadPakImage("/smoke5.png");

      // Row 2 holds HUD icons: drawHud uses index 1 as the timer icon and index 2 as the speed
      // icon.
      effectImages[2][0] = this.loadPakImage("/hud1.png");
      effectImages[2][1] = this.loadPakImage("/hud2.png");
      effectImages[2][2] = this.loadPakImage("/hud3.png");
      effectImages[3][0] = this.loadPakImage("/spark.png");

      // Only reached when every load above returned without throwing.
      this.closePakStream(); // all images loaded
    } catch (Exception e) {
      effectImages[0][0] = null;
    }

    // Returns the first smoke frame, which is null if that entry failed or an exception escaped
    // the loads.
    return effectImages[0][0];
  }

  /**
   * Fills every trail point of each car with one spot offset from the car's position, (x + 16, y +
   * 32) with cellSize 16, so the trail starts stationary.
   */
  void initCarTrails() { // initialize trail positions of all cars

    // With carCount 2 this is 2, one past the last car index.
    this.playerTrailLimit = carCount;
    for (byte b = 0; b < carCount; b++) {
      for (byte t = (byte) (trailLength - 1); t >= 0; t--) {
        trailPositions[b][t][0] = cars[b].x + (cellSize / 1);
        trailPositions[b][t][1] = cars[b].y + (cellSize * 2);
      }
    }
    cars[this.playerIndex].state = 0;
  }

  ////////////////////////////////////////////////////////////////////////////////
  // initialize carStats
  public void initCarStats() {
    // Sets the stat rows spawnCar reads: column 0 is half the max speed, 1 the acceleration, 2 the
    // braking; row 1 gives the player model maxSpeed 20, acceleration 1 and braking 3.
    this.elapsedFrames = 0;
    this.carStats[1][0] = 10;
    this.carStats[1][1] = 1;
    this.carStats[1][2] = 3;

    this.carStats[2][0] = 7;
    this.carStats[2][1] = 2;
    this.carStats[2][2] = 5;

    this.carStats[3][0] = 15;
    this.carStats[3][1] = 8;
    this.carStats[3][2] = 15;

    this.carStats[4][0] = 5;
    this.carStats[4][1] = 5;
    this.carStats[4][2] = 5;

    this.carStats[5][0] = 7;
    this.carStats[5][1] = 1;
    this.carStats[5][2] = 6;

    this.carStats[6][0] = 7;
    this.carStats[6][1] = 1;
    this.carStats[6][2] = 6;
  }

  ////////////////////////////////////////////////////////////////////////////////
  // Loading map
  public void loadMap(String mapName) {
    // Reads a map file: one byte of width, one of height, then width times height tile bytes, row
    // by row.
    DataInputStream stream = null;
    try {
      byte[] b = new byte[4];
      stream = new DataInputStream(getClass().getResourceAsStream(mapName));
      stream.read(b, 0, 1);
      // mapSize becomes the larger of width and height, e.g. a 100 by 120 map gives mapSize 120.
      mapSize = mapWidth = b[0];
      stream.read(b, 0, 1);
      mapHeight = b[0];
      if (mapHeight > mapSize) {
        mapSize = mapHeight;
      }
      // Reallocates the grid at the new size, so tiles outside width by height stay 0.
      this.mapTiles = new byte[mapSize][mapSize];
      for (int y = 0; y < mapHeight; y++) {
        for (int x = 0; x < mapWidth; x++) {
          stream.read(b, 0, 1);
          // Bytes are read with x varying fastest but stored at [x][y], so the file is laid out in
          // rows.
          mapTiles[x][y] = b[0];
        }
      }
      stream.close();
      stream = null;
      b = null;
    } catch (Exception e) {
      System.out.println("failed to load map " + mapName);
      // Closes the stream on failure as well, ignoring a second error.
      try {
        stream.close();
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Starts the current level: clears every input flag, loads the map, empties both pools, places
   * cars and sets trails; the order matters because resetLevel scans the map just loaded.
   */
  public void startLevel() {
    // Margins are 0 while the map loads and are set to 4 just before cars are placed.
    this.spawnMarginY = 0;
    this.spawnMarginX = 0;
    this.frameCount = 0;
    this.fireHeld = false;
    this.poundHeld = false;
    this.starHeld = false;
    this.key9Held = false;
    this.key8Held = false;
    this.key7Held = false;
    this.key6Held = false;
    this.key5Held = false;
    this.key4Held = false;
    this.key3Held = false;
    this.key2Held = false;
    this.key1Held = false;
    this.key0Held = false;
    this.rightHeld = false;
    this.leftHeld = false;
    this.downHeld = false;
    this.upHeld = false;
    this.firePressed = false;

    this.poundPressed = false;
    this.starPressed = false;

    this.key9Pressed = false;
    this.key8Pressed = false;
    this.key7Pressed = false;
    this.key6Pressed = false;
    this.key5Pressed = false;
    this.key4Pressed = false;
    this.key3Pressed = false;
    this.key2Pressed = false;
    this.key1Pressed = false;
    this.key0Pressed = false;
    this.rightPressed = false;
    this.leftPressed = false;
    this.downPressed = false;
    this.upPressed = false;

    this.streak = 0;
    ////////////////////////////////////////////////////////////////////////////////
    // load level
    System.out.println("Level " + levelIndex);
    // levelIndex 0 loads "/maps/level1.MAP".
    this.loadMap("/maps/level" + (levelIndex + 1) + ".MAP"); // load level map

    // Keeps random spawns at least 4 tiles from every map edge.
    this.spawnMarginX = 4;
    this.spawnMarginY = 4;
    for (int b = 0; b < effectCount; b++) { // reset all effects
      effects[b].life = 0;
    }
    for (int b = 0; b < carCount; b++) { // reset all cars
      cars[b].life = 0;
    }
    // resetLevel places the cars and initCarTrails then reads their positions, so it must come
    // first.
    this.resetLevel(); // initialize all cars
    this.initCarTrails();
  }

  /**
   * Frees all car slots, spawns the camera and player car, sets its start direction by level, then
   * moves it onto the map's start tile.
   */
  void resetLevel() { // initialize car positions
    for (int x = 0; x < carCount; x++) {
      cars[x].life = 0;
    }
    // The model is always the player model, so its stats come from carStats row 1; chosenCar only
    // picks which sprite row is used.
    if (this.chosenCar == 1) {
      playerIndex = cameraIndex = this.spawnCar(playerCarType, playerCarType);
    } else {
      playerIndex = cameraIndex = this.spawnCar(aiCarType, playerCarType);
    }
    // Directions run 0 to 15 and the pose is direction / 2: level 0, 3 and 4 start at 4 (pose 2,
    // facing right), level 1 at 8 (pose 4, facing down), level 2 at 0 (facing up).
    if (levelIndex == 0) {
      cars[cameraIndex].direction = 4;
    }
    if (levelIndex == 1) {
      cars[cameraIndex].direction = 8;
    }
    if (levelIndex == 2) {
      cars[cameraIndex].direction = 0;
    }
    if (levelIndex == 3) {
      cars[cameraIndex].direction = 4;
    }
    if (levelIndex == 4) {
      cars[cameraIndex].direction = 4;
    }
    // tile 40 marks the start position; it is replaced by its left neighbour
    for (int y = 0; y < mapHeight; y++) {
      for (int x = 0; x < mapWidth; x++) {
        // A start tile at tile (10, 5) puts the car at pixel (160, 80); with several start tiles
        // the last one in scan order wins, and with none the random spawn position stays.
        switch (mapTiles[x][y]) {
          case 40:
            cars[cameraIndex].x = x * cellSize;
            cars[cameraIndex].y = y * cellSize;
            // Overwrites the start tile so it is drawn and collided like the tile to its left.
            mapTiles[x][y] = mapTiles[x - 1][y];
            break;
          default:
            break;
        }
      }
    }
    System.out.println("restarted creatures");
  }

  /**
   * Takes the first free car slot, picks random spawn points until one is clear of walls and other
   * cars, then sets stats by model and type; it returns the slot index, or carCount when the pool
   * is full.
   */
  byte spawnCar(byte type, int model) { // find an empty car slot and place a car in it
    boolean flag = false;
    Bounds testPosition = new Bounds();
    byte x = 0; // find empty car slot
    // A slot is free when its life is 0.
    for (x = 0; x < carCount; x++) {
      if (cars[x].life == 0) {
        break; // end
      }
    }
    if (x == carCount) {
      return x; // not one found!
    }

    // The loop only ends once a spot passes both checks.
    while (!flag) {
      // Picks a tile from margin to mapSize - margin - 1: with mapSize 120 and margin 4 that is
      // tile 4 to 115, i.e. pixel 64 to 1840 after the multiply below.
      cars[x].x = spawnMarginX + (this.nextRandom() % (mapSize
          - (spawnMarginX * 2)));
      cars[x].y = spawnMarginY + (this.nextRandom() % (mapSize
          - (spawnMarginY * 2)));

      cars[x].x *= cellSize;
      cars[x].y *= cellSize;
      cars[x].boxWidth = 16;
      cars[x].boxHeight = 20;
      cars[x].bounceHeight = 0;

      // check if car can fit in place
      testPosition.width = cars[x].boxWidth;
      testPosition.height = cars[x].boxHeight;
      testPosition.x = cars[x].x;
      testPosition.y = cars[x].y;
      // checkWallCollision shifts testPosition up by half its height, and checkCarCollision, run
      // only if no wall was hit, sees those shifted bounds; either check may also spawn sparks,
      // play a crash sound or start a round.
      if ((this.checkWallCollision(testPosition, x) != 0)
          || (this.checkCarCollision(testPosition, x) != 0)) {
        continue; // car intersecting a wall or another car
      }
      flag = true;
    }
    if ((type == wreckCarType) || (type == fixedCarType) || (type == sparkCarType)) {
      cars[x].frames = 0; // limits # of total frames
      cars[x].framesPerPose = 1; // # of frames per pose
    } else {
      cars[x].frames = 0; // limits # of total frames
      cars[x].framesPerPose = 1; // # of frames per pose
    }
    cars[x].speedX = 0;
    cars[x].speedY = 0;
    cars[x].throttle = 0;
    cars[x].frame = 0;
    cars[x].type = type;
    cars[x].model = (byte) model;
    cars[x].directionsPerPose = 1;
    // Stats depend on model, not type: row 1 for the player model, row 2 for the AI model;
    // maxSpeed is twice column 0, e.g. 10 gives 20.
    if (model == playerCarType) {
      cars[x].maxLife = 100;
      cars[x].life = 100; // energy remaining

      cars[x].acceleration = (byte) this.carStats[1][1]; // acceleration
      cars[x].maxSpeed = (byte) (this.carStats[1][0] * 2); // max speed
      cars[x].braking = (byte) this.carStats[1][2];

      cars[x].directionsPerPose = 2;
    } else if (model == aiCarType) {
      cars[x].maxLife = 100;
      cars[x].life = 100; // energy remaining

      cars[x].acceleration = (byte) this.carStats[2][1]; // acceleration
      cars[x].maxSpeed = (byte) (this.carStats[2][0] * 2); // max speed
      cars[x].braking = (byte) this.carStats[2][2];

      cars[x].directionsPerPose = 2;
    }

    // Heavy types get five times the life set above, e.g. 100 becomes 500, and a wider 28 by 20
    // box.
    if (type == fixedCarType) {
      cars[x].maxLife *= 5;
      cars[x].life = cars[x].maxLife;

      cars[x].boxWidth = 28;
      cars[x].boxHeight = 20;
    } else if (type == sparkCarType) {
      cars[x].maxLife *= 5;
      cars[x].life = cars[x].maxLife;

      cars[x].boxWidth = 28;
      cars[x].boxHeight = 20;
    }

    cars[x].direction = 1;
    cars[x].friction = 1; // friction
    cars[x].gravity = 0;
    // Records the level number on the car.
    cars[x].pos = (byte) levelIndex;
    cars[x].width = 0;

    // Later type rules override the speeds set above: wrecks get an 8 by 8 box and speed 40, fixed
    // and spark types speed 20, bikes speed 3.
    if (type == wreckCarType) {
      cars[x].boxWidth = 8;
      cars[x].boxHeight = 8;
      cars[x].maxSpeed = 40;
    } else if ((type == fixedCarType) || (type == sparkCarType)) {
      cars[x].maxSpeed = 20;
    }

    if (type == bikeCarType) {
      cars[x].maxSpeed = 3;
      cars[x].framesPerPose = 5;
    }
    // Leaves the shared loop counter at 0.
    loopIndex = 0;

    return x;
  }
  ///////////////////////////////////////////////////////////////////////////////////////////////
  // DRAW THE WORLD
  ///////////////////////////////////////////////////////////////////////////////////////////////

  int clampViewX(int x) {
    // Clamps the camera centre so the view stays on the map: with viewWidth 176 and mapSize 120
    // the result lies in 88 to 1832.
    if (x < viewWidth / 2) { // limit position in left upper corner
      return viewWidth / 2;
    }
    if (x > ((mapSize - 2) * cellSize) - (viewWidth / 2)) { // limit position in right bottom corner
      return ((mapSize - 2) * cellSize) - (viewWidth / 2);
    }
    return x;
  }

  /**
   * Same clamp as clampViewX on the vertical axis, using viewHeight.
   */
  int clampViewY(int y) {
    if (y < viewHeight / 2) { // limit position in left upper corner
      return viewHeight / 2;
    }
    if (y > ((mapSize - 2) * cellSize) - (viewHeight / 2)) { // limit position in right bottom
                                                             // corner
      return ((mapSize - 2) * cellSize) - (viewHeight / 2);
    }
    return y;
  }

  ////////////////////////////////////////////////////////////////////////////////////
  // DRAW TILES, CARS and EFFECTS
  ////////////////////////////////////////////////////////////////////////////////////

  void drawTiles(Graphics gc) {
    // Draws the base tile layer: every visible tile except the tree tiles, with grass under the
    // trees that need it.
    byte tileStartX, tileStartY; // used to find top left tile
    int tileEndX, tileEndY; // used to find bottom right tile
    int viewPositionX, viewPositionY; // part of the map that is in view
    // The camera car's tile becomes the centre tile of the view, clamped so the view does not pass
    // the map edges.
    tileStartX = (byte) (cars[this.cameraIndex].x / cellSize);
    tileStartY = (byte) (cars[this.cameraIndex].y / cellSize);

    // screen limits
    if (tileStartX >= mapSize - 2 - ((viewWidth / cellSize) / 2)) { // limit position to right
      // bottom corner
      tileStartX = (byte) (mapSize - 2 - ((viewWidth / cellSize) / 2));
    }
    // With viewWidth 176 the view is 11 tiles wide, half of that is 5, and the centre tile is
    // clamped to 5 to 113 on a 120-tile map.
    if (tileStartX <= (viewWidth / cellSize) / 2) { // limit position to top left corner
      tileStartX = (byte) ((viewWidth / cellSize) / 2);
    }
    if (tileStartY >= mapSize - 2 - ((viewHeight / cellSize) / 2)) { // limit position to right
      // bottom corner
      tileStartY = (byte) (mapSize - 2 - ((viewHeight / cellSize) / 2));
    }
    if (tileStartY <= (viewHeight / cellSize) / 2) { // limit position to top left corner
      tileStartY = (byte) ((viewHeight / cellSize) / 2);
    }

    // find upper left corner position
    viewPositionX = clampViewX(cars[this.cameraIndex].x);
    // Camera x 200 gives centre tile 12 and view position 200, so the offset is 16 - (200 - 192) =
    // 8.
    viewPositionY = clampViewY(cars[this.cameraIndex].y);
    // draw offset from -cellSize to 0
    this.cameraOffsetX = (byte) (cellSize - (viewPositionX - (tileStartX * cellSize)));
    this.cameraOffsetY = (byte) (cellSize - (viewPositionY - (tileStartY * cellSize)));
    // find upper left tile draw position
    tileStartX = (byte) ((tileStartX) - (viewWidth / cellSize) / 2);
    // Moves from the centre tile to the first tile column: 12 - 5 = 7, which is drawn at (7 - 7) *
    // 16 - 16 + 8 = -8, the same place as world pixel 112 - 200 + 80.
    tileStartY = (byte) ((tileStartY) - (viewHeight / cellSize) / 2);

    // find lower right tile draw position
    tileEndX = tileStartX + ((viewWidth / cellSize) + 1);
    // Draws one tile more than fits the view so the partly shown tile at the far edge is painted,
    // and never reaches the last map column.
    if (tileEndX > mapSize - 1) {
      tileEndX = mapSize - 1;
    }
    tileEndY = tileStartY + ((viewHeight / cellSize) + 1);
    if (tileEndY > mapSize - 1) {
      tileEndY = mapSize - 1;
    }

    if (tileStartY < 0) {
      tileStartY = 0;
    }
    if (tileStartX < 0) {
      tileStartX = 0;
    }

    // using offsets of actual cellSize
    for (byte y = tileStartY; y < tileEndY; y++) {
      // Each tile goes to screen ((x - tileStartX) * cellSize) - cellSize + offset, so the first
      // column always starts 0 to 15 pixels off screen.
      for (byte x = tileStartX; x < tileEndX; x++) {
        byte mapTile = mapTiles[x][y];

        // These tree tiles are drawn by drawTreeTiles; here only a grass image (slot 15) is
        // painted under them.
        if ((mapTile == 20) || (mapTile == 21) || (mapTile == 22) || (mapTile == 24)
            || (mapTile == 25) || (mapTile == 26)) { // grass under these tree tiles
          this.drawImage(gc, this.tileImages[15], ((x - tileStartX) * cellSize) - cellSize
              + this.cameraOffsetX, ((y - tileStartY) * cellSize) - cellSize + this.cameraOffsetY,
              20); // ANCHOR_TOP|ANCHOR_LEFT
        } else if ((mapTile < 20) || (mapTile > 35) || (mapTile == 23) || (mapTile == 27)) { // exclude
                                                                                        // tree
                                                                                        // tiles
          if (mapTile > 99) { // overlay tile drawn over its left neighbour
            // Tiles above 99 are drawn over the tile to their left, which is painted first as a
            // background.
            this.drawImage(gc, this.tileImages[mapTiles[x-1][y]], ((x - tileStartX) * cellSize)
                - cellSize + this.cameraOffsetX, ((y - tileStartY) * cellSize) - cellSize
                + this.cameraOffsetY, 20);
            this.drawImage(gc, this.tileImages[mapTile], ((x - tileStartX) * cellSize) - cellSize
                + this.cameraOffsetX, ((y - tileStartY) * cellSize) - cellSize + this.cameraOffsetY,
                20);

          } else { // using offsets of actual cellSize
            this.drawImage(gc, this.tileImages[mapTile], ((x - tileStartX) * cellSize) - cellSize
                + this.cameraOffsetX, ((y - tileStartY) * cellSize) - cellSize + this.cameraOffsetY,
                20);
          }
        }
      }
    }
  }

  ////////////////////////////////////////////////
  // tree layer drawing
  ////////////////////////////////////////////////

  void drawTreeTiles(Graphics gc) {
    // Draws only the tree tiles (20 to 35 except 23 and 27) using the same camera math as
    // drawTiles, so they can be painted in a separate pass from the base layer.
    byte tileStartX, tileStartY; // used to find top left tile
    int tileEndX, tileEndY; // used to find bottom right tile
    int viewPositionX, viewPositionY; // part of the map that is in view
    tileStartX = (byte) (cars[this.cameraIndex].x / cellSize);
    tileStartY = (byte) (cars[this.cameraIndex].y / cellSize);

    // screen limits
    if (tileStartX >= mapSize - 2 - ((viewWidth / cellSize) / 2)) { // limit position to right
      // bottom corner
      tileStartX = (byte) (mapSize - 2 - ((viewWidth / cellSize) / 2));
    }
    if (tileStartX <= (viewWidth / cellSize) / 2) { // limit position to top left corner
      tileStartX = (byte) ((viewWidth / cellSize) / 2);
    }
    if (tileStartY >= mapSize - 2 - ((viewHeight / cellSize) / 2)) { // limit position to right
      // bottom corner
      tileStartY = (byte) (mapSize - 2 - ((viewHeight / cellSize) / 2));
    }
    if (tileStartY <= (viewHeight / cellSize) / 2) { // limit position to top left corner
      tileStartY = (byte) ((viewHeight / cellSize) / 2);
    }

    // find upper left corner position
    viewPositionX = clampViewX(cars[this.cameraIndex].x);
    viewPositionY = clampViewY(cars[this.cameraIndex].y);
    // draw offset from -cellSize to 0
    this.cameraOffsetX = (byte) (cellSize - (viewPositionX - (tileStartX * cellSize)));
    this.cameraOffsetY = (byte) (cellSize - (viewPositionY - (tileStartY * cellSize)));
    // find upper left tile draw position
    tileStartX = (byte) ((tileStartX) - (viewWidth / cellSize) / 2);
    tileStartY = (byte) ((tileStartY) - (viewHeight / cellSize) / 2);

    // find lower right tile draw position
    tileEndX = tileStartX + ((viewWidth / cellSize) + 2);
    // Covers one tile more per axis than drawTiles does, still capped at mapSize - 1.
    if (tileEndX > mapSize - 1) {
      tileEndX = mapSize - 1;
    }
    tileEndY = tileStartY + ((viewHeight / cellSize) + 2);
    if (tileEndY > mapSize - 1) {
      tileEndY = mapSize - 1;
    }

    if (tileStartY < 0) {
      tileStartY = 0;
    }
    if (tileStartX < 0) {
      tileStartX = 0;
    }

    // using offsets of actual cellSize
    for (byte y = tileStartY; y < tileEndY; y++) {
      for (byte x = tileStartX; x < tileEndX; x++) {
        byte mapTile = mapTiles[x][y];

        // Tiles 23 and 27 are left out here because drawTiles paints them in the base layer.
        if ((mapTile > 19) && (mapTile < 36) && (mapTile != 23) && (mapTile != 27)) { // only
                                                                                      // tree tiles
          if (mapTile > 99) { // overlay tile drawn over its left neighbour

            // using offsets of actual cellSize
            this.drawImage(gc, this.tileImages[mapTiles[x-1][y]], ((x - tileStartX) * cellSize)
                - cellSize + this.cameraOffsetX, ((y - tileStartY) * cellSize) - cellSize
                + this.cameraOffsetY, 20);
            this.drawImage(gc, this.tileImages[mapTile], ((x - tileStartX) * cellSize) - cellSize
                + this.cameraOffsetX, ((y - tileStartY) * cellSize) - cellSize + this.cameraOffsetY,
                20);

          } else { // using offsets of actual cellSize
            this.drawImage(gc, this.tileImages[mapTile], ((x - tileStartX) * cellSize) - cellSize
                + this.cameraOffsetX, ((y - tileStartY) * cellSize) - cellSize + this.cameraOffsetY,
                20);
          }
        }
      }
    }
  }

  /////////////////////////////////////////////////////////
  public void drawImage(Graphics gc, Image img, int x, int y, int anchor) {
    // Every sprite and tile goes through here; anchor 20 is TOP|LEFT and 3 is HCENTER|VCENTER in
    // the MIDP Graphics constants.
    gc.drawImage(img, x, y, anchor);
  }

  ////////////////////
  // PLAYER CONTROLS
  ////////////////////

  protected void updateControls(Object graphics) { // handles all input for the player's car
    // Sets throttle and direction of the player car from the key flags in a fixed order (forward,
    // clockwise, reverse, anticlockwise), then clears the one-shot flags and updates the car's
    // zone.
    cars[this.playerIndex].throttle = 0; // no move always
    // Up, 2, star and pound all accelerate forward; streak grows only while the car faces
    // direction 0.
    if ((this.upHeld) || (this.key2Held) || (this.upPressed) || (this.key2Pressed)
        || (this.starHeld) || (this.starPressed) || (this.poundHeld) || (this.poundPressed)) { // ACCELERATE
                                                                              // FORWARDS
      if (cars[playerIndex].direction == 0) {
        this.streak++;
      } else {
        this.comboCount = 0;
        this.streak = 0;
      }
      cars[this.playerIndex].throttle = 1;
    }

    // Each tick with the key down turns one step clockwise of 16 and sets forward throttle, e.g.
    // direction 15 becomes 0.
    if ((this.rightHeld) || (this.key6Held) || (this.rightPressed) || (this.key6Pressed)) { // turn
                                                                                       // clockwise
      if (cars[playerIndex].direction == 2) {
        this.streak++;
      } else {
        this.comboCount = 0;
        this.streak = 0;
      }
      cars[playerIndex].direction++;
      if (cars[playerIndex].direction > (8 * 2) - 1) {
        cars[playerIndex].direction = 0;
      }
      cars[this.playerIndex].throttle = 1;
    }

    // Comes after the clockwise check, so reverse wins when both are down.
    if ((this.downHeld) || (this.key8Held) || (this.downPressed) || (this.key8Pressed)) { // ACCELERATE
                                                                                 // BACKWARDS
      if (cars[playerIndex].direction == 4) {
        this.streak++;
      } else {
        this.comboCount = 0;
        this.streak = 0;
      }
      cars[this.playerIndex].throttle = -1;
    }

    // Steps anticlockwise and wraps 0 to 15; forward throttle is set only when no other key set a
    // throttle.
    if ((this.leftHeld) || (this.key4Held) || (this.leftPressed) || (this.key4Pressed)) { // turn
                                                                                   // anticlockwise
      if (cars[playerIndex].direction == 6) {
        this.streak++;
      } else {
        this.comboCount = 0;
        this.streak = 0;
      }
      cars[playerIndex].direction--;
      if (cars[playerIndex].direction < 0) {
        cars[playerIndex].direction = (8 * 2) - 1;
      }
      if (cars[this.playerIndex].throttle == 0) { // turning keeps a reverse set above
        cars[this.playerIndex].throttle = 1;
      }
    }

    if (!this.starHeld && !this.starPressed && !this.poundHeld && this.poundPressed) {
    }

    // Clearing here makes each press count for one tick only, while held flags stay as they are.
    this.firePressed = false;
    this.poundPressed = false;
    this.starPressed = false;
    this.key9Pressed = false;
    this.key8Pressed = false;
    this.key7Pressed = false;
    this.key6Pressed = false;
    this.key5Pressed = false;
    this.key4Pressed = false;
    this.key3Pressed = false;
    this.key2Pressed = false;
    this.key1Pressed = false;
    this.key0Pressed = false;
    this.rightPressed = false;
    this.leftPressed = false;
    this.downPressed = false;
    this.upPressed = false;

    // Zone follows the new direction; the player car's frame is only advanced by updateCarPhysics.
    this.updateCarFrame(cars[this.playerIndex]); // update frames of animation according to
                                                // input
  }

  //////////////////////////////////
  // LINEAR MOTION
  //////////////////////////////////

  protected void updateCarPhysics(Config tempCar, byte moveX, byte moveY, int index) {
    // Moves one car or effect by one tick: accelerate along the pose when throttle is set, cap
    // speed, apply friction on even ticks, then gravity, bounce, position and map-edge clamps.
    // moveX and moveY only gate acceleration on each axis.
    if (tempCar.throttle != 0) {
      tempCar.frame++;
      // With frames 0 this always resets frame to 0; dust effects with frames 8 and framesPerPose
      // 1 cycle 0 to 7.
      if (tempCar.frame >= (tempCar.frames * tempCar.framesPerPose)) {
        tempCar.frame = 0; // rotation loop animation
      }

      // Pose 0 is up (y falls), 2 right, 4 down, 6 left, odd poses diagonal; a throttle of -1
      // flips the push, so reverse drives backwards.
      switch (tempCar.direction / tempCar.directionsPerPose) {
        case 0:
          if (moveY == 1) tempCar.speedY -= tempCar.acceleration * tempCar.throttle;
          break;
        case 1:
          if (moveX == 1) tempCar.speedX += tempCar.acceleration * tempCar.throttle;
          if (moveY == 1) tempCar.speedY -= tempCar.acceleration * tempCar.throttle;
          break;
        case 2:
          if (moveX == 1) tempCar.speedX += tempCar.acceleration * tempCar.throttle;
          break;
        case 3:
          if (moveX == 1) tempCar.speedX += tempCar.acceleration * tempCar.throttle;
          if (moveY == 1) tempCar.speedY += tempCar.acceleration * tempCar.throttle;
          break;
        case 4:
          if (moveY == 1) tempCar.speedY += tempCar.acceleration * tempCar.throttle;
          break;
        case 5:
          if (moveX == 1) tempCar.speedX -= tempCar.acceleration * tempCar.throttle;
          if (moveY == 1) tempCar.speedY += tempCar.acceleration * tempCar.throttle;
          break;
        case 6:
          if (moveX == 1) tempCar.speedX -= tempCar.acceleration * tempCar.throttle;
          break;
        case 7:
          if (moveX == 1) tempCar.speedX -= tempCar.acceleration * tempCar.throttle;
          if (moveY == 1) tempCar.speedY -= tempCar.acceleration * tempCar.throttle;
          break;
        default:
          break;
      }

      //////////////
      if ((tempCar.model == playerCarType) || (tempCar.model == aiCarType)) {

        // The speed cap applies only to player and AI models and is enforced per axis, so a
        // diagonal car can reach the cap on both axes at once.
        byte maxSpeed = tempCar.maxSpeed;
        // The car at playerTrailLimit gets a cap 2 lower, e.g. 20 becomes 18.
        if (index == this.playerTrailLimit) {
          maxSpeed = (byte) (maxSpeed - 2);
        }
        if (tempCar.speedX > maxSpeed) {
          tempCar.speedX = maxSpeed; // max speed +
        }
        if (tempCar.speedY > maxSpeed) {
          tempCar.speedY = maxSpeed; // max speed +
        }
        if (tempCar.speedX < -maxSpeed) {
          tempCar.speedX = (byte) -maxSpeed; // max speed -
        }
        if (tempCar.speedY < -maxSpeed) {
          tempCar.speedY = (byte) -maxSpeed; // max speed -
        }
      }
    }
    /////////////////////////////////////////////////////////////////////////FRICTION
    if ((this.frameCount % 2) == 0) {
      // Friction pulls each axis toward 0 without passing it: speed 5 with friction 1 becomes 4,
      // speed 1 becomes 0. On an even tick a car with acceleration 1 gains 1 and loses 1, so its
      // speed grows by one every two ticks.
      if (tempCar.speedX > 0) {
        tempCar.speedX -= tempCar.friction; // reduce by friction
        if (tempCar.speedX < 0) {
          tempCar.speedX = 0;
        }
      }
      if (tempCar.speedX < 0) {
        tempCar.speedX += tempCar.friction; // reduce by friction
        if (tempCar.speedX > 0) {
          tempCar.speedX = 0;
        }
      }
      if (tempCar.speedY > 0) {
        tempCar.speedY -= tempCar.friction; // reduce by friction
        if (tempCar.speedY < 0) {
          tempCar.speedY = 0;
        }
      }
      if (tempCar.speedY < 0) {
        tempCar.speedY += tempCar.friction; // reduce by friction
        if (tempCar.speedY > 0) {
          tempCar.speedY = 0;
        }
      }
    }
    // Gravity adds to vertical speed each tick; sparks use it so they rise and then fall.
    tempCar.speedY += tempCar.gravity;
    // Bounce speed drops by one per tick, so a bump of 3 lifts the sprite 3, then 2, then 1 pixel
    // before it settles back.
    tempCar.bounceSpeed--;

    tempCar.x += tempCar.speedX; // move x
    tempCar.y += tempCar.speedY; // move y
    tempCar.bounceHeight += tempCar.bounceSpeed; // bounce height

    // Keeps x in 1 to (mapSize - 2) * cellSize and y in cellSize to (mapSize - 4) * cellSize,
    // stopping the car on that axis when it hits a limit.
    if (tempCar.x > (mapSize - 2) * cellSize) // limit in x direction
    {
      tempCar.x = (mapSize - 2) * cellSize;
      tempCar.speedX = 0; // stop movement
    } else if (tempCar.x <= 1) {
      tempCar.x = 1;
      tempCar.speedX = 0; // stop movement
    }
    if (tempCar.y > (mapSize - 4) * cellSize)
    { // limit in y direction
      tempCar.y = (mapSize - 4) * cellSize;
      tempCar.speedY = 0; // stop movement
    } else if (tempCar.y <= cellSize) {
      tempCar.y = cellSize;
      tempCar.speedY = 0; // stop movement
    }
    // Landing ends the bounce, so the height never stays below 0.
    if (tempCar.bounceHeight < 0) { // landed
      tempCar.bounceHeight = 0;
      tempCar.bounceSpeed = 0;
    }
  }

  /**
   * Sets zone 0 for raw directions 1 to 3 and zone 1 for 5 to 7; any other direction keeps the
   * previous zone.
   */
  void updateCarFrame(Config tempCar) {
    if ((tempCar.direction == 1) || (tempCar.direction == 2) || (tempCar.direction == 3)) {
      tempCar.zone = 0;
    } else if ((tempCar.direction == 5) || (tempCar.direction == 6) || (tempCar.direction == 7)) {
      tempCar.zone = 1;
    }
  }

  void onCarEvent(byte x) {

  }

  ///////////////////////////////////////////////////////////////////////////////
  // Car SPARKS
  ///////////////////////////////////////////////////////////////////////////////

  int spawnSpark(int type, int posX, int posY, int dx, int dy, int dz, int life,
      int frameRate, int mode, int frames, int framesPerPose) { // effect initialization
    // Takes an effect slot through spawnEffect and then overwrites its motion and animation
    // fields; returns the slot, or effectCount when none was free.
    int index = spawnEffect(posX, posY, 0, (byte) type, (byte) frameRate);
    // A full pool makes this a no-op, so callers can drop an effect without checking.
    if (index < effectCount) { // place new effect entry
      effects[index].type = (byte) type; // object type
      effects[index].speedX = (byte) dx; // x direction
      effects[index].speedY = (byte) dy; // y direction
      effects[index].gravity = (byte) dz; // added to y speed each update
      // A life of 0 frees the slot at once, so the effect is neither updated nor drawn.
      effects[index].life = (byte) life; // remaining lifetime
      // acceleration is the upward push per tick, since effects face direction 0 with throttle 1;
      // maxSpeed takes the mode value.
      effects[index].acceleration = (byte) frameRate;
      effects[index].maxSpeed = (byte) mode;
      effects[index].frames = (byte) frames;
      effects[index].framesPerPose = (byte) framesPerPose;
    }
    return index; // return effect id
  }

  /**
   * Moves one car, sliding along walls: it tries the full move, then vertical only, then
   * horizontal only, notes which axes are blocked, restores the car and makes one final move with
   * the blocked axes stopped.
   */
  void updateCar(byte x) { // move a car, sliding along walls it runs into
    Bounds testPosition = new Bounds();

    // Saves the state that the trial moves change so it can be restored before the final move.
    int xOld = cars[x].x;
    int yOld = cars[x].y;
    byte speedX = cars[x].speedX;
    byte speedY = cars[x].speedY;
    int frame = cars[x].frame;
    // Both axes start free; the trials below clear motionX or motionY for a blocked axis.
    cars[x].motionX = 1; // horizontal motion allowed
    cars[x].motionY = 1; // vertical motion allowed

    // At a combined speed above 3 there is a one in ten chance per tick of a small bump upward.
    if (((Math.abs(speedX) + Math.abs(speedY)) > 3) && (((this.nextRandom() % 10)) == 1)) {
      cars[x].bounceSpeed += 2; // random bump
    }
    byte bounceSpeed = cars[x].bounceSpeed;
    int bounceHeight = cars[x].bounceHeight;

    // Trial move on both axes; each trial runs updateCarPhysics, so friction and edge clamps apply
    // to it too.
    this.updateCarPhysics(cars[x], (byte) 1, (byte) 1, x); // update position/speedX/speedY
    byte newSpeedX = cars[x].speedX;
    byte newSpeedY = cars[x].speedY;

    testPosition.width = cars[x].boxWidth;
    testPosition.height = cars[x].boxHeight;
    testPosition.x = cars[x].x;
    testPosition.y = cars[x].y;

    // Each wall check can spawn sparks, play the crash sound or start a round, so one tick can
    // trigger these more than once.
    if (this.checkWallCollision(testPosition, x) != 0) {

      // retry with vertical motion only
      cars[x].x = xOld;
      // Retry without horizontal motion: x speed zeroed and acceleration on x gated off.
      cars[x].y = yOld;
      cars[x].speedX = 0;
      cars[x].speedY = speedY;
      cars[x].frame = frame;
      this.updateCarPhysics(cars[x], (byte) 0, (byte) 1, x);
      testPosition.width = cars[x].boxWidth;
      testPosition.height = cars[x].boxHeight;
      testPosition.x = cars[x].x;
      testPosition.y = cars[x].y;
      // If vertical-only also hits, vertical motion is marked blocked and horizontal-only is
      // tried.
      if (this.checkWallCollision(testPosition, x) != 0) {

        // retry with horizontal motion only
        cars[x].motionY = 0;
        cars[x].x = xOld;
        cars[x].y = yOld;
        cars[x].speedX = speedX;
        cars[x].speedY = 0;
        cars[x].frame = frame;

        this.updateCarPhysics(cars[x], (byte) 1, (byte) 0, x);
        testPosition.width = cars[x].boxWidth;
        testPosition.height = cars[x].boxHeight;
        testPosition.x = cars[x].x;
        testPosition.y = cars[x].y;
        // All three moves hit, so both axes end up blocked.
        if (this.checkWallCollision(testPosition, x) != 0) {
          cars[x].motionX = 0;
        }
      } else {
        // Vertical-only fits, so only the horizontal axis is blocked.
        cars[x].motionX = 0;
      }
    }
    // restore the state before the trial moves

    cars[x].x = xOld;
    // Puts back position, speed, frame and bounce so the final move starts from the state of the
    // tick's start.
    cars[x].y = yOld;
    cars[x].speedX = speedX;
    cars[x].speedY = speedY;
    cars[x].frame = frame;
    cars[x].bounceSpeed = bounceSpeed;
    cars[x].bounceHeight = bounceHeight;

    // A blocked axis loses its speed, and a car on the ground is kicked up by its speed.
    if (cars[x].motionX == 0) {
      cars[x].speedX = 0;

      if (cars[x].bounceHeight == 0) {
        if ((Math.abs(speedX)) > (Math.abs(speedY))) {
          // The sum is evaluated before the shift, so the kick is (2 + |speed|) >> 2: speed 10
          // gives 3, speed 1 gives 0.
          cars[x].bounceSpeed = (byte) (2 + Math.abs(newSpeedX) >> 2);
        } else {
          cars[x].bounceSpeed = (byte) (2 + Math.abs(newSpeedY) >> 2);
        }
      }
    }

    if (cars[x].motionY == 0) {
      cars[x].speedY = 0;

      if (cars[x].bounceHeight == 0) {
        if ((Math.abs(speedX)) > (Math.abs(speedY))) {
          cars[x].bounceSpeed = (byte) (2 + Math.abs(newSpeedX) >> 2);
        } else {
          cars[x].bounceSpeed = (byte) (2 + Math.abs(newSpeedY) >> 2);
        }
      }
    }

    // Final move with the blocked axes gated, starting from the restored state.
    this.updateCarPhysics(cars[x], cars[x].motionX, cars[x].motionY, x); // final move

    this.checkWaypoint(testPosition, x);
  }

  /**
   * Runs one tick for all cars: player input once, then movement, engine sound and dust for each
   * living car.
   */
  void updateCars(Object gc) {
    byte x;

    // Input is handled once per tick and only for the player car, before any car moves.
    this.updateControls(gc); // only called for controllable player car

    for (x = 0; x < carCount; x++) {
      if (cars[x].life > 0) { // update alive cars
        // offset counts down by one per tick and stops at 0.
        if (cars[x].offset > 0) {
          cars[x].offset--;
        }

        // engine sound chosen by the player's speed
        if ((Math.abs(cars[this.playerIndex].speedX) <= 12) && (Math.abs(cars[this.playerIndex].speedY) <= 12)) {
          // The engine sound follows the player car's speed whichever car is being updated: 0 when
          // stopped, 1 when both axes are at most 7, 2 up to 12, 3 above that.
          if ((Math.abs(cars[this.playerIndex].speedX) <= 7) && (Math.abs(cars[this.playerIndex].speedY) <= 7)) {
            if ((cars[this.playerIndex].speedX == 0) && (cars[this.playerIndex].speedY == 0)) {
              this.canvas.sound.play(0);}
            else {
              this.canvas.sound.play(1);}
          } else {
            this.canvas.sound.play(2);
          }
        } else {
          this.canvas.sound.play(3);
        }

        // Other cars get no input here; their throttle and direction change only through updateCar
        // and onCarEvent.
        this.updateCar(x); // compute new position based on controls
        if (x != this.playerIndex) {
          this.onCarEvent(x);
        }

        // Dust life is twice the player's combined speed, capped at 8: speeds 3 and 1 give 8, and
        // a stopped player gives 0, so no dust puff lives.
        int dustLife = (Math.abs(cars[this.playerIndex].speedX) + Math.abs(cars[this.playerIndex].speedY)) * 2;
        if (dustLife > 8) {
          dustLife = 8;
        }

        // dust behind cars near the view
        if (((this.frameCount % 2) == 0)
            && ((cars[x].x > cars[this.playerIndex].x
                - (viewWidth / 2) - cellSize))
            && ((cars[x].x < cars[this.playerIndex].x
                + (viewWidth / 2) + cellSize))
            && ((cars[x].y > cars[this.playerIndex].y
                - (viewHeight / 2) - cellSize))
            && ((cars[x].y < cars[this.playerIndex].y
                + (viewHeight / 2) + cellSize))) {

          // Dust goes on even ticks for cars within half a view plus one tile of the player; each
          // pose places it behind the car with a random jitter of up to 8 pixels.
          if ((cars[x].direction / cars[x].directionsPerPose) == 0) {
            spawnSpark(0, cars[x].x + (this.nextRandom() % 8) + 0, cars[x].y + 4
                + (this.nextRandom() % 8) - 4, 0, 0, 0, dustLife, 0, 3, 8, 1);
          }

          if ((cars[x].direction / cars[x].directionsPerPose) == 1) {
            spawnSpark(0, cars[x].x + (this.nextRandom() % 8) - 6, cars[x].y + 4
                + (this.nextRandom() % 8) - 6, 0, 0, 0, dustLife, 0, 3, 8, 1);
          }

          if ((cars[x].direction / cars[x].directionsPerPose) == 2) {
            spawnSpark(0, cars[x].x + (this.nextRandom() % 8) - 10, cars[x].y + 4
                + (this.nextRandom() % 8) - 14, 0, 0, 0, dustLife, 0, 3, 8, 1);
          }

          if ((cars[x].direction / cars[x].directionsPerPose) == 3) {
            spawnSpark(0, cars[x].x + (this.nextRandom() % 8) - 6, cars[x].y + 4
                + (this.nextRandom() % 8) - 20, 0, 0, 0, dustLife, 0, 3, 8, 1);
          }

          if ((cars[x].direction / cars[x].directionsPerPose) == 4) {
            spawnSpark(0, cars[x].x + (this.nextRandom() % 8) + 5, cars[x].y + 2
                + (this.nextRandom() % 8) - 23, 0, 0, 0, dustLife, 0, 3, 8, 1);
          }

          if ((cars[x].direction / cars[x].directionsPerPose) == 5) {
            spawnSpark(0, cars[x].x + (this.nextRandom() % 8) + 15, cars[x].y + 0
                + (this.nextRandom() % 8) - 17, 0, 0, 0, dustLife, 0, 3, 8, 1);
          }

          if ((cars[x].direction / cars[x].directionsPerPose) == 6) {
            spawnSpark(0, cars[x].x + (this.nextRandom() % 8) + 21, cars[x].y + 8
                + (this.nextRandom() % 8) - 17, 0, 0, 0, dustLife, 0, 3, 8, 1);
          }

          if ((cars[x].direction / cars[x].directionsPerPose) == 7) {
            spawnSpark(0, cars[x].x + (this.nextRandom() % 12) + 18, cars[x].y + 4
                + (this.nextRandom() % 2) + 0, 0, 0, 0, dustLife, 0, 3, 8, 1);
          }
        }
      }
    }
  }

  /**
   * Raises a car's life to 1 when it is 0 or less; cx and cy are not used.
   */
  void keepCarAlive(byte x, int cx, int cy) {

    if (cars[x].life <= 0) {
      cars[x].life = 1;
    }
    if ((cars[x].life <= 0) && (x != this.playerIndex)) {
      cars[x].life = 0;
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // EFFECT UPDATES
  ////////////////////////////////////////////////////////////////////////////////////////////////

  void updateEffects(Object gc) { // move all active effects
    // Ages every active effect by one tick and moves it with the car physics.
    byte x;

    for (x = 0; x < effectCount; x++) {
      // Tests life != 0 so that a negative life would still count as active.
      if (effects[x].life != 0) {
        effects[x].life--; // reduce remaining lifetime

        // Effects have friction 0, so only their own acceleration and gravity change their speed.
        this.updateCarPhysics(effects[x], (byte) 1, (byte) 1, x);

        // Wraps the frame so drawEffects never indexes past the animation.
        if (effects[x].frame >= (effects[x].frames * effects[x].framesPerPose)) {
          effects[x].frame = 0; // loop animation
        }
      }
    }
  }
  ////////////////////////////////////////////////////////////////////////////////////////////////
  // DRAW EFFECTS
  ////////////////////////////////////////////////////////////////////////////////////////////////

  void drawEffects(Graphics gc) {
    // Draws living effects centred at their world position mapped to the screen with the same
    // camera transform as the cars.
    byte z;
    int viewPositionX, viewPositionY; // part of the map that is in view
    int outputX = 0, outputY = 0;
    for (z = 0; z < effectCount; z++) {
      if (effects[z].life > 0) { // not dead or inactive
        outputX = effects[z].x;
        outputY = effects[z].y;

        // find upper left corner position
        viewPositionX = clampViewX(cars[this.cameraIndex].x);
        // The camera is clamped the same way as in the tile drawing, so effects stay aligned with
        // the tiles.
        viewPositionY = clampViewY(cars[this.cameraIndex].y);

        int x = outputX;
        int y = outputY;
        x -= viewPositionX;
        y -= viewPositionY;
        // Shifts by half the view in whole tiles: with viewWidth 176 that is 5 * 16 = 80 pixels.
        x += ((viewWidth / cellSize) / 2) * cellSize;
        y += ((viewHeight / cellSize) / 2) * cellSize;
        // Only effects whose screen position is right of and below the top-left corner are drawn.
        if ((x > 0) && (y > 0) && (effects[z].life > 0)) {
          // The image row is the effect type and the column is frame / framesPerPose; sparks with
          // framesPerPose 30 always show frame 0.
          this.drawImage(gc, this.effectImages[effects[z].type][(effects[z].frame / effects[z].framesPerPose)],
              x, y, 3);
        }
      }
    } // for each effect;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  void drawCars(Graphics gc) { // draw cars in drawOrder
    // Draws each living car's shadow and body at its screen position, with the body raised by its
    // bounce height.
    int viewPositionX, viewPositionY; // part of the map that is in view

    int outputX = 0, outputY = 0;

    // Resets the draw order to slot order on every call.
    for (byte c = 0; c < carCount; c++) {
      this.drawOrder[c] = c;
    }

    for (byte n = 0; n < carCount; n++) {
      if (cars[this.drawOrder[n]].life > 0) { // draw living car
        outputX = cars[this.drawOrder[n]].x;
        outputY = cars[this.drawOrder[n]].y;

        // find upper left corner position
        viewPositionX = clampViewX(cars[this.cameraIndex].x);
        viewPositionY = clampViewY(cars[this.cameraIndex].y);

        int x = outputX;
        int y = outputY;
        x -= viewPositionX;
        y -= viewPositionY;
        x += ((viewWidth / cellSize) / 2) * cellSize;
        y += ((viewHeight / cellSize) / 2) * cellSize;
        // Measures from the middle of the bottom edge of the box: a 16 by 20 box moves left 8 and
        // up 20.
        x -= cars[this.drawOrder[n]].boxWidth / 2;
        y -= cars[this.drawOrder[n]].boxHeight;

        int drawMode;
        if (cars[this.drawOrder[n]].count > 0) {
          drawMode = 1;
        } else if ((cars[this.drawOrder[n]].need > 0)
            && ((cars[this.drawOrder[n]].frame / cars[this.drawOrder[n]].framesPerPose) != 0)) {
          drawMode = 2;
        } else {
          drawMode = 0;
        }
        drawMode = 1;

        // A fixed nudge, then a per-pose one below, lines the sprite up with the collision box for
        // each facing.
        x -= 8;
        y += 10;

        // The player car has directionsPerPose 2, so directions 0 to 15 map to poses 0 to 7.
        byte pose = (byte) (cars[this.drawOrder[n]].direction / cars[this.drawOrder[n]].directionsPerPose);

        switch (pose) {
          case 0:
            x += 14;
            y -= 12;
            break;
          case 1:
            x += 7;
            y -= 8;
            break;
          case 2:
            x += 8;
            y -= 4;
            break;
          case 3:
            x += 8;
            y -= 8;
            break;
          case 4:
            x += 16;
            y -= 6;
            break;
          case 5:
            x += 4;
            y -= 8;
            break;
          case 6:
            x += 2;
            y -= 4;
            break;
          case 7:
            x += 2;
            y -= 8;
            break;
          default:
            break;
        }
        if (drawMode == 1) { // shadow first, then the car body
          // Opposite poses share one shadow image from row 0, placed with a small offset below and
          // to the right of the body.
          if ((pose == 0) || (pose == 4)) {
            this.drawImage(gc, this.carImages[0][8], x + 2, y + 2, 20);
          }
          if ((pose == 1) || (pose == 5)) {
            this.drawImage(gc, this.carImages[0][9], x + 5, y + 2, 20);
          }
          if ((pose == 2) || (pose == 6)) {
            this.drawImage(gc, this.carImages[0][10], x + 2, y + 4, 20);
          }
          if ((pose == 3) || (pose == 7)) {
            this.drawImage(gc, this.carImages[0][11], x + 5, y + 2, 20);
          }

          // The body image comes from the car type's row, lifted by bounceHeight so bumps show as
          // a hop.
          this.drawImage(gc, this.carImages[cars[this.drawOrder[n]].type][pose],
              x, y - cars[this.drawOrder[n]].bounceHeight, 20);
        }
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // WAYPOINT DETECTIONS
  ////////////////////////////////////////////////////////////////////////////////////////////////
  byte checkWaypoint(Bounds firstCar, byte x) {
    if (x == this.playerIndex) { // tile positions of the player's car (not used further)
      int dx = (firstCar.x + (firstCar.width / 2)) / cellSize;
      int dy = (firstCar.y + (firstCar.height / 2)) / cellSize;
      dx = firstCar.x / cellSize;
      dy = firstCar.y / cellSize;
      dx = (firstCar.x + firstCar.width) / cellSize;
      dy = (firstCar.y + firstCar.height) / cellSize;
    }
    return 0;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // COLLISION DETECTION BETWEEN cars
  ////////////////////////////////////////////////////////////////////////////////////////////////
  byte checkCarCollision(Bounds firstCar, byte x) {
    // Returns 1 + the slot of the first living car that overlaps firstCar (hitting slot 1 gives 2)
    // or 0 for none; firstCar is changed in place.
    int fudge = 5;
    // Shrinks the tested box by moving its top-left corner 8 pixels in and cutting width and
    // height by 8.
    firstCar.x += 8;
    firstCar.y += 8;
    firstCar.width -= 8;
    firstCar.height -= 8;
    for (byte y = 0; y < carCount; y++) {

      // A hit is any of the four corners of the shrunk box inside the other car's box shifted 5
      // pixels up-left, i.e. x within other.x - 5 to other.x + boxWidth - 5, and the same for y.
      if ((y != x) && (cars[y].life > 0)
          && ((((firstCar.x) <= ((cars[y].x + cars[y].boxWidth) - fudge))
            && ((firstCar.y) <= ((cars[y].y + cars[y].boxHeight) - fudge))
            && ((firstCar.y) >= ((cars[y].y) - fudge)) && ((firstCar.x)
            >= (cars[y].x) - fudge))
            || (((firstCar.x + firstCar.width) <= ((cars[y].x + cars[y].boxWidth) - fudge))
              && ((firstCar.y) <= ((cars[y].y + cars[y].boxHeight) - fudge))
              && ((firstCar.y) >= ((cars[y].y) - fudge)) && ((firstCar.x
                  + firstCar.width) >= (cars[y].x) - fudge))
              || (((firstCar.x) <= ((cars[y].x + cars[y].boxWidth) - fudge))
              && ((firstCar.y + firstCar.height) <= ((cars[y].y + cars[y].boxHeight) - fudge))
              && ((firstCar.y + firstCar.height) >= ((cars[y].y) - fudge))
              && ((firstCar.x) >= (cars[y].x) - fudge)) || (((firstCar.x
              + firstCar.width) <= ((cars[y].x + cars[y].boxWidth) - fudge))
              && ((firstCar.y + firstCar.height) <= ((cars[y].y + cars[y].boxHeight) - fudge))
              && ((firstCar.y + firstCar.height) >= ((cars[y].y) - fudge)) && ((firstCar.x
              + firstCar.width) >= (cars[y].x) - fudge)))) {
        // A car whose braking is non-zero makes the tested car's life at least 1.
        if (cars[y].braking != 0) {
          this.keepCarAlive(x, cars[y].braking, 0);
        }
        return (byte) (y + 1);
      }

    }
    return 0;
  }

  /////////////////
  // WALL COLLIDER
  /////////////////
  byte checkWallCollision(Bounds firstCar, byte x) { // returns 1 if any corner is on a blocking
                                                    // tile, else 0
    firstCar.y = firstCar.y - (firstCar.height / 2);

    // Returns 1 when any tested corner sits on a blocking tile, else 0. On a hit it sprays sparks
    // and may play a crash sound; it also starts a round when the box centre is on the checker
    // tile. It moves firstCar up by half its height in place.
    int fudge = 8;
    int cornerX = 0;
    int cornerY = 0;

    // CHECKER
    int centreTileX = (firstCar.x + ((cellSize) / 2)) / cellSize;
    // Centre tile of a box at (100, 50): (108 / 16, 58 / 16) = (6, 3).
    int centreTileY = (firstCar.y + ((cellSize) / 2)) / cellSize;
    if (mapTiles[(centreTileX)][centreTileY] == checkerTileIndex) {
      System.out.println("You Passed " + mapTiles[centreTileX][centreTileY]);
      // Runs on every check whose centre is on the checker tile, including trial moves and spawn
      // tests.
      this.canvas.startRound();
    }
    // CHECKER

    // test each corner against blocking tiles
    if ((mapTiles[(firstCar.x / cellSize)][firstCar.y / cellSize] > 19)
        && (mapTiles[(firstCar.x / cellSize)][firstCar.y / cellSize] < 100)
        && (mapTiles[(firstCar.x / cellSize)][firstCar.y / cellSize] != 20)
        && (mapTiles[(firstCar.x / cellSize)][firstCar.y / cellSize] != 24)
        && (mapTiles[(firstCar.x / cellSize)][firstCar.y / cellSize] != 21)
        && (mapTiles[(firstCar.x / cellSize)][firstCar.y / cellSize] != 25)) {
      // Blocking tiles are 22, 23 and 26 to 99; 20, 21, 24, 25, tiles below 20 and tiles from 100
      // are passable. The four checks test the corners with the right and bottom edges pulled in
      // by 8 pixels.
      cornerX = firstCar.x;
      cornerY = firstCar.y;
    }
    // A later blocking corner replaces an earlier one, so the sparks come from the last blocking
    // corner in the order top-left, top-right, bottom-left, bottom-right.
    if ((mapTiles[((firstCar.x + (firstCar.width - fudge)) / cellSize)][firstCar.y / cellSize] > 19)
        && (mapTiles[((firstCar.x + (firstCar.width - fudge)) / cellSize)][firstCar.y / cellSize] < 100)
        && (mapTiles[((firstCar.x + (firstCar.width - fudge)) / cellSize)][firstCar.y / cellSize] != 20)
        && (mapTiles[((firstCar.x + (firstCar.width - fudge)) / cellSize)][firstCar.y / cellSize] != 24)
        && (mapTiles[((firstCar.x + (firstCar.width - fudge)) / cellSize)][firstCar.y / cellSize] != 21)
        && (mapTiles[((firstCar.x + (firstCar.width - fudge)) / cellSize)][firstCar.y / cellSize] != 25)) {
      cornerX = firstCar.x + (firstCar.width - fudge);
      cornerY = firstCar.y;
    }
    if ((mapTiles[firstCar.x / cellSize][((firstCar.y + (firstCar.height - fudge)) / cellSize)] > 19)
        && (mapTiles[firstCar.x / cellSize][((firstCar.y + (firstCar.height - fudge)) / cellSize)] < 100)
        && (mapTiles[firstCar.x / cellSize][((firstCar.y + (firstCar.height - fudge)) / cellSize)] != 20)
        && (mapTiles[firstCar.x / cellSize][((firstCar.y + (firstCar.height - fudge)) / cellSize)] != 24)
        && (mapTiles[firstCar.x / cellSize][((firstCar.y + (firstCar.height - fudge)) / cellSize)] != 21)
        && (mapTiles[firstCar.x / cellSize][((firstCar.y + (firstCar.height - fudge)) / cellSize)] != 25)) {
      cornerX = firstCar.x;
      cornerY = firstCar.y + (firstCar.height - fudge);
    }
    if ((mapTiles[(firstCar.x + (firstCar.width - fudge)) / cellSize][(firstCar.y
        + (firstCar.height - fudge)) / cellSize] > 19)
        && (mapTiles[(firstCar.x + (firstCar.width - fudge)) / cellSize][(firstCar.y
            + (firstCar.height - fudge)) / cellSize] < 100)
        && (mapTiles[(firstCar.x + (firstCar.width - fudge)) / cellSize][(firstCar.y
            + (firstCar.height - fudge)) / cellSize] != 20)
        && (mapTiles[(firstCar.x + (firstCar.width - fudge)) / cellSize][(firstCar.y
            + (firstCar.height - fudge)) / cellSize] != 24)
        && (mapTiles[(firstCar.x + (firstCar.width - fudge)) / cellSize][(firstCar.y
            + (firstCar.height - fudge)) / cellSize] != 21)
        && (mapTiles[(firstCar.x + (firstCar.width - fudge)) / cellSize][(firstCar.y
            + (firstCar.height - fudge)) / cellSize] != 25)) {
      cornerX = firstCar.x + (firstCar.width - fudge);
      cornerY = firstCar.y + (firstCar.height - fudge);
    }

    // A corner of (0, 0) means no blocking tile was found.
    if ((cornerX == 0) && (cornerY == 0)) {
      return 0;
    }

    // SPARK USAGE
    loopIndex = 0;
    // Spark count is half the car's combined speed, rounded down: speeds 6 and 4 give 5 sparks.
    while (loopIndex < (Math.abs(cars[x].speedX) + Math.abs(cars[x].speedY)) / 2) {
      // Each spark starts with x speed -4 to 3 and y speed -4 to -7, gains 2 of gravity and loses
      // 1 of lift per tick, and lives 6 to 11 ticks.
      this.spawnSpark(3, cornerX, cornerY, ((this.nextRandom() % 8) - 4),
          (-4 - (this.nextRandom() % 4)), 2, 6 + (this.nextRandom() % 6), 1, 16, 0, 30);
      loopIndex++;
    }

    // Above a combined speed of 8 every sound is stopped before the crash sound plays.
    if ((Math.abs(cars[x].speedX) + Math.abs(cars[x].speedY)) > 8) { // crash sound
      this.canvas.sound.stopAll();
      this.canvas.sound.play(7);
    }
    return 1;
  }

  /**
   * Gives the first effect slot with life 0 a full reset (life 20, an 8 by 8 box, facing direction
   * 0 with throttle 1, no friction) and returns its index.
   */
  int spawnEffect(int posX, int posY, int direction, byte type, byte rate) { // find a free
                                                                            // effect slot
    int x;
    for (x = 0; x < effectCount; x++) {
      // Slots with negative life are not reused, since only life 0 counts as free.
      if (effects[x].life == 0) {
        effects[x].life = 20;
        effects[x].boxWidth = 8;
        effects[x].boxHeight = 8;
        effects[x].x = posX;
        effects[x].y = posY;
        effects[x].frame = 0;
        effects[x].speedX = 0;
        effects[x].speedY = 0;
        effects[x].type = type;
        effects[x].direction = (byte) direction;
        effects[x].directionsPerPose = 1;
        // The rate becomes both the per-tick upward push and the speed cap.
        effects[x].maxSpeed = effects[x].acceleration = rate;
        effects[x].throttle = 1;
        effects[x].braking = 1;
        effects[x].friction = 0;
        effects[x].gravity = 0;
        effects[x].frames = 0;
        effects[x].framesPerPose = 1;
        effects[x].zone = 1;
        effects[x].count = 0;
        effects[x].need = 0;
        return x;
      }
    }
    return x; // effectCount when none is free
  }

  ////////////////////
  void drawHud(Graphics gc) {
    // Draws the speed at the bottom right and the race time at the bottom left, each as dark text
    // under a lighter copy moved 1 right and 1 up, each with its icon.
    int outputY = 0;
    byte speed = 0;
    int speedOffset = 20;

    // The shown speed is the larger axis speed with a 0 appended: speeds 12 and 5 show "120".
    if (Math.abs(cars[this.playerIndex].speedX) > Math.abs(cars[this.playerIndex].speedY)) {
      speed = (byte) Math.abs(cars[this.playerIndex].speedX);
    } else {
      speed = (byte) Math.abs(cars[this.playerIndex].speedY);
    }

    gc.setColor(0x000000);

    this.canvas.font.stringWidth("" + speed + "0");
    // Shadow text goes first in black, 20 pixels in from the right edge and 11 up from the bottom.
    gc.drawString("" + speed + "0", viewWidth - speedOffset,
        viewHeight - 11, Graphics.TOP | Graphics.LEFT);

    gc.setColor(0xFF8888);
    gc.drawString("" + speed + "0", (viewWidth - speedOffset) + 1, (viewHeight
        - 11)
        - 1, Graphics.TOP | Graphics.LEFT);

    this.drawImage(gc, this.effectImages[2][2], (viewWidth - speedOffset) - 8, viewHeight
        - 7, 3); // speedo icon

    gc.setColor(0x000000);
    // elapsedTime counts tenths of a second: 1234 gives 2 minutes and (1234 - 1200) / 10 = 3
    // seconds.
    int mins =  this.canvas.elapsedTime/600;
    int secs =  (this.canvas.elapsedTime-(mins*600))/10;
    // Seconds below 10 get a leading zero, so 3 seconds shows "2:03".
    if(secs<10){
        gc.drawString("" + mins + ":0" + secs, 16,
          viewHeight - 11, Graphics.TOP | Graphics.LEFT);
        gc.setColor(0xAAAAAA);
        gc.drawString("" + mins + ":0" + secs, 16 + 1, (viewHeight
          - 11)
          - 1, Graphics.TOP | Graphics.LEFT);
    }else{
        gc.drawString("" + mins + ":" + secs, 16,
            viewHeight - 11, Graphics.TOP | Graphics.LEFT);
        gc.setColor(0xAAAAAA);
        gc.drawString("" + mins + ":" + secs, 16 + 1, (viewHeight
            - 11)
            - 1, Graphics.TOP | Graphics.LEFT);
    }

    // The timer icon is centred 8 pixels in from the left edge.
    this.drawImage(gc, this.effectImages[2][1], 8, viewHeight - 7, 3); // timer icon
  }

  /**
   * Maps an index to a fixed label: 1 and 2 give engine specs, 3 and 4 model labels, 5 to 11
   * three-letter codes, and any other value, including 0, the default label.
   */
  String getCarName(int type) {
    switch (type) {
      case 1:
        return "16V 130HP (1800cc)";
      case 2:
        return "24V 140HP (2000cc)";
      case 3:
        return "300ZX";
      case 4:
        return "200SX";
      case 5:
        return "CZK";
      case 6:
        return "FIN";
      case 7:
        return "SWI";
      case 8:
        return "NDL";
      case 9:
        return "JAP";
      case 10:
        return "ENG";
      case 11:
        return "GER";
      default:
        return "Aus";
    }
  }
}
