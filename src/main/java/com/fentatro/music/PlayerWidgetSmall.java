package com.fentatro.music;

/** Маленький виджет плеера — полностью наследует всю логику {@link BasePlayerWidget}. */
public class PlayerWidgetSmall extends BasePlayerWidget { }
