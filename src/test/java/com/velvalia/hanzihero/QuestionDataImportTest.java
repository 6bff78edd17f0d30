/*
 * Checks that the bundled question, stage-node and plot data import into the database, and that
 * broken or empty imports leave it usable. Each test first gives the DBManager singleton the
 * application context and runs initDB, since every later query goes through it. alterTable is
 * called with a table constant before that table is queried. Parsing goes through the shared
 * SAXHelper with a handler per data kind, or through the SAXDBHandler singleton, whose parse type
 * is set before analysisXML.
 */
package com.velvalia.hanzihero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velvalia.database.DBManager;
import com.velvalia.database.Question;
import com.velvalia.database.SAXDBHandler;
import com.velvalia.database.SAXHelper;
import com.velvalia.database.StageNode;
import com.velvalia.database.StageNodesSAXHandler;
import com.velvalia.dialog.DialogsSAXHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuestionDataImportTest {

    /** J3, J7: the loading thread's first-run imports fill the database with the bundled stages. */
    @Test
    public void startUpImportGivesTheStagesTheDataHolds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // initContext comes before initDB, and both come before any import or query.
        DBManager.instance().initContext(context);
        DBManager.instance().initDB();

        // score mode, as the loading thread imports it
        LocalQuestions.importLocalQuestions(context);
        // After the import, the check the loading thread relies on reports that no import is
        // needed.
        assertFalse(LocalQuestions.isNeedImportLocalQuestions(context));
        DBManager.instance().alterTable(DBManager.TABLE_SCORE_MODE);
        List<StageAndScore> stages = new ArrayList<StageAndScore>();
        DBManager.instance().query(stages);
        // 14 score-mode stages; query takes the stage index, so stages 0 and 13, the first and
        // last, each hold 13 questions.
        assertEquals(14, stages.size());
        List<Question> first = DBManager.instance().query(0);
        assertEquals(13, first.size());
        assertEquals("一（）一意", first.get(0).info);
        assertEquals("心", first.get(0).anwser);
        assertEquals(13, DBManager.instance().query(13).size());

        // one sound, many characters: five maps of 20
        InputStream is = context.getResources().openRawResource(R.raw.one_pron_multi_char_mode_questions);
        StageNodesSAXHandler handler = new StageNodesSAXHandler();
        SAXHelper.getInstance().parse(is, handler);
        DBManager.instance().add(handler.getStageNodes());
        ArrayList<StageNode> nodes = DBManager.instance().queryStageNodes();
        // 100 nodes in five sets of 20: index 20 is the first node of set 2, and index 99 the last
        // of set 5.
        assertEquals(100, nodes.size());
        assertEquals(5, nodes.get(99).getStageSetNumber());
        assertEquals(2, nodes.get(20).getStageSetNumber());
        StageNode node = nodes.get(0);
        assertEquals(1, node.get_id());
        assertEquals("一", node.getExampleChar());
        assertEquals(12, node.getAnswers().length);
        // 衣 is accepted for the example character 一 as one of its 12 answers.
        assertEquals(StageNode.AnswerResult.CORRECT, node.checkAnswer("衣"));

        // the plot the stage-select screen looks up by position
        DialogsSAXHandler dialogs = new DialogsSAXHandler();
        SAXHelper.getInstance().parse(context.getAssets().open("LocalDialogue.xml"), dialogs);
        // One plot per stage node, plus a begin and an end plot for each of the five maps.
        assertEquals(100, dialogs.getStageDialogs().size());
        assertEquals(5, dialogs.getMapBeginDialogs().size());
        assertEquals(5, dialogs.getMapEndDialogs().size());
        assertEquals("enemy_changan", dialogs.getMapEndDialogs().get(4).getImageName());
    }

    /**
     * J3, J7: a question file cut off keeps none of its stages, a time line without stages leaves the
     * database free for the loading thread, and an empty passed-stage table reads as no phases.
     */
    @Test
    public void importsThatStopOrHoldNothingLeaveTheDatabaseUsable() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DBManager.instance().initContext(context);
        DBManager.instance().initDB();

        // The string stops inside the second stage's question and never closes its tags, so the
        // parse cannot finish.
        String cut = "<Questions><StageNumber>1</StageNumber><Question>一（）一意</Question><Answer>心</Answer>"
                + "<StageNumber>2</StageNumber><Question>三心";
        SAXDBHandler.instance().setParseType(SAXDBHandler.TYPE_LOCAL_XML);
        // analysisXML returns false, and even the complete first stage is not kept, so the import
        // is all or nothing.
        assertFalse(SAXDBHandler.instance().analysisXML(new ByteArrayInputStream(cut.getBytes("UTF-8"))));
        DBManager.instance().alterTable(DBManager.TABLE_SCORE_MODE);
        assertTrue(DBManager.instance().query(0).isEmpty());

        SAXDBHandler.instance().setParseType(SAXDBHandler.TYPE_TIME_LINE);
        // An empty time line parses as a success.
        assertTrue(SAXDBHandler.instance().analysisXML(new ByteArrayInputStream("<TimeLine></TimeLine>".getBytes("UTF-8"))));
        // The import runs on its own thread, as the loading thread would; the 30 s get makes a
        // database still held by the earlier parse fail the test by timeout instead of hanging.
        FutureTask<Boolean> loading = new FutureTask<Boolean>(() -> {
            LocalQuestions.importLocalQuestions(context);
            return LocalQuestions.isNeedImportLocalQuestions(context);
        });
        Thread thread = new Thread(loading);
        // As a daemon, the thread does not keep the JVM alive if the import never returns.
        thread.setDaemon(true);
        thread.start();
        assertFalse(loading.get(30, TimeUnit.SECONDS));

        DBManager.instance().alterTable(DBManager.TABLE_PASSED_MATCH_MODE);
        List<Phase> phases = new ArrayList<Phase>();
        DBManager.instance().queryQuestionPassed(phases);
        // With no passed stages recorded, the query leaves the list empty rather than failing.
        assertTrue(phases.isEmpty());
    }

    /** J3: a plot line with an entity in it, which the parser hands over in pieces, stays one line. */
    @Test
    public void plotLineWithAnEntityStaysOneLine() throws Exception {
        // The &amp; entity makes the SAX parser deliver the text of You in more than one
        // characters call, so the handler has to join them.
        String xml = "<Dialogs><Level>1</Level><Image>enemy_shangqiu</Image><You>“一”&amp;“壹”都读yī</You></Dialogs>";
        DialogsSAXHandler dialogs = new DialogsSAXHandler();
        SAXHelper.getInstance().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), dialogs);
        // The list prints one element, with the entity decoded to &.
        assertEquals("[“一”&“壹”都读yī]", dialogs.getStageDialogs().get(0).getDialogTexts().toString());
    }
}
