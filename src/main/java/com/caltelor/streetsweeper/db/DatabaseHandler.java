package com.caltelor.streetsweeper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens hwinspections.db, which holds the downloaded survey definitions (survey_master,
 * survey_questionnaire_def, survey_answer_def) and the queue of answered inspections waiting to be
 * posted (survey_results_master). Every column is text.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "hwinspections.db";
    public static final int DATABASE_VERSION = 1;

    public static final String TABLE_SURVEY_MASTER = "survey_master";
    public static final String TABLE_SURVEY_QUESTIONNAIRE_DEF = "survey_questionnaire_def";
    public static final String TABLE_SURVEY_ANSWER_DEF = "survey_answer_def";
    public static final String TABLE_SURVEY_RESULTS_MASTER = "survey_results_master";

    /**
     * InspectionForm reads this table with SELECT * by column position, so the columns must stay
     * in InspectionMaster's field order.
     */
    private static final String CREATE_SURVEY_MASTER = "create table if not exists "
            + TABLE_SURVEY_MASTER + " (" +
            "member_id text, " +
            "survey_id_PK text, " +
            "survey_code text, " +
            "survey_description text, " +
            "dept_id text, " +
            "intro_text text, " +
            "survey_header text, " +
            "survey_footer text, " +
            "thank_you text, " +
            "survey_style text, " +
            "survey_template text, " +
            "task_id text, " +
            "asset_class_id text, " +
            "skip_asset_edit_flag text, " +
            "sort_order text" +
            ");";

    private static final String CREATE_SURVEY_QUESTIONNAIRE_DEF = "create table if not exists "
            + TABLE_SURVEY_QUESTIONNAIRE_DEF + " (" +
            "member_id text, " +
            "survey_question_id_PK text, " +
            "survey_question_code text, " +
            "survey_question text, " +
            "survey_style text, " +
            "sort_order text, " +
            "question_type text, " +
            "comment_field_label text, " +
            "internal_text_field text, " +
            "internal_numeric_field text, " +
            "require_answer_to_question text, " +
            "q_email_recepients text, " +
            "comment_field_enabled text, " +
            "comment_type text, " +
            "survey_id_FK text" +
            ");";

    private static final String CREATE_SURVEY_ANSWER_DEF = "create table if not exists "
            + TABLE_SURVEY_ANSWER_DEF + " (" +
            "member_id text, " +
            "survey_answer_item_id_PK text, " +
            "survey_answer_description text, " +
            "survey_question_id_FK text, " +
            "list_value text, " +
            "survey_answer_response_style text, " +
            "answer_sort_order text, " +
            "condition_code text, " +
            "internal_text_field text, " +
            "DefaultValue text" +
            ");";

    private static final String CREATE_SURVEY_RESULTS_MASTER = "create table if not exists "
            + TABLE_SURVEY_RESULTS_MASTER + " (" +
            "member_id text, " +
            "user_code text, " +
            "survey_inspection_id text, " +
            "asset_id text, " +
            "wo_rec_id text, " +
            "task_id text, " +
            "answer_id_array text" +
            ");";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * Every upgrade drops the four tables and their rows, then creates them again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db);
        createTables(db);
    }

    /**
     * Creates any of the four tables that is missing. Existing rows are kept.
     */
    public void createTables() {
        SQLiteDatabase db = this.getWritableDatabase();
        createTables(db);
        db.close();
    }

    /**
     * Drops the four tables and all their rows, including queued results not yet posted. They
     * stay missing until createTables runs.
     */
    public void dropTables() {
        SQLiteDatabase db = this.getWritableDatabase();
        dropTables(db);
        db.close();
    }

    private void createTables(SQLiteDatabase db) {
        db.execSQL(CREATE_SURVEY_MASTER);
        db.execSQL(CREATE_SURVEY_QUESTIONNAIRE_DEF);
        db.execSQL(CREATE_SURVEY_ANSWER_DEF);
        db.execSQL(CREATE_SURVEY_RESULTS_MASTER);
    }

    private void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SURVEY_MASTER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SURVEY_QUESTIONNAIRE_DEF);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SURVEY_ANSWER_DEF);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SURVEY_RESULTS_MASTER);
    }

    /**
     * Inserts one survey row. No check is made for an existing row with the same id, so loading
     * the same survey again adds another copy.
     */
    public void addInspectionRow(InspectionMaster inspection) {
        ContentValues values = new ContentValues();
        values.put("member_id", inspection.get_member_id());
        values.put("survey_id_PK", inspection.get_survey_id());
        values.put("survey_code", inspection.get_survey_code());
        values.put("survey_description", inspection.get_survey_name());
        values.put("dept_id", inspection.get_dept_id());
        values.put("intro_text", inspection.get_intro_text());
        values.put("survey_header", inspection.get_survey_header());
        values.put("survey_footer", inspection.get_survey_footer());
        values.put("thank_you", inspection.get_thank_you());
        values.put("survey_style", inspection.get_survey_style());
        values.put("survey_template", inspection.get_survey_template());
        values.put("task_id", inspection.get_task_id());
        values.put("asset_class_id", inspection.get_asset_class_id());
        values.put("skip_asset_edit_flag", inspection.get_skip_asset_edit_flag());
        values.put("sort_order", inspection.get_sort_order());

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(TABLE_SURVEY_MASTER, null, values);
        db.close();
    }

    /**
     * Inserts one question row. Repeated rows are possible; the form reads them with distinct.
     */
    public void addInspectionQuestionRow(InspectionQuestionMaster question) {
        ContentValues values = new ContentValues();
        values.put("member_id", question.getMemberID());
        values.put("survey_question_id_PK", question.getSurveyQuestionID());
        values.put("survey_question_code", question.getSurveyQuestionCode());
        values.put("survey_question", question.getSurveyQuestionName());
        values.put("survey_style", question.getSurveyQuestionStyle());
        values.put("sort_order", question.getSurveyQuestionSortOrder());
        values.put("question_type", question.getSurveyQuestionType());
        values.put("comment_field_label", question.get_comment_field_label());
        values.put("internal_text_field", question.get_internal_text_field());
        values.put("internal_numeric_field", question.get_internal_numeric_field());
        values.put("require_answer_to_question", question.get_require_answer_to_question());
        values.put("q_email_recepients", question.get_q_email_recepients());
        values.put("comment_field_enabled", question.get_comment_field_enabled());
        values.put("comment_type", question.get_comment_type());
        values.put("survey_id_FK", question.get_survey_id());

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(TABLE_SURVEY_QUESTIONNAIRE_DEF, null, values);
        db.close();
    }

    /**
     * Inserts one answer row. Repeated rows are possible; the form reads them with distinct.
     */
    public void addInspectionResponseRow(InspectionAnswerMaster answer) {
        ContentValues values = new ContentValues();
        values.put("member_id", answer.get_member_id());
        values.put("survey_answer_item_id_PK", answer.get_survey_answer_id());
        values.put("survey_answer_description", answer.get_survey_answer_name());
        values.put("survey_question_id_FK", answer.get_survey_question_id());
        values.put("list_value", answer.get_list_value());
        values.put("survey_answer_response_style", answer.get_survey_answer_response_style());
        values.put("answer_sort_order", answer.get_answer_sort_order());
        values.put("condition_code", answer.get_condition_code());
        values.put("internal_text_field", answer.get_internal_text_field());
        values.put("DefaultValue", answer.get_default_value());

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(TABLE_SURVEY_ANSWER_DEF, null, values);
        db.close();
    }

    /**
     * Queues one answered inspection until it is posted.
     */
    public void addInspectionResultsRow(InspectionResultsMaster result) {
        ContentValues values = new ContentValues();
        values.put("member_id", result.get_member_id());
        values.put("user_code", result.get_user_code());
        values.put("survey_inspection_id", result.get_survey_inspection_id());
        values.put("asset_id", result.get_asset_id());
        values.put("wo_rec_id", result.get_wo_rec_id());
        values.put("task_id", result.get_task_id());
        values.put("answer_id_array", result.get_answer_id_array());

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(TABLE_SURVEY_RESULTS_MASTER, null, values);
        db.close();
    }

    /**
     * Returns returnColumn of the first row of table whose member_id is memberId and whose
     * whereColumn equals whereValue, or "" when there is no such row. A matching row whose value
     * is itself "" also gives "". Table and column names are put into the SQL as given, so they
     * must come from the code, never from user input.
     */
    public String getValueFromTable(String memberId, String table, String whereColumn, String whereValue, String returnColumn) {
        String value = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(table, new String[]{returnColumn},
                "member_id = ? AND " + whereColumn + " = ?", new String[]{memberId, whereValue},
                null, null, null, "1");
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return value;
    }

    /**
     * Deletes one queued result of the member matching the inspection id and wo_rec_id: the last
     * in table order, which is the row InspectionForm has just queued and sent. Other queued rows
     * with the same keys stay. The given database is left open for the caller to close.
     */
    public void deleteInspectionResultsRow(SQLiteDatabase db, String memberId, String surveyInspectionId, String woRecId) {
        db.delete(TABLE_SURVEY_RESULTS_MASTER,
                "rowid = (SELECT rowid FROM " + TABLE_SURVEY_RESULTS_MASTER +
                        " WHERE member_id = ? AND survey_inspection_id = ? AND wo_rec_id = ? ORDER BY rowid DESC LIMIT 1)",
                new String[]{memberId, surveyInspectionId, woRecId});
    }
}
