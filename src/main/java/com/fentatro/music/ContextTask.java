package com.fentatro.music;

import android.content.Context;

/** A job queued on NowPlayingService.executor; kind 1 redraws the widgets. */
public final class ContextTask implements Runnable {
    private final Context context;
    private final int kind;

    public ContextTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) WidgetStore.refreshWidgets(context);
    }
}
