/*
 * Holds one active so_wo record as string fields covering ids, status, task, asset premise,
 * priority, service type, location, crew and dates. The twenty-argument constructor sets every
 * field except user_code. The eight-argument one sets only the member, the so_wo ids and type, the
 * status codes, the comments and user_code. All other access goes through getters and setters that
 * store and return values unchanged.
 */
package com.caltelor.streetsweeper.db;

public class SoWoActiveMaster {
    /**
     * All fields are package-access Strings, so coordinates, dates and priority are kept as text
     * with no parsing or range checks here.
     */
    String member_id;
    String so_wo_id;
    String so_wo_rec_id;
    String so_wo_type;
    String so_wo_status_code;
    String rec_status;
    String comments;
    String user_code;

    String task_id;
    String task_desc;
    String asset_premise_code;
    String asset_premise_desc;
    /**
     * Priority level and priority description are independent fields, and nothing here keeps them
     * consistent.
     */
    String priority_level;
    String priority_desc;
    String service_type_code;
    String problem;
    /**
     * Latitude and longitude are separate Strings, and nothing here checks that both are set, so
     * one may be null while the other holds a value.
     */
    String latitude;
    String longitude;

    String crew_name;
    String request_date;
    String due_date;

    /**
     * user_code is set only by the eight-argument constructor or this setter; objects built with
     * the twenty-argument constructor return null here until setUser_code is called.
     */
    public String getUser_code() {
        return user_code;
    }

    public void setUser_code(String _user_code) {
        this.user_code = _user_code;
    }

    /**
     * Dates are stored exactly as received, with no format imposed.
     */
    public String getRequest_date() {
        return request_date;
    }

    public void setRequest_date(String request_d) {
        this.request_date = request_d;
    }

    public String getDue_date() {
        return due_date;
    }

    public void setDue_date(String due_d) {
        this.due_date = due_d;
    }

    public String getCrew_name() {
        return crew_name;
    }

    public void setCrew_name(String crew_name) {
        this.crew_name = crew_name;
    }

    public String getAsset_premise_code() {
        return asset_premise_code;
    }

    public void setAsset_premise_code(String asset_premise_code) {
        this.asset_premise_code = asset_premise_code;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }



    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getSo_wo_id() {
        return so_wo_id;
    }

    public void setSo_wo_id(String so_wo_id) {
        this.so_wo_id = so_wo_id;
    }

    public String getSo_wo_rec_id() {
        return so_wo_rec_id;
    }

    public void setSo_wo_rec_id(String so_wo_rec_id) {
        this.so_wo_rec_id = so_wo_rec_id;
    }

    public String getSo_wo_type() {
        return so_wo_type;
    }

    public void setSo_wo_type(String so_wo_type) {
        this.so_wo_type = so_wo_type;
    }

    public String getSo_wo_status_code() {
        return so_wo_status_code;
    }

    public void setSo_wo_status_code(String so_wo_status_code) {
        this.so_wo_status_code = so_wo_status_code;
    }

    public String getRec_status() {
        return rec_status;
    }

    public void setRec_status(String rec_status) {
        this.rec_status = rec_status;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getTask_desc() {
        return task_desc;
    }

    public void setTask_desc(String task_desc) {
        this.task_desc = task_desc;
    }

    public String getAsset_premise_desc() {
        return asset_premise_desc;
    }

    public void setAsset_premise_desc(String asset_premise_desc) {
        this.asset_premise_desc = asset_premise_desc;
    }

    public String getProblem() {
        return problem;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getPriority_level() {
        return priority_level;
    }

    public void setPriority_level(String priority_level) {
        this.priority_level = priority_level;
    }

    public String getPriority_desc() {
        return priority_desc;
    }

    public void setPriority_desc(String priority_desc) {
        this.priority_desc = priority_desc;
    }

    public String getService_type_code() {
        return service_type_code;
    }

    public void setService_type_code(String service_type_code) {
        this.service_type_code = service_type_code;
    }

    /**
     * Leaves all twenty-one fields null.
     */
    public SoWoActiveMaster() {
    }

    /**
     * Argument order differs from field order: crew name comes before latitude and longitude, then
     * the request and due dates. Since all are Strings, swapped arguments would compile and
     * silently store, for example, a crew name as a coordinate.
     */
    public SoWoActiveMaster(String _member_id, String _so_wo_id, String _so_wo_rec_id, String _so_wo_type,
                            String _so_wo_status_code, String _rec_status, String _task_id, String _task_desc,
                            String _asset_premise_code, String _asset_premise_desc, String _priority_level,
                            String _priority_desc, String _service_type_code, String _problem, String _comments,
                            String _crew_name, String _lat, String _long, String _req_date, String due_date ) {
        this.member_id = _member_id;
        this.so_wo_id = _so_wo_id;
        this.so_wo_rec_id = _so_wo_rec_id;
        this.so_wo_type = _so_wo_type;
        this.so_wo_status_code = _so_wo_status_code;
        this.rec_status = _rec_status;
        this.task_id = _task_id;
        this.task_desc = _task_desc;
        this.asset_premise_code = _asset_premise_code;
        this.asset_premise_desc = _asset_premise_desc;
        this.priority_level = _priority_level;
        this.priority_desc = _priority_desc;
        this.service_type_code = _service_type_code;
        this.problem = _problem;
        this.comments = _comments;
        this.latitude = _lat;
        this.longitude = _long;
        this.crew_name = _crew_name;
        this.request_date = _req_date;
        // The parameter due_date shadows the field, so the this. prefix is what stores it; without
        // it the parameter would be assigned to itself and the field would stay null.
        this.due_date = due_date;
    }

    /**
     * Leaves the thirteen task, asset, priority, service type, problem, location, crew and date
     * fields null. This is the only constructor that sets user_code.
     */
    public SoWoActiveMaster(String _member_id, String _so_wo_id, String _so_wo_rec_id, String _so_wo_type,
                            String _so_wo_status_code, String _rec_status, String _comments, String _user_code) {
        this.member_id = _member_id;
        this.so_wo_id = _so_wo_id;
        this.so_wo_rec_id = _so_wo_rec_id;
        this.so_wo_type = _so_wo_type;
        this.so_wo_status_code = _so_wo_status_code;
        this.rec_status = _rec_status;
        this.comments = _comments;
        this.user_code = _user_code;
    }
}
