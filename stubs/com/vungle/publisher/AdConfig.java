/*
 * Stand-in for Vungle's AdConfig: the settings of one ad play, kept in fields.
 */
package com.vungle.publisher;

public class AdConfig {

    public boolean incentivized;
    public String cancelDialogBodyText;
    public String cancelDialogTitle;
    public String cancelDialogCloseButtonText;
    public String cancelDialogKeepWatchingButtonText;
    public String incentivizedUserId;

    public void setIncentivized(boolean incentivized) {
        this.incentivized = incentivized;
    }

    public void setIncentivizedCancelDialogBodyText(String text) {
        cancelDialogBodyText = text;
    }

    public void setIncentivizedCancelDialogTitle(String text) {
        cancelDialogTitle = text;
    }

    public void setIncentivizedCancelDialogCloseButtonText(String text) {
        cancelDialogCloseButtonText = text;
    }

    public void setIncentivizedCancelDialogKeepWatchingButtonText(String text) {
        cancelDialogKeepWatchingButtonText = text;
    }

    public void setIncentivizedUserId(String userId) {
        incentivizedUserId = userId;
    }
}
