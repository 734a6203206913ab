package com.zalbetra.gui.taskmanager;

public class RouteBackDialog {
}
