package com.fentatro.music;

/** Большой виджет плеера — полностью наследует всю логику {@link BasePlayerWidget}. */
public class PlayerWidgetLarge extends BasePlayerWidget { }
