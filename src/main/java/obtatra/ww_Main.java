/*
 * MIDlet lifecycle wrapper around a single static RaceCanvas, built in the constructor with mode
 * stateStart so RepaintTask animates it from the start; startApp shows it, and destroyApp clears
 * the display and stops the canvas timer before exiting.
 */
package obtatra;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

// MIDlet entry point; the RaceCanvas handles menu and game
public class ww_Main extends MIDlet implements CommandListener {

    Display display = Display.getDisplay(this);
    //define main control game
    public static RaceCanvas game;
    /**
     * Mode values that RepaintTask compares against; stateNone freezes its counters, and
     * raceScreen is matched against screenState.
     */
    public static int stateNone = 0;
    public static int stateStart = 1;
    public static int raceScreen = 99;

    //class constructor
    public ww_Main() {
        game = new RaceCanvas(this);
        game.screenState = 13;
        game.mode = stateStart;
    }

    @Override
    public void startApp() {
        display.setCurrent(game);
    }

    @Override
    public void pauseApp() {
    }

    @Override
    public void destroyApp(boolean unconditional) {
        display.setCurrent(null);
        game.stopTimer();
        notifyDestroyed();
    }

    public void commandAction(Command c, Displayable d) {
    }
}
