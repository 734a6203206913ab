package com.zalbetra.workflow;

public class Role {
}
