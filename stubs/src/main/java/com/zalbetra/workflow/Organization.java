package com.zalbetra.workflow;

public class Organization {
}
