package unnamed

/** The wallet tab's model calls no service */
typealias UiState = EmptyModel
