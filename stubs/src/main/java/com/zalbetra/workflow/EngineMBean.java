package com.zalbetra.workflow;

public class EngineMBean {
}
