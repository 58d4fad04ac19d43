package com.dalvitro.homematic.widget;

/**
 * Home Screen Widget 2x2 (res/xml/widget_provider_2_2.xml), sonst wie Widget_1_1. Der WidgetHelper
 * zeigt hier die Werte groesser (16 sp).
 */
public class Widget_2_2 extends Widget_1_1 {
}
