package com.zalbetra.gui.studio;

public class Studio {
}
