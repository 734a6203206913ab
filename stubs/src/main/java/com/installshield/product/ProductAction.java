package com.installshield.product;

/**
 * Stand-in for the InstallShield product API: a bean of the product tree whose properties the
 * installer reads with $P(beanId.property), see ProductService.
 */
public class ProductAction {
}
