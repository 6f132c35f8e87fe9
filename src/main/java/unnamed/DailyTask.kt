package unnamed

/** A daily task is a task like the reward center's: ctaskid, istate 0 not met, 1 to receive, 2 received */
typealias DailyTask = RewardTask
