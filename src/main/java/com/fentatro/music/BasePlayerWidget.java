package com.fentatro.music;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/** Общая логика трёх виджетов плеера: вид строится из сохранённого состояния. */
public class BasePlayerWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        manager.updateAppWidget(ids, PlayerWidgets.build(context, getClass()));
    }
}
