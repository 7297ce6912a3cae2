/*
 * Shows the system download service's entries in a list whose views are all built in code.
 * onResume queries every download, copies the rows into a MatrixCursor and swaps it into the
 * adapter; onDestroyView swaps in null. DownloadAdapter builds each row from a title, a horizontal
 * progress bar and a status text, and fills them from the copied columns. A tap goes to the app's
 * DownloadManager, which reads the status again and supplies the file Uri and MIME type for a
 * viewing intent.
 */
package com.telvanex.main.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.main.R;
import com.telvanex.main.manager.DownloadManager;
import com.telvanex.main.service.MainService;

import java.io.FileNotFoundException;

/**
 * The app's downloads (DownloadManager hands them to the system download service, which is
 * queried here): title, state, progress and size, kept current while shown. Tapping a finished
 * download opens its file.
 */
public class DownloadListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * View ids for a row's three children; they only need to differ within one row, which is all
     * findViewById searches.
     */
    private static final int ID_TITLE = 1;
    private static final int ID_STATUS = 2;
    private static final int ID_PROGRESS = 3;

    /**
     * Created in onCreateView; onResume and onDestroyView assume it is set.
     */
    private CursorAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        ListView list = new ListView(getActivity());
        TextView empty = new TextView(getActivity());
        empty.setText(R.string.no_downloads);
        root.addView(list);
        root.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        // The centred text shows whenever the adapter has no rows, including before the first
        // cursor arrives.
        list.setEmptyView(empty);
        mAdapter = new DownloadAdapter(getActivity());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        android.app.DownloadManager system = (android.app.DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        // changeCursor closes the cursor it replaces, so only the newest copy stays open.
        mAdapter.changeCursor(rows(system.query(new android.app.DownloadManager.Query())));
    }

    /** The downloads copied into rows the list can move through: the system's cursor may only be read forward. */
    private static Cursor rows(Cursor downloads) {
        // COLUMN_ID is "_id", the column CursorAdapter requires, and its value becomes the id
        // handed to onItemClick. The values added below follow this column order.
        String[] columns = {android.app.DownloadManager.COLUMN_ID, android.app.DownloadManager.COLUMN_TITLE,
                android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES, android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
                android.app.DownloadManager.COLUMN_STATUS};
        MatrixCursor rows = new MatrixCursor(columns);
        while (downloads.moveToNext()) {
            rows.addRow(new Object[]{downloads.getLong(downloads.getColumnIndex(columns[0])), downloads.getString(downloads.getColumnIndex(columns[1])),
                    downloads.getLong(downloads.getColumnIndex(columns[2])), downloads.getLong(downloads.getColumnIndex(columns[3])),
                    downloads.getInt(downloads.getColumnIndex(columns[4]))});
        }
        // The system cursor is read to the end and closed here; the caller owns the returned copy.
        downloads.close();
        return rows;
    }

    @Override
    public void onDestroyView() {
        // Closes the current copy before the view goes away.
        mAdapter.changeCursor(null);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DownloadManager manager = DownloadManager.getInstance(getActivity());
        // The status is queried again rather than read from the row, so it reflects the download
        // as it is now; an unknown id gives -1 and is ignored like any unfinished download.
        if (manager.getStatusById(id) != android.app.DownloadManager.STATUS_SUCCESSFUL) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // getLocalPath throws FileNotFoundException when the download has no file or its file
            // no longer exists, which lands in the first catch.
            intent.setDataAndType(manager.getLocalPath(id), manager.getFileType(id));
            // Lets the viewer read the file when the Uri is a content Uri.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (FileNotFoundException e) {
            MainService.toast(R.string.dialog_file_missing_body);
        } catch (ActivityNotFoundException e) {
            MainService.toast(R.string.download_no_application_title);
        }
    }

    private static class DownloadAdapter extends CursorAdapter {

        DownloadAdapter(Context context) {
            // No content observer (the system's download cursor may refuse one): the rows are
            // read again each time the screen comes back.
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            int padding = (int) Utils.dipToPx(context, 10);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            TextView title = new TextView(context);
            title.setId(ID_TITLE);
            row.addView(title);
            ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progress.setId(ID_PROGRESS);
            row.addView(progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView status = new TextView(context);
            status.setId(ID_STATUS);
            row.addView(status);
            return row;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            String title = cursor.getString(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_TITLE));
            ((TextView) view.findViewById(ID_TITLE)).setText(title == null || title.length() == 0
                    ? context.getString(R.string.download_unknown_title) : title);
            long total = cursor.getLong(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            long current = cursor.getLong(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            int state = cursor.getInt(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS));
            ProgressBar progress = (ProgressBar) view.findViewById(ID_PROGRESS);
            // The bar spins only for a running download whose total size is not known yet;
            // otherwise it shows a percentage.
            progress.setIndeterminate(total <= 0 && state == android.app.DownloadManager.STATUS_RUNNING);
            progress.setMax(100);
            // Multiplied before dividing, in long: 512000 of 2048000 bytes gives 51200000 /
            // 2048000 = 25, and an unknown total gives 0.
            progress.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
            int text;
            // Any status other than these four, such as STATUS_FAILED, is shown as an error.
            switch (state) {
                case android.app.DownloadManager.STATUS_PENDING:
                    text = R.string.download_queued;
                    break;
                case android.app.DownloadManager.STATUS_RUNNING:
                    text = R.string.download_running;
                    break;
                case android.app.DownloadManager.STATUS_PAUSED:
                    text = R.string.download_paused;
                    break;
                case android.app.DownloadManager.STATUS_SUCCESSFUL:
                    text = R.string.download_success;
                    break;
                default:
                    text = R.string.download_error;
                    break;
            }
            // Sizes appear as downloaded/total only when the total is known; otherwise the status
            // text is followed by just the two spaces.
            String size = total > 0 ? Formatter.formatFileSize(context, current) + "/" + Formatter.formatFileSize(context, total) : "";
            ((TextView) view.findViewById(ID_STATUS)).setText(context.getString(text) + "  " + size);
        }
    }
}
