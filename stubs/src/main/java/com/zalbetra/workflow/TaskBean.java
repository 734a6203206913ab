package com.zalbetra.workflow;

public class TaskBean {
}
