package com.zalbetra.gui.studio;

public class InternalFrame {
}
