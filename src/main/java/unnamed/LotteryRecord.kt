package unnamed

/** A draw of the lucky wheel: WheelRecord holds its itype, cvalue and cupdateTime */
typealias LotteryRecord = WheelRecord
