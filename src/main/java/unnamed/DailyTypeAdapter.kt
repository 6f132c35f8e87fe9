package unnamed

/** The spinner list of the records' filters: the spinner's own text rows */
typealias DailyTypeAdapter = com.skydoves.powerspinner.DefaultSpinnerAdapter
