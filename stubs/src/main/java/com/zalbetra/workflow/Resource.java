package com.zalbetra.workflow;

public class Resource {
}
