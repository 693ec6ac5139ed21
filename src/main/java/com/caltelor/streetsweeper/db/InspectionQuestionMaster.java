/*
 * Carries one survey question as string fields, linked to its parent survey through _survey_id_FK.
 * Accessor names do not all match field names. getSurveyQuestionName reads _survey_question,
 * getSurveyQuestionStyle reads _survey_style, and the sort-order and type accessors read
 * _sort_order and _question_type. get_survey_id and set_survey_id work on _survey_id_FK. Values
 * are stored and returned as given; the no-argument constructor leaves everything null and the
 * full constructor sets all fifteen fields.
 */
package com.caltelor.streetsweeper.db;

public class InspectionQuestionMaster {

    /**
     * All fields are package-access Strings, including flag fields such as
     * _require_answer_to_question and _comment_field_enabled, whose values this class never
     * interprets.
     */
    String _member_id;
    String _survey_question_id;
    String _survey_question_code;
    String _survey_question;
    String _survey_style;
    String _sort_order;
    String _question_type;
    String _comment_field_label;
    String _internal_text_field;
    String _internal_numeric_field;
    String _require_answer_to_question;
    /**
     * The recipients are held as one String; this class does no splitting into separate entries.
     */
    String _q_email_recepients;
    String _comment_field_enabled;
    //The type of data being collected within the comment field.
    String _comment_type;
    //Foreign key to the parent survey record.
    String _survey_id_FK;

    public String getMemberID() {
        return _member_id;
    }

    public void setMemberID(String memberID) {
        this._member_id = memberID;
    }

    /**
     * Reads _survey_question_id; the matching setter receives it under the parameter name ques_id.
     */
    public String getSurveyQuestionID() {
        return _survey_question_id;
    }

    public void setSurveyQuestionID(String ques_id) {
        this._survey_question_id = ques_id;
    }

    /**
     * Returns _survey_question, the same field the full constructor fills from its fourth
     * argument.
     */
    public String getSurveyQuestionName() {
        return _survey_question;
    }

    public void setSurveyQuestionName(String ques_name) {
        this._survey_question = ques_name;
    }

    public String getSurveyQuestionCode() {
        return _survey_question_code;
    }

    public void setSurveyQuestionCode(String ques_code) {
        this._survey_question_code = ques_code;
    }

    /**
     * Returns _survey_style; there is no separate question-level style field.
     */
    public String getSurveyQuestionStyle() {
        return _survey_style;
    }

    public void setSurveyQuestionStyle(String q_style) {
        this._survey_style = q_style;
    }

    public String getSurveyQuestionSortOrder() {
        return _sort_order;
    }

    public void setSurveyQuestionSortOrder(String ques_sort_order) {
        this._sort_order = ques_sort_order;
    }

    /**
     * The type is kept as text, and this class places no limit on which values it may hold.
     */
    public String getSurveyQuestionType() {
        return _question_type;
    }

    public void setSurveyQuestionType(String ques_type) {
        this._question_type = ques_type;
    }

    public String get_comment_field_label() {
        return _comment_field_label;
    }

    public void set_comment_field_label(String comment_field_label) {
        this._comment_field_label = comment_field_label;
    }

    public String get_internal_text_field() {
        return _internal_text_field;
    }

    public void set_internal_text_field(String internal_text_field) {
        this._internal_text_field = internal_text_field;
    }

    /**
     * The numeric field is still a String here, so no number format is checked.
     */
    public String get_internal_numeric_field() {
        return _internal_numeric_field;
    }

    public void set_internal_numeric_field(String internal_numeric_field) {
        this._internal_numeric_field = internal_numeric_field;
    }

    public String get_require_answer_to_question() {
        return _require_answer_to_question;
    }

    public void set_require_answer_to_question(String require_answer_to_question) {
        this._require_answer_to_question = require_answer_to_question;
    }

    public String get_q_email_recepients() {
        return _q_email_recepients;
    }

    public void set_q_email_recepients(String ques_email_recep) {
        this._q_email_recepients = ques_email_recep;
    }

    public String get_comment_field_enabled() {
        return _comment_field_enabled;
    }

    public void set_comment_field_enabled(String comment_field_enabled) {
        this._comment_field_enabled = comment_field_enabled;
    }

    public String get_comment_type() {
        return _comment_type;
    }

    public void set_comment_type(String _comment_type) {
        this._comment_type = _comment_type;
    }

    /**
     * Unlike the other get_ accessors, this one reads _survey_id_FK, the parent survey link, since
     * the class has no field named _survey_id.
     */
    public String get_survey_id() {
        return _survey_id_FK;
    }

    public void set_survey_id(String _survey_id_FK) {
        this._survey_id_FK = _survey_id_FK;
    }

    public InspectionQuestionMaster() {
    }

    /**
     * Parameters follow the field declaration order with the parent survey link last, and each is
     * stored as given.
     */
    public InspectionQuestionMaster(String _member_id, String _survey_question_id, String _survey_question_code, String _survey_question,
                                    String _survey_style, String _sort_order, String _question_type,
                                    String _comment_field_label, String _internal_text_field,
                                    String _internal_numeric_field, String _require_answer_to_question, String _q_email_recepients,
                                    String _comment_field_enabled, String _comment_type, String _survey_id_FK) {
        this._member_id = _member_id;
        this._survey_question_id = _survey_question_id;
        this._survey_question_code = _survey_question_code;
        this._survey_question = _survey_question;
        this._survey_style = _survey_style;
        this._sort_order = _sort_order;
        this._question_type = _question_type;
        this._comment_field_label = _comment_field_label;
        this._internal_text_field = _internal_text_field;
        this._internal_numeric_field = _internal_numeric_field;
        this._require_answer_to_question = _require_answer_to_question;
        this._q_email_recepients = _q_email_recepients;
        this._comment_field_enabled = _comment_field_enabled;
        this._comment_type = _comment_type;
        this._survey_id_FK = _survey_id_FK;
    }
}
