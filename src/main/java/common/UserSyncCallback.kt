/*
 * Lets package common name app.common.NoOpPairActionD as UserSyncCallback; same type.
 */
package common

typealias UserSyncCallback = app.common.NoOpPairActionD
