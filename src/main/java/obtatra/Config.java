/*
 * Mutable bag of per-object settings, mostly bytes with a few ints for position, frame, bounce
 * height and box size; only the constructor assigns values, and every field it skips starts at
 * zero.
 */
package obtatra;

class Config {
    protected byte type;
    protected byte model;
    protected int life;
    protected byte motionY;
    protected byte braking;
    protected byte acceleration;
    protected byte maxSpeed;
    protected byte state;
    protected byte motionX;
    protected byte maxLife;
    protected byte throttle;
    protected byte speedX;
    protected byte speedY;
    protected byte bounceSpeed;
    protected byte friction;
    protected byte direction;
    protected byte directionsPerPose;
    protected byte frames;
    protected byte framesPerPose;
    protected byte width;
    protected byte pos;
    protected byte gravity;
    protected int frame;
    protected int x;
    protected int y;
    protected int bounceHeight;
    protected int boxWidth;
    protected int boxHeight;
    protected byte zone;
    protected byte count;
    protected byte offset = 0;
    protected byte need;

    /**
     * Copies the single argument into both type and model, and sets braking to 1, the only default
     * that is not zero.
     */
    Config(byte v) {
        type = v;
        model = v;
        life = 0;
        braking = 1;
        state = 0;
    }
}
