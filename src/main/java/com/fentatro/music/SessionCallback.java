package com.fentatro.music;

import android.support.v4.media.session.MediaSessionCompat;

/** Кнопки медиа-сессии (гарнитура, экран блокировки) работают как кнопки виджета. */
public final class SessionCallback extends MediaSessionCompat.Callback {
    private final NowPlayingService service;

    public SessionCallback(NowPlayingService service) {
        this.service = service;
    }

    @Override
    public void onPlay() { NowPlayingService.sendWidgetAction(service, "toggle"); }

    @Override
    public void onPause() { NowPlayingService.sendWidgetAction(service, "toggle"); }

    @Override
    public void onSkipToNext() { NowPlayingService.sendWidgetAction(service, "next"); }

    @Override
    public void onSkipToPrevious() { NowPlayingService.sendWidgetAction(service, "prev"); }
}
