package com.zalbetra.workflow;

public class ResourceDataAccessorAdapter {
}
