package unnamed

/** The model of a view model that calls no service */
class EmptyModel : ServiceFactory()
