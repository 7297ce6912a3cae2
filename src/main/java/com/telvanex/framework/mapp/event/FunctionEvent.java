/*
 * Carries out a click on a mapp component according to the click's target: opening a function in a
 * new BaseActivity, swapping in a template fragment, showing a drop-down popup, toggling the side
 * menu, going back, or showing and closing dialogs. The function id is matched against the params
 * once at construction, and for the BLANK target a choose block can swap it for one call. Targets
 * that open a function store the view's prepared parameters in MappManager keyed by app id and
 * function id, rather than in the intent or fragment arguments.
 */
package com.telvanex.framework.mapp.event;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.telvanex.core.log.LogHelper;
import com.telvanex.framework.ActivityType;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.R;
import com.telvanex.framework.component.WeDialog;
import com.telvanex.framework.component.WeTemplate;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.manager.BindManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.ClickTarget;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Function;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mapp.Template;
import com.telvanex.framework.mapp.condition.Choose;
import com.telvanex.framework.mapp.condition.Otherwise;
import com.telvanex.framework.mapp.condition.When;

import java.util.List;

import org.json.JSONObject;

/**
 * 模拟窗体的交互事件
 */
public class FunctionEvent implements IEvent {

    private static final String TAG = FunctionEvent.class.getSimpleName();

    private View view;
    private String appId;
    private String funId;
    private Click click;
    private JSONObject params;

    private BaseActivity activity;

    public FunctionEvent(View view, Component component, Click click, JSONObject params) {
        this.view = view;
        this.click = click;
        this.params = params;
        this.appId = component.getAppId();
        // Resolved once here from the click's id and the params; CLOSEDIALOG and BACK read the
        // click's raw id instead.
        this.funId = MappUtils.matchFunctionId(click.getFunId(), params);
        // The view's context must be a BaseActivity, or this cast throws ClassCastException.
        this.activity = (BaseActivity) view.getContext();
    }

    /**
     * Walks the popup's view tree depth first; every defined component with a click gets a
     * PopupDismissClickListener bound to this event and the popup, replacing any listener it had.
     */
    private void bindClickListeners(ViewGroup root, PopupWindow popupWindow) {
        if (root == null) {
            return;
        }
        int count = root.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = root.getChildAt(i);
            if (view instanceof Mapp.IDefine) {
                Component component = ((Mapp.IDefine) view).getComponent();
                if (component != null && component.getClick() != null) {
                    view.setOnClickListener(new PopupDismissClickListener(this, popupWindow));
                }
            }
            // Recursion also enters defined components that are themselves view groups, so nested
            // clickable components are reached.
            if (view instanceof ViewGroup) {
                bindClickListeners((ViewGroup) view, popupWindow);
            }
        }
    }

    @Override
    public void fire() {
        View theView = this.view;
        BaseActivity activity = this.activity;
        String appId = this.appId;
        String funId = this.funId;
        Click click = this.click;
        JSONObject params = this.params;
        ClickTarget target = click.getTarget();
        Bundle data;
        Intent intent;
        Template template;
        switch (target) {
            case BLANK:
                // Without a choose, BLANK opens the function id resolved in the constructor.
                if (click.getChoose() != null) {
                    Choose choose = click.getChoose();
                    List<When> when = choose.getWhen();
                    Otherwise otherwise = choose.getOtherwise();
                    boolean met = false;
                    if (when != null) {
                        for (When w : when) {
                            // Only tests that split into at least two parts with dsvalue first are
                            // considered; other whens are skipped, and the first match in list
                            // order wins.
                            String[] ss = MappUtils.splitParamType(w.getTest());
                            if (ss != null && ss.length > 1) {
                                // For example, with params {"type":"b"} and a test keyed on type,
                                // the when matches only when its whole test text contains b.
                                if (ss[0].equals("dsvalue")) {
                                    // optString gives "" for a missing key, and every string
                                    // contains "", so a missing param is checked first and
                                    // matches no dsvalue when.
                                    String o = params.optString(ss[1]);
                                    if (params.has(ss[1]) && w.getTest().contains(o)) {
                                        // This writes a local, so a later fire with no match and
                                        // no otherwise uses the click's own function id again.
                                        funId = w.getFunId();
                                        met = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // The otherwise id applies only when no when matched; with neither, the
                    // constructor's id stays.
                    if (!met && otherwise != null) {
                        funId = otherwise.getFunId();
                    }
                }
                data = new Bundle();
                Bundle param = MappUtils.prepareParams(theView, params);
                //打开BaseActivity
                intent = new Intent(activity, BaseActivity.class);
                intent.putExtra("_activity_type_", ActivityType.FUNCTION.toString());
                // Parameters go to MappManager before the activity starts; only the two ids travel
                // in the intent's data bundle.
                MappManager.getInstance(activity).setParam(appId, funId, param);
                data.putString("__KEY__APPID__", appId);
                data.putString("__KEY__FUNID__", funId);
                intent.putExtra("__KEY__DATA__", data);
                activity.startActivity(intent);
                break;
            case SELF:
                Function selfFunction = MappManager.getInstance(activity).getFunction(appId, funId);
                // A missing function or template is only logged, so the click does nothing on
                // screen.
                if (selfFunction == null) {
                    LogHelper.i(TAG, "can't find the function, id is:" + funId);
                } else {
                    Template selfTemplate = selfFunction.getTemplate();
                    if (selfTemplate == null) {
                        LogHelper.i(TAG, "the function id:" + funId + " has no template.");
                    } else {
                        Bundle bundle = MappUtils.prepareParams(theView, params);
                        MappManager.getInstance(activity).setParam(appId, funId, bundle);
                        WeTemplate fragment = new WeTemplate();
                        Bundle extra = new Bundle();
                        selfTemplate.setAppId(appId);
                        selfTemplate.setFunId(funId);
                        extra.putParcelable("component", selfTemplate);
                        fragment.setArguments(extra);
                        // The fragment replaces whatever is in R.id.container and is tagged with
                        // the function id; binders are notified only after this swap.
                        activity.replaceFragment(R.id.container, fragment, funId);
                        BindManager.getInstance(activity).notifyBinder(click, theView, params);
                    }
                }
                break;
            case DROPMENU:
                // The parent must be a ViewGroup; it is read now to size the vertical offset
                // below.
                ViewGroup parent = (ViewGroup) theView.getParent();
                FrameLayout layout = new FrameLayout(activity);
                Function f = MappManager.getInstance(activity).getFunction(appId, funId);
                if (f == null) {
                    LogHelper.i(TAG, "can't find the function, id is:" + funId);
                    break;
                }
                // The function's template is inflated into the FrameLayout, which becomes the
                // popup content sized to wrap it.
                InflaterManager.getInstance(activity).inflate(activity, f.getTemplate(), appId, layout, null);
                PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setContentView(layout);
                // Listeners are bound after inflation so the popup's clickable components exist.
                bindClickListeners(layout, popupWindow);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                layout.setFocusableInTouchMode(true);
                popupWindow.setFocusable(true);
                // Half the height difference between parent and view, e.g. parent 120 and view 80
                // give 20, so the popup starts 20 pixels below the view's bottom edge, level with
                // the parent's bottom when the view is centered.
                int offset = (parent.getHeight() - theView.getHeight()) / 2;
                popupWindow.showAsDropDown(theView, 0, offset);
                break;
            case SIDEMENULEFT:
            case SIDEMENURIGHT:
                // Both side targets share one toggle: a showing menu is toggled, a hidden one
                // shown, and nothing happens without a menu.
                if (activity.getMenu() != null) {
                    if (activity.getMenu().isMenuShowing()) {
                        activity.getMenu().toggle();
                    } else {
                        activity.getMenu().showMenu();
                    }
                }
                break;
            case BACK:
                // Binders are notified before the broadcasts and before finish, while the activity
                // is still alive.
                BindManager.getInstance(activity).notifyBinder(click, theView, params);
                String navFunId = click.getFunId();
                // With a function id, three broadcasts go out: a nav change carrying the id, then
                // two close requests; the activity finishes either way.
                if (!TextUtils.isEmpty(navFunId)) {
                    Intent intentFun = new Intent("com.telvanex.action.ACTION_NAV_CHANGE");
                    intentFun.putExtra("funid", navFunId);
                    activity.sendBroadcast(intentFun);
                    activity.sendBroadcast(new Intent("com.telvanex.action.ACTION_CLOSE_CREATEAPP_TWO"));
                    activity.sendBroadcast(new Intent("com.telvanex.action.ACTION_CLOSE_BUILD_COMMERCE_APP"));
                }
                activity.finish();
                break;
            case SHOWMODALDIALOG:
            case SHOWDIALOG:
                // Parameters are stored before the function lookup, so they remain stored even
                // when the function is missing.
                Bundle bundle = MappUtils.prepareParams(theView, params);
                MappManager.getInstance(activity).setParam(appId, funId, bundle);
                WeDialog dialog = new WeDialog();
                Bundle dialogBundle = new Bundle();
                FragmentManager fm = activity.getSupportFragmentManager();
                MappManager mappManager = MappManager.getInstance(activity);
                Function fn = mappManager.getFunction(appId, funId);
                if (fn == null) {
                    LogHelper.i(TAG, "can't find the function, id is:" + funId);
                    break;
                }
                template = fn.getTemplate();
                template.setAppId(appId);
                template.setFunId(funId);
                dialogBundle.putParcelable("component", template);
                dialog.setArguments(dialogBundle);
                // SHOWMODALDIALOG makes the dialog non-cancelable, so back presses and outside
                // touches don't dismiss it; SHOWDIALOG stays cancelable.
                dialog.setCancelable(target != ClickTarget.SHOWMODALDIALOG);
                dialog.show(fm, funId);
                // Recorded in the manager, which CLOSEDIALOG later asks to closeDialog.
                mappManager.setDialog(dialog);
                break;
            case CLOSEDIALOG:
                data = new Bundle();
                // Prepared before the dialog closes, from the clicked view and params.
                param = MappUtils.prepareParams(theView, params);
                MappManager.getInstance(activity).closeDialog();
                BindManager.getInstance(activity).notifyBinder(click, theView, params);
                String id = click.getFunId();

                // Only a non-empty click id opens a follow-up function screen, using the click's
                // raw id rather than the matched one.
                if (!TextUtils.isEmpty(id)) {
                    intent = new Intent(activity, BaseActivity.class);
                    intent.putExtra("_activity_type_", ActivityType.FUNCTION.toString());
                    MappManager.getInstance(activity).setParam(appId, id, param);
                    data.putString("__KEY__APPID__", appId);
                    data.putString("__KEY__FUNID__", id);
                    intent.putExtra("__KEY__DATA__", data);
                    activity.startActivity(intent);
                }
                break;
            // Other targets do nothing.
            default:
                break;
        }
    }

}
