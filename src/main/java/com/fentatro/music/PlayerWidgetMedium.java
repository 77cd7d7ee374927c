package com.fentatro.music;

/** Средний виджет плеера — полностью наследует всю логику {@link BasePlayerWidget}. */
public class PlayerWidgetMedium extends BasePlayerWidget { }
