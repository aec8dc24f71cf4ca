/*
 * Shows past recharge payments held as PastHistory objects, one row per entry with a type label, a
 * card or coupon number, the amount after its currency string, and the recharge date. getView
 * inflates payment_history_layout when no row is recycled, keeps its four text views in a
 * ViewHolder and fills them from the entry at that position.
 */
package com.galvator.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvator.driver.R;
import com.galvator.driver.data.PastHistory;

import java.util.ArrayList;

/**
 * Voucher/Advance payment  Past history details items adapter .
 * This adapter create list of payment history available
 */
public class VoucherPastHistoryAdapter extends BaseAdapter {

    /**
     * hold values of the List
     */
    ArrayList<PastHistory>  ary;

    /**
     * hold the current activities context.
     */
    Context mContext;

    /**
     * Fetched again on every getView call and stored here.
     */
    LayoutInflater mInflater;


    public VoucherPastHistoryAdapter(Context voucherAct,
                                     ArrayList<PastHistory>  aryList) {
        this.mContext = voucherAct;
        this.ary = aryList;

    }

    @Override
    public int getCount() {
        return ary.size();
    }

    @Override
    public Object getItem(int position) {
        return ary.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The entry's hashCode serves as its row id, so entries that compare equal share an id.
        return ary.get(position).hashCode();
    }

    @Override
    public View getView(int position, View v, ViewGroup parentView) {

        ViewHolder holder;
        mInflater = (LayoutInflater) mContext
                .getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

        if (v == null) {

            v = mInflater.inflate(R.layout.payment_history_layout, null);

            holder = new ViewHolder();

            holder.recharge_Type = (TextView) v.findViewById(R.id.cardtype);

            holder.recharge_Amount = (TextView) v.findViewById(R.id.recharge_Amount);

            holder.recharge_Date = (TextView) v.findViewById(R.id.recharge_date);

            holder.coupon_Number = (TextView) v
                    .findViewById(R.id.cardnumber);

            v.setTag(holder);

        } else {

            holder = (ViewHolder) v.getTag();

        }

        PastHistory obj = ary.get(position);
        // Types "1", "2" and "3" are voucher, card and admin deposit; any other type leaves both
        // fields blank, so a recycled row keeps none of its earlier text.
        if(obj.getRecharge_type().equalsIgnoreCase("1")){

            holder.recharge_Type.setText(mContext.getResources().getString(R.string.voucher_code));
            holder.coupon_Number.setText(obj.getCoupon_code().toString());

        }else if(obj.getRecharge_type().equalsIgnoreCase("2")){

            holder.recharge_Type.setText(mContext.getResources().getString(R.string.credit_card));
            holder.coupon_Number.setText(obj.getCredit_card_no().toString());
        }else if(obj.getRecharge_type().equalsIgnoreCase("3")){

            holder.recharge_Type.setText(mContext.getResources().getString(R.string.admin_deposit));
            // Admin deposits carry no card or coupon number, so a fixed masked placeholder is
            // shown instead.
            holder.coupon_Number.setText("XXXXXXXX");

        }else{

            holder.recharge_Type.setText("");
            holder.coupon_Number.setText("");
        }

        // Set for every entry whatever its type, with the currency string and the amount joined by
        // one space.
        holder.recharge_Amount.setText(obj.getCurrenstring().toString()+" "+
                obj.getAmount().toString());

        // The stored date string is shown as it is, without reformatting.
        holder.recharge_Date.setText(obj.getRecharge_date().toString());



        return v;
    }

    // ---------------------------------------------------------------------

    @SuppressWarnings("unused")
    public class ViewHolder {

        TextView recharge_Type,recharge_Amount ,recharge_Date,coupon_Number;

    }

}
