/*
 * Saves a test record through the player's DAO, running the insert as a Room transaction inside a
 * coroutine.
 */
package app.player

import androidx.room.CoroutinesRoom
import app.quran.InsertTestCallable
import app.quran.ReviewDaoImpl
import app.quran.TestRecord

suspend fun PlaybackState.insertTest(test: TestRecord) {
    val dao = player.dao as ReviewDaoImpl
    CoroutinesRoom.execute(dao.database, true, InsertTestCallable(dao, test))
}
