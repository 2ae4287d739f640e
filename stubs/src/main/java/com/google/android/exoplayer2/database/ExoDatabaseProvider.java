// Stand-in for ExoPlayer's ExoDatabaseProvider: the older name of StandaloneDatabaseProvider.
package com.google.android.exoplayer2.database;

import android.content.Context;

public class ExoDatabaseProvider extends StandaloneDatabaseProvider {
    public ExoDatabaseProvider(Context context) { super(context); }
}
