package net.fenrelix.answer.model;

/**
 * Reward for the recommended app, in yuan; 0 while nothing is owed.
 */
public class RecommendReward {
    float reward_yuan;

    public float getRewardYuan() {
        return reward_yuan;
    }
}
