package simple1.hifdzquran.dat;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.quran.ReviewDao;

/**
 * The app's Room database with the review and test tables. One instance serves the whole process.
 */
public abstract class MainDb extends RoomDatabase {

    private static volatile MainDb INSTANCE;

    public abstract ReviewDao reviewDao();

    /**
     * The same DAO as reviewDao(): one ReviewDaoImpl covers both tables.
     */
    public ReviewDao testRecordDao() {
        return reviewDao();
    }

    public static MainDb getDatabase(Context context) {
        MainDb db = INSTANCE;
        if (db != null) {
            return db;
        }
        synchronized (MainDb.class) {
            if (INSTANCE == null) {
                INSTANCE = Room.databaseBuilder(context.getApplicationContext(), MainDb.class, "main_db").build();
            }
            return INSTANCE;
        }
    }

    public static MainDb getInstance(Context context) {
        return getDatabase(context);
    }
}
