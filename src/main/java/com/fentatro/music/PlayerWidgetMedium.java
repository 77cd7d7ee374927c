package com.fentatro.music;

/** Средний виджет плеера — полностью наследует всю логику [[BasePlayerWidget]]. */
public class PlayerWidgetMedium extends BasePlayerWidget { }
