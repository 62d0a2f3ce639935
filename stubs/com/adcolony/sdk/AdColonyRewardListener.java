/*
 * Stand-in for AdColony's AdColonyRewardListener: given each reward.
 */
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
