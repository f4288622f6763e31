/*
 * Holds the four child views of a call log row, looked up once in newInstance so that binding a
 * row needs no further findViewById calls. The setters write text into the name, number and date
 * views, while popMoreImg is public so the adapter can attach its popup click listener directly.
 */
package Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.dalil.eg.R;

public class RecyclerItemViewHolder extends RecyclerView.ViewHolder {

    private final TextView mNameTv;
    private TextView mNumberTv, mDate;
    public ImageView popMoreImg;


    /**
     * Receives views already found inside parent; parent itself becomes the holder's itemView via
     * super.
     */
    public RecyclerItemViewHolder(View parent, TextView itemTextView, TextView numItem, TextView dateItem, ImageView more) {
        super(parent);
        mNameTv = itemTextView;
        mNumberTv = numItem;
        mDate = dateItem;
        popMoreImg = more;

    }

    public static RecyclerItemViewHolder newInstance(View parent) {
        // findViewById returns null for an id missing from the inflated layout, and the matching
        // setter would then throw NullPointerException.
        TextView itemTextView = (TextView) parent.findViewById(R.id.contactName);
        TextView numItem = (TextView) parent.findViewById(R.id.contactNumber);
        TextView dateItem = (TextView) parent.findViewById(R.id.log_date);
        ImageView more = (ImageView) parent.findViewById(R.id.popMore);



        // The date view is stored in mDate, which setDateItem writes.
        return new RecyclerItemViewHolder(parent, itemTextView, numItem, dateItem, more);
    }


    public void setItemText(CharSequence text) {
        mNameTv.setText(text);
    }

    public void setNumItem(CharSequence numTxt) {
        mNumberTv.setText(numTxt);
    }

    public void setDateItem(CharSequence dateTxt) {
        mDate.setText(dateTxt);
    }

}
