package unnamed

/** The daily tasks are drawn as the reward center's tasks */
typealias DailyTaskAdapter = com.game.fortune.reward.RewardCenterAdapter
