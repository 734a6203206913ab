package com.zalbetra.workflow.interfaces;

public interface Role {
}
