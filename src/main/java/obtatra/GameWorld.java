package obtatra;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameWorld {

  int frameCount;
  private int currentAngleNo;
  private byte[][] mapTiles;
  public Image[] tileImages;
  public Image[][] carImages;
  public Image[][] effectImages; // 0 - smoke, 2 - hud parts, 3 - spark
  public Image titleImage;
  public Image flagImage;
  public Image arrowRightImage;
  public Image arrowLeftImage;

  private RaceCanvas canvas;
  static byte mapSize = 120; // largest dimension of the map
  static byte mapHeight = 120; // full height of map in world
  static byte mapWidth = 120; // full width of map in world
  static byte labelSize = 20;

  static byte dirtTileIndex = 14;
  static byte checkerTileIndex = 19;
  static byte grassTileIndex = 25;
  static byte titleImageIndex = 26;
  static int tileImageCount = 108;

  static byte trailLength = 6;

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

  static byte defaultCarState = 0;
  static byte defaultEffectState = 0;

  /**
   *  Matrix of car statistics
   */
  public int[][] carStats;

  public int[][] carPhysics;

  /**
   *  Matrix of car trail positions
   */
  public int[][][] trailPositions;

  int playerSideFlag; // 1 selects the player model for the player's car
  int mapOffsetY;
  int directionSign = 1;
  int scale = 1;
  byte tileStep = 1;
  int spawnMarginX; // tiles kept free at the left/right map edge when placing cars
  int spawnMarginY = 0; // tiles kept free at the top/bottom map edge when placing cars
  static byte cellSize = 16; // size of each tile
  static byte zeroFlag = 0;
  static byte zeroMode = 0;
  int tick = 0;
  static byte playerIndex = 0; // player's car index
  static byte cameraIndex; // index of car the view is following/centered on
  byte[] creatureOrder;
  int[][] tileFlags;
  Config[] cars = new Config[carCount]; // array of cars
  Config[] effects = new Config[effectCount]; // array of effects
  static int levelIndex;

  static int elapsedFrames = 0;
  static boolean wantsRestart;
  static boolean upHeld;
  static boolean downHeld;
  static boolean leftHeld;
  static boolean rightHeld;
  static boolean fireHeld;
  static boolean boostHeld;
  static boolean brakeHeld;
  static boolean steerLeft;
  static boolean steerRight;
  static boolean accelerating;
  static boolean reversing;
  static boolean turningLeft;
  static boolean turningRight;
  static boolean collided;
  static boolean hitWall;
  static boolean levelLoaded = false;
  static boolean crashed;
  static boolean spun;
  static boolean drifting;
  static boolean skidding;
  static boolean sliding;
  static boolean jumping;
  static boolean stopped;
  static boolean landed;
  static boolean braking;
  static boolean honking;
  static boolean inputRight;
  static boolean inputUp;
  static boolean inputDown;
  static boolean inputLeft;
  static boolean bumped;
  static boolean scraped;
  static boolean lapDone = false;
  static int playerTrailLimit;
  static int streak;
  static int comboCount = 0;
  static int loopIndex; // for loops
  static int viewWidth; // pixel width of current view
  static int viewHeight; // pixel height of current view

  boolean usesSortedPak = false;
  byte[] pakBuffer;
  DataInputStream pakStream;
  short[] pakSizes;
  short pakIndex = 0;
  short pakCount = 0;
  short pakPartIndex = 0;
  public byte cameraOffsetX, cameraOffsetY;
  Random random = new Random();

  GameWorld(RaceCanvas canvas) {
    this.canvas = canvas;
    this.currentAngleNo = 1;
    this.carStats = new int[8][3];
    this.carPhysics = new int[11][2];
    this.trailPositions = new int[2][trailLength][2];
    mapTiles = new byte[mapSize][mapSize];
    creatureOrder = new byte[carCount]; // order cars are drawn in
    tileFlags = new int[carCount][2];
    // initialize all cars
    for (loopIndex = 0; loopIndex < carCount; loopIndex++) {
      cars[loopIndex] = new Config(defaultCarState);
      creatureOrder[loopIndex] = (byte) loopIndex;
    }
    // initialize all effects
    for (loopIndex = 0; loopIndex < effectCount; loopIndex++) {
      effects[loopIndex] = new Config(defaultEffectState);
    }
    tileImages = new Image[tileImageCount]; // store images of individual tiles used in world
    carImages = new Image[carTypeCount][maxCarFrames + 2]; // store images of cars used in
                                                          // world
    effectImages = new Image[effectTypeCount][maxCarFrames]; // store images of effects used
                                                            // in world
  }

  public int nextRandom() {
    return Math.abs(this.random.nextInt());
  }

  public void closePakStream() {
    try {
      this.pakStream.close();
      this.pakStream = null;
      this.pakBuffer = null;
      System.gc();
    } catch (Exception e) {
      System.out.println("failed to close stream!");
    }
  }

  public void openPakIndex() {
    try {
      this.pakBuffer = new byte[1024];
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
      this.pakStream.read(this.pakBuffer, 0, 1);
      int b0 = this.pakBuffer[0];
      this.pakStream.read(this.pakBuffer, 0, 1);
      int b1 = (this.pakBuffer[0]) & 0xFF;
      this.pakCount = (short) ((b1 << 8) | (b0 & 0xFF));
      System.out.println("num files in (s)pakdata " + this.pakCount);
      this.pakSizes = new short[this.pakCount];
      while (this.pakIndex < this.pakCount) {
        int i = 0;
        if (!this.usesSortedPak) {
          //skip 26 bytes
          for (loopIndex = 0; loopIndex < 24; loopIndex++) {
            this.pakStream.readByte();
          }
          this.pakStream.read(this.pakBuffer, 0, 1);
          i = this.pakBuffer[0];
          this.pakStream.read(this.pakBuffer, 0, 1);
          i = this.pakBuffer[0];
        }

        this.pakStream.read(this.pakBuffer, 0, 1);
        b0 = this.pakBuffer[0];
        this.pakStream.read(this.pakBuffer, 0, 1);
        b1 = (this.pakBuffer[0]) & 0xFF;
        this.pakSizes[this.pakIndex] = (short) ((b1 << 8) | (b0 & 0xFF));
        this.pakIndex++;
      } // loop for each file in index
      this.pakIndex = 0;
    } catch (Exception e) {
      System.out.println("failed to open stream in index?");
    }
  }

  public Image loadPakImage(String filename) {
    System.out.println(filename);
    try {
      int i = this.pakStream.read(this.pakBuffer, 0, this.pakSizes[this.pakIndex]);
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
      Image img = Image.createImage(this.pakBuffer, 0, this.pakSizes[this.pakIndex]);
      this.pakIndex++;
      return img;
    } catch (Exception e) {
      System.out.println("failed to read from stream in image load?");
    }
    return null;
  }

  public Image loadTitleImages() {
    try {
      this.titleImage = Image.createImage("/titleheading.png");
      this.flagImage = this.loadPakImage("/flag.png");
      this.arrowRightImage = this.loadPakImage("/arrowright.png");
      this.arrowLeftImage = this.loadPakImage("/arrowleft.png");

    } catch (Exception e) {
      tileImages[titleImageIndex] = null;
    }
    return tileImages[titleImageIndex];
  }

  public Image loadTileImages() {
    // load tile images
    try {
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
      effectImages[0][7] = effectImages[0][1] = this.loadPakImage("/smoke2.png");
      effectImages[0][6] = effectImages[0][2] = this.loadPakImage("/smoke3.png");
      effectImages[0][5] = effectImages[0][3] = this.loadPakImage("/smoke4.png");
      effectImages[0][4] = this.loadPakImage("/smoke5.png");

      effectImages[2][0] = this.loadPakImage("/hud1.png");
      effectImages[2][1] = this.loadPakImage("/hud2.png");
      effectImages[2][2] = this.loadPakImage("/hud3.png");
      effectImages[3][0] = this.loadPakImage("/spark.png");

      this.closePakStream(); // all images loaded
    } catch (Exception e) {
      effectImages[0][0] = null;
    }

    return effectImages[0][0];
  }

  void initCarTrails() { // initialize trail positions of all cars

    int b1 = 12;
    this.playerTrailLimit = carCount;
    for (byte b = 0; b < carCount; b++) {
      for (byte t = (byte) (trailLength - 1); t >= 0; t--) {
        trailPositions[b][t][0] = cars[b].extent + (cellSize / 1);
        trailPositions[b][t][1] = cars[b].bonus + (cellSize * 2);
      }
    }
    cars[this.playerIndex].state = 0;
  }

  ////////////////////////////////////////////////////////////////////////////////
  // initialize carStats
  public void initCarStats() {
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
    DataInputStream stream = null;
    try {
      byte[] b = new byte[4];
      stream = new DataInputStream(getClass().getResourceAsStream(mapName));
      stream.read(b, 0, 1);
      mapSize = mapWidth = b[0];
      stream.read(b, 0, 1);
      mapHeight = b[0];
      if (mapHeight > mapSize) {
        mapSize = mapHeight;
      }
      this.mapTiles = new byte[mapSize][mapSize];
      for (int y = 0; y < mapHeight; y++) {
        for (int x = 0; x < mapWidth; x++) {
          stream.read(b, 0, 1);
          mapTiles[x][y] = b[0];
        }
      }
      stream.close();
      stream = null;
      b = null;
    } catch (Exception e) {
      System.out.println("failed to load map " + mapName);
      try {
        stream.close();
      } catch (Exception ignored) {
      }
    }
  }

  public void startLevel() {
    this.spawnMarginY = 0;
    this.spawnMarginX = 0;
    this.frameCount = 0;
    this.levelLoaded = false;
    this.hitWall = false;
    this.collided = false;
    this.turningRight = false;
    this.turningLeft = false;
    this.reversing = false;
    this.accelerating = false;
    this.steerRight = false;
    this.steerLeft = false;
    this.brakeHeld = false;
    this.boostHeld = false;
    this.fireHeld = false;
    this.rightHeld = false;
    this.leftHeld = false;
    this.downHeld = false;
    this.upHeld = false;
    this.wantsRestart = false;
    this.lapDone = false;

    this.scraped = false;
    this.bumped = false;

    this.inputLeft = false;
    this.inputDown = false;
    this.inputUp = false;
    this.inputRight = false;
    this.honking = false;
    this.braking = false;
    this.landed = false;
    this.stopped = false;
    this.jumping = false;
    this.sliding = false;
    this.skidding = false;
    this.drifting = false;
    this.spun = false;
    this.crashed = false;

    this.streak = 0;
    ////////////////////////////////////////////////////////////////////////////////
    // load level
    System.out.println("Level " + levelIndex);
    this.loadMap("/maps/level" + (levelIndex + 1) + ".MAP"); // load level map

    this.spawnMarginX = 4;
    this.spawnMarginY = 4;
    for (int b = 0; b < effectCount; b++) { // reset all effects
      effects[b].counter = 0;
    }
    for (int b = 0; b < carCount; b++) { // reset all cars
      cars[b].counter = 0;
    }
    this.resetLevel(); // initialize all cars
    this.initCarTrails();
  }

  void resetLevel() { // initialize car positions
    for (int x = 0; x < carCount; x++) {
      cars[x].counter = 0;
    }
    if (this.playerSideFlag == 1) {
      playerIndex = cameraIndex = this.spawnCar(playerCarType, playerCarType);
    } else {
      playerIndex = cameraIndex = this.spawnCar(aiCarType, playerCarType);
    }
    if (levelIndex == 0) {
      cars[cameraIndex].altitude = 4;
    }
    if (levelIndex == 1) {
      cars[cameraIndex].altitude = 8;
    }
    if (levelIndex == 2) {
      cars[cameraIndex].altitude = 0;
    }
    if (levelIndex == 3) {
      cars[cameraIndex].altitude = 4;
    }
    if (levelIndex == 4) {
      cars[cameraIndex].altitude = 4;
    }
    // tile 40 marks the start position; it is replaced by its left neighbour
    for (int y = 0; y < mapHeight; y++) {
      for (int x = 0; x < mapWidth; x++) {
        switch (mapTiles[x][y]) {
          case 40:
            cars[cameraIndex].extent = x * cellSize;
            cars[cameraIndex].bonus = y * cellSize;
            mapTiles[x][y] = mapTiles[x - 1][y];
            break;
          default:
            break;
        }
      }
    }
    System.out.println("restarted creatures");
  }

  byte spawnCar(byte type, int property) { // find an empty car slot and place a car in it
    boolean flag = false;
    Bounds testPosition = new Bounds();
    byte x = 0; // find empty car slot
    for (x = 0; x < carCount; x++) {
      if (cars[x].counter == 0) {
        break; // end
      }
    }
    if (x == carCount) {
      return x; // not one found!
    }

    while (!flag) {
      cars[x].extent = spawnMarginX + (this.nextRandom() % (mapSize
          - (spawnMarginX * 2)));
      cars[x].bonus = spawnMarginY + (this.nextRandom() % (mapSize
          - (spawnMarginY * 2)));

      cars[x].extent *= 16;
      cars[x].bonus *= 16;
      cars[x].rate = 16;
      cars[x].edge = 20;
      cars[x].quota = 0;

      // check if car can fit in place
      testPosition.x = cars[x].rate;
      testPosition.y = cars[x].edge;
      testPosition.width = cars[x].extent;
      testPosition.height = cars[x].bonus;
      if ((this.checkWallCollision(testPosition, x) != 0)
          || (this.checkCarCollision(testPosition, x) != 0)) {
        continue; // car intersecting a wall or another car
      }
      flag = true;
    }
    if ((type == wreckCarType) || (type == fixedCarType) || (type == sparkCarType)) {
      cars[x].level = 0; // limits # of total frames
      cars[x].flag = 1; // # of frames per pose
    } else {
      cars[x].level = 0; // limits # of total frames
      cars[x].flag = 1; // # of frames per pose
    }
    cars[x].charge = 0;
    cars[x].speed = 0;
    cars[x].jump = 0;
    cars[x].kind = 0;
    cars[x].initial = type;
    cars[x].value = (byte) property;
    cars[x].xOffset = 1;
    if (property == playerCarType) {
      cars[x].delta = 100;
      cars[x].counter = 100; // energy remaining

      cars[x].phase = (byte) this.carStats[1][1]; // acceleration
      cars[x].mode = (byte) (this.carStats[1][0] * 2); // max speed
      cars[x].step = (byte) this.carStats[1][2];

      cars[x].xOffset = 2;
    } else if (property == aiCarType) {
      cars[x].delta = 100;
      cars[x].counter = 100; // energy remaining

      cars[x].phase = (byte) this.carStats[2][1]; // acceleration
      cars[x].mode = (byte) (this.carStats[2][0] * 2); // max speed
      cars[x].step = (byte) this.carStats[2][2];

      cars[x].xOffset = 2;
    }

    if (type == fixedCarType) {
      cars[x].delta *= 5;
      cars[x].counter = cars[x].delta;

      cars[x].rate = 28;
      cars[x].edge = 20;
    } else if (type == sparkCarType) {
      cars[x].delta *= 5;
      cars[x].counter = cars[x].delta;

      cars[x].rate = 28;
      cars[x].edge = 20;
    }

    cars[x].altitude = 1;
    cars[x].dirCount = 1; // friction
    cars[x].index = 0;
    cars[x].pos = (byte) levelIndex;
    cars[x].width = 0;

    if (type == wreckCarType) {
      cars[x].rate = 8;
      cars[x].edge = 8;
      cars[x].mode = 40;
    } else if ((type == fixedCarType) || (type == sparkCarType)) {
      cars[x].mode = 20;
    }

    if (type == bikeCarType) {
      cars[x].mode = 3;
      cars[x].flag = 5;
    }
    loopIndex = 0;

    return x;
  }
  ///////////////////////////////////////////////////////////////////////////////////////////////
  // DRAW THE WORLD
  ///////////////////////////////////////////////////////////////////////////////////////////////

  int clampViewX(int x) {
    if (x < viewWidth / 2) { // limit position in left upper corner
      return viewWidth / 2;
    }
    if (x > ((mapSize - 2) * cellSize) - (viewWidth / 2)) { // limit position in right bottom corner
      return ((mapSize - 2) * cellSize) - (viewWidth / 2);
    }
    return x;
  }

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

  void drawTiles(Object gc) {
    byte tileStartX, tileStartY; // used to find top left tile
    int tileEndX, tileEndY; // used to find bottom right tile
    int viewPositionX, viewPositionY; // part of the map that is in view
    tileStartX = (byte) (cars[this.cameraIndex].extent / cellSize);
    tileStartY = (byte) (cars[this.cameraIndex].bonus / cellSize);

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
    viewPositionX = clampViewX(cars[this.cameraIndex].extent);
    viewPositionY = clampViewY(cars[this.cameraIndex].bonus);
    // draw offset from -cellSize to 0
    this.cameraOffsetX = (byte) (cellSize - (viewPositionX - (tileStartX * cellSize)));
    this.cameraOffsetY = (byte) (cellSize - (viewPositionY - (tileStartY * cellSize)));
    // find upper left tile draw position
    tileStartX = (byte) ((tileStartX) - (viewWidth / cellSize) / 2);
    tileStartY = (byte) ((tileStartY) - (viewHeight / cellSize) / 2);

    // find lower right tile draw position
    tileEndX = tileStartX + ((viewWidth / cellSize) + 1);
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
      for (byte x = tileStartX; x < tileEndX; x++) {
        byte mapTile = mapTiles[x][y];

        if ((mapTile == 20) || (mapTile == 21) || (mapTile == 22) || (mapTile == 24)
            || (mapTile == 25) || (mapTile == 26)) { // grass under these tree tiles
          this.drawImage2(gc, this.tileImages[15], ((x - tileStartX) * cellSize) - cellSize
              + this.cameraOffsetX, ((y - tileStartY) * cellSize) - cellSize + this.cameraOffsetY,
              20); // ANCHOR_TOP|ANCHOR_LEFT
        } else if ((mapTile < 20) || (mapTile > 35) || (mapTile == 23) || (mapTile == 27)) { // exclude
                                                                                        // tree
                                                                                        // tiles
          if (mapTile > 99) { // overlay tile drawn over its left neighbour
            this.drawImage2(gc, this.tileImages[mapTiles[x-1][y]], ((x - tileStartX) * cellSize)
                - cellSize + this.cameraOffsetX, ((y - tileStartY) * cellSize) - cellSize
                + this.cameraOffsetY, 20);
            this.drawImage2(gc, this.tileImages[mapTile], ((x - tileStartX) * cellSize) - cellSize
                + this.cameraOffsetX, ((y - tileStartY) * cellSize) - cellSize + this.cameraOffsetY,
                20);

          } else { // using offsets of actual cellSize
            this.drawImage2(gc, this.tileImages[mapTile], ((x - tileStartX) * cellSize) - cellSize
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

  void drawTilesWide(Object gc) {
    byte tileStartX, tileStartY; // used to find top left tile
    int tileEndX, tileEndY; // used to find bottom right tile
    int viewPositionX, viewPositionY; // part of the map that is in view
    tileStartX = (byte) (cars[this.cameraIndex].extent / cellSize);
    tileStartY = (byte) (cars[this.cameraIndex].bonus / cellSize);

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
    viewPositionX = clampViewX(cars[this.cameraIndex].extent);
    viewPositionY = clampViewY(cars[this.cameraIndex].bonus);
    // draw offset from -cellSize to 0
    this.cameraOffsetX = (byte) (cellSize - (viewPositionX - (tileStartX * cellSize)));
    this.cameraOffsetY = (byte) (cellSize - (viewPositionY - (tileStartY * cellSize)));
    // find upper left tile draw position
    tileStartX = (byte) ((tileStartX) - (viewWidth / cellSize) / 2);
    tileStartY = (byte) ((tileStartY) - (viewHeight / cellSize) / 2);

    // find lower right tile draw position
    tileEndX = tileStartX + ((viewWidth / cellSize) + 2);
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

        if ((mapTile > 19) && (mapTile < 36) && (mapTile != 23) && (mapTile != 27)) { // only
                                                                                      // tree tiles
          if (mapTile > 99) { // overlay tile drawn over its left neighbour

            // using offsets of actual cellSize
            this.drawImage2(gc, this.tileImages[mapTiles[x-1][y]], ((x - tileStartX) * cellSize)
                - cellSize + this.cameraOffsetX, ((y - tileStartY) * cellSize) - cellSize
                + this.cameraOffsetY, 20);
            this.drawImage2(gc, this.tileImages[mapTile], ((x - tileStartX) * cellSize) - cellSize
                + this.cameraOffsetX, ((y - tileStartY) * cellSize) - cellSize + this.cameraOffsetY,
                20);

          } else { // using offsets of actual cellSize
            this.drawImage2(gc, this.tileImages[mapTile], ((x - tileStartX) * cellSize) - cellSize
                + this.cameraOffsetX, ((y - tileStartY) * cellSize) - cellSize + this.cameraOffsetY,
                20);
          }
        }
      }
    }
  }

  /////////////////////////////////////////////////////////
  public void drawImage2(Object gc, Object img, int x, int y, int anchor) {
    ((Graphics) gc).drawImage((Image) img, x, y, anchor);
  }

  ////////////////////
  // PLAYER CONTROLS
  ////////////////////

  protected void updateControls(Object graphics) { // handles all input for the player's car
    cars[this.playerIndex].jump = 0; // no move always
    if ((this.wantsRestart) || (this.boostHeld) || (this.crashed) || (this.stopped)
        || (this.collided) || (this.bumped) || (this.hitWall) || (this.scraped)) { // ACCELERATE
                                                                              // FORWARDS
      if (cars[playerIndex].altitude == 0) {
        this.streak++;
      } else {
        this.comboCount = 0;
        this.streak = 0;
      }
      cars[this.playerIndex].jump = 1;
    }

    if ((this.leftHeld) || (this.accelerating) || (this.skidding) || (this.inputRight)) { // turn
                                                                                       // clockwise
      if (cars[playerIndex].altitude == 2) {
        this.streak++;
      } else {
        this.comboCount = 0;
        this.streak = 0;
      }
      cars[playerIndex].altitude++;
      if (cars[playerIndex].altitude > (8 * 2) - 1) {
        cars[playerIndex].altitude = 0;
      }
      cars[this.playerIndex].jump = 1;
    }

    if ((this.upHeld) || (this.turningLeft) || (this.spun) || (this.inputDown)) { // ACCELERATE
                                                                                 // BACKWARDS
      if (cars[playerIndex].altitude == 4) {
        this.streak++;
      } else {
        this.comboCount = 0;
        this.streak = 0;
      }
      cars[this.playerIndex].jump = -1;
    }

    if ((this.downHeld) || (this.steerLeft) || (this.drifting) || (this.braking)) { // turn
                                                                                   // anticlockwise
      if (cars[playerIndex].altitude == 6) {
        this.streak++;
      } else {
        this.comboCount = 0;
        this.streak = 0;
      }
      cars[playerIndex].altitude--;
      if (cars[playerIndex].altitude < 0) {
        cars[playerIndex].altitude = (8 * 2) - 1;
      }
      if (cars[this.playerIndex].jump == 0) { // turning keeps a reverse set above
        cars[this.playerIndex].jump = 1;
      }
    }

    if (!this.collided && !this.bumped && !this.hitWall && this.scraped) {
    }

    this.lapDone = false;
    this.scraped = false;
    this.bumped = false;
    this.inputLeft = false;
    this.inputDown = false;
    this.inputUp = false;
    this.inputRight = false;
    this.honking = false;
    this.braking = false;
    this.landed = false;
    this.stopped = false;
    this.jumping = false;
    this.sliding = false;
    this.skidding = false;
    this.drifting = false;
    this.spun = false;
    this.crashed = false;

    this.updateCarFrame(cars[this.playerIndex]); // update frames of animation according to
                                                // input
  }

  //////////////////////////////////
  // LINEAR MOTION
  //////////////////////////////////

  protected void updateCarPhysics(Config tempCar, byte flag1, byte flag2, int property) {
    if (tempCar.jump != 0) {
      tempCar.kind++;
      if (tempCar.kind >= (tempCar.level * tempCar.flag)) {
        tempCar.kind = 0; // rotation loop animation
      }

      switch (tempCar.altitude / tempCar.xOffset) {
        case 0:
          if (flag2 == 1) tempCar.speed -= tempCar.phase * tempCar.jump;
          break;
        case 1:
          if (flag1 == 1) tempCar.charge += tempCar.phase * tempCar.jump;
          if (flag2 == 1) tempCar.speed -= tempCar.phase * tempCar.jump;
          break;
        case 2:
          if (flag1 == 1) tempCar.charge += tempCar.phase * tempCar.jump;
          break;
        case 3:
          if (flag1 == 1) tempCar.charge += tempCar.phase * tempCar.jump;
          if (flag2 == 1) tempCar.speed += tempCar.phase * tempCar.jump;
          break;
        case 4:
          if (flag2 == 1) tempCar.speed += tempCar.phase * tempCar.jump;
          break;
        case 5:
          if (flag1 == 1) tempCar.charge -= tempCar.phase * tempCar.jump;
          if (flag2 == 1) tempCar.speed += tempCar.phase * tempCar.jump;
          break;
        case 6:
          if (flag1 == 1) tempCar.charge -= tempCar.phase * tempCar.jump;
          break;
        case 7:
          if (flag1 == 1) tempCar.charge -= tempCar.phase * tempCar.jump;
          if (flag2 == 1) tempCar.speed -= tempCar.phase * tempCar.jump;
          break;
        default:
          break;
      }

      //////////////
      if ((tempCar.value == playerCarType) || (tempCar.value == aiCarType)) {

        byte ms = tempCar.mode;
        if (property == this.playerTrailLimit) {
          ms = (byte) (ms - 2);
        }
        if (tempCar.charge > ms) {
          tempCar.charge = ms; // max speed +
        }
        if (tempCar.speed > ms) {
          tempCar.speed = ms; // max speed +
        }
        if (tempCar.charge < -ms) {
          tempCar.charge = (byte) -ms; // max speed -
        }
        if (tempCar.speed < -ms) {
          tempCar.speed = (byte) -ms; // max speed -
        }
      }
    }
    /////////////////////////////////////////////////////////////////////////FRICTION
    if ((this.frameCount % 2) == 0) {
      if (tempCar.charge > 0) {
        tempCar.charge -= tempCar.dirCount; // reduce by friction
        if (tempCar.charge < 0) {
          tempCar.charge = 0;
        }
      }
      if (tempCar.charge < 0) {
        tempCar.charge += tempCar.dirCount; // reduce by friction
        if (tempCar.charge > 0) {
          tempCar.charge = 0;
        }
      }
      if (tempCar.speed > 0) {
        tempCar.speed -= tempCar.dirCount; // reduce by friction
        if (tempCar.speed < 0) {
          tempCar.speed = 0;
        }
      }
      if (tempCar.speed < 0) {
        tempCar.speed += tempCar.dirCount; // reduce by friction
        if (tempCar.speed > 0) {
          tempCar.speed = 0;
        }
      }
    }
    tempCar.speed += tempCar.index;
    tempCar.hold--;

    tempCar.extent += tempCar.charge; // move charge
    tempCar.bonus += tempCar.speed; // move speed
    tempCar.quota += tempCar.hold; // bounce height

    if (tempCar.extent > (mapSize - 2) * cellSize) // limit in x direction
    {
      tempCar.extent = (mapSize - 2) * cellSize;
      tempCar.charge = 0; // stop movement
    } else if (tempCar.extent <= 1) {
      tempCar.extent = 1;
      tempCar.charge = 0; // stop movement
    }
    if (tempCar.bonus > (mapSize - 4) * cellSize)
    { // limit in y direction
      tempCar.bonus = (mapSize - 4) * cellSize;
      tempCar.speed = 0; // stop movement
    } else if (tempCar.bonus <= cellSize) {
      tempCar.bonus = cellSize;
      tempCar.speed = 0; // stop movement
    }
    if (tempCar.quota < 0) { // landed
      tempCar.quota = 0;
      tempCar.hold = 0;
    }
  }

  void updateCarFrame(Config tempCar) {
    if ((tempCar.altitude == 1) || (tempCar.altitude == 2) || (tempCar.altitude == 3)) {
      tempCar.zone = 0;
    } else if ((tempCar.altitude == 5) || (tempCar.altitude == 6) || (tempCar.altitude == 7)) {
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
    int index = spawnEffect(posX, posY, 0, (byte) type, (byte) frameRate);
    if (index < effectCount) { // place new effect entry
      effects[index].initial = (byte) type; // object type
      effects[index].charge = (byte) dx; // x direction
      effects[index].speed = (byte) dy; // y direction
      effects[index].index = (byte) dz; // added to y speed each update
      effects[index].counter = (byte) life; // remaining lifetime
      effects[index].phase = (byte) frameRate;
      effects[index].mode = (byte) mode;
      effects[index].level = (byte) frames;
      effects[index].flag = (byte) framesPerPose;
    }
    return index; // return effect id
  }

  void updateCar(byte x) { // move a car, sliding along walls it runs into
    Bounds testPosition = new Bounds();

    int xOld = cars[x].extent;
    int yOld = cars[x].bonus;
    byte charge = cars[x].charge;
    byte speed = cars[x].speed;
    int kind = cars[x].kind;
    cars[x].timer = 1; // horizontal motion allowed
    cars[x].motionY = 1; // vertical motion allowed
    int resultsX = 0, resultsY = 0;
    int results = 0;

    if (((Math.abs(charge) + Math.abs(speed)) > 3) && (((this.nextRandom() % 10)) == 1)) {
      cars[x].hold += 2; // random bump
    }
    byte hold = cars[x].hold;
    int quota = cars[x].quota;

    this.updateCarPhysics(cars[x], (byte) 1, (byte) 1, x); // update position/charge/speed
    byte newCharge = cars[x].charge;
    byte newSpeed = cars[x].speed;

    testPosition.x = cars[x].rate;
    testPosition.y = cars[x].edge;
    testPosition.width = cars[x].extent;
    testPosition.height = cars[x].bonus;

    if ((results = this.checkWallCollision(testPosition, x)) != 0) {

      // retry with vertical motion only
      cars[x].extent = xOld;
      cars[x].bonus = yOld;
      cars[x].charge = 0;
      cars[x].speed = speed;
      cars[x].kind = kind;
      this.updateCarPhysics(cars[x], (byte) 0, (byte) 1, x);
      testPosition.x = cars[x].rate;
      testPosition.y = cars[x].edge;
      testPosition.width = cars[x].extent;
      testPosition.height = cars[x].bonus;
      if ((results = this.checkWallCollision(testPosition, x)) != 0) {

        // retry with horizontal motion only
        cars[x].motionY = 0;
        cars[x].extent = xOld;
        cars[x].bonus = yOld;
        cars[x].charge = charge;
        cars[x].speed = 0;
        cars[x].kind = kind;

        this.updateCarPhysics(cars[x], (byte) 1, (byte) 0, x);
        testPosition.x = cars[x].rate;
        testPosition.y = cars[x].edge;
        testPosition.width = cars[x].extent;
        testPosition.height = cars[x].bonus;
        if ((results = this.checkWallCollision(testPosition, x)) != 0) {
          cars[x].timer = 0;
        }
      } else {
        cars[x].timer = 0;
      }
    }
    // restore the state before the trial moves

    cars[x].extent = xOld;
    cars[x].bonus = yOld;
    cars[x].charge = charge;
    cars[x].speed = speed;
    cars[x].kind = kind;
    cars[x].hold = hold;
    cars[x].quota = quota;

    if (cars[x].timer == 0) {
      cars[x].charge = 0;

      if (cars[x].quota == 0) {
        if ((Math.abs(charge)) > (Math.abs(speed))) {
          cars[x].hold = (byte) (2 + Math.abs(newCharge) >> 2);
        } else {
          cars[x].hold = (byte) (2 + Math.abs(newSpeed) >> 2);
        }
      }
    }

    if (cars[x].motionY == 0) {
      cars[x].speed = 0;

      if (cars[x].quota == 0) {
        if ((Math.abs(charge)) > (Math.abs(speed))) {
          cars[x].hold = (byte) (2 + Math.abs(newCharge) >> 2);
        } else {
          cars[x].hold = (byte) (2 + Math.abs(newSpeed) >> 2);
        }
      }
    }

    this.updateCarPhysics(cars[x], cars[x].timer, cars[x].motionY, x); // final move

    this.checkWaypoint(testPosition, x);
  }

  void updateCars(Object gc) {
    byte x;

    this.updateControls(gc); // only called for controllable player car

    for (x = 0; x < carCount; x++) {
      if (cars[x].counter > 0) { // update alive cars
        if (cars[x].offset > 0) {
          cars[x].offset--;
        }

        // engine sound chosen by the player's speed
        if ((Math.abs(cars[this.playerIndex].charge) <= 12) && (Math.abs(cars[this.playerIndex].speed) <= 12)) {
          if ((Math.abs(cars[this.playerIndex].charge) <= 7) && (Math.abs(cars[this.playerIndex].speed) <= 7)) {
            if ((cars[this.playerIndex].charge == 0) && (cars[this.playerIndex].speed == 0)) {
              this.canvas.sound.play2(0);}
            else {
              this.canvas.sound.play2(1);}
          } else {
            this.canvas.sound.play2(2);
          }
        } else {
          this.canvas.sound.play2(3);
        }

        this.updateCar(x); // compute new position based on controls
        if (x != this.playerIndex) {
          this.onCarEvent(x);
        }

        int tc = (Math.abs(cars[this.playerIndex].charge) + Math.abs(cars[this.playerIndex].speed)) * 2;
        if (tc > 8) {
          tc = 8;
        }

        // dust behind cars near the view
        if (((this.frameCount % 2) == 0)
            && ((cars[x].extent > cars[this.playerIndex].extent
                - (viewWidth / 2) - cellSize))
            && ((cars[x].extent < cars[this.playerIndex].extent
                + (viewWidth / 2) + cellSize))
            && ((cars[x].bonus > cars[this.playerIndex].bonus
                - (viewHeight / 2) - cellSize))
            && ((cars[x].bonus < cars[this.playerIndex].bonus
                + (viewHeight / 2) + cellSize))) {

          if ((cars[x].altitude / cars[x].xOffset) == 0) {
            spawnSpark(0, cars[x].extent + (this.nextRandom() % 8) + 0, cars[x].bonus + 4
                + (this.nextRandom() % 8) - 4, 0, 0, 0, tc, 0, 3, 8, 1);
          }

          if ((cars[x].altitude / cars[x].xOffset) == 1) {
            spawnSpark(0, cars[x].extent + (this.nextRandom() % 8) - 6, cars[x].bonus + 4
                + (this.nextRandom() % 8) - 6, 0, 0, 0, tc, 0, 3, 8, 1);
          }

          if ((cars[x].altitude / cars[x].xOffset) == 2) {
            spawnSpark(0, cars[x].extent + (this.nextRandom() % 8) - 10, cars[x].bonus + 4
                + (this.nextRandom() % 8) - 14, 0, 0, 0, tc, 0, 3, 8, 1);
          }

          if ((cars[x].altitude / cars[x].xOffset) == 3) {
            spawnSpark(0, cars[x].extent + (this.nextRandom() % 8) - 6, cars[x].bonus + 4
                + (this.nextRandom() % 8) - 20, 0, 0, 0, tc, 0, 3, 8, 1);
          }

          if ((cars[x].altitude / cars[x].xOffset) == 4) {
            spawnSpark(0, cars[x].extent + (this.nextRandom() % 8) + 5, cars[x].bonus + 2
                + (this.nextRandom() % 8) - 23, 0, 0, 0, tc, 0, 3, 8, 1);
          }

          if ((cars[x].altitude / cars[x].xOffset) == 5) {
            spawnSpark(0, cars[x].extent + (this.nextRandom() % 8) + 15, cars[x].bonus + 0
                + (this.nextRandom() % 8) - 17, 0, 0, 0, tc, 0, 3, 8, 1);
          }

          if ((cars[x].altitude / cars[x].xOffset) == 6) {
            spawnSpark(0, cars[x].extent + (this.nextRandom() % 8) + 21, cars[x].bonus + 8
                + (this.nextRandom() % 8) - 17, 0, 0, 0, tc, 0, 3, 8, 1);
          }

          if ((cars[x].altitude / cars[x].xOffset) == 7) {
            spawnSpark(0, cars[x].extent + (this.nextRandom() % 12) + 18, cars[x].bonus + 4
                + (this.nextRandom() % 2) + 0, 0, 0, 0, tc, 0, 3, 8, 1);
          }
        }
      }
    }
  }

  void clampCarSpeed(byte x, int cx, int cy) {

    if (cars[x].counter <= 0) {
      cars[x].counter = 1;
    }
    if ((cars[x].counter <= 0) && (x != this.playerIndex)) {
      cars[x].counter = 0;
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // EFFECT UPDATES
  ////////////////////////////////////////////////////////////////////////////////////////////////

  void updateEffects(Object gc) { // move all active effects
    byte x;
    int dist = 0;

    for (x = 0; x < effectCount; x++) {
      if (effects[x].counter != 0) {
        effects[x].counter--; // reduce remaining lifetime

        int oldXE = effects[x].extent; // store previous location
        int oldYE = effects[x].bonus; // store previous location
        this.updateCarPhysics(effects[x], (byte) 1, (byte) 1, x);

        if (effects[x].kind >= (effects[x].level * effects[x].flag)) {
          effects[x].kind = 0; // loop animation
        }
      }
    }
    dist = 0;
  }
  ////////////////////////////////////////////////////////////////////////////////////////////////
  // DRAW EFFECTS
  ////////////////////////////////////////////////////////////////////////////////////////////////

  void drawEffects(Object gc) {
    byte z;
    int viewPositionX, viewPositionY; // part of the map that is in view
    int outputX = 0, outputY = 0;
    for (z = 0; z < effectCount; z++) {
      if (effects[z].counter > 0) { // not dead or inactive
        outputX = effects[z].extent;
        outputY = effects[z].bonus;

        // find upper left corner position
        viewPositionX = clampViewX(cars[this.cameraIndex].extent);
        viewPositionY = clampViewY(cars[this.cameraIndex].bonus);

        int x = outputX;
        int y = outputY;
        x -= viewPositionX;
        y -= viewPositionY;
        x += ((viewWidth / cellSize) / 2) * cellSize;
        y += ((viewHeight / cellSize) / 2) * cellSize;
        if ((x > 0) && (y > 0) && (effects[z].counter > 0)) {
          this.drawImage2(gc, this.effectImages[effects[z].initial][(effects[z].kind / effects[z].flag)],
              x, y, 3);
        }
      }
    } // for each effect;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  void drawCars(Object gc) { // draw cars in creatureOrder
    int viewPositionX, viewPositionY; // part of the map that is in view

    int outputX = 0, outputY = 0;

    for (byte c = 0; c < carCount; c++) {
      this.creatureOrder[c] = c;
    }

    for (byte n = 0; n < carCount; n++) {
      if (cars[this.creatureOrder[n]].counter > 0) { // draw living car
        outputX = cars[this.creatureOrder[n]].extent;
        outputY = cars[this.creatureOrder[n]].bonus;

        // find upper left corner position
        viewPositionX = clampViewX(cars[this.cameraIndex].extent);
        viewPositionY = clampViewY(cars[this.cameraIndex].bonus);

        int x = outputX;
        int y = outputY;
        x -= viewPositionX;
        y -= viewPositionY;
        x += ((viewWidth / cellSize) / 2) * cellSize;
        y += ((viewHeight / cellSize) / 2) * cellSize;
        x -= cars[this.creatureOrder[n]].rate / 2;
        y -= cars[this.creatureOrder[n]].edge;

        int drawMode;
        if (cars[this.creatureOrder[n]].count > 0) {
          drawMode = 1;
        } else if ((cars[this.creatureOrder[n]].need > 0)
            && ((cars[this.creatureOrder[n]].kind / cars[this.creatureOrder[n]].flag) != 0)) {
          drawMode = 2;
        } else {
          drawMode = 0;
        }
        drawMode = 1;

        x -= 8;
        y += 10;

        byte dirA = (byte) (cars[this.creatureOrder[n]].altitude / cars[this.creatureOrder[n]].xOffset);

        switch (dirA) {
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
          if ((dirA == 0) || (dirA == 4)) {
            this.drawImage2(gc, this.carImages[0][8], x + 2, y + 2, 20);
          }
          if ((dirA == 1) || (dirA == 5)) {
            this.drawImage2(gc, this.carImages[0][9], x + 5, y + 2, 20);
          }
          if ((dirA == 2) || (dirA == 6)) {
            this.drawImage2(gc, this.carImages[0][10], x + 2, y + 4, 20);
          }
          if ((dirA == 3) || (dirA == 7)) {
            this.drawImage2(gc, this.carImages[0][11], x + 5, y + 2, 20);
          }

          this.drawImage2(gc, this.carImages[cars[this.creatureOrder[n]].initial][dirA],
              x, y - cars[this.creatureOrder[n]].quota, 20);
        }
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // WAYPOINT DETECTIONS
  ////////////////////////////////////////////////////////////////////////////////////////////////
  byte checkWaypoint(Bounds firstCar, byte x) {
    if (x == this.playerIndex) { // tile positions of the player's car (not used further)
      int dx = (firstCar.width + (firstCar.x / 2)) / cellSize;
      int dy = (firstCar.height + (firstCar.y / 2)) / cellSize;
      dx = firstCar.width / cellSize;
      dy = firstCar.height / cellSize;
      dx = (firstCar.width + firstCar.x) / cellSize;
      dy = (firstCar.height + firstCar.y) / cellSize;
    }
    return 0;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // COLLISION DETECTION BETWEEN cars
  ////////////////////////////////////////////////////////////////////////////////////////////////
  byte checkCarCollision(Bounds firstCar, byte x) {
    int fudge = 5;
    firstCar.width += 8;
    firstCar.height += 8;
    firstCar.x -= 8;
    firstCar.y -= 8;
    for (byte y = 0; y < carCount; y++) {

      if ((y != x) && (cars[y].counter > 0)
          && ((((firstCar.width) <= ((cars[y].extent + cars[y].rate) - fudge))
            && ((firstCar.height) <= ((cars[y].bonus + cars[y].edge) - fudge))
            && ((firstCar.height) >= ((cars[y].bonus) - fudge)) && ((firstCar.width)
            >= (cars[y].extent) - fudge))
            || (((firstCar.width + firstCar.x) <= ((cars[y].extent + cars[y].rate) - fudge))
              && ((firstCar.height) <= ((cars[y].bonus + cars[y].edge) - fudge))
              && ((firstCar.height) >= ((cars[y].bonus) - fudge)) && ((firstCar.width
                  + firstCar.x) >= (cars[y].extent) - fudge))
              || (((firstCar.width) <= ((cars[y].extent + cars[y].rate) - fudge))
              && ((firstCar.height + firstCar.y) <= ((cars[y].bonus + cars[y].edge) - fudge))
              && ((firstCar.height + firstCar.y) >= ((cars[y].bonus) - fudge))
              && ((firstCar.width) >= (cars[y].extent) - fudge)) || (((firstCar.width
              + firstCar.x) <= ((cars[y].extent + cars[y].rate) - fudge))
              && ((firstCar.height + firstCar.y) <= ((cars[y].bonus + cars[y].edge) - fudge))
              && ((firstCar.height + firstCar.y) >= ((cars[y].bonus) - fudge)) && ((firstCar.width
              + firstCar.x) >= (cars[y].extent) - fudge)))) {
        if (cars[y].step != 0) {
          this.clampCarSpeed(x, cars[y].step, 0);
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
    firstCar.height = firstCar.height - (firstCar.y / 2);

    int fudge = 8;
    int cornerX = 0;
    int cornerY = 0;

    // CHECKER
    int mr = (firstCar.width + ((cellSize) / 2)) / cellSize;
    int mc = (firstCar.height + ((cellSize) / 2)) / cellSize;
    if (mapTiles[(mr)][mc] == checkerTileIndex) {
      System.out.println("You Passed " + mapTiles[mr][mc]);
      this.canvas.startRound();
    }
    // CHECKER

    // test each corner against blocking tiles
    if ((mapTiles[(firstCar.width / cellSize)][firstCar.height / cellSize] > 19)
        && (mapTiles[(firstCar.width / cellSize)][firstCar.height / cellSize] < 100)
        && (mapTiles[(firstCar.width / cellSize)][firstCar.height / cellSize] != 20)
        && (mapTiles[(firstCar.width / cellSize)][firstCar.height / cellSize] != 24)
        && (mapTiles[(firstCar.width / cellSize)][firstCar.height / cellSize] != 21)
        && (mapTiles[(firstCar.width / cellSize)][firstCar.height / cellSize] != 25)) {
      cornerX = firstCar.width;
      cornerY = firstCar.height;
    }
    if ((mapTiles[((firstCar.width + (firstCar.x - fudge)) / cellSize)][firstCar.height / cellSize] > 19)
        && (mapTiles[((firstCar.width + (firstCar.x - fudge)) / cellSize)][firstCar.height / cellSize] < 100)
        && (mapTiles[((firstCar.width + (firstCar.x - fudge)) / cellSize)][firstCar.height / cellSize] != 20)
        && (mapTiles[((firstCar.width + (firstCar.x - fudge)) / cellSize)][firstCar.height / cellSize] != 24)
        && (mapTiles[((firstCar.width + (firstCar.x - fudge)) / cellSize)][firstCar.height / cellSize] != 21)
        && (mapTiles[((firstCar.width + (firstCar.x - fudge)) / cellSize)][firstCar.height / cellSize] != 25)) {
      cornerX = firstCar.width + (firstCar.x - fudge);
      cornerY = firstCar.height;
    }
    if ((mapTiles[firstCar.width / cellSize][((firstCar.height + (firstCar.y - fudge)) / cellSize)] > 19)
        && (mapTiles[firstCar.width / cellSize][((firstCar.height + (firstCar.y - fudge)) / cellSize)] < 100)
        && (mapTiles[firstCar.width / cellSize][((firstCar.height + (firstCar.y - fudge)) / cellSize)] != 20)
        && (mapTiles[firstCar.width / cellSize][((firstCar.height + (firstCar.y - fudge)) / cellSize)] != 24)
        && (mapTiles[firstCar.width / cellSize][((firstCar.height + (firstCar.y - fudge)) / cellSize)] != 21)
        && (mapTiles[firstCar.width / cellSize][((firstCar.height + (firstCar.y - fudge)) / cellSize)] != 25)) {
      cornerX = firstCar.width;
      cornerY = firstCar.height + (firstCar.y - fudge);
    }
    if ((mapTiles[(firstCar.width + (firstCar.x - fudge)) / cellSize][(firstCar.height
        + (firstCar.y - fudge)) / cellSize] > 19)
        && (mapTiles[(firstCar.width + (firstCar.x - fudge)) / cellSize][(firstCar.height
            + (firstCar.y - fudge)) / cellSize] < 100)
        && (mapTiles[(firstCar.width + (firstCar.x - fudge)) / cellSize][(firstCar.height
            + (firstCar.y - fudge)) / cellSize] != 20)
        && (mapTiles[(firstCar.width + (firstCar.x - fudge)) / cellSize][(firstCar.height
            + (firstCar.y - fudge)) / cellSize] != 24)
        && (mapTiles[(firstCar.width + (firstCar.x - fudge)) / cellSize][(firstCar.height
            + (firstCar.y - fudge)) / cellSize] != 21)
        && (mapTiles[(firstCar.width + (firstCar.x - fudge)) / cellSize][(firstCar.height
            + (firstCar.y - fudge)) / cellSize] != 25)) {
      cornerX = firstCar.width + (firstCar.x - fudge);
      cornerY = firstCar.height + (firstCar.y - fudge);
    }

    if ((cornerX == 0) && (cornerY == 0)) {
      return 0;
    }

    // SPARK USAGE
    loopIndex = 0;
    while (loopIndex < (Math.abs(cars[x].charge) + Math.abs(cars[x].speed)) / 2) {
      this.spawnSpark(3, cornerX, cornerY, ((this.nextRandom() % 8) - 4),
          (-4 - (this.nextRandom() % 4)), 2, 6 + (this.nextRandom() % 6), 1, 16, 0, 30);
      loopIndex++;
    }

    if ((Math.abs(cars[x].charge) + Math.abs(cars[x].speed)) > 8) { // crash sound
      this.canvas.sound.stopAll();
      this.canvas.sound.play2(7);
    }
    return 1;
  }

  int spawnEffect(int posX, int posY, int direction, byte type, byte rate) { // find a free
                                                                            // effect slot
    int x;
    for (x = 0; x < effectCount; x++) {
      if (effects[x].counter == 0) {
        effects[x].counter = 20;
        effects[x].rate = 8;
        effects[x].edge = 8;
        effects[x].extent = posX;
        effects[x].bonus = posY;
        effects[x].kind = 0;
        effects[x].charge = 0;
        effects[x].speed = 0;
        effects[x].initial = type;
        effects[x].altitude = (byte) direction;
        effects[x].xOffset = 1;
        effects[x].mode = effects[x].phase = rate;
        effects[x].jump = 1;
        effects[x].step = 1;
        effects[x].dirCount = 0;
        effects[x].index = 0;
        effects[x].level = 0;
        effects[x].flag = 1;
        effects[x].zone = 1;
        effects[x].count = 0;
        effects[x].need = 0;
        return x;
      }
    }
    return x; // effectCount when none is free
  }

  ////////////////////
  void drawHud(Object gc) {
    int outputY = 0;
    byte speedType = 0;
    int customI = 20;

    if (Math.abs(cars[this.playerIndex].charge) > Math.abs(cars[this.playerIndex].speed)) {
      speedType = (byte) Math.abs(cars[this.playerIndex].charge);
    } else {
      speedType = (byte) Math.abs(cars[this.playerIndex].speed);
    }

    ((Graphics) gc).setColor(0x000000);

    this.canvas.font.stringWidth("" + speedType + "0");
    ((Graphics) gc).drawString("" + speedType + "0", viewWidth - customI,
        viewHeight - 11, Graphics.TOP | Graphics.LEFT);

    ((Graphics) gc).setColor(0xFF8888);
    ((Graphics) gc).drawString("" + speedType + "0", (viewWidth - customI) + 1, (viewHeight
        - 11)
        - 1, Graphics.TOP | Graphics.LEFT);

    this.drawImage2(gc, this.effectImages[2][2], (viewWidth - customI) - 8, viewHeight
        - 7, 3); // speedo icon

    ((Graphics) gc).setColor(0x000000);
    int mins =  this.canvas.elapsedTime/600;
    int secs =  (this.canvas.elapsedTime-(mins*600))/10;
    if(secs<10){
        ((Graphics) gc).drawString("" + mins + ":0" + secs, 16,
          viewHeight - 11, Graphics.TOP | Graphics.LEFT);
        ((Graphics) gc).setColor(0xAAAAAA);
        ((Graphics) gc).drawString("" + mins + ":0" + secs, 16 + 1, (viewHeight
          - 11)
          - 1, Graphics.TOP | Graphics.LEFT);
    }else{
        ((Graphics) gc).drawString("" + mins + ":" + secs, 16,
            viewHeight - 11, Graphics.TOP | Graphics.LEFT);
        ((Graphics) gc).setColor(0xAAAAAA);
        ((Graphics) gc).drawString("" + mins + ":" + secs, 16 + 1, (viewHeight
            - 11)
            - 1, Graphics.TOP | Graphics.LEFT);
    }

    this.drawImage2(gc, this.effectImages[2][1], 8, viewHeight - 7, 3); // timer icon
  }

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
