// Stand-in for the handset's Nokia UI API (com.nokia.mid.ui.DirectGraphics), which no registry serves.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Extra drawing on a Graphics; only the mirrored image drawing that the game calls.
 */
public interface DirectGraphics {
    int FLIP_HORIZONTAL = 0x2000;
    int FLIP_VERTICAL = 0x4000;

    /** Draws the whole image at x, y, mirrored in place as manipulation says. */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
