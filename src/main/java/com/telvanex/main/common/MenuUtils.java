/*
 * Holds integer keys for menu entries and builds lists of MenuInfo items for the extra-actions
 * panels of chat screens, each item given an icon resource, a label and the same icon again. Each
 * public getter builds a new ArrayList on every call, so a caller can change its list without
 * affecting any other caller. The private static lists are filled once, when the class loads, by
 * static initializer blocks that run in the order they appear. Those blocks use the four-argument
 * MenuInfo constructor with false as the last argument, while the getters use the three-argument
 * one.
 */
package com.telvanex.main.common;

import com.telvanex.main.R;
import com.telvanex.main.model.MenuInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名： MenuUtils
 */
public class MenuUtils {

	/***************************** 菜单Key值表示 **************************************/

	public static final int MENU_SETTING = 1;

	public static final int MENU_LOGOUT = 2;

	public static final int MENU_HELP = 3;

	public static final int MENU_EXIT = 4;

	public static final int MENU_LOGIN = 5;

	public static final int MENU_SERCH_FRIEND = 6;

	public static final int MENU_GROUP_ACCURATE = 7;

	public static final int MENU_GROUP_CATEGORY = 8;

	public static final int MENU_CLEAR_LIST = 9;

	public static final int MENU_ADD_FRIEND = 10;

	public static final int MENU_ADD_GROUP = 11;

	/**
	 * The keys are not contiguous: 12 to 14 are unused here and COMMONLANGUAGE takes 16 between 15
	 * and 17, so a new key must be checked against all of them to avoid a duplicate.
	 */
	public static final int MENU_ABOUT = 15;

	public static final int MENU_SETTING_LOGIN = 17;

	public static final int COMMONLANGUAGE = 16;

	public static final int MENU_CREATE_GROUP = 18;

	public static final int MENU_CREATE_CIRCLE = 19;

    /**
     * Filled by the static block below when the class is first loaded.
     */
    private static List<MenuInfo> chatGroupMoreMenus = new ArrayList<MenuInfo>();
    static
    {
        chatGroupMoreMenus.add(new MenuInfo(R.drawable.menuicon_pic, "图片", R.drawable.menuicon_pic, false));
        chatGroupMoreMenus.add(new MenuInfo(R.drawable.menuicon_camera, "拍照", R.drawable.menuicon_camera, false));
        chatGroupMoreMenus.add(new MenuInfo(R.drawable.menuicon_video, "短视频", R.drawable.menuicon_video, false));
        chatGroupMoreMenus.add(new MenuInfo(R.drawable.menuicon_qrcode, "扫一扫", R.drawable.menuicon_qrcode, false));
        chatGroupMoreMenus.add(new MenuInfo(R.drawable.menuicon_position, "我的位置", R.drawable.menuicon_position, false));
    }

    private static List<MenuInfo> chatCircleMoreMenus = new ArrayList<MenuInfo>();
    static
    {
        chatGroupMoreMenus.add(new MenuInfo(R.drawable.menuicon_pic, "图片", R.drawable.menuicon_pic, false));
        chatGroupMoreMenus.add(new MenuInfo(R.drawable.menuicon_camera, "拍照", R.drawable.menuicon_camera, false));
        chatGroupMoreMenus.add(new MenuInfo(R.drawable.menuicon_video, "短视频", R.drawable.menuicon_video, false));
        chatGroupMoreMenus.add(new MenuInfo(R.drawable.menuicon_qrcode, "扫一扫", R.drawable.menuicon_qrcode, false));
        chatGroupMoreMenus.add(new MenuInfo(R.drawable.menuicon_position, "我的位置", R.drawable.menuicon_position, false));
    }

    /**
     * Six items; this list also has the IP call entry with menuicon_tel, between camera and short
     * video.
     */
    private static List<MenuInfo> moreMenus = new ArrayList<MenuInfo>();
    static
    {
        moreMenus.add(new MenuInfo(R.drawable.menuicon_pic, "图片", R.drawable.menuicon_pic, false));
        moreMenus.add(new MenuInfo(R.drawable.menuicon_camera, "拍照", R.drawable.menuicon_camera, false));
        moreMenus.add(new MenuInfo(R.drawable.menuicon_tel, "IP通话", R.drawable.menuicon_tel, false));
        moreMenus.add(new MenuInfo(R.drawable.menuicon_video, "短视频", R.drawable.menuicon_video, false));
        moreMenus.add(new MenuInfo(R.drawable.menuicon_qrcode, "扫一扫", R.drawable.menuicon_qrcode, false));
        moreMenus.add(new MenuInfo(R.drawable.menuicon_position, "我的位置", R.drawable.menuicon_position, false));
    }

    /**
     * Six items: the five of getIMChatMenus() followed by a file entry that uses otherfileicon for
     * both icons.
     */
    public static List<MenuInfo> getIMChatMenus(boolean isFriend)
    {
        List<MenuInfo> menus = new ArrayList<MenuInfo>();
        menus.add(new MenuInfo(R.drawable.menuicon_pic, "图片", R.drawable.menuicon_pic));
        menus.add(new MenuInfo(R.drawable.menuicon_camera, "拍照", R.drawable.menuicon_camera));
        menus.add(new MenuInfo(R.drawable.menuicon_video, "短视频", R.drawable.menuicon_video));
        menus.add(new MenuInfo(R.drawable.menuicon_file, "名片", R.drawable.menuicon_file));
        menus.add(new MenuInfo(R.drawable.menuicon_position, "位置", R.drawable.menuicon_position));
        menus.add(new MenuInfo(R.drawable.otherfileicon, "文件", R.drawable.otherfileicon));

        return menus;
    }

    /**
     * Five items, from picture through position, with no file entry.
     */
    public static List<MenuInfo> getIMChatMenus()
    {
        List<MenuInfo> menus = new ArrayList<MenuInfo>();
        menus.add(new MenuInfo(R.drawable.menuicon_pic, "图片", R.drawable.menuicon_pic));
        menus.add(new MenuInfo(R.drawable.menuicon_camera, "拍照", R.drawable.menuicon_camera));
        menus.add(new MenuInfo(R.drawable.menuicon_video, "短视频", R.drawable.menuicon_video));
        menus.add(new MenuInfo(R.drawable.menuicon_file, "名片", R.drawable.menuicon_file));
        menus.add(new MenuInfo(R.drawable.menuicon_position, "位置", R.drawable.menuicon_position));
        return menus;
    }

    /**
     * The same six items, in the same order, as getIMChatMenus(boolean).
     */
    public static List<MenuInfo> getIMGroupMenus()
    {
        List<MenuInfo> menus = new ArrayList<MenuInfo>();
        menus.add(new MenuInfo(R.drawable.menuicon_pic, "图片", R.drawable.menuicon_pic));
        menus.add(new MenuInfo(R.drawable.menuicon_camera, "拍照", R.drawable.menuicon_camera));
        menus.add(new MenuInfo(R.drawable.menuicon_video, "短视频", R.drawable.menuicon_video));
        menus.add(new MenuInfo(R.drawable.menuicon_file, "名片", R.drawable.menuicon_file));
        menus.add(new MenuInfo(R.drawable.menuicon_position, "位置", R.drawable.menuicon_position));
        menus.add(new MenuInfo(R.drawable.otherfileicon, "文件", R.drawable.otherfileicon));

        return menus;
    }

    /**
     * Only the first three items: picture, camera and short video.
     */
    public static List<MenuInfo> getIMCircleMenus()
    {
        List<MenuInfo> menus = new ArrayList<MenuInfo>();
        menus.add(new MenuInfo(R.drawable.menuicon_pic, "图片", R.drawable.menuicon_pic));
        menus.add(new MenuInfo(R.drawable.menuicon_camera, "拍照", R.drawable.menuicon_camera));
        menus.add(new MenuInfo(R.drawable.menuicon_video, "短视频", R.drawable.menuicon_video));

        return menus;
    }

    /**
     * Picture and camera, then an item with the menuicon_at icon.
     */
    public static List<MenuInfo> getSNSMenus()
    {
        List<MenuInfo> menus = new ArrayList<MenuInfo>();
        menus.add(new MenuInfo(R.drawable.menuicon_pic, "图片", R.drawable.menuicon_pic));
        menus.add(new MenuInfo(R.drawable.menuicon_camera, "拍照", R.drawable.menuicon_camera));
        menus.add(new MenuInfo(R.drawable.menuicon_at, "提到", R.drawable.menuicon_at));

        return menus;
    }

    /**
     * A single scan item that uses the QR code icon.
     */
    public static List<MenuInfo> getMircoMenus()
    {
        List<MenuInfo> menus = new ArrayList<MenuInfo>();
        menus.add(new MenuInfo(R.drawable.menuicon_qrcode, "扫一扫", R.drawable.menuicon_qrcode));

        return menus;
    }
}
