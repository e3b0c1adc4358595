/*
 * Declares Google sign-in and sign-out, both taking an activity Context and returning Result, plus
 * the current user id and a SessionStatus Flow.
 */
package gt.luisalbizures.cumbrechapin.domain.repository

import android.content.Context
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.Flow

interface AuthRepository {
    suspend fun signInWithGoogle(activityContext: Context): Result<Unit>
    suspend fun signOut(activityContext: Context): Result<Unit>
    fun currentUserId(): String?
    val sessionStatus: Flow<SessionStatus>
}
