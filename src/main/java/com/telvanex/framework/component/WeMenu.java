/*
 * Builds a drop-down menu from its component. genView inflates the component's children straight
 * into the container's parent instead of returning a view of its own. It takes the WeMenuBody
 * child as the menu body and a WeText or WeIconfont child as the anchor, detaches the body and
 * wires the click listeners. The static showMenuPopup and dismissMenuPopup open and close that
 * body in a PopupWindow below the anchor.
 */
package com.telvanex.framework.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.widget.WeIconfont;
import com.telvanex.framework.widget.WeMenuBody;
import com.telvanex.framework.widget.WeText;

/**
 * execute pull down menu configuration
 */
@Deprecated
public class WeMenu extends WeComponent {


    /**
     * Replaced on each showMenuPopup call and null until the menu is first opened, which
     * dismissMenuPopup allows for.
     */
    PopupWindow popupWindow;
    View anchorView;
    ViewGroup menuBody;
    ViewGroup parentGroup;

    private View.OnClickListener anchorClickListener = new MenuClickListener(this);

    private View.OnClickListener menuItemClickListener = new MenuItemClickListener(this);

    /**
     * show the menu body as a drop down below the anchor view
     */
    static void showMenuPopup(WeMenu menu) {
        menu.popupWindow = new PopupWindow(menu.menuBody, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menu.popupWindow.setContentView(menu.menuBody);
        menu.menuBody.setFocusableInTouchMode(true);
        menu.popupWindow.setFocusable(true);
        // Shifts the popup down by half the height difference: a 120 px parent with an 80 px
        // anchor gives 20 px.
        int offsetY = (menu.parentGroup.getHeight() - menu.anchorView.getHeight()) / 2;
        menu.popupWindow.showAsDropDown(menu.anchorView, 0, offsetY);
        menu.popupWindow.getContentView().setOnTouchListener(new MenuTouchListener(menu));
    }

    static void dismissMenuPopup(WeMenu menu) {
        if (menu.popupWindow != null && menu.popupWindow.isShowing()) {
            menu.popupWindow.dismiss();
        }
    }

    @Override
    protected View genView(LayoutInflater inflater, ViewGroup container) {
        parentGroup = (ViewGroup) container.getParent();
        InflaterManager.getInstance(getActivity()).inflate(getActivity(),mComponent,mAppId,parentGroup,getChildFragmentManager());
        // If several children match, the last one of each kind is used.
        int childCount = parentGroup.getChildCount();
        for(int i=0;i<childCount;i++){
            View child = parentGroup.getChildAt(i);
            if(child instanceof WeMenuBody){
                this.menuBody = (ViewGroup) child;
            } else if(child instanceof WeText || child instanceof WeIconfont){
                anchorView = child;
            }
        }
        if(menuBody!=null){
            // The body must leave parentGroup before it can become the popup's content, since a
            // view can have only one parent.
            parentGroup.removeView(menuBody);
            int count = menuBody.getChildCount();
            for(int i=0;i<count;i++){
                menuBody.getChildAt(i).setOnClickListener(menuItemClickListener);
            }
        }
        if(anchorView!=null){
            anchorView.setOnClickListener(anchorClickListener);
        }
        // Nothing is returned, because the inflated views already sit in parentGroup.
        return null;
    }

}
