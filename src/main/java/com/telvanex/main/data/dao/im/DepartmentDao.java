/*
 * Persists departments in the department table. Writes arrive as DeptItem objects keyed by
 * dept_id, but reads come back as Node objects of type dept, so the written and read types differ.
 * convert(Cursor) does not read the noorder column that convert(Object) writes.
 */
package com.telvanex.main.data.dao.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;
import com.telvanex.core.xmpp.extension.dept.DeptItem;
import com.telvanex.main.model.Node;

public class DepartmentDao extends BaseDao {

    public DepartmentDao(SQLiteDatabase db) {
        super(db);
    }

    public static final String TABLE_NAME = "department";

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected int getPageSize() {
        return 0;
    }

    @Override
    protected String getPKClause() {
        return "dept_id=?";
    }

    /**
     * Only a DeptItem produces a key. A Node read back from this table, or null, gives null.
     */
    @Override
    protected String[] getPKArgs(Object data) {
        String[] pks = null;
        if (null != data && data instanceof DeptItem) {
            DeptItem deptItem = (DeptItem) data;
            pks = new String[1];
            pks[0] = deptItem.getDeptId();
        }
        return pks;
    }

    @Override
    protected Object convert(Cursor cursor) {
        // Builds the Node from dept_id, dept_name, an empty string in the slot where EmployeeDao
        // passes login_name, and pid. empcount is then set separately with setEmployeeCount.
        Node department = new Node(Node.NodeType.dept, cursor.getString(cursor.getColumnIndex("dept_id")),
                cursor.getString(cursor.getColumnIndex("dept_name")), "",
                cursor.getString(cursor.getColumnIndex("pid")));
        department.setEmployeeCount(cursor.getInt(cursor.getColumnIndex("empcount")));
        return department;
    }

    @Override
    protected ContentValues convert(Object o) {
        ContentValues cv = null;
        if (null != o && o instanceof DeptItem) {
            DeptItem deptItem = (DeptItem) o;
            cv = new ContentValues();
            cv.put("dept_id", deptItem.getDeptId());
            cv.put("dept_name", deptItem.getDeptName());
            cv.put("pid", deptItem.getPid());
            cv.put("noorder", deptItem.getNoorder());
            cv.put("empcount", deptItem.getEmpCount());
        }
        return cv;
    }
}
