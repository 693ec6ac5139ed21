package com.caltelor.streetsweeper.db;

/**
 * Holds one answer option of a survey question, tied to its question through
 * _survey_question_id. Every value is a String.
 */
public class InspectionAnswerMaster {

    String _member_id;
    String _survey_answer_id;
    String _survey_answer_name;
    //Foreign key to the parent question record.
    String _survey_question_id;
    String _list_value;
    String _survey_answer_response_style;
    String _answer_sort_order;
    String _condition_code;
    String _internal_text_field;
    /**
     * "1" marks the answer as pre-selected on the form.
     */
    String _default_value;

    /**
     * Parameters follow field declaration order. Every parameter is a String, so a swapped
     * argument compiles without error.
     */
    public InspectionAnswerMaster(String _member_id, String _survey_answer_id, String _survey_answer_name,
                                  String _survey_question_id, String _list_value, String _survey_answer_response_style,
                                  String _answer_sort_order, String _condition_code, String _internal_text_field,
                                  String _default_value) {
        this._member_id = _member_id;
        this._survey_answer_id = _survey_answer_id;
        this._survey_answer_name = _survey_answer_name;
        this._survey_question_id = _survey_question_id;
        this._list_value = _list_value;
        this._survey_answer_response_style = _survey_answer_response_style;
        this._answer_sort_order = _answer_sort_order;
        this._condition_code = _condition_code;
        this._internal_text_field = _internal_text_field;
        this._default_value = _default_value;
    }

    public String get_member_id() {
        return _member_id;
    }

    public String get_survey_answer_id() {
        return _survey_answer_id;
    }

    public String get_survey_answer_name() {
        return _survey_answer_name;
    }

    public String get_survey_question_id() {
        return _survey_question_id;
    }

    public String get_list_value() {
        return _list_value;
    }

    public String get_survey_answer_response_style() {
        return _survey_answer_response_style;
    }

    public String get_answer_sort_order() {
        return _answer_sort_order;
    }

    public String get_condition_code() {
        return _condition_code;
    }

    public String get_internal_text_field() {
        return _internal_text_field;
    }

    public String get_default_value() {
        return _default_value;
    }
}
