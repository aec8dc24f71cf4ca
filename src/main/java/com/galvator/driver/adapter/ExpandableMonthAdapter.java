/*
 * Feeds an expandable list whose groups are the parentItems labels, each followed by its total
 * from amt in the saved site currency, and whose children are the day labels in the list at the
 * same index of childItems. Group and child positions index those lists directly. A tapped day
 * goes to open(), which passes it to the activity's call(); a subclass overrides open() to send it
 * elsewhere. setInflater must run before the list asks for views, since both view methods inflate
 * through that field.
 */
package com.galvator.driver.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.galvator.driver.ExpenseMonthListAct;
import com.galvator.driver.R;
import com.galvator.driver.utils.SessionSave;

import java.util.ArrayList;

/**
 * A month's week groups ("Week 1".., each with its total from amt) opening into their days; a day
 * opens that day's list through the activity.
 */
public class ExpandableMonthAdapter extends BaseExpandableListAdapter {

    /**
     * Group labels; their count is the group count, and their last index marks the group drawn
     * with the closing line.
     */
    private final ArrayList<String> parentItems;
    /**
     * Must hold one list of strings per group, at the same index as its label.
     */
    private final ArrayList<Object> childItems;
    /**
     * Totals by group index; when null or shorter than parentItems, the groups without a total
     * show only their label.
     */
    private final String[] amt;
    private final ExpenseMonthListAct activity;
    /**
     * Protected so the sales subclass's setInflater can set it; null until then.
     */
    protected LayoutInflater inflater;

    /** childItems holds one ArrayList of String (day labels) per week; amt may be null. */
    public ExpandableMonthAdapter(ArrayList<String> parents, ArrayList<Object> children, String[] amt,
                                  ExpenseMonthListAct activity) {
        this.parentItems = parents;
        this.childItems = children;
        this.amt = amt;
        this.activity = activity;
    }

    public void setInflater(LayoutInflater inflater, ExpenseMonthListAct activity) {
        this.inflater = inflater;
    }

    /** A day label was tapped. */
    protected void open(String day) {
        // The sales subclass passes a null activity and overrides open(), so it never reaches this
        // call.
        activity.call(day);
    }

    @SuppressWarnings("unchecked")
    private ArrayList<String> days(int groupPosition) {
        // The element is cast here; anything other than a list fails when it is read.
        return (ArrayList<String>) childItems.get(groupPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.group, null);
        }
        // Final, so the click listener below captures this row's day.
        final String day = days(groupPosition).get(childPosition);
        ((TextView) convertView.findViewById(R.id.textView1)).setText(day);
        // Both lines are set every time, because a recycled view may still show the other state.
        convertView.findViewById(R.id.center_line).setVisibility(isLastChild ? View.GONE : View.VISIBLE);
        convertView.findViewById(R.id.last_line).setVisibility(isLastChild ? View.VISIBLE : View.GONE);
        // A new listener on each bind, so a recycled row opens its current day and not the one it
        // showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(day);
            }
        });
        return convertView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row, null);
        }
        CheckedTextView grpTxt = (CheckedTextView) convertView.findViewById(R.id.textView1);
        // Totals arrive one per week group, in order.
        grpTxt.setText(parentItems.get(groupPosition) + (amt != null && groupPosition < amt.length
                ? "   " + SessionSave.getSession("site_currency", parent.getContext()) + " " + amt[groupPosition] : ""));
        grpTxt.setChecked(isExpanded);
        // The arrow points down while the group is open and right while it is closed.
        grpTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, isExpanded ? R.drawable.exp_arw_dwn : R.drawable.exp_arw_rite, 0);
        boolean last = groupPosition == parentItems.size() - 1;
        convertView.findViewById(R.id.center_line).setVisibility(last ? View.GONE : View.VISIBLE);
        convertView.findViewById(R.id.last_line).setVisibility(last ? View.VISIBLE : View.GONE);
        return convertView;
    }

    public int getGroupCount() {
        return parentItems.size();
    }

    public int getChildrenCount(int groupPosition) {
        return days(groupPosition).size();
    }

    public Object getGroup(int groupPosition) {
        return parentItems.get(groupPosition);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return days(groupPosition).get(childPosition);
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * Day taps are handled by the listener each child view sets on itself, not by the list's child
     * selection.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
