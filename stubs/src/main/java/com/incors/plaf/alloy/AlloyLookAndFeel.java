package com.incors.plaf.alloy;

public class AlloyLookAndFeel {
}
