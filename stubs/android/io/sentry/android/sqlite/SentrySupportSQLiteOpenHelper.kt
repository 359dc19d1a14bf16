// Stand-in for Sentry's io.sentry.android.sqlite (not served here): a pass-through wrapper of a
// SupportSQLiteOpenHelper with the member AppDatabase calls. It records no SQL spans; every call
// goes straight to the wrapped helper.
package io.sentry.android.sqlite

import androidx.sqlite.db.SupportSQLiteOpenHelper

class SentrySupportSQLiteOpenHelper private constructor(
    private val delegate: SupportSQLiteOpenHelper
) : SupportSQLiteOpenHelper by delegate {

    companion object {
        @JvmStatic
        fun create(delegate: SupportSQLiteOpenHelper): SupportSQLiteOpenHelper =
            delegate as? SentrySupportSQLiteOpenHelper ?: SentrySupportSQLiteOpenHelper(delegate)
    }
}
