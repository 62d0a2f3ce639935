/*
 * Stand-in for AdColony's AdColonyRewardListener: given each reward.
 */
package com.adcolony.sdk;

public interface l {
    void a(k reward);
}
