package com.zalbetra.gui.common.ext;

public class TaskDialogPanel {
}
