/*
 * Base for the handlers of press-and-hold PTZ and pane commands and of motion gestures. Subclasses
 * carry out the commands. This class maps a command number to the id of its control view and holds
 * the active and last command, which start at -1 for none.
 */
package com.zennenor.android.rasmobile.activity.common;

import com.zennenor.android.redx.RMotionCommand;

/**
 * Carries out press-and-hold PTZ commands and motion gestures, remembering the command that is
 * active and the last one released so that it can be stopped.
 */
public abstract class CommandHandler {
    /**
     * Camera commands 0..9 are the views 11213311..; pane commands map to 11213331...
     */
    private static final int CAMERA_COMMAND_VIEW = 11213311;
    /**
     * Each pair is a command number and its view id; command 20 maps to 11213337.
     */
    private static final int[][] PANE_COMMAND_VIEWS = {
            {11, 11213331}, {10, 11213332}, {12, 11213333}, {13, 11213334},
            {14, 11213335}, {15, 11213336}, {20, 11213337}, {17, 11213338}};

    private int activeCommand = -1;
    private int lastCommand = -1;

    public abstract void stopCommand(CommandTarget target);

    public abstract boolean handleMotionCommand(RMotionCommand cmd);

    public abstract boolean handleCameraCommand(int command, boolean turnOn, CommandTarget target);

    public abstract boolean handlePaneCommand(int command, boolean turnOn, CommandTarget target);

    public abstract boolean onDismiss();

    /**
     * The control view of a command, or -1 for none.
     */
    public int getViewIdForCommand(int command) {
        // The pane table is searched first, so its commands never fall through to the camera
        // range.
        for (int[] pair : PANE_COMMAND_VIEWS) {
            if (pair[0] == command) {
                return pair[1];
            }
        }
        // Camera commands 0 to 8 get consecutive ids, for example 3 gives 11213314 and 8 gives
        // 11213319; 9, negative numbers and any other number not in the table give -1.
        return command >= 0 && command <= 8 ? CAMERA_COMMAND_VIEW + command : -1;
    }

    public void setActiveCommand(int command) {
        activeCommand = command;
    }

    public int getLastCommand() {
        return lastCommand;
    }

    /**
     * Kept so that a released command can be stopped later.
     */
    public void setLastCommand(int command) {
        lastCommand = command;
    }
}
