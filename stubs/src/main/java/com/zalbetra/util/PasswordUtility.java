package com.zalbetra.util;

public class PasswordUtility {
}
