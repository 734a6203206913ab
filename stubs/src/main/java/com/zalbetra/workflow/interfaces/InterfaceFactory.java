package com.zalbetra.workflow.interfaces;

public class InterfaceFactory {
}
