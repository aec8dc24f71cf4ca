package com.galvator.driver.adapter;

import android.view.LayoutInflater;

import com.galvator.driver.SalesMonthListAct;

import java.util.ArrayList;

/**
 * The sales month list's week groups and days: the expense month adapter calling back the sales
 * month list.
 */
public class ExpandableSalesMonthAdapter extends ExpandableMonthAdapter {

    private final SalesMonthListAct salesActivity;

    public ExpandableSalesMonthAdapter(ArrayList<String> parents, ArrayList<Object> children,
                                       SalesMonthListAct activity, String[] amt) {
        // The base gets no activity. Its only use is in open, which is overridden below.
        super(parents, children, amt, null);
        this.salesActivity = activity;
    }

    /**
     * An overload for the other activity type, not an override. It sets the same inherited
     * inflater.
     */
    public void setInflater(LayoutInflater inflater, SalesMonthListAct activity) {
        this.inflater = inflater;
    }

    @Override
    protected void open(String day) {
        salesActivity.callIntent(day);
    }
}
