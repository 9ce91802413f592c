/*
 * Integer codes for pane PTZ commands; getStopCommand gives the code that ends a held command.
 */
package com.zennenor.android.redx.watcher;

/**
 * Pane (digital) PTZ commands. A press-and-hold command is released with its stop command.
 */
public final class PaneCommands {
    /**
     * The codes are not contiguous: 19 is skipped, and the stop codes sit among the actions.
     */
    public static final int ZOOM_OUT = 10;
    public static final int ZOOM_IN = 11;
    public static final int MOVE_LEFT = 12;
    public static final int MOVE_RIGHT = 13;
    public static final int MOVE_UP = 14;
    public static final int MOVE_DOWN = 15;
    public static final int STOP_ZOOM = 16;
    public static final int AUTO_TRACKING = 17;
    public static final int STOP_MOVE = 18;
    public static final int HOME = 20;

    private PaneCommands() {
    }

    /**
     * Zoom commands stop with STOP_ZOOM, moves with STOP_MOVE; any other command is its own
     * stop.
     */
    public static int getStopCommand(int command) {
        // MOVE_UP (14) maps to STOP_MOVE (18) and ZOOM_IN (11) to STOP_ZOOM (16); HOME (20) or an
        // unknown code comes back unchanged.
        switch (command) {
            case ZOOM_OUT:
            case ZOOM_IN:
                return STOP_ZOOM;
            case MOVE_LEFT:
            case MOVE_RIGHT:
            case MOVE_UP:
            case MOVE_DOWN:
                return STOP_MOVE;
            default:
                return command;
        }
    }
}
