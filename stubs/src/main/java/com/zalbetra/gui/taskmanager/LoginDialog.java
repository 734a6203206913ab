package com.zalbetra.gui.taskmanager;

public class LoginDialog {
}
