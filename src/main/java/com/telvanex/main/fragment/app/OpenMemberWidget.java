/*
 * Picks and shows the membership-purchase body that matches the member grade shown on the hosting
 * page, then fills in its due date and wires up its agreement checkbox. initView reads the grade
 * text, picks one of the "widgetcustom" child components by grade, and inflates it into this
 * widget's container. It then sets the due date, which is one year after the stored term end or
 * one year from today when there is no fixed end. The checkbox keeps its on/off state in its view
 * tag, and each click passes the current grade text to changeCheckBtn. That method then enables or
 * dims the purchase buttons for that grade.
 */
package com.telvanex.main.fragment.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeIconfont;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OpenMemberWidget extends WeWidget {

    private LinearLayout containerLayout;
    private Map<String, Component> components;
    private InflaterManager inflaterManager;
    private WeText member,title,deuTime;
    /**
     * End of the current membership term, read from the MEMBER_TIME constant; may be null, and is
     * the date termTime() parses.
     */
    private String termTimes;
    private WeIconfont checkArg;
    private WeText basBtn,proBtn,comBtn;

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        termTimes=ConstManager.getInstance(getActivity()).getConst("MEMBER_TIME");
        super.initView(inflater, container, savedInstanceState);
        inflaterManager = InflaterManager.getInstance(getActivity());
        // Each child component gets this widget's app and function ids and is keyed by its "id"
        // attribute; with duplicate ids the last one put wins.
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        components = new HashMap<>();
        for (Component cmp : widgetCustoms) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            cmp.setFunId(mFunId);
            components.put(cmp.getAttribute("id"), cmp);
        }
        containerLayout = (LinearLayout) findViewById(R.id.container);
        // member and title are looked up in the activity's views, not this widget's own view, so
        // they must exist elsewhere on the hosting page.
        member = (WeText) getActivity().findViewById(Utils.generateId("member_grade"));
        title=(WeText)getActivity().findViewById(Utils.generateId("open_member"));
        Component managebody = null;
        // Everything below needs member, a non-empty grade text and title all present; if any is
        // missing, nothing is inflated and no due date or listener is set.
        if (member != null) {
            String memberGrade = member.getText().toString();
            if (!WeUtils.isEmptyOrNull(memberGrade)) {
                if (title!=null){
                    // Grades are matched with contains() in this order, so the first label found
                    // wins; text matching none leaves managebody null, so nothing is inflated and
                    // the title keeps its text.
                    if (memberGrade.contains("体验版用户")) {
                        managebody = components.get("open_member");
                        title.setValue("开通会员");
                    } else if (memberGrade.contains("基础版会员")) {
                        managebody = components.get("vt_renew_basis");
                        title.setValue("续费会员");
                    } else if (memberGrade.contains("专业版会员")) {
                        managebody = components.get("vt_renew_major");
                        title.setValue("续费会员");
                    } else if (memberGrade.contains("企业版会员")) {
                        managebody = components.get("vt_renew_company");
                        title.setValue("续费会员");
                    }
                    if (managebody!=null){
                        inflaterManager.inflate(getActivity(), managebody, mAppId, containerLayout, getChildFragmentManager());
                    }
                    // Looked up in this widget's own view only after the inflate call, so views
                    // added by the inflated body can be found.
                    deuTime=(WeText)findViewById(Utils.generateId("due_time"));
                    if (deuTime!=null){
                        // A null term, "9999-12-31" or "永久有效" is treated as having no fixed end,
                        // so the due date counts one year from today instead of from the term end.
                        if (termTimes==null||termTimes.equals("9999-12-31")||termTimes.equals("永久有效")){
                            deuTime.setValue(toMaturity());
                        }else {
                            deuTime.setValue(termTime());
                        }
                        checkArg=(WeIconfont)findViewById(Utils.generateId("reg_check"));
                        basBtn=(WeText)findViewById(Utils.generateId("open_member_basis"));
                        proBtn=(WeText)findViewById(Utils.generateId("open_member_major"));
                        comBtn=(WeText)findViewById(Utils.generateId("open_member_company"));
                        // The checkbox starts checked (tag true), and the Boolean tag is the only
                        // record of its state, so the click handler reads it to decide which way
                        // to flip.
                        if (checkArg!=null){
                            checkArg.setFontActive();
                            checkArg.setTag(true);
                            checkArg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if ((Boolean) checkArg.getTag()){
                                        checkArg.setTag(false);
                                        checkArg.setFontNormal();
                                        // The grade text is read again at click time, so a change
                                        // to the member view after init is reflected here.
                                        changeCheckBtn(false,member.getText().toString());
                                    }else {
                                        checkArg.setTag(true);
                                        checkArg.setFontActive();
                                        changeCheckBtn(true,member.getText().toString());
                                    }
                                }
                            });

                        }

                    }
                }

            }
        }
    }

    /**
     * Sets YEAR to this year plus one and keeps the other fields, then formats as yyyy-MM-dd; on a
     * leap day the lenient Calendar rolls the missing day forward into March.
     */
    public String toMaturity(){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        Calendar curr = Calendar.getInstance();
        curr.set(Calendar.YEAR,curr.get(Calendar.YEAR)+1);
        Date date = curr.getTime();
        String toDate = df.format(date);
        return toDate;
    }

    /**
     * Parses termTimes as yyyy-MM-dd and adds one year; Calendar.add clamps a leap day to the last
     * day of February. Returns null when termTimes does not parse, after printing the exception.
     */
    public String termTime(){
        SimpleDateFormat formatter=new SimpleDateFormat ("yyyy-MM-dd");
        String endDate = null;
        try {
            Date datet=formatter.parse(termTimes);
            Calendar curr = Calendar.getInstance();
            curr.setTime(datet);
            curr.add( Calendar.YEAR, 1 );//加一年
            datet=curr.getTime();//获取时间
            endDate=formatter.format(datet);//加一年时间
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return endDate;
    }

    /**
     * The switch needs the grade text to equal a label exactly, unlike the contains() checks in
     * initView, so text with extra characters matches no case and changes nothing. Enabled buttons
     * get alpha 1 and disabled ones 0.4; a null state would throw NullPointerException from the
     * String switch.
     */
    private void changeCheckBtn(Boolean isEanble,String state){
        if (isEanble){
            switch (state){
                case "体验版用户":
                    // For the first label all three buttons change together, and only if all three
                    // were found; if any one is missing, none of them change.
                    if (basBtn!=null&&proBtn!=null&&comBtn!=null){
                        basBtn.setAlpha(Float.valueOf("1"));
                        proBtn.setAlpha(Float.valueOf("1"));
                        comBtn.setAlpha(Float.valueOf("1"));
                        basBtn.setEnabled(true);
                        proBtn.setEnabled(true);
                        comBtn.setEnabled(true);
                    }
                    break;
                // Each paid grade only toggles its own button and leaves the other two as they
                // are.
                case"基础版会员":
                    if (basBtn!=null){
                        basBtn.setAlpha(Float.valueOf("1"));
                        basBtn.setEnabled(true);
                    }
                    break;
                case"专业版会员":
                    if (proBtn!=null){
                        proBtn.setAlpha(Float.valueOf("1"));
                        proBtn.setEnabled(true);
                    }

                    break;
                case"企业版会员":
                    if (comBtn!=null){
                        comBtn.setAlpha(Float.valueOf("1"));
                        comBtn.setEnabled(true);
                    }

                    break;
            }
        }else {
            // Mirrors the enabled branch case by case, dimming to 0.4 and disabling the same
            // buttons.
            switch (state){
                case "体验版用户":
                    if (basBtn!=null&&proBtn!=null&&comBtn!=null){
                        basBtn.setAlpha(Float.valueOf("0.4"));
                        proBtn.setAlpha(Float.valueOf("0.4"));
                        comBtn.setAlpha(Float.valueOf("0.4"));
                        basBtn.setEnabled(false);
                        proBtn.setEnabled(false);
                        comBtn.setEnabled(false);
                    }

                    break;
                case"基础版会员":
                    if (basBtn!=null){
                        basBtn.setAlpha(Float.valueOf("0.4"));
                        basBtn.setEnabled(false);
                    }

                    break;
                case"专业版会员":
                    if (proBtn!=null){
                        proBtn.setAlpha(Float.valueOf("0.4"));
                        proBtn.setEnabled(false);
                    }

                    break;
                case"企业版会员":
                    if (comBtn!=null){
                        comBtn.setAlpha(Float.valueOf("0.4"));
                        comBtn.setEnabled(false);
                    }

                    break;
            }
        }
    }

    /**
     * The layout's R.id.container is the LinearLayout that receives the inflated body in initView.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }
}
