/*
 * Maps circle records to and from rows of we_circle by circle_id, and can prune the table down to
 * a given set of circles. The two converts cover the same fifteen columns, all read back as
 * strings. The static helper deletes through an SQLiteManager rather than through an instance.
 */
package com.telvanex.main.data.dao.sns;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.main.model.sns.Circle;

import java.util.List;

public class WeCircleDao extends BaseDao {
    public static final String TABLE_NAME = "we_circle";

    public WeCircleDao(SQLiteDatabase sql) {
        super(sql);
    }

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
        return "circle_id=?";
    }

    @Override
    protected String[] getPKArgs(Object obj) {
        String[] cids = null;
        if (obj != null && obj instanceof Circle) {
            Circle circle = (Circle) obj;
            cids = new String[]{circle.getCircleId()};
        }
        return cids;
    }

    @Override
    protected Object convert(Cursor c) {
        Circle circle = new Circle();
        circle.setCircleId(c.getString(c.getColumnIndex("circle_id")));
        circle.setCircleName(c.getString(c.getColumnIndex("circle_name")));
        circle.setCircleDesc(c.getString(c.getColumnIndex("circle_desc")));
        circle.setLogoPath(c.getString(c.getColumnIndex("logo_path")));
        circle.setCreateStaff(c.getString(c.getColumnIndex("create_staff")));
        circle.setCreateDate(c.getString(c.getColumnIndex("create_date")));
        circle.setManager(c.getString(c.getColumnIndex("manager")));
        circle.setJoinMethod(c.getString(c.getColumnIndex("join_method")));
        circle.setEnterpriseNo(c.getString(c.getColumnIndex("enterprise_no")));
        circle.setNetworkDomain(c.getString(c.getColumnIndex("network_domain")));
        circle.setAllowCopy(c.getString(c.getColumnIndex("allow_copy")));
        circle.setLogoPathSmall(c.getString(c.getColumnIndex("logo_path_small")));
        circle.setLogoPathBig(c.getString(c.getColumnIndex("logo_path_big")));
        // The fafa_groupid column maps to the FafaGroupId property, and staff_num is read as a
        // string rather than a number.
        circle.setFafaGroupId(c.getString(c.getColumnIndex("fafa_groupid")));
        circle.setStaffNum(c.getString(c.getColumnIndex("staff_num")));
        return circle;
    }

    @Override
    protected ContentValues convert(Object obj) {
        ContentValues cv = null;
        if (obj != null && obj instanceof Circle) {
            Circle c = (Circle) obj;
            cv = new ContentValues();
            cv.put("circle_id", c.getCircleId());
            cv.put("circle_name", c.getCircleName());
            cv.put("circle_desc", c.getCircleDesc());
            cv.put("logo_path", c.getLogoPath());
            cv.put("create_staff", c.getCreateStaff());
            cv.put("create_date", c.getCreateDate());
            cv.put("manager", c.getManager());
            cv.put("join_method", c.getJoinMethod());
            cv.put("enterprise_no", c.getEnterpriseNo());
            cv.put("network_domain", c.getNetworkDomain());
            cv.put("allow_copy", c.getAllowCopy());
            cv.put("logo_path_small", c.getLogoPathSmall());
            cv.put("logo_path_big", c.getLogoPathBig());
            cv.put("fafa_groupid", c.getFafaGroupId());
            cv.put("staff_num", c.getStaffNum());
        }
        return cv;
    }

    /**
     * Deletes every stored circle whose id is not in the given list. A null or empty list deletes
     * nothing, not everything, because the clause is built only when at least one circle is given.
     */
    public static void deleteMoreThanCircles(SQLiteManager sqm, List<Circle> circles) {
        // Ids are bound as arguments rather than joined into the text, so the clause depends only
        // on the count of circles.
        if (circles != null && circles.size() > 0) {
            StringBuilder sb = new StringBuilder();
            String[] circleIds = new String[circles.size()];
            sb.append(" circle_id not in (");
            // Each circle adds one "?," and puts its id at the same index, so placeholders and
            // arguments line up: three circles give "?,?,?," with ids at indexes 0 to 2.
            for (int i = 0, l = circles.size(); i < l; i++) {
                sb.append("?").append(",");
                circleIds[i] = circles.get(i).getCircleId();
            }
            // Drops the trailing comma, so with the closing parenthesis the three-circle case
            // becomes " circle_id not in (?,?,?)".
            sb.delete(sb.length() - 1, sb.length());
            sb.append(")");
            sqm.delete(WeCircleDao.class, sb.toString(), circleIds);
        }


    }
}
