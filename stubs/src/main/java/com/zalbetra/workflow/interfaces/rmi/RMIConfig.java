package com.zalbetra.workflow.interfaces.rmi;

public class RMIConfig {
}
