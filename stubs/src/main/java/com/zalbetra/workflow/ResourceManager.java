package com.zalbetra.workflow;

public class ResourceManager {
}
