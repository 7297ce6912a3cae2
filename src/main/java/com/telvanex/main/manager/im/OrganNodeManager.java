/*
 * Keeps an in-memory organization tree of department and employee nodes, filled from the local
 * database by loadFromDB or from the server by loadDeptFromServer and loadEmployeeFromServer. Each
 * server load sends a GET IQ through the core service. The response handler then replaces the
 * cached children of the queried parent, rewrites the matching database rows and reports through
 * IQueryCallback. Two copy-on-write lists hold the nodes and are shared by the getters and the
 * packet handlers. The root department is the one whose parent id is ROOT_PID, and getInstance
 * hands out one shared instance until clearup drops it.
 */
package com.telvanex.main.manager.im;

import android.content.Context;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.xmpp.IPacketReceiver;
import com.telvanex.core.xmpp.IWeCoreService;
import com.telvanex.core.xmpp.extension.dept.DeptItem;
import com.telvanex.core.xmpp.extension.dept.QueryDept;
import com.telvanex.core.xmpp.extension.employee.EmployeeItem;
import com.telvanex.core.xmpp.extension.employee.QueryEmployee;
import com.telvanex.core.xmpp.iq.dept.QueryDeptIQ;
import com.telvanex.core.xmpp.iq.employee.QueryEmployeeIQ;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.VersionDao;
import com.telvanex.main.data.dao.im.DepartmentDao;
import com.telvanex.main.data.dao.im.EmployeeDao;
import com.telvanex.main.model.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

public class OrganNodeManager {

    /**
     * Parent id that marks top-level nodes. getRoot returns the first department carrying it, and
     * the no-argument getters leave out every node carrying it. loadDeptFromServer sends no dept
     * id when asked for this pid.
     */
    public static final String ROOT_PID = "-10000";
    /**
     * Copy-on-write lets getters iterate a snapshot while a packet handler removes and adds nodes,
     * without a ConcurrentModificationException. contains and remove match through Node.equals.
     */
    private List<Node> mDepts = new CopyOnWriteArrayList<>();
    private List<Node> mEmployees = new CopyOnWriteArrayList<>();


    /**
     * A null node returns false instead of being searched for.
     */
    public boolean containsDept(Node node) {
        if (node == null) {
            return false;
        }
        return mDepts.contains(node);
    }

    /**
     * Returns a new list, so callers can change it without touching the cache. It holds every
     * cached department except those whose parent id is ROOT_PID, which includes the root itself.
     */
    public List<Node> getDepts() {
        List<Node> re = new ArrayList<>();
        for (Node node:mDepts){
            if (!ROOT_PID.equals(node.getPid())) {
                re.add(node);
            }
        }
        return re;
    }

    /**
     * A null or empty pid returns an empty list rather than matching nodes that have no parent.
     */
    public List<Node> getDepts(String pid){
        List<Node> re = new ArrayList<>();
        if (!WeUtils.isEmptyOrNull(pid)) {
            for (Node node:mDepts){
                if (pid.equals(node.getPid())) {
                    re.add(node);
                }
            }
        }
        return re;
    }

    /**
     * A null node returns false instead of being searched for.
     */
    public boolean containsEmployees(Node node) {
        if (node == null) {
            return false;
        }
        return mEmployees.contains(node);
    }

    /**
     * Same filtering as getDepts(): employees whose parent id is ROOT_PID are left out of the
     * copy.
     */
    public List<Node> getEmployees() {
        List<Node> re = new ArrayList<>();
        for (Node node:mEmployees){
            if (!ROOT_PID.equals(node.getPid())) {
                re.add(node);
            }
        }
        return re;
    }

    /**
     * Calls equals on each node's pid rather than on the argument, so a null pid matches nothing
     * instead of throwing. loadEmployeeFromServer uses it to find the cached employees to drop.
     */
    public List<Node> getmEmployees(String pid){
        List<Node> re = new ArrayList<>();
        for (Node node:mEmployees){
            if (node.getPid().equals(pid)) {
                re.add(node);
            }
        }
        return re;
    }

    /**
     * Matches on login name, not node id, and returns the first hit. A null or empty jid, or no
     * match, gives null.
     */
    public Node getEmployee(String jid) {
        if (!TextUtils.isEmpty(jid)) {
            for (Node node:mEmployees){
                if (jid.equals(node.getLoginName())){
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Returns null until a department with parent id ROOT_PID has been loaded.
     */
    public Node getRoot() {
        for (Node node:mDepts){
            if (ROOT_PID.equals(node.getPid())) {
                return node;
            }
        }
        return null;
    }

    /**
     * Despite the parameter name, this looks up a department by its own node id. Passing a child's
     * pid therefore yields that child's parent.
     */
    public Node getParentDept(String pid){
        for (Node node:mDepts){
            if (node.getNodeID().equals(pid)) {
                return node;
            }
        }
        return null;
    }

    public Node getDept(String id){
        for (Node node:mDepts){
            if (node.getNodeID().equals(id)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Empties only the in-memory lists; database rows and the singleton stay.
     */
    public void clear(){
        mDepts.clear();
        mEmployees.clear();
    }

    /**
     * The callback is called with no null check, so it must be non-null. The SD-card and network
     * checks run before any packet is built, and either one fails at once without contacting the
     * server.
     */
    public void loadEmployeeFromServer(IWeCoreService service, final String pid, final IQueryCallback callback){
        if (!Utils.hasSDCard()) {
            callback.onQueryFailure(pid, QueryError.NO_SD_CARD);
            return;
        }
        if (!Utils.hasNetwork(WeApp.get())) {
            callback.onQueryFailure(pid, QueryError.NO_NETWORK);
            return;
        }

        QueryEmployeeIQ disco = new QueryEmployeeIQ();
        disco.setDeptId(pid);
        disco.setScope("1");
        disco.setType(IQ.Type.GET);
        try {
            service.sendPacketWithResponse(disco, new IPacketReceiver.Stub() {
                @Override
                public void onRecivePacket(Packet packet) throws RemoteException {
                    if (packet != null && packet.getError() == null) {
                        // A missing extension, a packet error or a null packet all fall through to
                        // RESPONSE_DATA_ERROR below.
                        PacketExtension pe = packet.getExtension("query", "http://im.fafacn.com/namespace/employee");
                        if (pe instanceof QueryEmployee) {
                            QueryEmployee em = (QueryEmployee) pe;
                            List<String> deptIds = new ArrayList<String>();
                            if (pid != null) {
                                deptIds.add(pid);
                            }

                            List<EmployeeItem> eis = em.getEmployeeItems();
                            List<EmployeeItem> emitems = new ArrayList<EmployeeItem>();

                            // Cached employees under the queried pid are dropped first, so anyone
                            // the server no longer returns disappears. Employees of other
                            // departments in the response are replaced one by one through remove
                            // and add.
                            List<Node> oldE = getmEmployees(pid);
                            for (Node node:oldE){
                                mEmployees.remove(node);
                            }

                            for (EmployeeItem ei : eis) {
                                // Ids with a dash after the first character are neither cached nor
                                // saved. For example, "12-3" is skipped but "-5" is kept, since
                                // indexOf returns 0 for it.
                                if (ei.getEmployeeId().indexOf("-") > 0) {
                                    continue;
                                }
                                emitems.add(ei);
                                Node emp = new Node(Node.NodeType.employee, ei.getEmployeeId(), ei.getEmployeeName(), ei.getLoginName(), ei.getDeptId());
                                mEmployees.remove(emp);
                                mEmployees.add(emp);
                                if (!deptIds.contains(ei.getDeptId())) {
                                    deptIds.add(ei.getDeptId());
                                }
                            }
                            // Each dept id becomes its own one-element argument list, so one
                            // delete with dept_id=? runs per department seen in the response and
                            // for the queried pid, even when the response has no employees.
                            List<List<String>> deleteDeptIds = new ArrayList<List<String>>();
                            for (String deptId : deptIds) {
                                List<String> pd = new ArrayList<String>();
                                pd.add(deptId);
                                deleteDeptIds.add(pd);
                            }
                            if (deleteDeptIds.size() > 0) {
                                SQLiteManager.getInstance(mContext).delete(EmployeeDao.class, "dept_id=?", deleteDeptIds);
                            }
                            // Only the items that passed the dash filter are written. Success is
                            // reported after both the delete and the save.
                            SQLiteManager.getInstance(mContext).save(EmployeeDao.class, emitems);

                            callback.onQuerySuccess(pid);
                            return;
                        }
                    }
                    callback.onQueryFailure(pid, QueryError.RESPONSE_DATA_ERROR);

                }
            });
        }catch (Exception e){
            e.printStackTrace();
            callback.onQueryFailure(pid, QueryError.RESPONSE_DATA_ERROR);
        }

    }

    /**
     * Unlike the employee load, there is no SD-card check. The callback is null-checked only on
     * the no-network path, so a successful send still needs a non-null callback.
     */
    public void loadDeptFromServer(IWeCoreService service, @NonNull final String pid, @NonNull String bareJid, final IQueryCallback callback){
        final SQLiteManager sqm = SQLiteManager.getInstance(mContext);
        QueryDeptIQ disco = new QueryDeptIQ();
        disco.setType(IQ.Type.GET);
        if (!pid.equals(ROOT_PID)) {
            disco.setDeptid(pid);
        }
        disco.setFrom(bareJid);
        disco.setScope("1");

        if (!Utils.hasNetwork(WeApp.get())) {
            if (callback != null) {
                callback.onQueryFailure(pid, QueryError.NO_NETWORK);
            }
            return;
        }

        try {
            service.sendPacketWithResponse(disco, new IPacketReceiver.Stub() {
                @Override
                public void onRecivePacket(Packet packet) throws RemoteException {
                    List<String> deptPids = new ArrayList<String>();
                    if (packet != null && packet.getError() == null) {
                        PacketExtension pe = packet
                                .getExtension("query",
                                        "http://im.fafacn.com/namespace/dept");
                        if (pe instanceof QueryDept) {
                            QueryDept dmi = (QueryDept) pe;
                            String version = dmi.getVer();
                            List<DeptItem> dis = dmi.getDeptItems();

                            List<DeptItem> ditems = new ArrayList<DeptItem>();

                            // Cached departments under pid are cleared before the response is
                            // applied, so departments removed on the server vanish here too.
                            List<Node> oldD = getDepts(pid);
                            for (Node node:oldD){
                                mDepts.remove(node);
                            }

                            for (DeptItem di : dis) {
                                // Three filters skip a department. Its id has a dash after the
                                // first character, its name contains the public-account string
                                // resource, or its id starts with "v" while its parent is not
                                // ROOT_PID.
                                if (di.getDeptId().indexOf('-') > 0) {
                                    continue;
                                }
                                if (di.getDeptName().indexOf(WeApp.get().getString(R.string.txt_public_account)) > -1) {
                                    continue;
                                }
                                if (di.getDeptId().startsWith("v")&&!di.getPid().equals(ROOT_PID)) {
                                    continue;
                                }
                                ditems.add(di);
                                if (!deptPids.contains(di.getPid())) {
                                    deptPids.add(di.getPid());
                                }

                                Node node = new Node(Node.NodeType.dept, di.getDeptId(), di.getDeptName(), "", di.getPid());
                                // A null or empty count becomes 0; otherwise the text is parsed,
                                // so "15" gives 15.
                                int count = WeUtils.isEmptyOrNull(di.getEmpCount()) ? 0 : Integer.valueOf(di.getEmpCount());
                                node.setEmployeeCount(count);
                                mDepts.remove(node);
                                mDepts.add(node);
                            }
                            if (!TextUtils.isEmpty(pid)) {
                                // Stored rows are deleted only by the queried pid, matching the
                                // in-memory removal above. The filtered items are then saved, and
                                // the response version is recorded under the "department" key.
                                sqm.delete(DepartmentDao.class, "pid=?", new String[]{pid});
                            }
                            sqm.save(DepartmentDao.class, ditems);
                            VersionDao.saveVersion(sqm, "department", version);
                            callback.onQuerySuccess(pid);

                            return;
                        }
                    }
                    callback.onQueryFailure(pid, QueryError.RESPONSE_DATA_ERROR);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            callback.onQueryFailure(pid, QueryError.RESPONSE_DATA_ERROR);
        }

    }

    /**
     * Appends to what is already cached rather than replacing it. A query that throws is only
     * printed, so either list may be left unfilled.
     */
    public void loadFromDB(){
        try {
            SQLiteManager sqm = SQLiteManager.getInstance(mContext);
            // The cast assumes the DAO query returns Node instances.
            mDepts.addAll((Collection<? extends Node>) sqm.query(DepartmentDao.class, null, null));
            mEmployees.addAll((Collection<? extends Node>) sqm.query(EmployeeDao.class, null, null));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only forgets the shared instance. The old instance's lists are not cleared, and the next
     * getInstance builds a fresh one with the context it is given.
     */
    public static void clearup(){
        sOrganNodeManager = null;
    }

    /**
     * Every path of a server load ends in exactly one of these, carrying the pid that was queried.
     */
    public static interface IQueryCallback{
        public void onQuerySuccess(String pid);
        public void onQueryFailure(String pid, QueryError error);

    }

    /**
     * Each error carries a fixed numeric code alongside its name.
     */
    public static enum QueryError {
        NO_NETWORK(1001), NO_SD_CARD(1002), RESPONSE_DATA_ERROR(1003);

        private int code;

        QueryError(int code){
            this.code = code;
        }
    }


    private Context mContext;
    private static OrganNodeManager sOrganNodeManager;

    /**
     * Double-checked creation. The context is used only by the call that creates the instance;
     * later arguments are ignored.
     */
    public static OrganNodeManager getInstance(Context context){
        if (sOrganNodeManager == null) {
            synchronized (OrganNodeManager.class){
                if (sOrganNodeManager == null) {
                    sOrganNodeManager = new OrganNodeManager(context);
                }
            }
        }
        return sOrganNodeManager;
    }

    /**
     * The stored context is what SQLiteManager.getInstance receives for every database read and
     * write.
     */
    private OrganNodeManager(Context context){
        mContext = context;
    }
}
