package com.dalvitro.homematic.widget;

/**
 * Home Screen Widget 2x1 (res/xml/widget_provider_1_2.xml), sonst wie Widget_1_1. Der WidgetHelper
 * bekommt diese Klasse (getClass()), zeichnet also die Widgets dieser Groesse.
 */
public class Widget_1_2 extends Widget_1_1 {
}
