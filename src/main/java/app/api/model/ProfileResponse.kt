package app.api.model

/**
 * The acknowledgement result of calls that change something (reactions, password, settings,
 * logout...). Its keys depend on the call and no caller reads them.
 */
class ProfileResponse
