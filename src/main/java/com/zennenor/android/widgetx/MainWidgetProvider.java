/*
 * Carries commands to the home-screen widget as explicit broadcasts. On a ChangeOrientation
 * command it re-runs onUpdate for every placed instance of this provider; any other broadcast goes
 * to the default AppWidgetProvider dispatch. send builds the intent and onReceive decodes it, so
 * the two must agree on the action and the extra keys.
 */
package com.zennenor.android.widgetx;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The home screen widget. Commands reach it as broadcasts; a changed orientation redraws every
 * placed widget.
 */
public class MainWidgetProvider extends AppWidgetProvider {
    public static final String ACTION_COMMAND = "com.zennenor.android.widgetx.COMMAND";
    private static final String EXTRA_TYPE = "COMMAND_TYPE";
    private static final String EXTRA_VALUE = "COMMAND_VALUE";

    public static class Command {
        public enum Type {
            ChangeOrientation
        }

        public final Type type;
        public final int value;

        public Command(Type type, int value) {
            this.type = type;
            this.value = value;
        }
    }

    /**
     * The type travels as its enum name and is matched by name in onReceive. setClass makes the
     * broadcast explicit, so only this receiver gets it.
     */
    public static void send(Command command, Context context) {
        Intent intent = new Intent(ACTION_COMMAND);
        intent.setClass(context, MainWidgetProvider.class);
        intent.putExtra(EXTRA_TYPE, command.type.name());
        intent.putExtra(EXTRA_VALUE, command.value);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both action and type must match. Another type, or no type extra at all (getStringExtra
        // then gives null), falls through to super.
        if (ACTION_COMMAND.equals(intent.getAction())
                && Command.Type.ChangeOrientation.name().equals(intent.getStringExtra(EXTRA_TYPE))) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, MainWidgetProvider.class)));
            // Returning here keeps the command away from the standard widget dispatch in super.
            return;
        }
        super.onReceive(context, intent);
    }
}
