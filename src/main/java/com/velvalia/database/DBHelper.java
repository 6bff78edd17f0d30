package com.velvalia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvalia.hanzihero.LocalQuestions;

/**
 * android 内置 sqLite database action helper
 * Encapsulates database create and update action
 */
public class DBHelper extends SQLiteOpenHelper {
    
    private final String TAG = this.getClass().getSimpleName();

    public static final String DATABASE_NAME = "hanzi_hero_db.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs instead of onCreate.
     */
    private static final int DATABASE_VERSION = 2;
    
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {      
    	// onCreate runs only when the database file does not exist yet, so these tables are built
    	// once per install.
    	createScoreModeTable(db);
    	//create questions table and user progress table when running on a new device
    	LocalQuestions.isNeedToLoadLocalData = true;
    }

    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    	//do not destroy original score mode table
    	db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_ONE_PRON_MULTI_CHAR_MODE_STAGE(_id INTEGER PRIMARY KEY AUTOINCREMENT, stage_set_number INTEGER, written_characters_count_record INTEGER, question TEXT, answer TEXT)");
    	//recreate questions table and user progress table when updating the database
        LocalQuestions.isNeedToLoadLocalData = true;
    }
    
    /**
     * Every statement uses IF NOT EXISTS, so running this against a database that already has
     * these tables leaves their rows untouched.
     */
    private void createScoreModeTable(SQLiteDatabase db)
    {
    	 db.execSQL("CREATE TABLE IF NOT EXISTS score_mode_stage(id INTEGER PRIMARY KEY AUTOINCREMENT, stageNumber INTEGER, info TEXT, anwser TEXT, state INTEGER)");
         db.execSQL("CREATE TABLE IF NOT EXISTS passed_match_mode_stage(id INTEGER PRIMARY KEY AUTOINCREMENT, phaseNumber INTEGER, stageNumber INTEGER, info TEXT, anwser TEXT, state INTEGER, stateInLive INTEGER)");
         db.execSQL("CREATE TABLE IF NOT EXISTS time_line(id INTEGER PRIMARY KEY AUTOINCREMENT, phaseNumber INTEGER, stageNumber INTEGER, timeShow TEXT, timeQuit TEXT, phaseStartTime TEXT, phaseEndTime TEXT)");
         // Same definition as the one onUpgrade creates; keep the two identical so new and
         // upgraded installs end up with one schema.
         db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_ONE_PRON_MULTI_CHAR_MODE_STAGE(_id INTEGER PRIMARY KEY AUTOINCREMENT, stage_set_number INTEGER, written_characters_count_record INTEGER, question TEXT, answer TEXT)");
    }
    
   }
