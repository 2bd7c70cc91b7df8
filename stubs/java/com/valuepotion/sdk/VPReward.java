/*
 * Stand-in for the ValuePotion ad service's reward, as its listener names it.
 */
package com.valuepotion.sdk;

public class VPReward {
}
