/*
 * Stand-in for the ValuePotion ad service's purchase offer, as its listener names it.
 */
package com.valuepotion.sdk;

public class VPPurchase {
}
