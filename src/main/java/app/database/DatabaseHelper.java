/*
 * Creates the schema of the SQLCipher database when its file does not exist yet. onCreate runs six
 * CREATE TABLE statements in order. Columns are text except platform and status, which are int,
 * and image, which is Blob. onUpgrade does nothing, so a version change leaves existing tables as
 * they are.
 */
package app.database;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper  {
    /**
     * Passes every argument to the SQLCipher helper; DatabaseManager calls this with a null
     * factory and version 1.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, factory, version);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // DatabaseManager reads these columns by name, so renaming one here makes its lookups fail
        // only when rows are read.
        String module ="create table xzdCollectionModule(school_id text,type text,platform int,module_name text,function_type_id " +
                "text,display_module text,display_group text,summary text,module_logo text,m_action text,module_id text,appwebUrl text,status int)";
        String image ="create table xzdImage(schoolId text,attachmentId text,image Blob)";
        String message = "create table xzdMessage(schoolId text,userId text,type text,message_id text,title text,content text,datetime text,createdate text,real_name text,isRead text,module_id text,platform_extend text,top text,top_time text)";
        String examResult = "create table xzdEducationAppraisal(schoolId text,grade_no text,grade_name text,child text)";
        String classResult = "create table xzdSelnoLin(schoolId text,id text,name text,child text)";
        String classPointResult = "create table xzdClassPoint(schoolId text,type text,id text,student_id text,date_time text,jieci text,state text)";
        db.execSQL(module);
        db.execSQL(image);
        db.execSQL(message);
        db.execSQL(examResult);
        db.execSQL(classResult);
        db.execSQL(classPointResult);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
