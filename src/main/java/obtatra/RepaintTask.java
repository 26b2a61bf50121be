/*
 * Timer callback that, while the canvas mode is not stateNone, steps the frame counter, the panel
 * slide positions and the intro offset on the shared RaceCanvas, then always asks it to repaint.
 */
package obtatra;

import java.util.TimerTask;

class RepaintTask extends TimerTask {

    RaceCanvas game;

    RepaintTask(RaceCanvas canvas) {
        game = canvas;
    }

    public void run() {
        // In stateNone every counter stays frozen, but the repaint at the end still runs.
        if (game.mode != ww_Main.stateNone) {
            // Frame counter wraps after 40 ticks
            game.frameCount++;
            if (game.frameCount > 40) {
                game.frameCount = 0;
            }
            if (game.inputPending != 1) {
                // Slide the panels in towards the screen centre
                if (game.slideX < (game.screenWidth / 2) - 2) {
                    game.slideX += 16;
                }
                // With screenWidth 176 the limit is 86, so slideX starting at 0 reaches 96 on the
                // sixth tick and is clamped to 86; only from then on does slideStart advance 16
                // per tick toward the same limit.
                if (game.slideX >= (game.screenWidth / 2) - 2) {
                    game.slideX = (byte) ((game.screenWidth / 2) - 2);
                    game.slideStart += 16;
                }
                if (game.slideStart > (game.screenWidth / 2) - 2) {
                    game.slideStart = (byte) ((game.screenWidth / 2) - 2);
                }
            } else {
                // Slide the panels out; once off screen the input is consumed
                if (game.slideX < -(game.screenWidth / 2) + 3) {
                    // Finishing the slide-out stops the animation only on the race screen, by
                    // returning mode to stateNone.
                    if (game.screenState == ww_Main.raceScreen) {
                        game.mode = ww_Main.stateNone;
                    }
                    game.inputPending = 0;
                } else {
                    game.slideX -= 16;
                    game.slideStart -= 16;
                }
            }
            if (game.screenState == 0 && game.inputPending != 1) {
                // The first bound works out to 64, so introTimer rises by 6 per tick while it is
                // below both 64 and screenHeight minus 64, and is otherwise set to 64.
                if (game.introTimer < game.screenHeight - (game.screenHeight - 64) && game.introTimer < game.screenHeight - 64) {
                    game.introTimer += 6;
                } else {
                    game.introTimer = (byte) (game.screenHeight - (game.screenHeight - 64));
                }
            }
            if (game.introTimer > -40 && game.inputPending == 1) {
                game.introTimer -= 16;
            }
        }
        game.repaint();
    }
}
