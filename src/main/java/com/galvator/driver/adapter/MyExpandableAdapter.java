/*
 * Drives a two-level list for the SalestargetAct screen: parentItems holds the group labels and
 * childtems holds, for each group, a list of comma-separated strings whose first field is shown.
 * setInflater and setThis must both be called before the list draws or is tapped, because the row
 * views need the inflater and the click handlers call back into the activity. Taps are handled by
 * click listeners on the row views: a child tap reports its full string, its group label and group
 * index through setMonth, and, when isChildItems is false, a group tap reports its label through
 * setWeek. Both keep the last choice in c_week.
 */
package com.galvator.driver.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.galvator.driver.R;
import com.galvator.driver.SalestargetAct;

import java.util.ArrayList;

public class MyExpandableAdapter extends BaseExpandableListAdapter{

    /**
     * Last values chosen by a tap; currentWeek hands back c_week to callers.
     */
    public  String c_week,c_month;
    public  boolean isChildItems;

    private final ArrayList<String> parentItems;
    /**
     * Each element is cast to ArrayList<String> in getChildView and getChildrenCount, so it must
     * hold one such list per group, in the same order as parentItems.
     */
    private final ArrayList<Object>	childtems;

    public int m_month;

    SalestargetAct sActivity;

    private LayoutInflater inflater;
    private Activity activity;
    private ArrayList<String> child;
    private ArrayList<String> parent;



    /**
     * isItems decides whether groups report their own taps; when true, only child rows call back
     * into the activity.
     */
    public MyExpandableAdapter(ArrayList<String> parents, ArrayList<Object> childern, boolean isItems){
        this.parentItems = parents;
        this.childtems = childern;
        isChildItems= isItems;

    }

    public void setInflater(LayoutInflater inflater, Activity activity) {
        this.inflater = inflater;
        this.activity = activity;

    }

    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Kept in the child field and read again below for the last-child check.
        child = (ArrayList<String>) childtems.get(groupPosition);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.group, null);
        }

        View line1 = convertView.findViewById(R.id.center_line);
        View line2 = convertView.findViewById(R.id.last_line);

        TextView textView = (TextView) convertView.findViewById(R.id.textView1);
        // Only the text before the first comma is shown; the click listener below passes the whole
        // unsplit string instead.
        String span[]=child.get(childPosition).split(",");
        textView.setText("" + span[0]);

        // The last child of a group shows last_line in place of center_line; both are set each
        // time because the view may be recycled from another position.
        if(childPosition==(child.size()-1)){
            line2.setVisibility(View.VISIBLE);
            line1.setVisibility(View.GONE);}

        else{
            line2.setVisibility(View.GONE);
            line1.setVisibility(View.VISIBLE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read from childtems at tap time, using the group and child positions captured
                // when this row was bound.
                c_week = ((ArrayList<String>) childtems.get(groupPosition)).get(childPosition);
                c_month=parentItems.get(groupPosition);
                m_month = groupPosition;
                sActivity.setMonth(c_week,c_month,m_month);


            }
        });
        return convertView;

    }

    public String currentWeek(){
        return c_week;
    }

    public int getChildrenCount(int groupPosition) {
        return ((ArrayList<String>) childtems.get(groupPosition)).size();

    }

    public Object getGroup(int groupPosition) {
        return null;
    }

    public int getGroupCount() {
        return parentItems.size();

    }

    public void onGroupCollapsed(int groupPosition) {
    }

    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    public long getGroupId(int groupPosition) {
        return 0;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row, null);

        }

        View line1 = convertView.findViewById(R.id.center_line);
        View line2 = convertView.findViewById(R.id.last_line);

        final CheckedTextView grpTxt =(CheckedTextView) convertView.findViewById(R.id.textView1);
        grpTxt.setText(parentItems.get(groupPosition));
        grpTxt.setChecked(isExpanded);


        if(groupPosition==(parentItems.size()-1)){
            line2.setVisibility(View.VISIBLE);
            line1.setVisibility(View.GONE);
        }
        else{
            line2.setVisibility(View.GONE);
            line1.setVisibility(View.VISIBLE);
        }
        // A collapsed group gets the right-pointing arrow and light gray text; an expanded one
        // gets the down arrow.
        if(!isExpanded){
            grpTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.exp_arw_rite,0);
            grpTxt.setTextColor(grpTxt.getResources().getColor(R.color.light_gray));
        }else{
            grpTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.exp_arw_dwn,0);				}

        // When groups have children, no listener is set, so group taps go to the list to expand or
        // collapse the group.
        if(!isChildItems){
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    c_week =parentItems.get(groupPosition);
                    sActivity.setWeek(c_week);
                }
            });
        }
        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * Children are never selectable through the list; child taps reach the activity only through
     * the listener set in getChildView.
     */
    public boolean isChildSelectable(int arg0, int arg1) {
        return false;
    }

    public void setThis(SalestargetAct salestargetAct) {

        sActivity= salestargetAct;
    }
}
