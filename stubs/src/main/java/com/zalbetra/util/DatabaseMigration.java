package com.zalbetra.util;

public class DatabaseMigration {
}
