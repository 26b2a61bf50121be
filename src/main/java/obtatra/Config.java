package obtatra;

class Config {
    protected byte initial;
    protected byte value;
    protected int counter;
    protected byte motionY;
    protected byte step;
    protected byte phase;
    protected byte mode;
    protected byte state;
    protected byte timer;
    protected byte delta;
    protected byte jump;
    protected byte charge;
    protected byte speed;
    protected byte hold;
    protected byte dirCount;
    protected byte altitude;
    protected byte xOffset;
    protected byte level;
    protected byte flag;
    protected byte width;
    protected byte pos;
    protected byte index;
    protected int kind;
    protected int extent;
    protected int bonus;
    protected int quota;
    protected int rate;
    protected int edge;
    protected byte zone;
    protected byte count;
    protected byte offset = 0;
    protected byte need;

    Config(byte v) {
        initial = v;
        value = v;
        counter = 0;
        step = 1;
        state = 0;
    }
}
