/*
 * Wraps one shared DatabaseHelper in a lazily created singleton and offers insert, update, delete,
 * upsert and query calls over the encrypted tables the helper creates. Each data method opens the
 * database through the helper with the same passphrase. It builds its WHERE clause by joining
 * field names as "name=?" with " and " and passes the values as bound arguments in the same order.
 * Query methods turn rows into bean objects and parse JSON text in child columns into nested lists
 * for grades and assessments. getInstance must run before any other call, because dbHelper is
 * assigned only in the constructor.
 */
package app.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

import app.util.JsonUtil;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xzd.xiaozhida.com.bean.AssessmentBean;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Grade;
import xzd.xiaozhida.com.bean.Mouble;
import xzd.xiaozhida.com.bean.Msg;
import xzd.xiaozhida.com.bean.Student;

public class DatabaseManager {
    /**
     * Marked volatile so the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private volatile static DatabaseManager instance;
    /**
     * Static and set once by the constructor, so it holds the Context from the first getInstance
     * call; contexts passed in later are ignored.
     */
    @SuppressLint("StaticFieldLeak")
    private static DatabaseHelper dbHelper;
    private DatabaseManager(Context context) {
        // Raising this version makes the helper call DatabaseHelper.onUpgrade, whose body is
        // empty, so existing tables are left as they are.
        int version = 1;
        // The file name xzdjsb.db is fixed, and the null factory makes the helper use its default
        // cursor factory.
        dbHelper = new DatabaseHelper(context, "xzdjsb.db",null, version);
    }

    /**
     * Returns null until getInstance has been called once.
     */
    public static DatabaseHelper getDbHelper() {
        return dbHelper;
    }

    public static DatabaseManager getInstance(Context context) {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each building a helper.
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The keys in values must be xzdMessage column names. The row id returned by insert is
     * discarded, so the caller never learns of a failed insert.
     */
    public void insertMessage(ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase("YOUR_DB_PASSWORD");
        db.insert("xzdMessage", null, values);
    }

    public void updateMessage(ContentValues values, String[] whereFields, String[] whereParams) {
        SQLiteDatabase db = dbHelper.getWritableDatabase("YOUR_DB_PASSWORD");
        // Example: whereFields {"schoolId","message_id"} gives "schoolId=? and message_id=?",
        // bound to whereParams in the same order, so both arrays need matching lengths.
        StringBuilder whereClause = new StringBuilder();
        for (int i = 0; i < whereFields.length; i++) {
            whereClause.append(whereFields[i]).append("=?");
            if (i < whereFields.length - 1) {
                whereClause.append(" and ");
            }
        }
        // With an empty whereFields the clause is empty, and the update then applies to every row
        // in xzdMessage.
        db.update("xzdMessage", values, whereClause.toString(), whereParams);
    }

    public void deleteMessage(String[] whereFields, String[] whereParams) {
        SQLiteDatabase db = dbHelper.getWritableDatabase("YOUR_DB_PASSWORD");
        StringBuilder whereClause = new StringBuilder();
        for (int i = 0; i < whereFields.length; i++) {
            whereClause.append(whereFields[i]).append("=?");
            if (i < whereFields.length - 1) {
                whereClause.append(" and ");
            }
        }
        // Uses the same clause rule as updateMessage; an empty whereFields deletes all rows of the
        // table.
        db.delete("xzdMessage", whereClause.toString(), whereParams);
    }
    /**
     * Rows inserted here are read back by queryAssessments, which needs the child value to be JSON
     * array text or skips the row.
     */
    public void insertSelnoLin(ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase("YOUR_DB_PASSWORD");
        db.insert("xzdSelnoLin", null, values);
    }

    /**
     * Removes matching xzdSelnoLin rows using the same and-joined clause.
     */
    public void deleteSelnoLin(String[] whereFields, String[] whereParams) {
        SQLiteDatabase db = dbHelper.getWritableDatabase("YOUR_DB_PASSWORD");
        StringBuilder whereClause = new StringBuilder();
        for (int i = 0; i < whereFields.length; i++) {
            whereClause.append(whereFields[i]).append("=?");
            if (i < whereFields.length - 1) {
                whereClause.append(" and ");
            }
        }
        db.delete("xzdSelnoLin", whereClause.toString(), whereParams);
    }

    /**
     * Rows inserted here feed queryGrades; child must be JSON array text of class objects, each
     * with its own child array of students.
     */
    public void insertEducationAppraisal(ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase("YOUR_DB_PASSWORD");
        db.insert("xzdEducationAppraisal", null, values);
    }

    /**
     * Removes matching xzdEducationAppraisal rows; an empty whereFields removes them all.
     */
    public void deleteEducationAppraisal(String[] whereFields, String[] whereParams) {
        SQLiteDatabase db = dbHelper.getWritableDatabase("YOUR_DB_PASSWORD");
        StringBuilder whereClause = new StringBuilder();
        for (int i = 0; i < whereFields.length; i++) {
            whereClause.append(whereFields[i]).append("=?");
            if (i < whereFields.length - 1) {
                whereClause.append(" and ");
            }
        }
        db.delete("xzdEducationAppraisal", whereClause.toString(), whereParams);
    }

    // Updates the row matched by the first two fields, or inserts a new one
    public void upsertClassPoint(String[] whereFields, String[] whereParams, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase("YOUR_DB_PASSWORD");
        // exists opens its own readable handle and matches on the first two fields only. Both
        // arrays need at least two entries, or an ArrayIndexOutOfBoundsException is thrown.
        boolean exists = exists("xzdClassPoint", new String[]{whereFields[0], whereFields[1]}, new String[]{whereParams[0], whereParams[1]});
        if (exists) {
            StringBuilder whereClause = new StringBuilder();
            // The loop covers all fields but the last, while only two values are bound below, so
            // the placeholders match the arguments only when whereFields holds three entries.
            // Example: {"schoolId","student_id","date_time"} gives "schoolId=? and student_id=?".
            for (int i = 0; i < whereFields.length-1; i++) {
                whereClause.append(whereFields[i]).append("=?");
                if (i < whereFields.length - 2) {
                    whereClause.append(" and ");
                }
            }
            db.update("xzdClassPoint", values, whereClause.toString(), new String[]{whereParams[0], whereParams[1]});
        } else {
            // The insert writes values alone, so values must itself carry the key columns for
            // exists to find the row again.
            db.insert("xzdClassPoint", null, values);
        }
    }

    /**
     * Builds placeholders for every field but binds only whereParams[0] and whereParams[1], so the
     * counts line up only when whereFields has exactly two entries.
     */
    public void deleteFromTable(String table, String[] whereFields, String[] whereParams) {
        SQLiteDatabase db = dbHelper.getWritableDatabase("YOUR_DB_PASSWORD");
        StringBuilder whereClause = new StringBuilder();
        for (int i = 0; i < whereFields.length; i++) {
            whereClause.append(whereFields[i]).append("=?");
            if (i < whereFields.length - 1) {
                whereClause.append(" and ");
            }
        }
        db.delete(table, whereClause.toString(), new String[]{whereParams[0], whereParams[1]});
    }

    /**
     * Returns one Grade per matching xzdEducationAppraisal row, with classes and students rebuilt
     * from the JSON in its child column. The list is empty, never null, when nothing matches.
     */
    public List<Grade> queryGrades(String[] whereFields, String[] whereParams) {
        List<Grade> gradeList = new ArrayList<>();
        StringBuilder whereClause = new StringBuilder();
        for (int i = 0; i < whereFields.length; i++) {
            whereClause.append(whereFields[i]).append("=?");
            if (i < whereFields.length - 1) {
                whereClause.append(" and ");
            }
        }
        SQLiteDatabase database = dbHelper.getReadableDatabase("YOUR_DB_PASSWORD");
        Cursor cursor = database.query("xzdEducationAppraisal", null, whereClause.toString(), whereParams, null, null,
                null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String grade_no = cursor.getString(cursor.getColumnIndex("grade_no"));
                String grade_name = cursor.getString(cursor.getColumnIndex("grade_name"));
                String child = cursor.getString(cursor.getColumnIndex("child"));
                try {
                    Grade grade = new Grade();
                    grade.setGrade_no(grade_no);
                    grade.setGrade_name(grade_name);
                    List<Classes> classesList = new ArrayList<>();
                    // Malformed child text makes JSONArray throw JSONException, and the catch
                    // below then skips just this row.
                    JSONArray classIdArray = new JSONArray(child);
                    for (int i = 0; i < classIdArray.length(); i++) {
                        JSONObject classOBJ = classIdArray.getJSONObject(i);
                        Classes classes = new Classes();
                        classes.setClass_id(JsonUtil.optString(classOBJ, "class_id"));
                        classes.setClass_name(JsonUtil.optString(classOBJ, "class_name"));
                        classes.setClass_no(JsonUtil.optString(classOBJ, "class_no"));
                        List<Student> studentList = new ArrayList<>();
                        JSONArray studentArray = JsonUtil.optJSONArray(classOBJ, "child");
                        for (int j = 0; j < studentArray.length(); j++) {
                            JSONObject studentOBJ = studentArray.getJSONObject(j);
                            Student student = new Student();
                            student.setStudent_id(JsonUtil.optString(studentOBJ, "student_id"));
                            student.setStudent_name(JsonUtil.optString(studentOBJ, "student_name"));
                            student.setSeat_no(JsonUtil.optString(studentOBJ, "seat_no"));
                            student.setGrade_student_id(JsonUtil.optString(studentOBJ, "grade_student_id"));
                            student.setSchool_no(JsonUtil.optString(studentOBJ, "school_no"));
                            studentList.add(student);
                        }
                        classes.setmStudentList(studentList);
                        classesList.add(classes);
                    }
                    grade.setmTheClass(classesList);
                    gradeList.add(grade);
                } catch (JSONException e) {
                    // A parse failure is only logged, so the returned list can hold fewer grades
                    // than the rows that matched.
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        return gradeList;
    }

    /**
     * The caller chooses the table, but the columns read are those of xzdMessage, so the table
     * must share that layout.
     */
    public List<Msg> queryMessages(String table,String[] whereFields, String[] whereParams) {
        List<Msg> messageList = new ArrayList<>();
        StringBuilder whereClause = new StringBuilder();
        for (int i = 0; i < whereFields.length; i++) {
            whereClause.append(whereFields[i]).append("=?");
            if (i < whereFields.length - 1) {
                whereClause.append(" and ");
            }
        }
        SQLiteDatabase database = dbHelper.getReadableDatabase("YOUR_DB_PASSWORD");
        Cursor cursor = database.query(table, null, whereClause.toString(), whereParams, null, null,
                null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Msg newMessage = new Msg();
                newMessage.setMessage_id(cursor.getString(cursor.getColumnIndex("message_id")));
                newMessage.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                newMessage.setContent(cursor.getString(cursor.getColumnIndex("content")));
                newMessage.setCreatedate(cursor.getString(cursor.getColumnIndex("createdate")));
                newMessage.setReal_name(cursor.getString(cursor.getColumnIndex("real_name")));
                newMessage.setIsRead(cursor.getString(cursor.getColumnIndex("isRead")));
                newMessage.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
                newMessage.setTop(cursor.getString(cursor.getColumnIndex("top")));
                newMessage.setTop_time(cursor.getString(cursor.getColumnIndex("top_time")));
                newMessage.setPlatform_extend(cursor.getString(cursor.getColumnIndex("platform_extend")));
                newMessage.setModule_id(cursor.getString(cursor.getColumnIndex("module_id")));
                // A row whose top is "2" is built but left out of the result; a null top throws
                // NullPointerException here and ends the query.
                if(!cursor.getString(cursor.getColumnIndex("top")).equals("2")){
                    messageList.add(newMessage);
                }
            }
            cursor.close();
        }
        return messageList;
    }



    /**
     * Maps rows of a table with the xzdCollectionModule layout to Mouble objects; an empty list is
     * returned when nothing matches.
     */
    public List<Mouble> queryModules(String table,String[] whereFields, String[] whereParams) {
        List<Mouble> moubles = new ArrayList<>();
        StringBuilder whereClause = new StringBuilder();
        for (int i = 0; i < whereFields.length; i++) {
            whereClause.append(whereFields[i]).append("=?");
            if (i < whereFields.length - 1) {
                whereClause.append(" and ");
            }
        }
        SQLiteDatabase database = dbHelper.getReadableDatabase("YOUR_DB_PASSWORD");
        Cursor cursor = database.query(table, null, whereClause.toString(), whereParams, null, null,
                null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Mouble mouble = new Mouble();
                String type = cursor.getString(cursor.getColumnIndex("type"));
                mouble.setModule_type(type);
                mouble.setModule_name(cursor.getString(cursor.getColumnIndex("module_name")));
                mouble.setDisplay_module(cursor.getString(cursor.getColumnIndex("display_module")));
                mouble.setDisplay_group(cursor.getString(cursor.getColumnIndex("display_group")));
                mouble.setFunction_type_id(cursor.getString(cursor.getColumnIndex("function_type_id")));
                mouble.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                // module_id is stored as text and parsed here. A null or non-numeric value throws
                // NumberFormatException, which ends the whole query.
                mouble.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("module_id"))));
                mouble.setPlatform(cursor.getInt(cursor.getColumnIndex("platform")));
                mouble.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
                mouble.setAction(cursor.getString(cursor.getColumnIndex("m_action")));
                // Only a type of exactly "web" takes the else branch, where module_logo goes to
                // the logo field and appwebUrl to the URL. Any other type puts module_logo in
                // picture. A null type throws NullPointerException.
                if(!type.equals("web")){
                    mouble.setPicture(cursor.getString(cursor.getColumnIndex("module_logo")));
                }else{
                    mouble.setModule_logo(cursor.getString(cursor.getColumnIndex("module_logo")));
                    mouble.setModule_url(cursor.getString(cursor.getColumnIndex("appwebUrl")));
                }
                moubles.add(mouble);

            }
            cursor.close();
        }
        return moubles;
    }

    /**
     * Reads xzdSelnoLin and expands each item's score range into selectable scores. Only
     * JSONException is caught per row; a NumberFormatException from parseInt escapes the method.
     */
    public List<AssessmentBean> queryAssessments(String[] whereFields, String[] whereParams) {
        List<AssessmentBean> assessmentList = new ArrayList<>();
        StringBuilder whereClause = new StringBuilder();
        for (int i = 0; i < whereFields.length; i++) {
            whereClause.append(whereFields[i]).append("=?");
            if (i < whereFields.length - 1) {
                whereClause.append(" and ");
            }
        }
        SQLiteDatabase database = dbHelper.getReadableDatabase("YOUR_DB_PASSWORD");
        Cursor cursor = database.query("xzdSelnoLin", null, whereClause.toString(), whereParams, null, null,
                null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String child = cursor.getString(cursor.getColumnIndex("child"));
                try {
                    AssessmentBean assessmentBean = new AssessmentBean();
                    assessmentBean.setId(id);
                    assessmentBean.setName(name);
                    // Malformed child text throws JSONException here, and the catch drops only
                    // this row.
                    JSONArray classIdArray = new JSONArray(child);
                    List<AssessmentBean.Child> classIdList = new ArrayList<>();
                    for (int i = 0; i < classIdArray.length(); i++) {
                        JSONObject itemOBJ = classIdArray.getJSONObject(i);
                        AssessmentBean.Child itemValue = new AssessmentBean.Child();
                        itemValue.setId(JsonUtil.optString(itemOBJ, "id"));
                        itemValue.setDspName(JsonUtil.optString(itemOBJ, "dspName"));
                        itemValue.setMaxscore(JsonUtil.optString(itemOBJ, "Maxscore"));
                        itemValue.setMinscore(JsonUtil.optString(itemOBJ, "Minscore"));
                        List<AssessmentBean.Child.Score> scoreList = new ArrayList<>();
                        // Equal bounds, compared as strings, give one preselected score. Otherwise
                        // there is one unselected entry per integer from Minscore to Maxscore.
                        // Example: Minscore "1" and Maxscore "3" yield 1, 2, 3, none selected; "5"
                        // and "5" yield only 5, selected. If Minscore is above Maxscore the list
                        // stays empty.
                        if(itemValue.getMaxscore().equals(itemValue.getMinscore())){
                            AssessmentBean.Child.Score newScore = new AssessmentBean.Child.Score();
                            newScore.setScore(itemValue.getMaxscore());
                            newScore.setIs_select(true);
                            scoreList.add(newScore);
                        }else{
                            // Because the check above compares strings, "05" and "5" reach this
                            // branch and parse to a single unselected entry.
                            int minScore = Integer.parseInt(itemValue.getMinscore());
                            int maxScore = Integer.parseInt(itemValue.getMaxscore());
                            for (int j = minScore; j <= maxScore; j++) {
                                AssessmentBean.Child.Score newScore = new AssessmentBean.Child.Score();
                                newScore.setScore(String.valueOf(j));
                                newScore.setIs_select(false);
                                scoreList.add(newScore);
                            }
                        }
                        itemValue.setScoreList(scoreList);
                        classIdList.add(itemValue);
                    }
                    assessmentBean.setChild(classIdList);
                    assessmentList.add(assessmentBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        return assessmentList;
    }

    // Updates the row matched by the first two fields, or inserts a new one
    public void upsertTable(String table, String[] whereFields, String[] whereParams) {
        SQLiteDatabase database = dbHelper.getWritableDatabase("YOUR_DB_PASSWORD");
        // Every field/param pair becomes a column value, so whereFields must list real columns and
        // whereParams needs at least as many entries. These values serve both the update and the
        // insert.
        ContentValues values = new ContentValues();
        for (int i = 0; i < whereFields.length; i++) {
            values.put(whereFields[i], whereParams[i]);
        }
        boolean exists = exists(table, new String[]{whereFields[0], whereFields[1]}, new String[]{whereParams[0], whereParams[1]});
        if (exists) {
            StringBuilder whereClause = new StringBuilder();
            // As in upsertClassPoint, the clause skips the last field and binds two values, so it
            // lines up only with three fields. The update still writes all three values, including
            // the last one.
            for (int i = 0; i < whereFields.length-1; i++) {
                whereClause.append(whereFields[i]).append("=?");
                if (i < whereFields.length - 2) {
                    whereClause.append(" and ");
                }
            }
            database.update(table, values, whereClause.toString(), new String[]{whereParams[0], whereParams[1]});
        } else {
            database.insert(table, null, values);
        }
    }

    /**
     * Matches on every where field. It then updates that row with the fields plus the image blob,
     * or inserts them as a new row when none match.
     */
    public void upsertImage(String table, String[] whereFields, String[] whereParams, byte[] image) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append(whereFields[0]).append("=?");
        // The first " and " is always appended, so whereFields needs at least two entries; with
        // one, the clause ends in a dangling and and the query fails.
        whereClause.append(" and ");
        for (int i = 1; i < whereFields.length; i++) {
            whereClause.append(whereFields[i]).append("=?");
            if (i < whereFields.length - 1) {
                whereClause.append(" and ");
            }
        }
        ContentValues values = new ContentValues();
        for (int j = 0; j < whereFields.length; j++) {
            values.put(whereFields[j], whereParams[j]);
        }
        values.put("image", image);
        SQLiteDatabase db = dbHelper.getWritableDatabase("YOUR_DB_PASSWORD");
        // Queried directly instead of through exists because here every field takes part in the
        // match and all whereParams are bound.
        Cursor cursor = db.query(table, null, whereClause.toString(), whereParams, null, null, null, null);
        if (cursor.moveToNext()) {
            db.update(table, values, whereClause.toString(), whereParams);
        } else {
            db.insert(table, null, values);
        }
        cursor.close();
    }

    /**
     * Decodes the image column of the first matching row into a Bitmap. Returns null when no row
     * matches or when anything throws inside the try.
     */
    public Bitmap queryImage(String table, String[] whereFields, String[] whereParams) {
        SQLiteDatabase db = dbHelper.getReadableDatabase("YOUR_DB_PASSWORD");
        Cursor cursor = null;
        try {
            StringBuilder whereClause = new StringBuilder();
            whereClause.append(whereFields[0]).append("=?");
            whereClause.append(" and ");
            for (int i = 1; i < whereFields.length; i++) {
                whereClause.append(whereFields[i]).append("=?");
                if (i < whereFields.length - 1) {
                    whereClause.append(" and ");
                }
            }
            cursor = db.query(table, null, whereClause.toString(), whereParams, null, null,
                    null, null);
            if (cursor != null && cursor.moveToNext()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex("image"));
                // decodeByteArray yields null for bytes it cannot decode; a null blob throws
                // NullPointerException, which the catch turns into a null result.
                Bitmap bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block also runs on the early return above, so the cursor is closed on
            // every path through the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns true when at least one row matches all fields, and fetches only the first row. An
     * empty whereFields array checks whether the table has any rows at all.
     */
    public boolean exists(String table, String[] whereFields, String[] whereParams) {
        StringBuilder whereClause = new StringBuilder();
        for (int i = 0; i < whereFields.length; i++) {
            whereClause.append(whereFields[i]).append("=?");
            if (i < whereFields.length - 1) {
                whereClause.append(" and ");
            }
        }
        SQLiteDatabase database = dbHelper.getReadableDatabase("YOUR_DB_PASSWORD");
        Cursor cursor = database.query(table, null, whereClause.toString(), whereParams, null, null, null, null);
        boolean exists = cursor.moveToNext();
        cursor.close();
        return exists;
    }

}
