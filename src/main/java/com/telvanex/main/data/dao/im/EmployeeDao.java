/*
 * Persists employees in the employee table. They are written from EmployeeItem objects keyed by
 * employee_id and read back as Node objects of type employee. employee_id, employee_name,
 * login_name and dept_id are the only four columns stored either way.
 */
package com.telvanex.main.data.dao.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;
import com.telvanex.core.xmpp.extension.employee.EmployeeItem;
import com.telvanex.main.model.Node;

public class EmployeeDao extends BaseDao {

    public EmployeeDao(SQLiteDatabase db) {
        super(db);
    }

    public static final String TABLE_NAME = "employee";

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
        return "employee_id=?";
    }

    /**
     * A Node read from this table is not an EmployeeItem, so passing it here yields null rather
     * than a key.
     */
    @Override
    protected String[] getPKArgs(Object data) {
        String[] pks = null;
        if (null != data && data instanceof EmployeeItem) {
            EmployeeItem employeeItem = (EmployeeItem) data;
            pks = new String[1];
            pks[0] = employeeItem.getEmployeeId();
        }
        return pks;
    }

    @Override
    protected Object convert(Cursor cursor) {
        // Argument order matters: id, name, login name, then dept_id in the parent position.
        // DepartmentDao passes pid in that same position.
        Node employee = new Node(Node.NodeType.employee, cursor.getString(cursor.getColumnIndex("employee_id")),
                cursor.getString(cursor.getColumnIndex("employee_name")),
                cursor.getString(cursor.getColumnIndex("login_name")),
                cursor.getString(cursor.getColumnIndex("dept_id")));
        return employee;
    }

    @Override
    protected ContentValues convert(Object o) {
        ContentValues cv = null;
        if (null != o && o instanceof EmployeeItem) {
            EmployeeItem employeeItem = (EmployeeItem) o;
            cv = new ContentValues();
            cv.put("employee_id", employeeItem.getEmployeeId());
            cv.put("employee_name", employeeItem.getEmployeeName());
            cv.put("dept_id", employeeItem.getDeptId());
            cv.put("login_name", employeeItem.getLoginName());
        }
        return cv;
    }
}
