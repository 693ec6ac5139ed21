/*
 * Holds one profile entry as six string fields: member and employee ids, a record id and code, and
 * a table code and name. The no-argument constructor leaves all six null, and the full constructor
 * stores them in declaration order. The accessors pass values through unchanged.
 */
package com.caltelor.streetsweeper.db;

public class UserProfileItems {

    String _member_id;
    String _employee_id;
    String _record_id;
    String _record_code;
    String _table_code;
    String _table_name;

    public String get_record_id() {
        return _record_id;
    }

    public void set_record_id(String _record_id) {
        this._record_id = _record_id;
    }

    public String get_record_code() {
        return _record_code;
    }

    public void set_record_code(String _record_code) {
        this._record_code = _record_code;
    }

    public String get_table_code() {
        return _table_code;
    }

    /**
     * The setter parameters are named tab_code and tab_name, but they write _table_code and
     * _table_name.
     */
    public void set_table_code(String tab_code) {
        this._table_code = tab_code;
    }

    public String get_table_name() {
        return _table_name;
    }

    public void set_table_name(String tab_name) {
        this._table_name = tab_name;
    }

    public String get_member_id() {
        return _member_id;
    }

    public void set_member_id(String _member_id) {
        this._member_id = _member_id;
    }

    public String get_employee_id() {
        return _employee_id;
    }

    public void set_employee_id(String _employee_id) {
        this._employee_id = _employee_id;
    }

    public UserProfileItems() {}

    /**
     * Argument order matches field order, so the member id comes first and the table name last.
     */
    public UserProfileItems(String _member_id, String _employee_id, String _record_id, String _record_code,
                            String _table_code, String _table_name) {
        this._member_id = _member_id;
        this._employee_id = _employee_id;
        this._record_id = _record_id;
        this._record_code = _record_code;
        this._table_code = _table_code;
        this._table_name = _table_name;
    }
}
