/*
 * Mutable rectangle: an integer position plus a width and a height.
 */
package obtatra;

class Bounds {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
}
