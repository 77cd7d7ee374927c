package com.fentatro.music;

/** Большой виджет плеера — полностью наследует всю логику [[BasePlayerWidget]]. */
public class PlayerWidgetLarge extends BasePlayerWidget { }
