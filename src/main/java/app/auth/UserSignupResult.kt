package app.auth

/**
 * The result of a sign-up; callers only check that it is there.
 */
class UserSignupResult
