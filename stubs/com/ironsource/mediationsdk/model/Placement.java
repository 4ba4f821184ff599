// Stand-in for the IronSource ad mediation SDK, which no registry here serves: the members that
// IronsrcHelper calls, and no ads.
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String name;
    private final String rewardName;
    private final int rewardAmount;
    private final boolean capped;

    public Placement(String name, String rewardName, int rewardAmount, boolean capped) {
        this.name = name;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
        this.capped = capped;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public String getPlacementAvailabilitySettings() {
        return "placement " + name + ", capped " + capped;
    }
}
