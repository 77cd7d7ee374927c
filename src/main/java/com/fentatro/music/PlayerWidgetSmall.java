package com.fentatro.music;

/** Маленький виджет плеера — полностью наследует всю логику [[BasePlayerWidget]]. */
public class PlayerWidgetSmall extends BasePlayerWidget { }
