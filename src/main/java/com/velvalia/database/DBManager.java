/*
 * Keeps the app's progress in SQLite through one shared DBManager: question rows for the score and
 * passed-match modes, a time line of live matches, and stage nodes for the one-pronunciation mode.
 * Most methods act on the table last named by alterTable, so callers switch tables before adding,
 * updating or querying; the stage-node methods and queryTheCursorInTable name their table
 * directly. Reads go through queryTheCursor, which reopens the database from the helper when it is
 * closed. The aggregate queries fold rows, in stored order, into StageAndScore and Phase results,
 * where exactly five correct answers make a stage right. beginTransaction and endTransaction wrap
 * batches of add calls and share the isStart and isNeedSkip flags with the duplicate checks.
 */
package com.velvalia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velvalia.hanzihero.HanziQuestion;
import com.velvalia.hanzihero.Phase;
import com.velvalia.hanzihero.StageAndScore;
import com.velvalia.match.HanziHeroMatch;
import com.velvalia.match.MatchPerson;
import com.velvalia.match.TXTime;

import java.util.ArrayList;
import java.util.List;

public class DBManager
{
    public static final String TABLE_SCORE_MODE = "score_mode_stage";
    public static final String TABLE_PASSED_MATCH_MODE = "passed_match_mode_stage";
    public static final String TABLE_CURRENT_MATCH_MODE = "current_match_mode_stage";
    public static final String TABLE_TIME_LINE = "time_line";
    public static final String TABLE_ONE_PRON_MULTI_CHAR_MODE_STAGE = "TABLE_ONE_PRON_MULTI_CHAR_MODE_STAGE";
    /**
     * Lazily created by instance(); every caller of instance() gets this one object and its open
     * database.
     */
    private static DBManager instance = null;
    /**
     * Table that most methods read and write; it starts at the score-mode table and changes only
     * through alterTable.
     */
    private String currentTableName = TABLE_SCORE_MODE;
    /**
     * Static, so the context set by initContext is shared by every use; initDB and the reopen
     * paths need it to be non-null before the first helper is built.
     */
    private static Context context;
    private SQLiteDatabase db;
    private DBHelper helper;
    /**
     * True while a transaction opened by beginTransaction is still open; it stops a second one
     * from being nested and tells endTransaction and the catch in add whether there is one to end.
     */
    private boolean isStart = false;
    /**
     * When true, add and addTimeLine look up each row before inserting it and skip rows already
     * stored; the first row that is not found turns it off, so later rows in that run are inserted
     * without a lookup.
     */
    private boolean isNeedSkip = false;

    private DBManager()
    {
        this.isStart = false;
    }

    public static DBManager instance()
    {
        if (DBManager.instance == null)
        {
            DBManager.instance = new DBManager();
        }
        return DBManager.instance;
    }

    public void initContext(Context context)
    {
        DBManager.context = context;
    }

    /**
     * If building the helper or opening the database throws, the exception is swallowed and db
     * keeps its old value, which may be null; methods that check db for null or closed then return
     * early or empty.
     */
    public synchronized void initDB()
    {
        try
        {
            this.helper = new DBHelper(DBManager.context);
            this.db = this.helper.getWritableDatabase();
        }
        catch (Exception e)
        {

        }
    }

    public String getCurrentOperateTable()
    {
        return this.currentTableName;
    }

    /**
     * Inserts each question into the current table: a four-value row for the score-mode table, and
     * a six-value row led by the phase number for the passed-match table. For any other table
     * nothing is inserted. The first exception stops the loop, so later questions are not added.
     */
    public synchronized void add(List<Question> list)
    {
        try
        {
            for (Question question : list)
            {
                // While isNeedSkip is set, a question already stored with the same stage and
                // answer (and the same phase, in the passed-match table) is not inserted again.
                boolean isSkip = this.isSkipSameData(question);
                if (!isSkip)
                {
                    if (this.currentTableName.equals(DBManager.TABLE_SCORE_MODE))
                    {
                        this.db.execSQL("INSERT INTO " + this.currentTableName + " VALUES(null, ?, ?, ?, ?)", new Object[] { question.stageNumber, question.info, question.anwser, question.state });
                    }
                    else if (this.currentTableName.equals(DBManager.TABLE_PASSED_MATCH_MODE))
                    {
                        this.db.execSQL("INSERT INTO " + this.currentTableName + " VALUES(null, ?, ?, ?, ?, ?, ?)", new Object[] { question.phaseNumber, question.stageNumber, question.info, question.anwser, question.state, question.stateInLive });
                    }
                }
            }
        }
        catch (Exception e)
        {

            // If a transaction from beginTransaction() is open, it is ended without being marked
            // successful, so every insert since then is rolled back.
            if (this.isStart)
            {
                this.isStart = false;
                this.db.endTransaction();
            }

        }
    }

    /**
     * Writes all stage nodes in one transaction. If any insert throws, endTransaction runs without
     * success being marked, so the whole batch is rolled back and the exception reaches the
     * caller. The leading null lets SQLite assign _id.
     */
    public void add(ArrayList<StageNode> stageNodes)
    {
        db.beginTransaction();
        try
        {
            for(StageNode stageNode : stageNodes)
            {
                this.db.execSQL("INSERT INTO " + TABLE_ONE_PRON_MULTI_CHAR_MODE_STAGE + " VALUES(null, ?, ?, ?, ?)", new Object[] { stageNode.getStageSetNumber(), stageNode.getWrittenCharactersCountRecord(), stageNode.getQuestion(), stageNode.getAnswer() });
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * Sets the record of the one stage-node row with this _id; an unknown _id updates no row. Does
     * nothing while the database is closed.
     */
    public synchronized void updateWrittenCharactersCountRecord(int writtenCharactersCountRecord, int _id)
    {
        if (this.db == null || !this.db.isOpen())
            return;

        db.beginTransaction();
        ContentValues cv = new ContentValues();
        cv.put("written_characters_count_record", writtenCharactersCountRecord);
        db.update(TABLE_ONE_PRON_MULTI_CHAR_MODE_STAGE, cv, "_id = ?" ,new String[] { String.valueOf(_id) });
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * Returns 0 when the database is closed or when no row has this _id.
     */
    public synchronized int queryWrittenCharactersCountRecordOfStage(int _id)
    {
        if (this.db == null || !this.db.isOpen())
            return 0;

        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_ONE_PRON_MULTI_CHAR_MODE_STAGE + " where _id = ?", new String[] { String.valueOf(_id) } );
        int writtenCharactersCountRecord = 0;
        if(c != null && c.moveToFirst())
            writtenCharactersCountRecord = c.getInt(c.getColumnIndex("written_characters_count_record"));

        c.close();
        return writtenCharactersCountRecord;
    }

    /**
     * Sums StageNode points over every stage node whose record is not 0, so stages without a
     * record add nothing. Returns 0 when the database is closed or when no stage has a record.
     */
    public synchronized int queryTotalPoints()
    {
        if (this.db == null || !this.db.isOpen())
            return 0;

        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_ONE_PRON_MULTI_CHAR_MODE_STAGE + " where written_characters_count_record != 0", null );


        int totalPoints = 0;
        if(c != null)
        {
            while (c.moveToNext())
            {
                int record = c.getInt(c.getColumnIndex("written_characters_count_record"));
                totalPoints += StageNode.convertWrittenCharactersCountToPoints(record);
            }
        }

        c.close();
        return totalPoints;
    }

    /**
     * Works like queryTotalPoints but counts stars, and only for rows of the given stage set.
     */
    public synchronized int queryMapStarCount(int stageNumber)
    {
        if (this.db == null || !this.db.isOpen())
            return 0;

        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_ONE_PRON_MULTI_CHAR_MODE_STAGE + " where written_characters_count_record != 0 and stage_set_number = ?", new String[]{String.valueOf(stageNumber)} );

        int starCount = 0;
        if(c != null)
        {
            while (c.moveToNext())
            {
                int record = c.getInt(c.getColumnIndex("written_characters_count_record"));
                starCount += StageNode.convertWrittenCharactersCountToStarCount(record);
            }
        }

        c.close();
        return starCount;
    }

    /**
     * Reads every stage-node row, in stored order, into a new StageNode, without changing the
     * current table.
     */
    public ArrayList<StageNode> queryStageNodes()
    {
        ArrayList<StageNode> stageNodes = new ArrayList<StageNode>();

        Cursor c = queryTheCursorInTable(TABLE_ONE_PRON_MULTI_CHAR_MODE_STAGE);
        while (c.moveToNext())
        {
            StageNode stageNode = new StageNode();
            stageNode.set_id(c.getInt(c.getColumnIndex("_id")));
            stageNode.setStageSetNumber(c.getInt(c.getColumnIndex("stage_set_number")));
            stageNode.setWrittenCharactersCountRecord(c.getInt(c.getColumnIndex("written_characters_count_record")));
            stageNode.setQuestion(c.getString(c.getColumnIndex("question")));
            stageNode.setAnswer(c.getString(c.getColumnIndex("answer")));
            stageNodes.add(stageNode);
        }
        c.close();
        return stageNodes;
    }
    /**
     * Opens at most one transaction at a time; a second call while one is open does nothing. It
     * also turns on the duplicate check, so the next adds skip rows already stored. Needs an open
     * db.
     */
    public synchronized void beginTransaction()
    {
        if (!isStart)
        {
            this.isNeedSkip = true;
            this.db.beginTransaction();
            this.isStart = true;
        }
    }

    /**
     * Before ending the transaction, reopens the database the same way queryTheCursor does.
     */
    public synchronized void endTransaction()
    {
        if (this.db == null || !this.db.isOpen())
        {
            if((this.helper == null) && (DBManager.context != null))
            {
                this.initDB();
            }
            else if (this.helper != null)
            {
                this.db = this.helper.getWritableDatabase();
            }
        }

        if (this.db != null && this.db.isOpen())
        {
            // Turns the duplicate check back on for the next batch of adds, whether or not a
            // transaction was open.
            this.isNeedSkip = true;
            // Only a transaction that beginTransaction opened is ended: it is committed when
            // DBInfo.isHaveData is set, else rolled back.
            if (this.isStart)
            {
                this.isStart = false;
                if (DBInfo.isHaveData)
                {
                    this.db.setTransactionSuccessful();
                }
                this.db.endTransaction();
            }
        }
    }

    /**
     * Reports whether the question is already stored, but only while isNeedSkip is on. Once a
     * lookup finds nothing, or the current table is neither question table, isNeedSkip is turned
     * off, so each later call returns false until beginTransaction or endTransaction turns it back
     * on. Example: with A and B stored, a batch A, B, C, A skips A and B, inserts C (which clears
     * the flag), then inserts A again.
     */
    private synchronized boolean isSkipSameData(Question question)
    {
        boolean isSkip = false;
        if (this.isNeedSkip) {
            Cursor cursor = null;
            if (this.currentTableName.equals(DBManager.TABLE_SCORE_MODE)) {
                cursor = this.db.rawQuery("SELECT * FROM " + this.currentTableName + " where stageNumber = ? and anwser = ?", new String[] {
                        String.valueOf(question.stageNumber),
                        question.anwser });
            }
            else if (this.currentTableName.equals(DBManager.TABLE_PASSED_MATCH_MODE)) {
                cursor = this.db.rawQuery("SELECT * FROM " + this.currentTableName + " where phaseNumber = ? and stageNumber = ? and anwser = ?", new String[] {
                        String.valueOf(question.phaseNumber), String.valueOf(question.stageNumber), question.anwser });
            }
            // A null cursor means the current table matched neither branch above, so the checks
            // stop.
            if (cursor == null)
            {
                this.isNeedSkip = false;
            }
            else if (cursor.getCount() <= 0)
            {
                cursor.close();
                this.isNeedSkip = false;
            }
            else
            {
                cursor.close();
                isSkip = true;
            }
        }
        return isSkip;
    }

    /**
     * Same check for time-line rows, keyed on phase and stage only.
     */
    private synchronized boolean isSkipSameData(Person person)
    {
        boolean isSkip = false;
        if (this.isNeedSkip) {
            Cursor cursor = this.db.rawQuery("SELECT * FROM " + this.currentTableName + " where phaseNumber = ? and stageNumber = ?", new String[] {
                    String.valueOf(person.phaseNumber),
                    String.valueOf(person.stageNumber) });
            if (cursor == null) {
                this.isNeedSkip = false;
            }
            else if (cursor.getCount() <= 0) {
                cursor.close();
                this.isNeedSkip = false;
            }
            else {
                cursor.close();
                isSkip = true;
            }
        }
        return isSkip;
    }

    /**
     * Inserts one time-line row into the current table, in the column order phase, stage, show
     * time, quit time, phase start, phase end. Callers select the time-line table with alterTable
     * first.
     */
    public synchronized void addTimeLine(Person person)
    {
        boolean isSkip = this.isSkipSameData(person);
        if (!isSkip) {
            this.db.execSQL("INSERT INTO " + this.currentTableName + " VALUES(null, ?, ?, ?, ?, ?, ?)", new Object[] { person.phaseNumber, person.stageNumber, person.timeShow, person.timeQuit, person.phaseStartTime,
                    person.phaseEndTime });
        }
    }

    /**
     * Writes the question's state to every row of the current table that has the same info,
     * whatever its stage.
     */
    public synchronized void updateState(Question question)
    {
        ContentValues cv = new ContentValues();
        cv.put("state", question.state);

        if ((this.db == null) || (!this.db.isOpen()))
            return;

        this.db.update(this.currentTableName, cv, "info = ?", new String[] { question.info });
    }

    /**
     * isMatch picks the column written: stateInLive when true, state otherwise. Rows are matched
     * by info and stage, and also by phase in the passed-match table; for other tables the loop
     * updates nothing.
     */
    public synchronized void updateState(List<Question> questionList, boolean isMatch)
    {
        if (this.db == null || !this.db.isOpen())
            return;


        for (int index = 0; index < questionList.size(); index++)
        {
            Question question = questionList.get(index);

            ContentValues cv = new ContentValues();
            if (!isMatch)
            {
                cv.put("state", question.state);
            }
            else
            {
                cv.put("stateInLive", question.stateInLive);
            }
            if (this.currentTableName.equals(DBManager.TABLE_SCORE_MODE))
            {
                this.db.update(this.currentTableName, cv, "info = ? and stageNumber = ?", new String[] { question.info,
                        String.valueOf(question.stageNumber) });
            }
            else if (this.currentTableName.equals(DBManager.TABLE_PASSED_MATCH_MODE))
            {
                this.db.update(this.currentTableName, cv, "info = ? and stageNumber = ? and phaseNumber = ?", new String[] { question.info,
                        String.valueOf(question.stageNumber),
                        String.valueOf(question.phaseNumber) });
            }

        }
    }

    /**
     * Reads id, stage, info and answer from every row of the current table, and also the phase in
     * the passed-match table; states are not read.
     */
    public synchronized List<Question> query()
    {
        ArrayList<Question> list = new ArrayList<Question>();

        Cursor c = queryTheCursor();
        if (c == null)
            return list;

        while (c.moveToNext()) {
            Question question = new Question();
            question.id = c.getInt(c.getColumnIndex("id"));
            if (this.currentTableName.equals(DBManager.TABLE_PASSED_MATCH_MODE)) {
                question.phaseNumber = c.getInt(c.getColumnIndex("phaseNumber"));
            }
            question.stageNumber = c.getInt(c.getColumnIndex("stageNumber"));
            question.info = c.getString(c.getColumnIndex("info"));
            question.anwser = c.getString(c.getColumnIndex("anwser"));
            list.add(question);
        }
        c.close();
        return list;
    }

    /**
     * Filters in Java rather than in SQL: every row is read, and rows of another stage are
     * skipped. Phase is not read, so in the passed-match table the matching stages of all phases
     * are returned together.
     */
    public synchronized List<Question> query(int stageNumber)
    {

        ArrayList<Question> list = new ArrayList<Question>();
        Cursor cursor = this.queryTheCursor();
        if (cursor == null)
            return list;

        while (cursor.moveToNext())
        {
            Question question = new Question();

            if (cursor.getInt(cursor.getColumnIndex("stageNumber")) != stageNumber)
            {
                continue;
            }
            question.id = cursor.getInt(cursor.getColumnIndex("id"));
            question.stageNumber = cursor.getInt(cursor.getColumnIndex("stageNumber"));
            question.info = cursor.getString(cursor.getColumnIndex("info"));
            question.anwser = cursor.getString(cursor.getColumnIndex("anwser"));

            list.add(question);

        }
        cursor.close();
        return list;
    }

    /**
     * personNumber is compared with the stageNumber column; a row is kept only when both its stage
     * and its phase match.
     */
    public synchronized List<Question> query(int phaseNumber, int personNumber)
    {
        ArrayList<Question> list = new ArrayList<Question>();
        Cursor cursor = this.queryTheCursor();
        if (cursor == null)
            return list;

        while (cursor.moveToNext()) {
            Question question = new Question();
            if ((cursor.getInt(cursor.getColumnIndex("stageNumber")) != personNumber)
                    || (cursor.getInt(cursor.getColumnIndex("phaseNumber")) != phaseNumber))
            {
                continue;
            }
            question.id = cursor.getInt(cursor.getColumnIndex("id"));
            question.stageNumber = cursor.getInt(cursor.getColumnIndex("stageNumber"));
            question.info = cursor.getString(cursor.getColumnIndex("info"));
            question.anwser = cursor.getString(cursor.getColumnIndex("anwser"));

            list.add(question);

        }
        cursor.close();
        return list;
    }

    /**
     * Uses the same filter as query(int, int) but also reads stateInLive, so the current table
     * must have that column, as the passed-match table does.
     */
    public synchronized List<Question> queryIncludeLiveMatchState(int phaseNumber, int personNumber)
    {
        ArrayList<Question> list = new ArrayList<Question>();
        Cursor cursor = this.queryTheCursor();
        if (cursor == null)
            return list;

        while (cursor.moveToNext()) {
            Question question = new Question();
            if ((cursor.getInt(cursor.getColumnIndex("stageNumber")) != personNumber)
                    || (cursor.getInt(cursor.getColumnIndex("phaseNumber")) != phaseNumber))
            {
                continue;
            }
            question.id = cursor.getInt(cursor.getColumnIndex("id"));
            question.stageNumber = cursor.getInt(cursor.getColumnIndex("stageNumber"));
            question.info = cursor.getString(cursor.getColumnIndex("info"));
            question.anwser = cursor.getString(cursor.getColumnIndex("anwser"));
            question.stateInLive = cursor.getInt(cursor.getColumnIndex("stateInLive"));

            list.add(question);

        }
        cursor.close();
        return list;
    }

    /**
     * Rescores one stage and stores the result at index stageNumber, so list must already hold at
     * least stageNumber + 1 entries. The stage's rows are expected to sit together: the scan skips
     * earlier stages and stops at the first row of another stage after them.
     */
    public synchronized void update(List<StageAndScore> list, int stageNumber)
    {
        if (this.db == null || !this.db.isOpen())
            return;


        boolean isRight = true;
        boolean isGetData = false;

        int score = 0;

        Cursor c = this.queryTheCursor();

        while (c.moveToNext()) {
            int currentStageNumber = c.getInt(c.getColumnIndex("stageNumber"));
            if (stageNumber == currentStageNumber) {
                isGetData = true;
                // A correct answer scores a point; an unused question neither scores nor spoils
                // the stage; any other state marks the stage as not right.
                if (c.getInt(c.getColumnIndex("state")) == HanziQuestion.STATE_CORRECT_ANWSER)
                {
                    score++;
                }
                else
                {
                    if (c.getInt(c.getColumnIndex("state")) == HanziQuestion.STATE_UNUSED)
                        continue;
                    isRight = false;
                }
            }
            else {
                if (!isGetData)
                    continue;
                break;
            }

        }
        // A stage counts as right only with exactly five correct answers. Example: four correct
        // and one unused gives score 4 and isRight false; five correct gives score 5 and isRight
        // true.
        if (score != 5)
        {
            isRight = false;
        }
        StageAndScore stageAndScore = new StageAndScore(stageNumber, score, isRight);
        list.set(stageNumber, stageAndScore);
        c.close();
    }

    /**
     * Loads the people of the next live match, whose phaseNumber is the current live match id plus
     * 1. Each matching row adds a MatchPerson, and its start and end times overwrite the match
     * times, so the times of the last matching row remain. The current table is left set to the
     * time line.
     */
    public synchronized void query(HanziHeroMatch liveMatch)
    {
        liveMatch.clearPerson();
        boolean isNeed = false;
        int phaseNumber = 0;
        int thisPhaseNumber = 0;

        alterTable(DBManager.TABLE_TIME_LINE);

        Cursor cursor = this.queryTheCursor();
        if (cursor == null)
            return;

        while (cursor.moveToNext())
        {
            thisPhaseNumber = cursor.getInt(cursor.getColumnIndex("phaseNumber"));
            phaseNumber = liveMatch.getCurrentLiveMatchID() + 1;
            if (phaseNumber == thisPhaseNumber)
            {
                isNeed = true;
                liveMatch.setNextLiveMatchTime(new TXTime(cursor.getString(cursor.getColumnIndex("phaseStartTime"))));
                liveMatch.setNextLiveMatchEndTime(new TXTime(cursor.getString(cursor.getColumnIndex("phaseEndTime"))));

                MatchPerson matchPerson = new MatchPerson();
                matchPerson.showTime = new TXTime(cursor.getString(cursor.getColumnIndex("timeShow")));
                matchPerson.quitTime = new TXTime(cursor.getString(cursor.getColumnIndex("timeQuit")));
                matchPerson.number = (cursor.getInt(cursor.getColumnIndex("stageNumber")));
                liveMatch.addPerson(matchPerson);
            }
            else {
                // Rows of one phase are expected to sit together, so the first row after the
                // matching run ends the scan.
                if (isNeed)
                    break;
            }
        }
        liveMatch.computePersonCount();
        cursor.close();
    }

    /**
     * Collects phase start times and drops a value only when it equals the one just before it.
     * Example: rows A, A, B, A give A, B, A. The first row's value is added in the first branch
     * and then skipped as equal to itself. The current table is left set to the time line.
     */
    public synchronized List<String> getLiveMatchStartTime()
    {
        alterTable(DBManager.TABLE_TIME_LINE);
        Cursor cursor = this.queryTheCursor();
        if (cursor == null) {
            return new ArrayList<String>();
        }
        String time = null;
        List<String> list = new ArrayList<String>();
        while (cursor.moveToNext()) {
            if (TextUtils.isEmpty(time)) {
                time = cursor.getString(cursor.getColumnIndex("phaseStartTime"));
                list.add(time);
            }
            String temp = cursor.getString(cursor.getColumnIndex("phaseStartTime"));
            try {
                if (time.equals(temp))
                    continue;
                list.add(temp);
                time = temp;
            }
            catch (Exception e) {
            }

        }

        cursor.close();
        return list;
    }

    /**
     * Works like getLiveMatchStartTime but for phase end times, without the try around the
     * comparison.
     */
    public synchronized List<String> getLiveMatchEndTime()
    {
        alterTable(DBManager.TABLE_TIME_LINE);
        Cursor cursor = queryTheCursor();
        if (cursor == null)
            return new ArrayList<String>();

        String time = null;
        List<String> list = new ArrayList<String>();
        while (cursor.moveToNext()) {
            if (TextUtils.isEmpty(time)) {
                time = cursor.getString(cursor.getColumnIndex("phaseEndTime"));
                list.add(time);
            }
            String temp = cursor.getString(cursor.getColumnIndex("phaseEndTime"));
            if (time.equals(temp))
                continue;
            list.add(temp);
            time = temp;
        }
        cursor.close();
        return list;
    }

    /**
     * Appends one StageAndScore for each run of rows with the same stageNumber, in stored order.
     * stageNumber starts at 0, so when the first row is stage 0 no entry comes before it; when the
     * first row is another stage, a stage-0 entry with score 0 and isRight false is added first.
     * An empty table still appends one such entry.
     */
    public synchronized void query(List<StageAndScore> list)
    {
        Cursor c = this.queryTheCursor();
        if (c == null)
            return;

        int stageNumber = 0;
        boolean isRight = true;
        int score = 0;

        while (c.moveToNext())
        {
            int currentStageNumber = c.getInt(c.getColumnIndex("stageNumber"));
            // A new stage closes the previous run: its entry is added and the counters are reset.
            // Example: stages 0, 0, 1, each answered correctly, give (0, 2, false) here and then
            // (1, 1, false) after the loop.
            if (stageNumber != currentStageNumber)
            {
                if (score != 5)
                    isRight = false;

                StageAndScore stageAndScore = new StageAndScore(stageNumber, score, isRight);
                list.add(stageAndScore);
                isRight = true;
                stageNumber = currentStageNumber;
                score = 0;
            }
            if (c.getInt(c.getColumnIndex("state")) == HanziQuestion.STATE_CORRECT_ANWSER)
            {
                score++;
            }
            else
            {
                // The continue skips only the isRight change, since nothing else follows in the
                // loop body.
                if (c.getInt(c.getColumnIndex("state")) == HanziQuestion.STATE_UNUSED)
                    continue;
                isRight = false;
            }
        }
        if (score != 5) {
            isRight = false;
        }
        StageAndScore stageAndScore = new StageAndScore(stageNumber, score, isRight);
        list.add(stageAndScore);
        c.close();
    }

    /**
     * Groups rows of the current table by consecutive runs of phaseNumber, then stageNumber, so
     * rows must be stored in that order; a stage split across two runs yields two entries. Expects
     * an empty list; an empty table leaves it empty.
     */
    public synchronized void queryQuestionPassed(List<Phase> list)
    {
        Cursor cursor = this.queryTheCursor();
        if (cursor == null) {
            return;
        }

        int stageNumber = 0;
        // -99 matches no stored phase, so the first row always opens a new Phase.
        int phaseNumber = -99;
        int scoreInPassedMode = 0;
        int scoreInLiveMode = 0;
        boolean isRightInPassedMode = true;
        boolean isRightInLiveMode = true;

        while (cursor.moveToNext())
        {
            int thisPhaseNumber = cursor.getInt(cursor.getColumnIndex("phaseNumber"));
            int thisStageNumber = cursor.getInt(cursor.getColumnIndex("stageNumber"));

            if (thisPhaseNumber != phaseNumber)
            {
                // Before the first Phase exists there is nothing to close; after that, the
                // previous phase gets its last stage, its totals and its id.
                if (list.size() != 0)
                {
                    if (scoreInPassedMode != 5)
                        isRightInPassedMode = false;
                    if (scoreInLiveMode != 5)
                        isRightInLiveMode = false;

                    StageAndScore stageAndScore1 = new StageAndScore(stageNumber, scoreInPassedMode, isRightInPassedMode);
                    StageAndScore stageAndScore2 = new StageAndScore(stageNumber, scoreInLiveMode, isRightInLiveMode, true);

                    list.get(list.size() - 1).addStageAndScoreInPassedMode(stageAndScore1);
                    list.get(list.size() - 1).addStageAndScoreInLiveMode(stageAndScore2);
                    list.get(list.size() - 1).computePassedTotalScore();
                    list.get(list.size() - 1).computeLiveTotalScore();
                    list.get(list.size() - 1).id = phaseNumber;

                    // Starting the new phase on its own stage number keeps the stage-change check
                    // below from closing a stage that belongs to the old phase.
                    stageNumber = thisStageNumber;
                    scoreInPassedMode = 0;
                    scoreInLiveMode = 0;
                    isRightInPassedMode = true;
                    isRightInLiveMode = true;
                }

                phaseNumber = thisPhaseNumber;
                Phase phase = new Phase();
                list.add(phase);

            }

            // A stage change inside a phase adds the finished stage to the current Phase, once for
            // passed mode and once for live mode, without recomputing totals.
            if (stageNumber != thisStageNumber)
            {
                if (scoreInPassedMode != 5)
                    isRightInPassedMode = false;
                if (scoreInLiveMode != 5)
                    isRightInLiveMode = false;

                StageAndScore stageAndScore1 = new StageAndScore(stageNumber, scoreInPassedMode, isRightInPassedMode);
                StageAndScore stageAndScore2 = new StageAndScore(stageNumber, scoreInLiveMode, isRightInLiveMode, true);

                list.get(list.size() - 1).addStageAndScoreInPassedMode(stageAndScore1);
                list.get(list.size() - 1).addStageAndScoreInLiveMode(stageAndScore2);

                stageNumber = thisStageNumber;
                scoreInPassedMode = 0;
                scoreInLiveMode = 0;
                isRightInPassedMode = true;
                isRightInLiveMode = true;
            }

            // Passed-mode and live-mode results are scored separately, from the state and
            // stateInLive columns, by the same rule: correct scores, unused is neutral, anything
            // else spoils the stage.
            if (cursor.getInt(cursor.getColumnIndex("state")) == HanziQuestion.STATE_CORRECT_ANWSER)
            {
                scoreInPassedMode++;
            }
            else if (cursor.getInt(cursor.getColumnIndex("state")) != HanziQuestion.STATE_UNUSED)
            {
                isRightInPassedMode = false;
            }

            if (cursor.getInt(cursor.getColumnIndex("stateInLive")) == HanziQuestion.STATE_CORRECT_ANWSER)
            {
                scoreInLiveMode++;
            }
            else if (cursor.getInt(cursor.getColumnIndex("stateInLive")) != HanziQuestion.STATE_UNUSED)
            {
                isRightInLiveMode = false;
            }
        }
        // An empty table, as on a fresh install, gives no phase to write the last stage into.
        if (cursor.getCount() == 0)
        {
            cursor.close();
            return;
        }
        // No later row will close the last stage and phase, so they are closed here.
        if (scoreInPassedMode != 5)
            isRightInPassedMode = false;
        if (scoreInLiveMode != 5)
            isRightInLiveMode = false;

        StageAndScore stageAndScore1 = new StageAndScore(stageNumber, scoreInPassedMode, isRightInPassedMode);
        StageAndScore stageAndScore2 = new StageAndScore(stageNumber, scoreInLiveMode, isRightInLiveMode, true);

        list.get(list.size() - 1).addStageAndScoreInPassedMode(stageAndScore1);
        list.get(list.size() - 1).addStageAndScoreInLiveMode(stageAndScore2);
        list.get(list.size() - 1).computePassedTotalScore();
        list.get(list.size() - 1).computeLiveTotalScore();
        list.get(list.size() - 1).id = phaseNumber;

        cursor.close();
    }

    /**
     * Uses the same grouping as queryQuestionPassed(List) but stops after phaseCount phases, which
     * relies on phases being numbered from 0 and stored in order. Example: with phaseCount 2 and
     * phases 0, 1, 2, the first row of phase 2 closes phase 1 and the method returns with two
     * Phases. A phaseCount of 0 or less leaves the list unchanged.
     */
    public synchronized void queryQuestionPassed(List<Phase> list, int phaseCount)
    {
        if (phaseCount <= 0)
            return;

        Cursor cursor = this.queryTheCursor();
        if (cursor == null) {
            return;
        }

        int stageNumber = 0;
        // -1 matches no stored phase, so the first row always opens a new Phase.
        int phaseNumber = -1;
        int scoreInPassedMode = 0;
        int scoreInLiveMode = 0;
        boolean isRightInPassedMode = true;
        boolean isRightInLiveMode = true;

        while (cursor.moveToNext())
        {
            int thisPhaseNumber = cursor.getInt(cursor.getColumnIndex("phaseNumber"));
            int thisStageNumber = cursor.getInt(cursor.getColumnIndex("stageNumber"));

            if (thisPhaseNumber != phaseNumber)
            {
                if (list.size() != 0)
                {
                    if (scoreInPassedMode != 5)
                        isRightInPassedMode = false;
                    if (scoreInLiveMode != 5)
                        isRightInLiveMode = false;

                    StageAndScore stageAndScore1 = new StageAndScore(stageNumber, scoreInPassedMode, isRightInPassedMode);
                    StageAndScore stageAndScore2 = new StageAndScore(stageNumber, scoreInLiveMode, isRightInLiveMode, true);

                    list.get(list.size() - 1).addStageAndScoreInPassedMode(stageAndScore1);
                    list.get(list.size() - 1).addStageAndScoreInLiveMode(stageAndScore2);
                    list.get(list.size() - 1).computePassedTotalScore();
                    list.get(list.size() - 1).computeLiveTotalScore();
                    list.get(list.size() - 1).id = phaseNumber;

                    stageNumber = thisStageNumber;
                    scoreInPassedMode = 0;
                    scoreInLiveMode = 0;
                    isRightInPassedMode = true;
                    isRightInLiveMode = true;

                    // Enough phases collected; the last one is already complete
                    if (thisPhaseNumber >= phaseCount)
                    {
                        cursor.close();
                        return;
                    }
                }

                phaseNumber = thisPhaseNumber;
                Phase phase = new Phase();
                list.add(phase);

            }

            if (stageNumber != thisStageNumber)
            {
                if (scoreInPassedMode != 5)
                    isRightInPassedMode = false;
                if (scoreInLiveMode != 5)
                    isRightInLiveMode = false;

                StageAndScore stageAndScore1 = new StageAndScore(stageNumber, scoreInPassedMode, isRightInPassedMode);
                StageAndScore stageAndScore2 = new StageAndScore(stageNumber, scoreInLiveMode, isRightInLiveMode, true);

                list.get(list.size() - 1).addStageAndScoreInPassedMode(stageAndScore1);
                list.get(list.size() - 1).addStageAndScoreInLiveMode(stageAndScore2);

                stageNumber = thisStageNumber;
                scoreInPassedMode = 0;
                scoreInLiveMode = 0;
                isRightInPassedMode = true;
                isRightInLiveMode = true;
            }

            if (cursor.getInt(cursor.getColumnIndex("state")) == HanziQuestion.STATE_CORRECT_ANWSER)
            {
                scoreInPassedMode++;
            }
            else if (cursor.getInt(cursor.getColumnIndex("state")) != HanziQuestion.STATE_UNUSED)
            {
                isRightInPassedMode = false;
            }

            if (cursor.getInt(cursor.getColumnIndex("stateInLive")) == HanziQuestion.STATE_CORRECT_ANWSER)
            {
                scoreInLiveMode++;
            }
            else if (cursor.getInt(cursor.getColumnIndex("stateInLive")) != HanziQuestion.STATE_UNUSED)
            {
                isRightInLiveMode = false;
            }
        }
        // Reached only without the early return. An empty table leaves the list untouched;
        // otherwise the rows ran out before a phase numbered phaseCount or higher, and the last
        // phase is closed below.
        if (cursor.getCount() == 0)
        {
            cursor.close();
            return;
        }
        if (scoreInPassedMode != 5)
            isRightInPassedMode = false;
        if (scoreInLiveMode != 5)
            isRightInLiveMode = false;

        StageAndScore stageAndScore1 = new StageAndScore(stageNumber, scoreInPassedMode, isRightInPassedMode);
        StageAndScore stageAndScore2 = new StageAndScore(stageNumber, scoreInLiveMode, isRightInLiveMode, true);

        list.get(list.size() - 1).addStageAndScoreInPassedMode(stageAndScore1);
        list.get(list.size() - 1).addStageAndScoreInLiveMode(stageAndScore2);
        list.get(list.size() - 1).computePassedTotalScore();
        list.get(list.size() - 1).computeLiveTotalScore();
        list.get(list.size() - 1).id = phaseNumber;

        cursor.close();
    }

    /**
     * Returns every row of the current table, or null when the database cannot be opened. A closed
     * database is reopened through initDB when no helper exists yet and a context is set, and from
     * the existing helper otherwise. The caller must close the cursor.
     */
    public synchronized Cursor queryTheCursor()
    {
        if (this.db == null || !this.db.isOpen())
        {
            if((this.helper == null) && (DBManager.context != null))
            {
                this.initDB();
            }
            else if (this.helper != null)
            {
                this.db = this.helper.getWritableDatabase();
            }
        }

        if ((this.db == null) || (!this.db.isOpen()))
            return null;
        return this.db.rawQuery("SELECT * FROM " + this.currentTableName, null);
    }

    /**
     * Reopens the database like queryTheCursor, but reads the named table and leaves
     * currentTableName unchanged.
     */
    public synchronized Cursor queryTheCursorInTable(String tableName)
    {
        if (this.db == null || !this.db.isOpen())
        {
            if((this.helper == null) && (DBManager.context != null))
            {
                this.initDB();
            }
            else if (this.helper != null)
            {
                this.db = this.helper.getWritableDatabase();
            }
        }

        if ((this.db == null) || (!this.db.isOpen()))
            return null;
        return this.db.rawQuery("SELECT * FROM " + tableName, null);
    }

    /**
     * Switches the table used by the question, time-line and update methods until the next call;
     * it runs no SQL and does not check the name.
     */
    public void alterTable(String tableName)
    {
        this.currentTableName = tableName;
    }

    /**
     * Closing sets db to null, so the next queryTheCursor, queryTheCursorInTable or endTransaction
     * reopens it from the helper; methods guarded by the null-or-closed check return early or
     * empty until then.
     */
    public void closeDB()
    {
        if (this.db == null || !this.db.isOpen())
            return;

        this.db.setLockingEnabled(false);
        this.db.close();
        this.db = null;
    }

    /**
     * The body is empty, so calling it changes nothing.
     */
    public void clearDBDatas()
    {
    }
}
