package com.zalbetra.workflow.util;

public class Rendering {
}
