/*
 * Lists Circle entries for selection in a BaseAdapter. The circle whose circleId equals that of
 * currentCircle gets a visible check icon and a blue name. When showNum is on, each row shows a
 * badge with its new-conversation count. setCurrentCircle and setShowNum only store values, so the
 * list shows them after the adapter is notified. Mutating methods lock on the circle list, while
 * getCount, getItem and getView read it without the lock.
 */
package com.telvanex.main.adapter.sns;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvanex.main.R;
import com.telvanex.main.model.sns.Circle;

import java.util.ArrayList;
import java.util.List;

public class SnsSelectCircleAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    private List<Circle> circles;
    private Circle currentCircle;

    /**
     * Defaults to true; when false, getView does not touch the count view at all.
     */
    private boolean showNum = true;

    public SnsSelectCircleAdapter(Context context) {
        init(context);
    }

    public SnsSelectCircleAdapter(Context context, List<Circle> circles) {
        init(context, circles);
    }

    public void setShowNum(boolean showNum) {
        this.showNum = showNum;
    }

    private void init(Context context) {
        init(context, new ArrayList<Circle>());
    }

    /**
     * A list passed in is stored as is, so the add, remove and clear methods here modify the
     * caller's list.
     */
    private void init(Context context, List<Circle> circles) {
        mContext = context;
        this.circles = circles;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setCurrentCircle(Circle circle){
        currentCircle = circle;
    }

    public void addCircle(Circle circle){
        synchronized (circles) {
            circles.add(circle);
        }
    }


    public void addCircles(List<Circle> cirs){
        synchronized (circles) {
            circles.addAll(cirs);
        }
    }

    public void clear(){
        synchronized (circles) {
            circles.clear();
        }
    }
    public void remveCircle(Circle Circle){
        synchronized (circles) {
            circles.remove(Circle);
        }
    }

    public void remveCircle(int position){
        synchronized (circles) {
            circles.remove(position);
        }
    }
    @Override
    public int getCount() {
        return circles.size();
    }

    @Override
    public Circle getItem(int position) {
        return circles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Circle circle = circles.get(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_circle_item, null);
            viewHolder.suc = (ImageView) convertView.findViewById(R.id.sns_circle_suc);
            viewHolder.circle = (TextView) convertView.findViewById(R.id.sns_circle_name);
            viewHolder.convNum = (TextView) convertView.findViewById(R.id.sns_conv_num);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Matches by circleId rather than identity, so a different Circle object with the same id
        // still counts as current; a null currentCircle selects no row.
        if(currentCircle != null  && circle.getCircleId().equals(currentCircle.getCircleId())){
            viewHolder.suc.setVisibility(View.VISIBLE);
            viewHolder.circle.setTextColor(Color.rgb(54, 77, 121));
        } else {
            // INVISIBLE keeps the icon's space in the layout, unlike GONE, so unselected names
            // keep the same position as the selected one.
            viewHolder.suc.setVisibility(View.INVISIBLE);
            viewHolder.circle.setTextColor(Color.rgb(0, 0, 0));
        }
        viewHolder.circle.setText(circle.getCircleName());

        // A count of 0 hides the badge and clears its text, 1 to 99 shows the number, and anything
        // else shows "99+"; for example 150 shows "99+".
        if(showNum){
            if(circle.getAllNewConvNum() == 0){
                viewHolder.convNum.setVisibility(View.GONE);
                viewHolder.convNum.setText("");
            } else if(circle.getAllNewConvNum() > 0 && circle.getAllNewConvNum() <= 99){
                viewHolder.convNum.setVisibility(View.VISIBLE);
                viewHolder.convNum.setText(circle.getAllNewConvNum()+"");
            } else {
                viewHolder.convNum.setVisibility(View.VISIBLE);
                viewHolder.convNum.setText("99+");
            }
        }

        return convertView;
    }


    private static class ViewHolder {
        ImageView suc;
        TextView circle;
        TextView convNum;
    }



}
