/*
 * Turns SNS server JSON into model objects, formats post times as short Chinese labels, fills
 * attachment views, and patches a Conversation's counters and lists after the signed-in user acts.
 * getConversation is the main parsing entry: it copies the scalar fields, builds likes,
 * attachments and replies, and then adds one type-specific part chosen by conv_type_id. Each reply
 * is parsed the same way, with likes and attachments keyed by reply_id instead of conv_id. The
 * refresh and remove helpers change a Conversation held in memory and read the current login from
 * the AppManager singleton; only converStaffFullObj writes anything to the database.
 */
package com.telvanex.main.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvanex.core.common.MimeType;
import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.CheckImageActivity;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.data.dao.sns.WeStaffDao;
import com.telvanex.main.listener.CommonEventListener;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.sns.SnsManager;
import com.telvanex.main.model.EnterpriseInfo;
import com.telvanex.main.model.ImageInfo;
import com.telvanex.main.model.LoginSettings;
import com.telvanex.main.model.sns.Attach;
import com.telvanex.main.model.sns.Circle;
import com.telvanex.main.model.sns.Conversation;
import com.telvanex.main.model.sns.ConversationCopy;
import com.telvanex.main.model.sns.Like;
import com.telvanex.main.model.sns.Reply;
import com.telvanex.main.model.sns.Staff;
import com.telvanex.main.model.sns.StaffFull;
import com.telvanex.main.model.sns.Together;
import com.telvanex.main.model.sns.TogetherStaff;
import com.telvanex.main.model.sns.Vote;
import com.telvanex.main.model.sns.VoteOption;
import com.telvanex.main.widget.FlowLayout;
import com.telvanex.main.widget.UCollapsibleTextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class SnsUtil {

    public static final String KEY_RETURNCODE = "returncode";

    public final static int SUCCESS = 0; // 成功
    public final static int OFF_LOGIN = 1; // 注销
    public final static int USERNAME_OR_PASSWORD_ERROR = 2; // 用户名或密码不正确
    public final static int NOT_PERMISSIONS = 3; // 对不起，您暂时还没有权限访问，请联系管理员
    public final static int OTHER_ERROR = 4; // 其他
    public final static int SYS_ERROR = 9999; // 系统错误
    //新鲜事类型
    public final static int CONVERSATION = 0; //普通新鲜事
    public final static int ASK = 1; //有问必答
    public final static int ACTIVE = 2; //组内活动
    public final static int VOTE = 3; //投票
    public final static int COPY_CONVERSATION = 5; //转载新鲜事
    public final static int OUTPUTPLACE = 6; //转载校内新鲜事到网内新鲜事

    public final static int SHARE_CONVERSATION = 98;//新鲜事分享成功

    /**
     * Fills a Conversation the caller already holds; a null jobj leaves it unchanged. The other
     * getConversation builds a new one and has no null check. Both expect a create_staff_obj
     * object plus likes and replys arrays, because the helpers they call read these without
     * checking.
     */
    public static void getConversation(Conversation conv, JSONObject jobj) {
        if (jobj != null) {
            conv.setConvId(jobj.optString("conv_id"));
            conv.setCreateStaff(jobj.optString("create_staff"));
            conv.setCreateStaffObj(converStaffObj(jobj.optJSONObject("create_staff_obj")));
            conv.setPostDate(jobj.optString("post_date"));
            conv.setConvTypeId(jobj.optString("conv_type_id"));
            conv.setConvContent(jobj.optString("conv_content"));
            conv.setCopyNum(converNull(jobj, "copy_num"));
            conv.setReplyNum(converNull(jobj, "reply_num"));
            conv.setAttenNum(converNull(jobj, "atten_num"));
            conv.setLikeNum(converNull(jobj, "like_num"));
            conv.setIscollect(jobj.optString("iscollect"));
            conv.setComeFrom(jobj.optString("comefrom"));
            conv.setLikes(converLikes(jobj, jobj.optString("conv_id")));
            conv.setAttachs(converAttachs(jobj, jobj.optString("conv_id")));
            conv.setReplys(converReplys(jobj, jobj.optString("conv_id")));
            // Type code "02" adds a Together, "03" a Vote and "05" a ConversationCopy. Any other
            // code, such as "00", leaves those three fields unset, so later code must check the
            // type before reading them.
            if ("02".equals(conv.getConvTypeId())) {
                conv.setTogether(converTogether(jobj, jobj.optString("conv_id")));
            }

            if ("03".equals(conv.getConvTypeId())) {
                conv.setVote(converVote(jobj, jobj.optString("conv_id")));
            }

            if ("05".equals(conv.getConvTypeId())) {
                conv.setConvCopy(converConersationCopy(jobj));
            }
            conv.setPostToGroup(jobj.optString("post_to_group"));
        }
    }

    /**
     * Defaults to saving, so every parse through this overload also writes the staff row to the
     * local database.
     */
    public static StaffFull converStaffFullObj(JSONObject obj) {
        return converStaffFullObj(obj, true);
    }

    /**
     * Parses the full staff profile. The server's photo_path becomes the middle-size photo, next
     * to the explicit big and small paths.
     */
    public static StaffFull converStaffFullObj(JSONObject obj, boolean save) {
        StaffFull staff = new StaffFull();
        staff.setLoginAccount(obj.optString("login_account"));
        staff.setNickName(obj.optString("nick_name"));
        staff.setPhotoPathMiddle(obj.optString("photo_path"));
        staff.setPhotoPathBig(obj.optString("photo_path_big"));
        staff.setPhotoPathSmall(obj.optString("photo_path_small"));
        staff.setDeptId(obj.optString("dept_id"));
        staff.setDeptName(obj.optString("dept_name"));
        staff.setEno(obj.optString("eno"));
        staff.setEname(obj.optString("ename"));
        staff.setEshortname(obj.optString("eshortname"));
        staff.setSelfDesc(obj.optString("self_desc"));
        staff.setDuty(obj.optString("duty"));
        staff.setBirthday(obj.optString("birthday"));
        staff.setSpecialty(obj.optString("specialty"));
        staff.setHobby(obj.optString("hobby"));
        staff.setWorkPhone(obj.optString("work_phone"));
        staff.setMobile(obj.optString("mobile"));
        staff.setTotalPoint(obj.optString("total_point"));
        staff.setRegisterDate(obj.optString("register_date"));
        staff.setActiveDate(obj.optString("active_date"));
        staff.setAttenStaffNum(obj.optString("attenstaff_num"));
        staff.setFansNum(obj.optString("fans_num"));
        staff.setPublishNum(obj.optString("publish_num"));
        // A non-empty jid wins over fafa_jid. If jid is missing, optString returns an empty
        // string, so fafa_jid is used.
        if (TextUtils.isEmpty(obj.optString("jid"))) {
            staff.setFafaJid(obj.optString("fafa_jid"));
        } else {
            staff.setFafaJid(obj.optString("jid"));
        }
        staff.setSexId(obj.optString("sex_id"));
        staff.setAuthLevel(obj.optString("auth_level"));
        staff.setMicroUse(obj.optString("micro_use"));
        staff.setMobileIsBind(obj.optString("mobile_is_bind"));
        staff.setCircleid(obj.optString("circle_id"));
        staff.setCirclename(obj.optString("circle_name"));
        // Persists through SQLiteManager with WeStaffDao. Pass save=false when the profile is only
        // needed in memory.
        if (save) {
            SQLiteManager.getInstance(WeApp.get()).save(WeStaffDao.class, staff);
        }
        return staff;
    }

    /**
     * Reads only the identity and avatar fields needed to show an author. The argument must not be
     * null, because each read calls obj directly.
     */
    public static Staff converStaffObj(JSONObject obj) {
        Staff staff = new Staff();
        staff.setLoginAccount(obj.optString("login_account"));
        staff.setNickName(obj.optString("nick_name"));
        staff.setEshortname(obj.optString("eshortname"));
        staff.setPhotoPathMiddle(obj.optString("photo_path"));
        staff.setPhotoPathBig(obj.optString("photo_path_big"));
        staff.setPhotoPathSmall(obj.optString("photo_path_small"));
        return staff;
    }

    /**
     * Each Like gets the given id, which is a conversation id or a reply id depending on the
     * caller. The order of the likes array is kept.
     */
    public static ArrayList<Like> converLikes(JSONObject obj, String id) {
        ArrayList<Like> likes = new ArrayList<Like>();
        JSONArray array = obj.optJSONArray("likes");
        // Needs a likes array. Unlike converAttachs, this does not check for a missing array.
        int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject jobj = array.optJSONObject(i);
            Like like = new Like();
            like.setConvId(id);
            like.setLikeStaff(jobj.optString("like_staff"));
            like.setLikeStaffNickname(jobj.optString("like_staff_nickname"));
            like.setLikeDate(jobj.optString("like_date"));
            likes.add(like);
        }
        return likes;
    }

    /**
     * Keeps the server's order and parses each element with converReply, so every reply gets the
     * parent conversation's id.
     */
    public static ArrayList<Reply> converReplys(JSONObject obj, String id) {
        ArrayList<Reply> replys = new ArrayList<Reply>();
        JSONArray array = obj.optJSONArray("replys");
        int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject jobj = array.optJSONObject(i);
            Reply reply = converReply(jobj, id);
            replys.add(reply);
        }
        return replys;
    }

    /**
     * Like conversations, a reply must carry a reply_staff_obj object and a likes array.
     */
    public static Reply converReply(JSONObject obj, String id) {
        Reply reply = new Reply();
        reply.setConvId(id);
        reply.setReplyId(obj.optString("reply_id"));
        reply.setReplyStaff(obj.optString("reply_staff"));
        reply.setReplyStaffObj(converStaffObj(obj.optJSONObject("reply_staff_obj")));
        reply.setReplyDate(obj.optString("reply_date"));
        reply.setReplyContent(obj.optString("reply_content"));
        reply.setReplyTo(obj.optString("reply_to"));
        reply.setReplyToNickname(obj.optString("reply_to_nickname"));
        try {
            // optLong gives 0 when like_num is missing or is not numeric text.
            reply.setLikeNum(obj.optLong("like_num"));
        } catch (Exception e) {
            reply.setLikeNum(0l);
        }
        reply.setComeFrom(obj.optString("comefrom"));
        // Likes and attachments under a reply are tagged with reply_id, not the conversation id,
        // so they can be told apart from the conversation's own.
        reply.setLikes(converLikes(obj, obj.optString("reply_id")));
        reply.setAttachs(converAttachs(obj, obj.optString("reply_id")));
        return reply;
    }

    /**
     * Returns an empty list when there is no attachs array, so posts without files are fine. Every
     * Attach gets the given owner id.
     */
    public static ArrayList<Attach> converAttachs(JSONObject obj, String id) {
        new Attach.ComparatorAttach();
        ArrayList<Attach> attachs = new ArrayList<Attach>();
        JSONArray array = obj.optJSONArray("attachs");
        if (array != null) {
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject jobj = array.optJSONObject(i);
                Attach attach = new Attach();
                attach.setAttachId(jobj.optString("attach_id"));
                attach.setFileName(jobj.optString("file_name"));
                attach.setFileExt(jobj.optString("file_ext"));
                attach.setUpByStaff(jobj.optString("up_by_staff"));
                attach.setUpDate(jobj.optString("up_date"));
                attach.setConvId(id);
                attachs.add(attach);
            }
        }
        return attachs;
    }

    /**
     * Expects a nested together object that holds the event fields and a together_staffs array.
     * The conversation id is stamped on the Together and on each participant.
     */
    public static Together converTogether(JSONObject obj, String id) {
        Together together = new Together();
        JSONObject jobj = obj.optJSONObject("together");
        together.setConvId(id);
        together.setTitle(jobj.optString("title"));
        together.setWillDate(jobj.optString("will_date"));
        together.setWillDur(jobj.optString("will_dur"));
        together.setWillAddr(jobj.optString("will_addr"));
        together.setTogetherDesc(jobj.optString("together_desc"));
        // Participants are added through addTogetherStaffs, which appends to the Together's own
        // list.
        together.addTogetherStaffs(converTogetherStaff(jobj, id));
        return together;
    }

    /**
     * Needs a together_staffs array, even if it is empty. Staff ids and names are kept in server
     * order.
     */
    public static ArrayList<TogetherStaff> converTogetherStaff(JSONObject obj, String id) {
        ArrayList<TogetherStaff> togetherStaffs = new ArrayList<TogetherStaff>();
        JSONArray array = obj.optJSONArray("together_staffs");
        int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject jobj = array.optJSONObject(i);
            TogetherStaff togetherStaff = new TogetherStaff();
            togetherStaff.setConvId(id);
            togetherStaff.setStaffId(jobj.optString("staff_id"));
            togetherStaff.setStaffName(jobj.optString("staff_name"));
            togetherStaffs.add(togetherStaff);
        }
        return togetherStaffs;
    }

    /**
     * Expects a nested vote object. vote_all_num and vote_user_num become 0 if missing.
     * votePercentage can later use vote_all_num as the denominator against each option's vote_num.
     */
    public static Vote converVote(JSONObject obj, String id) {
        Vote vote = new Vote();
        JSONObject jobj = obj.optJSONObject("vote");
        vote.setConvId(id);
        vote.setTitle(jobj.optString("title"));
        vote.setVoteAllNum(jobj.optLong("vote_all_num"));

        vote.setIsMulti(jobj.optString("is_multi"));
        vote.setFinishDate(jobj.optString("finishdate"));
        // Options are keyed by the conversation id, not by an option-level owner.
        vote.setVoteOptions(converVoteOptions(jobj, id));
        vote.setIsVoted(jobj.optString("isvoted"));
        vote.setVoteUserNum(jobj.optLong("vote_user_num"));
        return vote;
    }

    /**
     * Needs a vote_options array. Each option's vote_num defaults to 0 through optLong.
     */
    public static ArrayList<VoteOption> converVoteOptions(JSONObject obj, String id) {
        ArrayList<VoteOption> options = new ArrayList<VoteOption>();
        JSONArray array = obj.optJSONArray("vote_options");
        int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject jobj = array.optJSONObject(i);
            VoteOption voteOption = new VoteOption();
            voteOption.setConvId(id);
            voteOption.setOptionId(jobj.optString("option_id"));
            voteOption.setOptionDesc(jobj.optString("option_desc"));
            voteOption.setVoteNum(jobj.optLong("vote_num"));
            options.add(voteOption);
        }
        return options;
    }

    /**
     * Parses the embedded original of a reposted conversation from the conv_copy object, which
     * must be present.
     */
    public static ConversationCopy converConersationCopy(JSONObject obj) {
        ConversationCopy convCopy = new ConversationCopy();
        JSONObject jobj = obj.optJSONObject("conv_copy");
        String id = jobj.optString("conv_id");
        // If the embedded conv_id is empty, the copy is returned with a null id and no other
        // fields. Callers can test getConvId() for null to see this case.
        if (WeUtils.isEmptyOrNull(id)) {
            convCopy.setConvId(null);
        } else {
            convCopy.setConvId(id);
            convCopy.setCreateStaff(jobj.optString("create_staff"));
            convCopy.setCreateStaffObj(converStaffObj(jobj.optJSONObject("create_staff_obj")));
            convCopy.setPostDate(jobj.optString("post_date"));
            convCopy.setConvTypeId(jobj.optString("conv_type_id"));
            convCopy.setConvContent(jobj.optString("conv_content"));
            convCopy.setCopyNum(converNull(jobj, "copy_num"));
            convCopy.setReplyNum(converNull(jobj, "reply_num"));
            convCopy.setAttenNum(converNull(jobj, "atten_num"));
            convCopy.setLikeNum(converNull(jobj, "like_num"));
            convCopy.setComeFrom(jobj.optString("comefrom"));
            convCopy.setLikes(converLikes(jobj, id));
            convCopy.setAttachs(converAttachs(jobj, id));
        }
        return convCopy;
    }

    /**
     * Same mapping as the fill-in overload, but it allocates the Conversation and does not guard
     * against a null jobj.
     */
    public static Conversation getConversation(JSONObject jobj) {
        Conversation conv = new Conversation();
        conv.setConvId(jobj.optString("conv_id"));
        conv.setCreateStaff(jobj.optString("create_staff"));
        conv.setCreateStaffObj(converStaffObj(jobj.optJSONObject("create_staff_obj")));
        conv.setPostDate(jobj.optString("post_date"));
        conv.setConvTypeId(jobj.optString("conv_type_id"));
        conv.setConvContent(jobj.optString("conv_content"));
        conv.setCopyNum(converNull(jobj, "copy_num"));
        conv.setReplyNum(converNull(jobj, "reply_num"));
        conv.setAttenNum(converNull(jobj, "atten_num"));
        conv.setLikeNum(converNull(jobj, "like_num"));
        conv.setIscollect(jobj.optString("iscollect"));
        conv.setComeFrom(jobj.optString("comefrom"));
        conv.setLikes(converLikes(jobj, jobj.optString("conv_id")));
        conv.setAttachs(converAttachs(jobj, jobj.optString("conv_id")));
        conv.setReplys(converReplys(jobj, jobj.optString("conv_id")));

        // The same rules apply: "02" gives a Together, "03" a Vote and "05" a ConversationCopy,
        // matching getConversationType's numbers 2, 3 and 5.
        if ("02".equals(conv.getConvTypeId())) {
            conv.setTogether(converTogether(jobj, jobj.optString("conv_id")));
        }

        if ("03".equals(conv.getConvTypeId())) {
            conv.setVote(converVote(jobj, jobj.optString("conv_id")));
        }

        if ("05".equals(conv.getConvTypeId())) {
            conv.setConvCopy(converConersationCopy(jobj));
        }
        conv.setPostToGroup(jobj.optString("post_to_group"));

        return conv;
    }

    /**
     * Reads the top array of a circle response into lightweight Staff objects in server order. The
     * array must be present.
     */
    public static List<Staff> getCircleTops(JSONObject json) {
        List<Staff> tops = new ArrayList<Staff>();
        JSONArray array = json.optJSONArray("top");
        int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject jobj = array.optJSONObject(i);
            tops.add(converStaffObj(jobj));
        }
        return tops;
    }

    /**
     * Flat field copy. Note that classify_name is stored as the circle's class name, and counts
     * such as staff_num stay as strings.
     */
    public static Circle getCircle(JSONObject jobj) {
        Circle circle = new Circle();
        circle.setCircleId(jobj.optString("circle_id"));
        circle.setCircleName(jobj.optString("circle_name"));
        circle.setCircleDesc(jobj.optString("circle_desc"));
        circle.setLogoPath(jobj.optString("logo_path"));
        circle.setCreateStaff(jobj.optString("create_staff"));
        circle.setCreateDate(jobj.optString("create_date"));
        circle.setManager(jobj.optString("manager"));
        circle.setJoinMethod(jobj.optString("join_method"));
        circle.setEnterpriseNo(jobj.optString("enterprise_no"));
        circle.setNetworkDomain(jobj.optString("network_domain"));
        circle.setAllowCopy(jobj.optString("allow_copy"));
        circle.setLogoPathSmall(jobj.optString("logo_path_small"));
        circle.setLogoPathBig(jobj.optString("logo_path_big"));
        circle.setFafaGroupId(jobj.optString("fafa_groupid"));
        circle.setStaffNum(jobj.optString("staff_num"));
        circle.setClassName(jobj.optString("classify_name"));
        return circle;
    }

    /**
     * Flat copy of enterprise fields. Missing keys become empty strings through optString.
     */
    public static EnterpriseInfo getEnterpriseInfo(JSONObject jobj) {
        EnterpriseInfo enterpriseInfo = new EnterpriseInfo();
        enterpriseInfo.setEno(jobj.optString("eno"));
        enterpriseInfo.setEnoMail(jobj.optString("eno_mail"));
        enterpriseInfo.setDomainName(jobj.optString("domain_name"));
        enterpriseInfo.setEnoLevel(jobj.optString("eno_level"));
        enterpriseInfo.setVipLevel(jobj.optString("vip_level"));
        enterpriseInfo.seteDomain(jobj.optString("edomain"));
        enterpriseInfo.seteName(jobj.optString("ename"));
        enterpriseInfo.setCreateStaff(jobj.optString("create_staff"));
        enterpriseInfo.setSysManager(jobj.optString("sys_manager"));
        enterpriseInfo.setmStyle(jobj.optString("mstyle"));
        enterpriseInfo.setEwww(jobj.optString("ewww"));
        enterpriseInfo.setAddr(jobj.optString("addr"));
        enterpriseInfo.setTelephone(jobj.optString("telephone"));
        enterpriseInfo.setLogoPath(jobj.optString("logo_path"));
        enterpriseInfo.setFax(jobj.optString("fax"));
        enterpriseInfo.setCircleId(jobj.optString("circle_id"));
        enterpriseInfo.setCircleName(jobj.optString("circle_name"));
        return enterpriseInfo;
    }

    /**
     * Gives 0 when the field's string form is empty by WeUtils.isEmptyOrNull. Otherwise it uses
     * optLong, which also gives 0 for non-numeric text. For example "12" gives 12 and "" gives 0.
     */
    public static long converNull(JSONObject obj, String attr) {
        long res = 0;
        String str = obj.optString(attr);
        if (!WeUtils.isEmptyOrNull(str)) {
            res = obj.optLong(attr);
        }
        return res;
    }

    /**
     * Parses text in the yyyy-MM-dd HH:mm:ss pattern and hands the Date to the relative formatter
     * below.
     */
    public static String formatDate(String date) {
        return formatDate(WeUtils.formatDate(date, "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Builds a relative label for a post time. Under a minute gives seconds, under an hour gives
     * minutes, and then it checks same day, other year or same year. Hours are not padded; minutes
     * are padded to two digits by DecimalFormat("00").
     */
    public static String formatDate(@NonNull Date formatDate) {
        long minute = 60 * 1000;
        StringBuffer res = new StringBuffer();
        try {
            DecimalFormat dcf = new DecimalFormat("00");
            long formatLong = formatDate.getTime();
            Calendar calendar = Calendar.getInstance();
            Date currentDate = calendar.getTime();
            long currentLong = System.currentTimeMillis();

            //时间差
            AppManager.getInstance(WeApp.get());
            // Login settings may be null, for example before login. The server offset then counts
            // as 0.
            LoginSettings settings = AppManager.getLoginSettings();
            // The login's server_time is this clock's lead over the server's; taking it off gives
            // the server's now.
            long elapsed = currentLong - (settings == null ? 0 : settings.getServerTime()) - formatLong;
            // Example: elapsed 45,000 ms gives r=45 and "45秒钟前".
            if (elapsed < minute) {
                long r = elapsed / 1000;
                // Under one second, and any negative elapsed from a post time ahead of the
                // adjusted clock, both show as "1秒钟前", never 0 or a negative number.
                if (r <= 0) {
                    res.append("1").append("秒钟前");
                } else {
                    res.append(r).append("秒钟前");
                }
            } else if (elapsed >= minute && elapsed < 60 * minute) {
                long r = elapsed / minute;
                res.append(r).append("分钟前");
            } else if (formatDate.getYear() == currentDate.getYear() && (formatDate.getMonth() + 1) == (currentDate.getMonth() + 1) && formatDate.getDate() == currentDate.getDate()) {
                res.append("今天").append(formatDate.getHours()).append(":").append(dcf.format(formatDate.getMinutes()));
            } else if (formatDate.getYear() != currentDate.getYear()) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(formatDate);
                res.append(cal.get(Calendar.YEAR)).append("年");
                res.append(formatDate.getMonth() + 1).append("月").append(formatDate.getDate()).append("日 ");
                res.append(formatDate.getHours()).append(":").append(dcf.format(formatDate.getMinutes()));
            } else {
                res.append(formatDate.getMonth() + 1).append("月").append(formatDate.getDate()).append("日 ");
                res.append(formatDate.getHours()).append(":").append(dcf.format(formatDate.getMinutes()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res.toString();
    }

    /**
     * Formats an absolute millisecond time by calendar day only, with no seconds or minutes-ago
     * forms. Today and yesterday show the time; older dates do not.
     */
    public static String formatDate(long timeMillis) {
        StringBuffer res = new StringBuffer();
        try {
            DecimalFormat dcf = new DecimalFormat("00");
            Date formatDate = new Date(timeMillis);
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            Date currentDate = calendar.getTime();

            // Yesterday is found by taking one calendar day away, so month and year boundaries
            // work.
            Calendar yesterCalendar = Calendar.getInstance(TimeZone.getDefault());
            yesterCalendar.add(Calendar.DATE, -1);
            Date yesterDate = yesterCalendar.getTime();

            // The today label has a space after "今天"; the yesterday label has none.
            if (formatDate.getYear() == currentDate.getYear() && (formatDate.getMonth() + 1) == (currentDate.getMonth() + 1) && formatDate.getDate() == currentDate.getDate()) {
                res.append("今天 ").append(formatDate.getHours()).append(":").append(dcf.format(formatDate.getMinutes()));
            } else if (formatDate.getYear() == yesterDate.getYear() && (formatDate.getMonth() + 1) == (yesterDate.getMonth() + 1) && formatDate.getDate() == yesterDate.getDate()) {
                res.append("昨天").append(formatDate.getHours()).append(":").append(dcf.format(formatDate.getMinutes()));
            } else if (formatDate.getYear() != currentDate.getYear()) {
                Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                cal.setTime(formatDate);
                res.append(cal.get(Calendar.YEAR)).append("年");
                res.append(formatDate.getMonth() + 1).append("月").append(formatDate.getDate()).append("日 ");
            } else {
                res.append(formatDate.getMonth() + 1).append("月").append(formatDate.getDate()).append("日 ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res.toString();
    }


    /**
     * Maps a type code to the constants above: empty gives CONVERSATION (0), "03" gives 3 (VOTE)
     * and "05" gives 5 (COPY_CONVERSATION). Text that is not numeric makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static int getConversationType(String type) {
        return (WeUtils.isEmptyOrNull(type) ? SnsUtil.CONVERSATION : Integer.valueOf(type));
    }

    /**
     * Returns the share of votes as a percentage with two decimals and no percent sign. Example:
     * allNum 8 and num 3 give 37.50.
     */
    public static String votePercentage(long allNum, long num) {
        DecimalFormat df = new DecimalFormat("0.00");
        double res;
        if (allNum == 0 && num == 0) {
            res = 0;
        } else {
            // Multiplying by 1.00 makes the division floating-point. Without it, long division
            // would turn 3/8 into 0.
            res = num / (allNum * 1.00) * 100;
        }

        return df.format(res);
    }

    /**
     * Joins participant names with a space after each name, including the last one.
     */
    public static void setTogetherStaff(TextView view, Together together) {
        StringBuffer togetherStaff = new StringBuffer();
        for (TogetherStaff to : together.getTogetherStaffs()) {
            togetherStaff.append(to.getStaffName()).append(" ");
        }
        view.setText(togetherStaff.toString());
    }

    /**
     * Both overloads pass the content to EmotesUtils.setHtmlString with the same fixed false flag.
     * The isOncilick argument is passed through as is.
     */
    public static void setContent(TextView view, String content, boolean isOncilick) {
        EmotesUtils.setHtmlString(view, content, false, isOncilick);
    }

    public static void setContent(UCollapsibleTextView view, String content, boolean isOncilick) {
        EmotesUtils.setHtmlString(view, content, false, isOncilick);
    }

    /**
     * Rebuilds the attachment strip. Attachments for which MimeType.getMimeType returns 1 get a
     * clickable thumbnail. Every other one gets an icon and a name, chosen by the first extension
     * pattern that matches, in the order doc, pdf, ppt, xls, zip, media, other.
     */
    public static void setAttach(final Context context, final List<Attach> attachs, FlowLayout view) {
        // With no attachments the strip is only hidden. Its old children are removed only when a
        // non-empty list is shown.
        if (attachs.size() > 0) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view.setVisibility(View.VISIBLE);
            // Clears earlier children so that a recycled view does not show another post's files.
            view.removeAllViews();
            for (Attach attach : attachs) {
                String fileId = attach.getAttachId();
                String fileExt = attach.getFileExt();
                int mimeType = MimeType.getMimeType(fileExt);
                View v;
                // The thumbnail's tag is the attachment id. The click handler uses the tag to find
                // which image was tapped.
                if (mimeType == 1) {
                    v = layoutInflater.inflate(R.layout.layout_sns_attach_img, null);
                    ImageView image = (ImageView) v.findViewById(R.id.attach_img);
                    image.setImageResource(R.drawable.public_head_loading);
                    v.setTag(fileId);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The viewer gets every image attachment in list order. pageIndex is
                            // the 1-based position of the tapped one among the images alone. For
                            // example, with [doc, imgA, imgB], tapping imgB gives page 2. It stays
                            // 1 if nothing matches.
                            int pageIndex = 1;
                            String id = (String) v.getTag();
                            ArrayList<ImageInfo> infos = new ArrayList<ImageInfo>();
                            for (int i = 0; i < attachs.size(); i++) {
                                String fileId = attachs.get(i).getAttachId();
                                String fileExt = attachs.get(i).getFileExt();
                                if (MimeType.getMimeType(fileExt) == 1) {
                                    ImageInfo info = new ImageInfo();
                                    info.setId(fileId);
                                    info.setUri(UILHelper.getURL(2, fileId));
                                    infos.add(info);
                                    // pageIndex is the list size right after the add, so it is the
                                    // 1-based position of that image.
                                    if (fileId.equals(id)) {
                                        pageIndex = infos.size();
                                    }
                                }
                            }
                            Intent intent = new Intent(context, CheckImageActivity.class);
                            // Android needs NEW_TASK when starting an activity from a Context that
                            // is not an Activity, and this helper accepts any Context.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putParcelableArrayListExtra("image_check", infos);
                            intent.putExtra("image_page", pageIndex);
                            context.startActivity(intent);
                        }
                    });

                    // Test-decodes any cached copy at 80 dp. A file that cannot be decoded is
                    // deleted. A good decode is recycled at once, because the bitmap only served
                    // as a check before displayImageSmall loads the thumbnail.
                    File file = UILHelper.getFile(1, fileId);
                    Bitmap bm = WeUtils.loadImage(file.getAbsolutePath(), (int) Utils.dipToPx(context, 80f), (int) Utils.dipToPx(context, 80f));
                    if (bm == null) {
                        file.delete();
                    } else {
                        bm.recycle();
                    }
                    UILHelper.displayImageSmall(fileId, image, R.drawable.public_head_loading, false);
                    view.addView(v);
                } else if (mimeType != 1 && fileExt.matches(MimeType.regDoc)) {
                    v = layoutInflater.inflate(R.layout.layout_sns_attach_other, null);
                    setAttachOther(context, view, v, R.drawable.doc, attach);
                } else if (mimeType != 1 && fileExt.matches(MimeType.regPdf)) {
                    v = layoutInflater.inflate(R.layout.layout_sns_attach_other, null);
                    setAttachOther(context, view, v, R.drawable.pdf, attach);
                } else if (mimeType != 1 && fileExt.matches(MimeType.regPpt)) {
                    v = layoutInflater.inflate(R.layout.layout_sns_attach_other, null);
                    setAttachOther(context, view, v, R.drawable.ppt, attach);
                } else if (mimeType != 1 && fileExt.matches(MimeType.regXls)) {
                    v = layoutInflater.inflate(R.layout.layout_sns_attach_other, null);
                    setAttachOther(context, view, v, R.drawable.xls, attach);
                } else if (mimeType != 1 && fileExt.matches(MimeType.regZip)) {
                    v = layoutInflater.inflate(R.layout.layout_sns_attach_other, null);
                    setAttachOther(context, view, v, R.drawable.zip, attach);
                } else if (mimeType != 1 && fileExt.matches(MimeType.regMedia)) {
                    v = layoutInflater.inflate(R.layout.layout_sns_attach_other, null);
                    setAttachOther(context, view, v, R.drawable.media, attach);
                } else {
                    v = layoutInflater.inflate(R.layout.layout_sns_attach_other, null);
                    setAttachOther(context, view, v, R.drawable.otherfileicon, attach);
                }
            }
        } else {
            view.setVisibility(View.GONE);
        }

    }

    /**
     * Same icon choice as setAttach, for a single ImageView. Image types load filePath through
     * UILHelper instead of showing an icon.
     */
    public static void setAttachImageView(Context context, ImageView view, String filePath, String fileExt) {
        if (MimeType.getMimeType(fileExt) == 1) {
            UILHelper.loadImageUrl(filePath, view, 0);
        } else if (fileExt.matches(MimeType.regDoc)) {
            view.setImageResource(R.drawable.doc);
        } else if (fileExt.matches(MimeType.regPdf)) {
            view.setImageResource(R.drawable.pdf);
        } else if (fileExt.matches(MimeType.regPpt)) {
            view.setImageResource(R.drawable.ppt);
        } else if (fileExt.matches(MimeType.regXls)) {
            view.setImageResource(R.drawable.xls);
        } else if (fileExt.matches(MimeType.regZip)) {
            view.setImageResource(R.drawable.zip);
        } else if (fileExt.matches(MimeType.regMedia)) {
            view.setImageResource(R.drawable.media);
        } else {
            view.setImageResource(R.drawable.otherfileicon);
        }
    }

    /**
     * Fills an icon-and-name row, labelled as name.ext, adds it to the parent and tags it with its
     * Attach. A click passes that Attach, taken from the tag, to the listener.
     */
    public static void setAttachOther(final ViewGroup view, final View v, final int res, final Attach attach, final CommonEventListener fileSnsPushClick) {
        ImageView image = (ImageView) v.findViewById(R.id.attach_other);
        TextView text = (TextView) v.findViewById(R.id.attach_name);
        image.setImageResource(res);
        text.setText(attach.getFileName() + "." + attach.getFileExt());
        view.addView(v);
        v.setTag(attach);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileSnsPushClick.onEvent(v.getTag());
            }
        });
    }

    /**
     * Same as the overload above but without a click listener. The Attach is only stored as the
     * view's tag.
     */
    public static void setAttachOther(Context context, final ViewGroup view, final View v, final int res, final Attach attach) {
        ImageView image = (ImageView) v.findViewById(R.id.attach_other);
        TextView text = (TextView) v.findViewById(R.id.attach_name);
        image.setImageResource(res);
        text.setText(attach.getFileName() + "." + attach.getFileExt());
        view.addView(v);
        v.setTag(attach);
    }

    /**
     * All the count helpers add the delta as given. Pass a negative value, such as -1, to lower a
     * count.
     */
    public static void refreshReplyNum(Conversation conversation, int replyCount) {
        long count = (conversation.getReplyNum() + replyCount);
        conversation.setReplyNum(count);
    }

    public static void refreshCopyNum(Conversation conversation, int copyCount) {
        long count = (conversation.getCopyNum() + copyCount);
        conversation.setCopyNum(count);
    }

    /**
     * Also marks the conversation as collected with "1". removeAttenNum sets "0" and also adds its
     * delta, so its caller must pass a negative number.
     */
    public static void refreshAttenNum(Conversation conversation, int attenCount) {
        long count = (conversation.getAttenNum() + attenCount);
        conversation.setAttenNum(count);
        conversation.setIscollect("1");
    }

    /**
     * Adds the delta and puts a Like for the current user at the top of the list. Only the staff
     * account and nickname are set on it; its id and date stay empty.
     */
    public static void refreshLikeNum(Conversation conversation, int likeCount) {
        long count = (conversation.getLikeNum() + likeCount);
        Like like = new Like();
        ArrayList<Like> likes = conversation.getLikes();
        like.setLikeStaff(AppManager.getInstance(WeApp.get()).getLoginAccount());
        like.setLikeStaffNickname(AppManager.getInstance(WeApp.get()).getStaffFull().getNickName());
        // Index 0 puts the new like first. The list from getLikes is changed in place and then set
        // back.
        likes.add(0, like);
        conversation.setLikeNum(count);
        conversation.setLikes(likes);
    }

    public static void removeAttenNum(Conversation conversation, int attenCount) {
        long count = (conversation.getAttenNum() + attenCount);
        conversation.setAttenNum(count);
        conversation.setIscollect("0");
    }

    /**
     * Removes the current user's like and adds the delta, so pass -1 to lower the count.
     */
    public static void removeLikeNum(Conversation conversation, int likeCount) {
        long count = (conversation.getLikeNum() + likeCount);
        Like like = null;
        ArrayList<Like> likes = conversation.getLikes();
        // The loop keeps the last match. If no like matches, remove(null) leaves the list
        // unchanged, but the count is still adjusted.
        for (int i = 0; i < likes.size(); i++) {
            if (likes.get(i).getLikeStaff().equals(AppManager.getInstance(WeApp.get()).getLoginAccount())) {
                like = likes.get(i);
            }
        }
        likes.remove(like);
        conversation.setLikeNum(count);
        conversation.setLikes(likes);
    }

    /**
     * Appends the current user as a participant by login account and nickname. The conversation
     * must already hold a Together, that is, type "02".
     */
    public static void addTogetherStaff(Conversation conversation) {
        TogetherStaff tf = new TogetherStaff();
        tf.setStaffId(AppManager.getInstance(WeApp.get()).getLoginAccount());
        tf.setStaffName(AppManager.getInstance(WeApp.get()).getStaffFull().getNickName());
        conversation.getTogether().addTogetherStaff(tf);
    }

    /**
     * Removes the participant whose staff id equals the current login account.
     */
    public static void removeTogetherStaff(Conversation conversation) {
        String id = AppManager.getInstance(WeApp.get()).getLoginAccount();
        conversation.getTogether().removeTogetherStaff(id);
    }

    /**
     * Adjusts the copy count of the embedded original. It needs a ConversationCopy, that is, a
     * type "05" conversation.
     */
    public static void refreshCopyCopyNum(Conversation conversation, int copyCount) {
        long count = (conversation.getConvCopy().getCopyNum() + copyCount);
        conversation.getConvCopy().setCopyNum(count);
    }

    /**
     * Adds one to the new-conversation count of the circle currently held by SnsManager.
     */
    public static void refreshCircleConvNum() {
        SnsManager sm = SnsManager.getInstance(WeApp.get());
        sm.getCircle().setNewConvNum(sm.getCircle().getNewConvNum() + 1);
    }
}
