package api

internal typealias TagApi = app.api.ListView
