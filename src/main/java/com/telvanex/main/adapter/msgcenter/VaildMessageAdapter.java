/*
 * Lists validation messages, each with a title, HTML content and up to three action buttons.
 * Callers manage the ArrayList through add, addAll, remove and clear, and set one click listener
 * that all buttons share. getView hides all button slots, then shows one slot per ValidButton and
 * tags each button with its ValidButton, so the listener can tell which action was pressed.
 * getVaildMessage looks up entries through indexOf, so it matches by ValidMessage.equals against a
 * message built from the id alone.
 */
package com.telvanex.main.adapter.msgcenter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvanex.main.R;
import com.telvanex.main.model.ValidButton;
import com.telvanex.main.model.ValidMessage;

import java.util.ArrayList;
import java.util.List;

public class VaildMessageAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<ValidMessage> vms;
    /**
     * Shared by every action button; getView attaches whatever value it holds when a row is drawn,
     * so it should be set before rows appear.
     */
    private View.OnClickListener onClickListener;

    public VaildMessageAdapter(Context context) {
        this.mContext = context;
        mInflater= LayoutInflater.from(mContext);
        vms = new ArrayList<ValidMessage>();
    }

    public void setOnClickListener(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    public void remove(ValidMessage vm) {
        vms.remove(vm);
    }
    public void add(ValidMessage vm) {
        vms.add(vm);
    }

    public void add(int to, ValidMessage vm) {
        vms.add(to, vm);
    }

    public void addAll(List<ValidMessage> vm) {
        vms.addAll(vm);
    }
    public void addAll(int position, List<ValidMessage> vm) {
        vms.addAll(position ,vm);
    }
    public void clear() {
        vms.clear();
    }

    @Override
    public int getCount() {
        return vms.size();
    }

    public ValidMessage getVaildMessage(String id){
        int position = vms.indexOf(new ValidMessage(id));
        // Returns null when no entry matches the id.
        return position == -1 ? null : vms.get(position);
    }

    @Override
    public ValidMessage getItem(int position) {
        // Out-of-range positions such as -1 or getCount() give null instead of throwing.
        return position < 0 || position >= getCount() ? null : vms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Unlike getItem, this indexes the list directly, so position must be in range.
        ValidMessage vm = vms.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_vaild_msg_item, null);
            holder.msgTitile = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.msgContent = (TextView) convertView.findViewById(R.id.txtContent);
            holder.operateLayout = (LinearLayout) convertView.findViewById(R.id.buttons);
            holder.btn1R = convertView.findViewById(R.id.rlButton1);
            holder.btn2R = convertView.findViewById(R.id.rlButton2);
            holder.btn3R = convertView.findViewById(R.id.rlButton3);
            holder.btn1 = (Button) convertView.findViewById(R.id.button1);
            holder.btn2 = (Button) convertView.findViewById(R.id.button2);
            holder.btn3 = (Button) convertView.findViewById(R.id.button3);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.msgTitile.setText(vm.getTitle());
        holder.msgContent.setText(Html.fromHtml(vm.getContent()));
        List<ValidButton> vbs = vm.getVaildButtons();
        // Everything is hidden first because rows are reused: a row that showed three buttons must
        // not keep them for a message with one.
        holder.operateLayout.setVisibility(View.GONE);
        holder.btn1R.setVisibility(View.GONE);
        holder.btn2R.setVisibility(View.GONE);
        holder.btn3R.setVisibility(View.GONE);
        // Flag 2 disables all three buttons and any other flag enables them, so recycled rows do
        // not keep an older state.
        if (vm.getFlag() == 2) {
            holder.btn1.setEnabled(false);
            holder.btn2.setEnabled(false);
            holder.btn3.setEnabled(false);
        }else {
            holder.btn1.setEnabled(true);
            holder.btn2.setEnabled(true);
            holder.btn3.setEnabled(true);
        }
        // A null or empty button list leaves the operate area hidden; a list longer than three
        // matches no case and also shows nothing.
        if (vbs != null && vbs.size() > 0) {
            switch (vbs.size()) {
                case 3:
                    holder.operateLayout.setVisibility(View.VISIBLE);
                    holder.btn1R.setVisibility(View.VISIBLE);
                    holder.btn2R.setVisibility(View.VISIBLE);
                    holder.btn3R.setVisibility(View.VISIBLE);
                    // Each button's tag is its ValidButton, which the shared listener can read
                    // from the clicked view.
                    holder.btn1.setTag(vbs.get(0));
                    holder.btn2.setTag(vbs.get(1));
                    holder.btn3.setTag(vbs.get(2));
                    holder.btn1.setOnClickListener(onClickListener);
                    holder.btn2.setOnClickListener(onClickListener);
                    holder.btn3.setOnClickListener(onClickListener);
                    holder.btn1.setText(vbs.get(0).getLabel());
                    holder.btn2.setText(vbs.get(1).getLabel());
                    holder.btn3.setText(vbs.get(2).getLabel());
                    break;
                case 2:
                    holder.operateLayout.setVisibility(View.VISIBLE);
                    holder.btn1R.setVisibility(View.VISIBLE);
                    holder.btn2R.setVisibility(View.VISIBLE);
                    holder.btn1.setTag(vbs.get(0));
                    holder.btn2.setTag(vbs.get(1));
                    holder.btn1.setOnClickListener(onClickListener);
                    holder.btn2.setOnClickListener(onClickListener);
                    holder.btn1.setText(vbs.get(0).getLabel());
                    holder.btn2.setText(vbs.get(1).getLabel());
                    break;
                // A single button shows only the first slot and leaves the other two hidden.
                case 1:
                    holder.operateLayout.setVisibility(View.VISIBLE);
                    holder.btn1R.setVisibility(View.VISIBLE);
                    holder.btn1.setTag(vbs.get(0));
                    holder.btn1.setOnClickListener(onClickListener);
                    holder.btn1.setText(vbs.get(0).getLabel());
                default:

                    break;
            }
        }


        return convertView;
    }

    private static class ViewHolder {
        TextView msgTitile;
        TextView msgContent;
        LinearLayout operateLayout;
        View btn1R;
        Button btn1;
        View btn2R;
        Button btn2;
        View btn3R;
        Button btn3;
    }

}
