/*
 * Lets the user browse external storage and pick files or a folder, then hands the choice back to
 * the caller. Arguments set the target type, the single-select flag and the name patterns, and
 * browsing starts at the storage root. BindList lists CurrentPath through TargetFilter into
 * listName, which the list adapter shares. Opening a folder pushes its scroll position and going
 * up pops it. Tapping the path field opens a popup of ancestor levels built from names. The
 * confirm button runs btnOK_Click, then sendFile checks the selection and setResult either starts
 * a callback intent or returns the checked paths.
 */
package com.telvanex.main.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.main.R;
import com.telvanex.main.adapter.FileSelectorAdapter;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.model.FileInfo;
import com.telvanex.main.service.MainService;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class FileSelectorFragment extends WeWidget {
    /**
     * Values are read by exact name from the "Type" argument. Folder hides every plain file; File
     * and All list folders plus the files that pass the patterns.
     */
    public enum TargetFileTypes {
        File, Folder, All
    }

    FileSelectorAdapter<FileInfo> adapter;
    View v;
    ListView listView;
    EditText txtPath;
    ListView lvFile;
    /**
     * Backs the file list. The adapter keeps this same list, so BindList clears and refills it in
     * place rather than replacing it.
     */
    ArrayList<FileInfo> listName = new ArrayList<FileInfo>();
    FilePathAdapter filePathAdapter;
    /**
     * Path levels for the popup, shared with FilePathAdapter: the storage root followed by one
     * "/segment" entry per deeper folder.
     */
    ArrayList<String> names = new ArrayList<String>();
    private PopupWindow popupWindow;
    TextView btnSubmit;
    String StartPath;
    String CurrentPath;
    TargetFileTypes TargetFileType;
    boolean IsSingle;
    /**
     * Folders always pass. For files, FilePattern wins when it is set: with "\\.pdf$" only names
     * ending in .pdf stay. FileNoPattern is consulted only when FilePattern is absent, and then
     * drops the files that match it.
     */
    FileFilter TargetFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            boolean bool = true;
            if (TargetFileType == TargetFileTypes.Folder) {
                if (file.isFile()) bool = false;
            } else if (FilePattern != null && file.isFile()) {
                bool = FilePattern.matcher(file.getName()).find();
            } else if (FileNoPattern != null && file.isFile()) {
                bool = !FileNoPattern.matcher(file.getName()).find();
            }
            return bool;
        }
    };


    /**
     * Both are compiled case-insensitive from the arguments. Each stays null when its argument is
     * empty or missing, which turns that test off.
     */
    Pattern FilePattern, FileNoPattern;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_file_selector;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Input data must be read before BindList, which needs CurrentPath, TargetFileType and the
        // patterns. The controls must also exist first, because BindList writes to txtPath and
        // lvFile.
        super.initView(inflater, container, savedInstanceState);
        initHeader();
        // 初始化项目
        InitialInputData();
        InitialControls();
        // 绑定项目
        BindList();
        setOnClickListener(R.id.btnBefore);
    }


    /**
     * The confirm button is wired only when the default header is generated. Otherwise btnSubmit
     * stays null when BindList hands it to the adapter.
     */
    private void initHeader() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStub);
        if (isDefault) {
            defaultHeader.setTitleContent(getString(R.string.txt_select_file));
            btnSubmit = defaultHeader.getTxtMenu();
            btnSubmit.setVisibility(View.VISIBLE);
            defaultHeader.setTxtMenuContent(getString(R.string.txt_confirm));
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnOK_Click();
                }
            });
        }
    }

    // 初始化项目
    private void InitialInputData() {
        Bundle i = getArguments();
        // "Single" defaults to false when the argument is absent.
        IsSingle = i.getBoolean("Single", false);
        // 设置起始路径
        File file = new File(Environment.getExternalStorageDirectory().toString());
        // The start path is the external storage directory. The "/" fallback applies only if that
        // path string is empty.
        if (file.exists()) {
            StartPath = file.getAbsolutePath();
        } else {
            StartPath = Environment.getExternalStorageDirectory().toString();
        }
        if (TextUtils.isEmpty(StartPath))
            StartPath = "/";
        CurrentPath = StartPath;

        // 设置目标类别
        String s = i.getString("Type");
        // A non-empty "Type" must spell a TargetFileTypes constant exactly, or valueOf throws
        // IllegalArgumentException.
        if (TextUtils.isEmpty(s))
            TargetFileType = TargetFileTypes.All;
        else
            TargetFileType = TargetFileTypes.valueOf(s);
        // 初始化文件筛选模式
        s = i.getString("Pattern");
        if (!TextUtils.isEmpty(s))
            FilePattern = Pattern.compile(s, Pattern.CASE_INSENSITIVE);
        s = i.getString("NoPattern");
        if (!TextUtils.isEmpty(s))
            FileNoPattern = Pattern.compile(s, Pattern.CASE_INSENSITIVE);

    }

    private void InitialControls() {

        getArguments();
        LayoutInflater pLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The popup content is inflated once here and reused for every showing. Its listView shows
        // the ancestor levels held in names.
        v = pLayoutInflater.inflate(R.layout.layout_fileselector_popupwindow, null);
        listView = (ListView) v.findViewById(R.id.lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // names holds the storage root followed by "/segment" entries, so joining entries
                // 0..position rebuilds the path down to the tapped level. For example,
                // ["/storage/emulated/0", "/DCIM", "/Camera"] with position = 1 gives
                // "/storage/emulated/0/DCIM".
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i <= position; i++) {
                    stringBuilder.append(names.get(i));
                }
                CurrentPath = stringBuilder.toString();
                closePopWindow();
                BindList();
            }
        });
        txtPath = (EditText) findViewById(R.id.txtPath);
        txtPath.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                names.clear();
                // names is rebuilt from CurrentPath on every tap, so the popup always matches the
                // folder currently shown.
                names.addAll(getFileTreeString(CurrentPath));
                // The popup is created on the first tap, after txtPath has been laid out and its
                // width is known. Later taps toggle it: dismiss it when showing, otherwise refresh
                // the adapter and show it.
                if (popupWindow == null) {
                    initPopWindow();
                    if (names.size() != 0) {
                        // 显示PopUpWindow
                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
                        popupWindow.showAsDropDown(txtPath);
                        Drawable drawable = getResources().getDrawable(R.drawable.file_up);
                        // The up arrow marks the open popup. The dismiss listener set in
                        // initPopWindow switches it back to file_down.
                        txtPath.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    }

                } else if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    filePathAdapter.notifyDataSetChanged();
                } else {
                    filePathAdapter.notifyDataSetChanged();
                    if (names.size() != 0) {
                        // 显示PopUpWindow
                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
                        popupWindow.showAsDropDown(txtPath);
                        Drawable drawable = getResources().getDrawable(R.drawable.file_up);
                        txtPath.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    }
                }
            }
        });

        lvFile = (ListView) findViewById(R.id.lvFile);
        // 列表项单击事件
        lvFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                ListItemClick(position, arg1);
            }
        });
    }

    // 关闭popWindow
    private void closePopWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    // 初始化popWindow
    private void initPopWindow() {
        // 初始化Adapter
        filePathAdapter = new FilePathAdapter(getActivity(), R.layout.layout_file_path_item, names);
        // 设置适配器
        listView.setAdapter(filePathAdapter);
        // 创建PopUpWindow
        popupWindow = new PopupWindow(v, txtPath.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        // The width was taken from txtPath, so the dropdown lines up under the path field.
        popupWindow.setContentView(v);
        // 设置点击PopupWindow外面可以取消显示popupWindow
        popupWindow.setFocusable(true);
        // PopUpWindow消失的监听事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Drawable drawable = getResources().getDrawable(R.drawable.file_down);
                txtPath.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }
        });
    }

    // 单击列表、
    private void ListItemClick(int index, View view) {
        closePopWindow();
        FileInfo fileInfo = listName.get(index);
        // 做两个lvFile滚动条的处理
        int iFirstPosition = lvFile.getFirstVisiblePosition() == 0 ? -1 : lvFile.getFirstVisiblePosition();

        // 获得要到顶部的距离 = 列表高度 * item的高度
        int mToTopHeight = (index - iFirstPosition) * (view.getHeight() + lvFile.getDividerHeight()) - lvFile.getDividerHeight();
        // An entry is pushed only when a folder is opened. BindList pops one entry for each
        // step up.
        // FileType "1" marks a file entry. Files toggle their check box; folders are opened.
        if (fileInfo.getFileType().equals("1")) { // 文件
            // The row view's tag holds the adapter's ViewHolder. Besides toggling the check box,
            // the path is passed to the adapter through changeFilePath.
            FileSelectorAdapter.ViewHolder viewHolder = (FileSelectorAdapter.ViewHolder) view.getTag();
            viewHolder.checkBox.toggle();
            adapter.changeFilePath(fileInfo.getFilePath());
        } else { // 文件夹
            mPositionsList.add(index);
            mHeightsList.add(mToTopHeight);
            CurrentPath = fileInfo.getFilePath();
            BindList();
        }
    }

    /**
     * A trailing "/" is added to CurrentPath before comparing, so the storage root counts as the
     * top with or without the slash, and nothing happens there.
     */
    public void btnBeforeClick(View v) {
        String current = CurrentPath.endsWith("/") ? CurrentPath : CurrentPath + "/";
        if (!current.equals(Environment.getExternalStorageDirectory().toString() + "/"))
            btnUp_Click();
    }

    // 点击向上
    boolean isBackUp = false;
    /**
     * Parallel stacks: entry k of each holds the row index and pixel offset from which the folder
     * at depth k was opened. BindList uses them in last-in-first-out order.
     */
    LinkedList<Integer> mPositionsList = new LinkedList<Integer>();
    LinkedList<Integer> mHeightsList = new LinkedList<Integer>();

    private void btnUp_Click() {
        // Drops the last path segment, so "/a/b/c" becomes "/a/b". The last entry of names is
        // removed too, and isBackUp makes BindList restore the parent's scroll position from the
        // stacks.
        int p = CurrentPath.lastIndexOf("/");
        CurrentPath = CurrentPath.substring(0, p);
        if (names.size() != 0) {
            names.remove(names.get(names.size() - 1));
        }
        isBackUp = true;
        BindList();
    }

    private void sendFile() {
        ArrayList<String> listResult = adapter.getFilePath();
        // File mode needs at least one checked file. Folder mode rejects a path field that names a
        // file. Otherwise, when nothing is checked, the current folder is added to listResult as
        // the result path.
        if (TargetFileType == TargetFileTypes.File && listResult.size() == 0) {
            MainService.toast(R.string.txt_please_select_file);
        } else if (TargetFileType == TargetFileTypes.Folder && new File(txtPath.getText().toString()).isFile()) {
            MainService.toast(R.string.txt_please_select_folder);
        } else {
            if(listResult.size() == 0){
                listResult.add(CurrentPath);
            }
            // With a network connection the result goes out at once. Without one, a confirmation
            // dialog is shown, and only its positive button reaches setResult through
            // onClickListener.
            if (Utils.hasNetwork(getActivity())) {
                setResult();
            } else {
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(
                        getString(R.string.txt_dialog_title)).setMessage(
                        getString(R.string.txt_alert_cost)).setPositiveButton(
                        getString(R.string.txt_confirm), onClickListener).setNegativeButton(
                        getString(R.string.txt_cancel), onClickListener).create();
                dialog.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnBefore:
                btnBeforeClick(v);
                break;
        }
    }

    private void btnOK_Click() {
        // The caller's intent decides what happens. Launched with ACTION_MAIN, the activity simply
        // closes. Otherwise only a "Type" extra of "File" or "Folder" leads to sendFile, and any
        // other value leaves the screen open.
        Intent intent = getActivity().getIntent();
        if (!Intent.ACTION_MAIN.equals(intent.getAction())) {
            if ("File".equals(intent.getStringExtra("Type")))
                sendFile();
            else if ("Folder".equals(intent.getStringExtra("Type")))
                sendFile();
        } else {
            getActivity().finish();
        }
    }


    private void setResult() {
        // There are two ways back. A "callback_intent" extra gets the path field text under "path"
        // and is started. Without it, the adapter's paths go back under "Result" with RESULT_OK,
        // echoing "FileId" and "FileName" when the caller sent a FileId.
        Parcelable p = getActivity().getIntent().getParcelableExtra("callback_intent");
        if (p != null) {
            Intent in = (Intent) p;
            in.putExtra("path", txtPath.getText().toString());

            startActivity(WeUtils.setAppId(in, getComponent(), getArguments()));
            getActivity().finish();
        } else {

            Intent i = new Intent();

            i.putStringArrayListExtra("Result", adapter.getFilePath());
            if (getActivity().getIntent().getStringExtra("FileId") != null) {
                i.putExtra("FileId", getActivity().getIntent().getStringExtra("FileId"));
                i.putExtra("FileName", getActivity().getIntent().getStringExtra("FileName"));
            }
            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();
        }
    }

    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Positive delivers the result even without a network; any other button only closes
            // the dialog.
            if (which == AlertDialog.BUTTON_POSITIVE) {
                setResult();
            } else {
                dialog.dismiss();
            }
        }
    };

    // 绑定项目
    private void BindList() {
        File file = new File(CurrentPath);
        // listFiles returns null when CurrentPath is not a readable folder. The list and the path
        // field are then left unchanged.
        File[] files = file.listFiles(TargetFilter);
        if (files == null) return;

        // FileComparator only separates folders from files. Arrays.sort on objects is stable, so
        // each group keeps the order that listFiles produced.
        Arrays.sort(files, new FileComparator());

        listName.clear();
        // 把路径显示在EditText中
        txtPath.setText(CurrentPath);
        for (File f : files) {
            // Hidden entries are skipped after filtering, so listName can be shorter than files.
            if (!f.isHidden()) {
                FileInfo fileInfo = new FileInfo();
                fileInfo.setFilePath(f.getPath());
                fileInfo.setFileName(f.getName());
                fileInfo.setFileType(f.isFile());
                listName.add(fileInfo);
            }
        }
        // 刷新列表
        if (adapter == null) {
            // The adapter is built once over listName; later calls refresh it with
            // notifyDataSetChanged.
            adapter = new FileSelectorAdapter<FileInfo>(getActivity(), R.layout.layout_file_selector_item, R.id.txtUserName,
                    listName, TargetFileType, IsSingle);
            adapter.setBtnSubmit(btnSubmit);
            lvFile.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // After going up, the row and offset saved when the child folder was opened are replayed
        // and then popped. Every other rebind scrolls to the top.
        if (isBackUp) {
            isBackUp = false;
            lvFile.setSelectionFromTop(mPositionsList.getLast(), mHeightsList.getLast());
            mPositionsList.removeLast();
            mHeightsList.removeLast();
        } else {
            lvFile.setSelection(0);
        }
    }


    // 把路径拆成从存储根目录开始的各级目录
    private ArrayList<String> getFileTreeString(String path) {
        // Splits a path under the storage root into display levels. With root
        // "/storage/emulated/0" and path "/storage/emulated/0/Music/Live", the substring from root
        // length + 1 (19 + 1 = 20) is "Music/Live", giving [root, "/Music", "/Live"]. A path equal
        // to the root yields only the root entry. The code assumes the path starts with the root
        // followed by "/".
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add(Environment.getExternalStorageDirectory().toString());
        if (!path.equals(Environment.getExternalStorageDirectory().toString())) {
            for (String string : path.substring(Environment.getExternalStorageDirectory().toString().length() + 1).split("/"))
                arrayList.add("/" + string);
        }
        return arrayList;
    }

    private class FilePathAdapter extends ArrayAdapter<String> {
        int textViewResourceId;
        Context context;

        public FilePathAdapter(Context context, int textViewResourceId,
                               List<String> objects) {
            super(context, textViewResourceId, objects);
            this.textViewResourceId = textViewResourceId;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(this.textViewResourceId, null);
            }
            TextView textView = (TextView) convertView
                    .findViewById(R.id.textView1);
            textView.setText(getItem(position));
            // Left padding grows by 10 dp per level, so position 2 is indented 20 dp and the list
            // reads as a tree. Right padding is set to 0.
            convertView.setPadding((int) Utils.dipToPx(
                    context, 10)
                    * position, convertView.getPaddingTop(), 0, convertView
                    .getPaddingBottom());
            return convertView;
        }
    }

    // 文件夹排在文件前面
    public class FileComparator implements Comparator<File> {

        @Override
        public int compare(File object1, File object2) {
            // A folder compared with a file gives -1, a file compared with a folder gives 1, and
            // two of the same kind give 0.
            return (object1.isFile() ? 1 : 0) - (object2.isFile() ? 1 : 0);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are handled in order. An open popup is closed first. At the storage root,
        // the first press shows a hint and the second finishes the activity. Anywhere else, back
        // goes up one level and resets the counter. The method always returns true, consuming the
        // event.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else if ((CurrentPath.endsWith("/") ? CurrentPath : CurrentPath + "/").equals(Environment.getExternalStorageDirectory().toString() + "/")) {
            back++;
            if (back == 1) {
                MainService.toast(R.string.txt_click_again_to_exit_file_selection);
            }
            if (back >= 2) {
                getActivity().finish();
            }
        } else {
            back = 0;
            btnUp_Click();
        }
        return true;
    }

    /**
     * Counts back presses made at the storage root; it is reset to 0 whenever back goes up a
     * level.
     */
    int back = 0;

}
