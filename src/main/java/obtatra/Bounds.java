package obtatra;

class Bounds {
    protected int width;
    protected int height;
    protected int x;
    protected int y;
}
