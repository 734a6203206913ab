package com.zalbetra.workflow;

public class Server {
}
