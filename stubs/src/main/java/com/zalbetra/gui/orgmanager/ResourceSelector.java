package com.zalbetra.gui.orgmanager;

public class ResourceSelector {
}
