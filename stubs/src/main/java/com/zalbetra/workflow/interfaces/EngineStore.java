package com.zalbetra.workflow.interfaces;

public class EngineStore {
}
