package com.zalbetra.workflow;

public class License {
}
