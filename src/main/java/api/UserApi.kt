package api

internal typealias UserApi = app.api.DialogView
