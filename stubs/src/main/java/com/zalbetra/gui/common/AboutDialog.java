package com.zalbetra.gui.common;

public class AboutDialog {
}
